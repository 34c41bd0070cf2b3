/*
 * At the start of the spectator menu's page extraction, an active BlackBar takes over. The page,
 * position and alpha go to extractSpectatorBlackBar together with this GUI cast to
 * SpectatorGuiAccessor, whose invoker lets the bar draw slots with the vanilla slot method. The
 * cast works because the accessor mixin targets SpectatorGui.
 */
package org.melmevik.redaction.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.spectator.SpectatorGui;
import net.minecraft.client.gui.spectator.categories.SpectatorPage;
import org.melmevik.redaction.client.features.BlackBar;
import org.melmevik.redaction.mixin.client.accessor.SpectatorGuiAccessor;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SpectatorGui.class)
public abstract class SpectatorGuiMixin {
    /** While the blackbar is active, it replaces the spectator menu's vanilla row. */
    @Inject(method = "extractPage", at = @At("HEAD"), cancellable = true)
    private void redaction$extractBlackBar(GuiGraphicsExtractor graphics, float alpha, int screenCenter, int y, SpectatorPage page, CallbackInfo ci) {
        if (!BlackBar.isActive()) return;
        BlackBar.extractSpectatorBlackBar(graphics, alpha, screenCenter, y, page, (SpectatorGuiAccessor) this);
        ci.cancel();
    }
}
