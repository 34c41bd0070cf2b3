/*
 * Hooks the HUD's hotbar extraction in three places. While BlackBar is active and there is a
 * player, the head hook cancels the vanilla hotbar and draws its own version. That is the bar, the
 * nine hotbar items and the offhand item, drawn through the HUD's slot invoker, with labels before
 * and after the items inside the content offset. Otherwise vanilla runs, and the other two hooks
 * add the labels: the behind-items ones just before its first slot call and the rest at its end.
 */
package org.melmevik.redaction.mixin.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import org.melmevik.redaction.client.features.BlackBar;
import org.melmevik.redaction.mixin.client.accessor.HudAccessor;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public abstract class HudMixin {
    /**
     * Full descriptor of extractSlot; if it stops matching, the behind-items hook has no target.
     */
    private static final String EXTRACT_SLOT = "Lnet/minecraft/client/gui/Hud;extractSlot(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IILnet/minecraft/client/DeltaTracker;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;I)V";

    /** While the blackbar is active it replaces the vanilla hotbar: the bar, the slot numbers and the items. */
    @Inject(method = "extractItemHotbar", at = @At("HEAD"), cancellable = true)
    private void redaction$extractBlackBar(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        Player player = Minecraft.getInstance().player;
        if (!BlackBar.isActive() || player == null) return;
        // Cancelling returns before the method body, so the other two hooks don't run and labels
        // aren't drawn twice.
        ci.cancel();
        BlackBar.drawBlackBar(graphics, player);
        BlackBar.beginContentOffset(graphics);
        redaction$slotNumbers(graphics, true);
        HudAccessor hud = (HudAccessor) this;
        int screenCenter = graphics.guiWidth() / 2;
        int y = BlackBar.slotY(graphics.guiHeight());
        for (int slot = 0; slot < 9; slot++) {
            hud.invokeExtractSlot(graphics, BlackBar.slotX(screenCenter, slot), y, deltaTracker, player, player.getInventory().getItem(slot), slot + 1);
        }
        // The offhand item sits opposite the main arm, 3px inside the box that drawBlackBar draws.
        int offhandX = player.getMainArm() == HumanoidArm.LEFT
            ? screenCenter + BlackBar.HALF_HOTBAR_WIDTH + 10
            : screenCenter - BlackBar.HALF_HOTBAR_WIDTH - 26;
        // On the tests' 400-wide GUI the offhand box spans 80..102 for a right main arm and
        // 298..320 for a left one, so the item goes at 83 or 301.
        hud.invokeExtractSlot(graphics, offhandX, y, deltaTracker, player, player.getOffhandItem(), 10);
        redaction$slotNumbers(graphics, false);
        BlackBar.endContentOffset(graphics);
    }

    /** With the vanilla hotbar, the numbers behind the items go before its first item. */
    @Inject(method = "extractItemHotbar", at = @At(value = "INVOKE", target = EXTRACT_SLOT, ordinal = 0))
    private void redaction$slotNumbersBehindItems(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        redaction$slotNumbers(graphics, true);
    }

    @Inject(method = "extractItemHotbar", at = @At("TAIL"))
    private void redaction$slotNumbersInFront(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        redaction$slotNumbers(graphics, false);
    }

    private static void redaction$slotNumbers(GuiGraphicsExtractor graphics, boolean behindItems) {
        if (BlackBar.slotNumbersShown(behindItems)) BlackBar.drawSlotNumbers(graphics);
    }
}
