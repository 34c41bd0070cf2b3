// Stand-in for the game's HUD: the hotbar draw that the mod hooks, and the item draw, which records the item.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Hud {
    /** Draws the vanilla hotbar; its sprites are not recorded here. */
    public void extractItemHotbar(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
    }

    public void extractSlot(GuiGraphicsExtractor graphics, int x, int y, DeltaTracker deltaTracker, Player player, ItemStack stack, int seed) {
        if (!stack.isEmpty()) graphics.guiRenderState.items.add(new GuiRenderState.ItemDraw(stack.item(), x, y));
    }
}
