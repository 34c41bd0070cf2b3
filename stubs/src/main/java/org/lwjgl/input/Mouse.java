// Stand-in for LWJGL 2's mouse (a device): the position, in window pixels with y growing upward, and the
// buttons are set by the game's side.
package org.lwjgl.input;

public final class Mouse {
    private static int x;
    private static int y;
    private static final boolean[] buttons = new boolean[3];

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }

    public static void setCursorPosition(int newX, int newY) {
        x = newX;
        y = newY;
    }

    public static boolean isButtonDown(int button) {
        return buttons[button];
    }

    public static void setButtonDown(int button, boolean down) {
        buttons[button] = down;
    }
}
