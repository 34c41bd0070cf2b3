// Stand-in for the game's spectator menu GUI: the page draw that the mod hooks, and the slot draw, which
// records the item.
package net.minecraft.client.gui.components.spectator;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.spectator.SpectatorMenuItem;
import net.minecraft.client.gui.spectator.categories.SpectatorPage;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

public class SpectatorGui {
    /** Draws the vanilla spectator row; its sprites are not recorded here. */
    public void extractPage(GuiGraphicsExtractor graphics, float alpha, int screenCenter, int y, SpectatorPage page) {
    }

    public void extractSlot(GuiGraphicsExtractor graphics, int slot, int x, float y, float alpha, SpectatorMenuItem item) {
        graphics.guiRenderState.items.add(new GuiRenderState.ItemDraw(item.name(), x, y));
    }
}
