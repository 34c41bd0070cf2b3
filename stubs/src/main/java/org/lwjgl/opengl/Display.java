// Stand-in for LWJGL 2's window: its size in pixels, set by the game's side.
package org.lwjgl.opengl;

public final class Display {
    private static int width = 854;
    private static int height = 480;

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public static void setSize(int newWidth, int newHeight) {
        width = newWidth;
        height = newHeight;
    }
}
