package org.melmevik.redaction.mixin.client.accessor;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.spectator.SpectatorGui;
import net.minecraft.client.gui.spectator.SpectatorMenuItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Mixin applies this interface to SpectatorGui, so callers cast a SpectatorGui instance to SpectatorGuiAccessor.
 */
@Mixin(SpectatorGui.class)
public interface SpectatorGuiAccessor {

    /**
     * The target name comes from dropping the "invoke" prefix, so renaming this breaks the lookup.
     */
    @Invoker
    void invokeExtractSlot(GuiGraphicsExtractor graphics, int slot, int x, float y, float alpha, SpectatorMenuItem item);
}
