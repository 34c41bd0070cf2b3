// Stand-in for LWJGL 2's OpenGL 1.1 constants that the mod names.
package org.lwjgl.opengl;

public final class GL11 {
    public static final int GL_ZERO = 0;
    public static final int GL_ONE = 1;
    public static final int GL_SRC_ALPHA = 0x0302;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
    public static final int GL_TRIANGLES = 0x0004;
    public static final int GL_QUADS = 0x0007;
    public static final int GL_FLAT = 0x1D00;
    public static final int GL_SMOOTH = 0x1D01;
}
