// Stand-in for the game's tessellator: it renders nothing and records each finished batch (draw mode and
// vertices) for a caller to read.
package net.minecraft.unmapped;

import java.util.ArrayList;
import java.util.List;

public final class C_96603444 {
    private static final C_96603444 INSTANCE = new C_96603444();

    public final List<Batch> batches = new ArrayList<>();
    private final C_93396801 buffer = new C_93396801();

    public static C_96603444 m_23865043() {
        return INSTANCE;
    }

    public C_93396801 m_74061400() {
        return buffer;
    }

    /** Ends the batch begun on the buffer and records it. */
    public void m_70070273() {
        batches.add(new Batch(buffer.mode, List.copyOf(buffer.vertices)));
    }

    public record Batch(int mode, List<C_93396801.Vertex> vertices) {
    }
}
