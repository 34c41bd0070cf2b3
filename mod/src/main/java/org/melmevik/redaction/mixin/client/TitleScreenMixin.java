/*
 * Adds a last-server button once the title screen finishes init, only if ServerManager allows it.
 */
package org.melmevik.redaction.mixin.client;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import org.melmevik.redaction.client.RedactionConfig;
import org.melmevik.redaction.client.features.ServerManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin extends Screen {
    protected TitleScreenMixin(Component title) {
        super(title);
    }

    /** A button beside the multiplayer one that joins the last server again. */
    @Inject(method = "init", at = @At("TAIL"))
    private void redaction$addLastServerButton(CallbackInfo ci) {
        if (!ServerManager.showsButton()) return;
        // Read once at init, so the button joins the address saved when the screen was built.
        String address = RedactionConfig.INSTANCE.getLastServerIP();
        // Placed 104 right of centre, 98 wide, at a quarter of the height plus 72; on a 400x240
        // screen that is x 304, y 132.
        addRenderableWidget(new Button(width / 2 + 104, height / 4 + 72, 98, 20, Component.literal("Last server"),
            button -> ConnectScreen.startConnecting(this, address)));
    }
}
