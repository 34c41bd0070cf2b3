// Stand-in for the game's vertex buffer: it keeps the vertices of the batch begun, each with its position
// and its colour packed as ARGB.
package net.minecraft.unmapped;

import java.util.ArrayList;
import java.util.List;

public final class C_93396801 {
    int mode;
    final List<Vertex> vertices = new ArrayList<>();
    private double x;
    private double y;
    private double z;
    private int argb;

    public void m_90389466(int mode, C_90362304 format) {
        this.mode = mode;
        vertices.clear();
    }

    public C_93396801 m_07150154(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public C_93396801 m_01677209(float red, float green, float blue, float alpha) {
        argb = Math.round(alpha * 255) << 24 | Math.round(red * 255) << 16 | Math.round(green * 255) << 8 | Math.round(blue * 255);
        return this;
    }

    public void m_27858740() {
        vertices.add(new Vertex(x, y, z, argb));
    }

    public record Vertex(double x, double y, double z, int argb) {
    }
}
