// Stand-in for the game's text draw: the text with its pose, place, colours and shadow.
package net.minecraft.client.renderer.state.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix3x2f;

public record GuiTextRenderState(Font font, FormattedCharSequence text, Matrix3x2f pose, int x, int y, int color,
                                 int backgroundColor, boolean dropShadow, boolean includeEmpty, Rect2i scissor) {
}
