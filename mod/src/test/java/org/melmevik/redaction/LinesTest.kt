/*
 * Checks ParticleRenderer's line finding and drawing by counting the line quads left in TestGame's
 * tessellator. Each lines call clears the batches first, so a count covers one findLines and
 * drawLines pass. Particles are hand-placed or drawn from a seeded Random, so counts repeat.
 */
package org.melmevik.redaction

import kotlin.math.hypot
import kotlin.random.Random
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.melmevik.redaction.client.RedactionConfig
import org.melmevik.redaction.client.features.particles.Particle
import org.melmevik.redaction.client.features.particles.ParticleRenderer

class LinesTest {
    init {
        TestGame.start()
    }

    private fun particles(vararg points: Pair<Float, Float>) = points.map { (x, y) -> Particle(x, y).apply { place(0f, 0f) } }

    /** The line quads drawn for [particles] with the mouse at [mouseX]/[mouseY] on the 400x240 GUI. */
    private fun lines(particles: List<Particle>, mouseX: Float = 0f, mouseY: Float = 0f): Int {
        TestGame.tessellator.batches.clear()
        ParticleRenderer.findLines(particles, mouseX, mouseY, 400, 240, 48f)
        ParticleRenderer.drawLines()
        return TestGame.lineQuads()
    }

    @Test
    fun `lines link near particles, only those near the cursor, or particles to the cursor`() {
        // a and b are 20 apart and near the cursor at 105,100; c and d are 20 apart and far from it.
        val snow = particles(100f to 100f, 120f to 100f, 300f to 200f, 320f to 200f)
        RedactionConfig.lineMode = 0
        // Mode 0 links both 20-apart pairs, mode 1 only the pair by the cursor, and mode 2 draws
        // the two particles near the cursor to it; a cursor at 200,20 is near none of them.
        assertEquals(2, lines(snow, 105f, 100f))
        RedactionConfig.lineMode = 1
        assertEquals(1, lines(snow, 105f, 100f))
        RedactionConfig.lineMode = 2
        assertEquals(2, lines(snow, 105f, 100f))
        assertEquals(0, lines(snow, 200f, 20f))
    }

    @Test
    fun `the grid finds every pair within range and links each once`() {
        val random = Random(7)
        val snow = List(400) { Particle(random.nextFloat() * 400f, random.nextFloat() * 240f).apply { place(0f, 0f) } }
        for (shape in 0..1) {
            RedactionConfig.rangeShape = shape
            // A brute-force count of all pairs closer than lineDistance under each range shape,
            // which the grid's count must match.
            val expected = snow.indices.sumOf { i ->
                (i + 1 until snow.size).count { j -> Particle.distance(snow[i].x - snow[j].x, snow[i].y - snow[j].y) < RedactionConfig.lineDistance }
            }
            assertEquals(expected, lines(snow))
        }
    }

    @Test
    fun `zero-length lines and lines beyond one screen edge are skipped`() {
        assertEquals(0, lines(particles(100f to 100f, 100f to 100f)))
        // Both ends left of the screen, or next both below its 240 bottom, are skipped; one end
        // inside is enough to draw.
        assertEquals(0, lines(particles(-30f to 100f, -20f to 100f)))
        assertEquals(0, lines(particles(100f to 270f, 110f to 275f)))
        assertEquals(1, lines(particles(-30f to 100f, 5f to 100f)))
    }

    @Test
    fun `lines stop near the cap once a particle's links pass it`() {
        val random = Random(3)
        val snow = List(250) { Particle(100f + random.nextFloat() * 10f, 100f + random.nextFloat() * 10f).apply { place(0f, 0f) } }
        // 250 particles in a 10x10 box are all within the 40 range, 31125 pairs, yet the count
        // stays between 20000 and 20249.
        val count = lines(snow)
        assertTrue(count in 20_000 until 20_000 + 250, "$count lines")
    }

    @Test
    fun `lines fade and narrow with distance`() {
        RedactionConfig.lineWidthByDistance = true
        RedactionConfig.lineWidth = 2f
        lines(particles(100f to 100f, 130f to 100f))
        val corners = TestGame.vertices(org.lwjgl.opengl.GL11.GL_QUADS)
        // 30 of a 40 range: a quarter of the alpha and of the half width remain.
        assertEquals(0x3F, corners[0].argb ushr 24)
        assertEquals(0.5, hypot(corners[0].x - corners[3].x, corners[0].y - corners[3].y), 1e-5)
    }
}
