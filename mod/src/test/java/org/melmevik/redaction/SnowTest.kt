/*
 * Drives ParticleManager's legacy snow renderer and Particle's maths against the recording stubs,
 * then reads back the tessellator's batches and, by reflection, the live particle list. JUnit's
 * default lifecycle makes a new instance per test, so the field below calls TestGame.start() each
 * time. That call restores the saved default settings, empties the batches and the snow, and sets
 * an 800x480 window, so settings a test changes do not carry into the next. Positions and counts
 * are in GUI pixels of the 400x240 GUI.
 */
package org.melmevik.redaction

import kotlin.math.hypot
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.input.Mouse
import org.lwjgl.opengl.GL11
import org.melmevik.compose.render.PolyColor
import org.melmevik.redaction.TestGame.snow
import org.melmevik.redaction.TestGame.vertices
import org.melmevik.redaction.client.RedactionConfig
import org.melmevik.redaction.client.features.particles.Particle
import org.melmevik.redaction.client.features.particles.ParticleManager

class SnowTest {
    private val minecraft = TestGame.start()

    @Test
    fun `a frame draws the snow as discs, below the dim or above it`() {
        ParticleManager.renderParticlesLegacy()
        val flakes = vertices(GL11.GL_TRIANGLES)
        // The total must be a multiple of 24 vertices, eight triangles per disc, with room for at
        // least 50 discs.
        assertTrue(flakes.size >= 24 * 50 && flakes.size % 24 == 0)
        assertTrue(TestGame.lineQuads() > 0)
        ParticleManager.renderParticlesLegacyAboveDim()
        // Batches were not cleared, so an unchanged triangle count shows the above-dim pass drew
        // no flakes while snowAboveDim is off.
        assertEquals(flakes.size, vertices(GL11.GL_TRIANGLES).size)

        RedactionConfig.snowAboveDim = true
        // Cleared so that an empty list proves the below-dim pass now records nothing at all,
        // lines included.
        TestGame.tessellator.batches.clear()
        ParticleManager.renderParticlesLegacy()
        assertTrue(TestGame.tessellator.batches.isEmpty())
        ParticleManager.renderParticlesLegacyAboveDim()
        assertTrue(vertices(GL11.GL_TRIANGLES).isNotEmpty())

        RedactionConfig.addSnow = false
        // With addSnow off, even the above-dim pass records no batch.
        TestGame.tessellator.batches.clear()
        ParticleManager.renderParticlesLegacyAboveDim()
        assertTrue(TestGame.tessellator.batches.isEmpty())
    }

    @Test
    fun `the particle count follows the area of the margin frame`() {
        RedactionConfig.connectSnow = false
        // The quotient 110.93 gives 111 and, below, 122.4 gives 122, so the count is rounded to
        // the nearest whole particle.
        ParticleManager.renderParticlesLegacy()
        // 100 * 416 * 256 / (400 * 240), with the 8px margin around a 400x240 GUI.
        assertEquals(111, snow().size)

        // At scale 2 this window becomes a 200x120 GUI, and the next frame changes the list to the
        // new count.
        minecraft.window.width = 400
        minecraft.window.height = 240
        ParticleManager.renderParticlesLegacy()
        // 100 * 216 * 136 / (200 * 120)
        assertEquals(122, snow().size)
    }

    @Test
    fun `particles wrap to the opposite side of the margin frame`() {
        // Speed and gravity at zero leave the push as the only motion, so each move adds the push
        // once.
        RedactionConfig.snowSpeed = 0f
        RedactionConfig.snowGravity = 0f
        val right = Particle(405f, 100f).apply { push(5f, 0f) }
        // With margin 8 the frame spans -8 to 408 across; 405 plus 5 is 410, past 408, so 416 is
        // taken off, giving -6.
        right.move(1f, 8f, 400f, 240f)
        assertEquals(-6f, right.baseX, 1e-4f)

        val top = Particle(100f, -7f).apply { push(0f, -2f) }
        // -7 minus 2 is -9, beyond the -8 edge, so the frame's height of 256 is added, giving 247.
        top.move(1f, 8f, 400f, 240f)
        assertEquals(247f, top.baseY, 1e-4f)

        val inMargin = Particle(401f, 235f).apply { push(2f, 2f) }
        // 403 and 237 stay inside 408 and 248, so a particle in the margin moves but does not
        // wrap.
        inMargin.move(1f, 8f, 400f, 240f)
        assertEquals(403f, inMargin.baseX, 1e-4f)
        assertEquals(237f, inMargin.baseY, 1e-4f)
    }

    /** Distances to the GUI centre of the particles within 100 of it, after each of two frames 20ms apart. */
    private fun distancesOverTwoFrames(): List<Pair<Float, Float>> {
        // After the clear, the next frame fills the list anew, and near keeps the same objects, so
        // the second map reads where those particles moved.
        snow().clear()
        ParticleManager.renderParticlesLegacy()
        val near = snow().filter { hypot(it.x - 200f, it.y - 120f) < 100f }
        val before = near.map { hypot(it.x - 200f, it.y - 120f) }
        // The pause gives the second frame a nonzero interval to move the particles over.
        Thread.sleep(20)
        ParticleManager.renderParticlesLegacy()
        return before.zip(near.map { hypot(it.x - 200f, it.y - 120f) })
    }

    @Test
    fun `the mouse pushes particles away, pulls them with the right button, and only while clicking when set`() {
        RedactionConfig.connectSnow = false
        RedactionConfig.snowSpeed = 0f
        RedactionConfig.snowGravity = 0f
        // A radius of 1000 covers the whole 400x240 GUI, so every particle in near is within the
        // mouse's reach.
        RedactionConfig.repelRadius = 1000f
        RedactionConfig.repelStrength = 1f
        // The window's centre, with LWJGL's y growing upward: the GUI's 200,120.
        Mouse.setCursorPosition(400, 239)

        val repelled = distancesOverTwoFrames()
        // isNotEmpty keeps all() from passing on an empty list.
        assertTrue(repelled.isNotEmpty() && repelled.all { (before, after) -> after > before })

        Mouse.setButtonDown(1, true)
        assertTrue(distancesOverTwoFrames().all { (before, after) -> after < before })

        Mouse.setButtonDown(1, false)
        // With repelOnClick on and no button held, the distances must stay exactly equal, which
        // zero speed and gravity make possible.
        RedactionConfig.repelOnClick = true
        assertTrue(distancesOverTwoFrames().all { (before, after) -> after == before })
        Mouse.setButtonDown(0, true)
        assertTrue(distancesOverTwoFrames().all { (before, after) -> after > before })
    }

    @Test
    fun `colours blend each channel on its own, and flakes are always opaque`() {
        // Each byte is halved on its own: alpha 00 to 10 gives 08, red 20 to 40 gives 30, green 60
        // to 80 gives 70, and blue A0 to FF gives CF.8, rounded to D0.
        assertEquals(0x083070D0, Particle.lerpArgb(0x002060A0, 0x104080FF, 0.5f))

        // The configured alpha of 00 becomes FF in the particle's colour.
        RedactionConfig.snowColor = PolyColor(0x00123456)
        assertEquals(0xFF123456.toInt(), Particle(0f, 0f).apply { place(0f, 0f) }.color)
    }

    @Test
    fun `ranges are round by default and square with shape 1`() {
        // Round ranges use straight-line distance, 5 for 3 and -4, and 9,9 lies about 12.7 away,
        // outside 10.
        assertEquals(5f, Particle.distance(3f, -4f))
        val particle = Particle(0f, 0f).apply { place(0f, 0f) }
        assertFalse(particle.isNear(9f, 9f, 10f))

        // Shape 1 takes the larger of the two offsets, 4 here, so 9,9 counts as 9, inside 10.
        RedactionConfig.rangeShape = 1
        assertEquals(4f, Particle.distance(3f, -4f))
        assertTrue(particle.isNear(9f, 9f, 10f))
    }
}
