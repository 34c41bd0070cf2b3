// Stand-in for the game's screen: its title and size, the widgets it adds, and the background draw that the
// mod hooks (the dim is a plain fill).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Screen {
    public final Component title;
    public final List<Object> renderables = new ArrayList<>();
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    protected void init() {
    }

    protected <T> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(graphics);
    }

    protected void extractTransparentBackground(GuiGraphicsExtractor graphics) {
        graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }
}
