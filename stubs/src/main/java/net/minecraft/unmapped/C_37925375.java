// Stand-in for the game's GL state manager (blend, texture, alpha, shading, colour). Nothing is rendered
// here, so each call only stands where the mod calls it.
package net.minecraft.unmapped;

public final class C_37925375 {
    public static void m_94088189() {
    }

    public static void m_52015173() {
    }

    public static void m_55656894(int srcFactor, int dstFactor, int srcAlpha, int dstAlpha) {
    }

    public static void m_33736929() {
    }

    public static void m_72824863() {
    }

    public static void m_64365553(float red, float green, float blue, float alpha) {
    }

    public static void m_96682108() {
    }

    public static void m_15324905() {
    }

    public static void m_10475227(int shadeModel) {
    }
}
