/*
 * Lets other code call Hud's extractSlot by casting a Hud instance to this interface, which Mixin
 * applies to Hud.
 */
package org.melmevik.redaction.mixin.client.accessor;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Hud.class)
public interface HudAccessor {

    /**
     * With no name given, Mixin strips the invoke prefix and targets Hud's extractSlot, so the
     * parameter list must match it.
     */
    @Invoker
    void invokeExtractSlot(GuiGraphicsExtractor graphics, int x, int y, DeltaTracker deltaTracker, Player player, ItemStack stack, int index);
}
