/*
 * Intercepts blitSprite at its start. A sprite BlackBar restyles is redrawn through drawFrame over
 * the same rect and alpha, a sprite it replaces is skipped, and any other blit proceeds.
 */
package org.melmevik.redaction.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import org.melmevik.redaction.client.features.BlackBar;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiGraphicsExtractor.class)
public abstract class GuiGraphicsExtractorMixin {
    /** Other mods' hotbar frames are drawn in the bar's colours; the vanilla sprites the bar replaces are skipped. */
    @Inject(method = "blitSprite", at = @At("HEAD"), cancellable = true)
    private void redaction$blitSprite(Identifier sprite, int x, int y, int width, int height, float alpha, CallbackInfo ci) {
        // Checked first, so a sprite that both checks accept is restyled rather than just skipped.
        if (BlackBar.restylesFrame(sprite)) {
            BlackBar.drawFrame((GuiGraphicsExtractor) (Object) this, x, y, width, height, alpha);
            ci.cancel();
        } else if (BlackBar.replacesSprite(sprite)) {
            ci.cancel();
        }
    }
}
