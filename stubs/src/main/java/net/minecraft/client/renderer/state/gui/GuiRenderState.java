// Stand-in for the game's GUI render state: it records fills, text and item draws for a caller to read.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix3x2f;
import org.joml.Vector2f;

public class GuiRenderState {
    public final List<Fill> fills = new ArrayList<>();
    public final List<GuiTextRenderState> texts = new ArrayList<>();
    public final List<ItemDraw> items = new ArrayList<>();

    public void addText(GuiTextRenderState text) {
        texts.add(text);
    }

    public record Fill(Matrix3x2f pose, int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        /** Left, top, right and bottom on screen, after the pose. */
        public float[] screenRect() {
            Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
            Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
            return new float[] {Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y)};
        }
    }

    public record ItemDraw(String item, float x, float y) {
    }
}
