/*
 * Places the menu snow on either side of the call that dims a screen's background. One hook runs
 * just before that call, so its snow ends up under the dim. The other, shifted AFTER, runs just
 * after it, over the dim. Both fire on every dim call.
 */
package org.melmevik.redaction.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import org.melmevik.redaction.client.features.particles.ParticleManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public abstract class ScreenMixin {
    /**
     * Full descriptor of the dim call that both hooks target.
     */
    private static final String DIM = "Lnet/minecraft/client/gui/screens/Screen;extractTransparentBackground(Lnet/minecraft/client/gui/GuiGraphicsExtractor;)V";

    /** Snow is advanced where the background is drawn, and drawn below the dim unless it goes above. */
    @Inject(method = "extractBackground", at = @At(value = "INVOKE", target = DIM))
    private void redaction$snowBelowDim(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        ParticleManager.renderParticlesLegacy();
    }

    @Inject(method = "extractBackground", at = @At(value = "INVOKE", target = DIM, shift = At.Shift.AFTER))
    private void redaction$snowAboveDim(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        ParticleManager.renderParticlesLegacyAboveDim();
    }
}
