// Stand-in for the game's GUI drawing context: it renders nothing and records each fill, with the pose
// at the time, in its render state.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.resources.Identifier;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    public final GuiRenderState guiRenderState = new GuiRenderState();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        guiRenderState.fills.add(new GuiRenderState.Fill(new Matrix3x2f(pose), x1, y1, x2, y2, colorFrom, colorTo));
    }

    /** Draws a GUI sprite; sprites are not recorded here. */
    public void blitSprite(Identifier sprite, int x, int y, int width, int height, float alpha) {
    }
}
