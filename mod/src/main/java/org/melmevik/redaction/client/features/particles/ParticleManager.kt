package org.melmevik.redaction.client.features.particles

import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.random.Random
import net.minecraft.client.Minecraft
import org.lwjgl.input.Mouse
import org.lwjgl.opengl.Display
import org.melmevik.redaction.client.RedactionConfig
import org.melmevik.redaction.client.features.FrameEase

object ParticleManager {
    private val currentParticles = mutableListOf<Particle>()

    private var lastWidth = -1
    private var lastHeight = -1

    private val frameTimer = FrameEase()

    /**
     * NaN means no sample yet, so the first update snaps to the cursor instead of easing from 0.
     */
    private var smoothMouseX = Double.NaN
    private var smoothMouseY = Double.NaN
    private var parallaxAmount = 0f

    /** Frame gap in seconds after which the screen counts as newly opened. */
    private const val REOPEN_GAP = 0.25f
    private var openProgress = 0f // 0..1 progress since the screen opened

    /** Eased scale multiplier for particle size, 0..1 (always 1 when grow-in is off). */
    val appearScale: Float get() = if (RedactionConfig.snowGrowIn) openProgress else 1f

    /** Eased alpha multiplier, 0..1 (always 1 when fade-in is off). */
    val appearAlpha: Float get() = if (RedactionConfig.snowFadeIn) openProgress else 1f

    fun initialize() {}

    /**
     * Respawns every particle at a random spot in the margin frame, dropping all motion and
     * pushes.
     */
    private fun updateParticles(width: Int, height: Int, margin: Float) {
        currentParticles.clear()
        // For example, 100 particles on a 400x300 screen with margin 10: 420*320/120000 = 1.12, so
        // 112.
        repeat(targetCount(width, height, margin)) {
            currentParticles.add(
                Particle(
                    Random.nextFloat() * (width + margin * 2) - margin,
                    Random.nextFloat() * (height + margin * 2) - margin
                )
            )
        }

        lastWidth = width
        lastHeight = height
    }

    /** Extra space past the screen edges: a fixed border, line reach and the parallax shift. */
    private fun margin(): Float {
        var margin = 8f + lineReach()
        if (RedactionConfig.snowParallax) margin += RedactionConfig.parallaxStrength
        return margin
    }

    /**
     * Mode 2 reaches by mouse range, other modes by line distance, and there is no reach when
     * connecting is off.
     */
    private fun lineReach(): Float =
        when {
            !RedactionConfig.connectSnow -> 0f
            RedactionConfig.lineMode == 2 -> RedactionConfig.mouseRange
            else -> RedactionConfig.lineDistance
        }

    /**
     * Scales the configured count by the area of the margin frame relative to the screen,
     * so the visible area holds about the configured number of particles.
     */
    private fun targetCount(width: Int, height: Int, margin: Float): Int =
        (RedactionConfig.particles * (width + margin * 2) * (height + margin * 2) / (width * height)).roundToInt()

    private fun updateAll(mouseX: Double, mouseY: Double, width: Int, height: Int, screenChanged: Boolean?) {
        val margin = margin()
        // A config change that alters the count or margin, or a resize, forces a full respawn.
        if (currentParticles.size != targetCount(width, height, margin)
            || lastWidth != width
            || lastHeight != height
        ) {
            updateParticles(width, height, margin)
        }

        // Without screen-change info, a long gap between frames counts as a reopen.
        val seconds = frameTimer.tick()
        if (screenChanged ?: (seconds > REOPEN_GAP)) {
            // Restarts grow-in and fade-in from zero.
            openProgress = 0f
        } else {
            // Approaches 1 exponentially and never passes it.
            openProgress += (1f - openProgress) * FrameEase.factor(seconds, RedactionConfig.openAnimationSpeed)
        }

        // Normalize to 60fps so every knob means the same at any refresh rate.
        val frames = (seconds * 60f).coerceAtMost(5f) // cap after a stall to avoid a huge jump

        // One ease drives both the mouse smoothing and the parallax on/off blend.
        val ease = FrameEase.factor(seconds, RedactionConfig.parallaxSpeed)
        if (smoothMouseX.isNaN()) {
            smoothMouseX = mouseX
            smoothMouseY = mouseY
        }
        smoothMouseX += (mouseX - smoothMouseX) * ease
        smoothMouseY += (mouseY - smoothMouseY) * ease

        val target = if (RedactionConfig.snowParallax) 1f else 0f
        // Toggling parallax blends in and out instead of snapping.
        parallaxAmount += (target - parallaxAmount) * ease

        val strength = RedactionConfig.parallaxStrength * parallaxAmount

        // Runs -1..1, opposite the cursor. A cursor at the left edge gives +strength.
        val parallaxX = ((width / 2.0 - smoothMouseX) / (width / 2.0)).toFloat() * strength
        val parallaxY = ((height / 2.0 - smoothMouseY) / (height / 2.0)).toFloat() * strength

        val parallaxMouseX = smoothMouseX.toFloat()
        val parallaxMouseY = smoothMouseY.toFloat()

        // Sign flips direction so one branch serves attract and repel.
        val repel =
            when {
                !RedactionConfig.snowRepel -> 0f
                // Button 1 attracts whenever repel is enabled and takes precedence over button 0.
                mouseButtonDown(1) -> -1f
                !RedactionConfig.repelOnClick || mouseButtonDown(0) -> 1f
                else -> 0f
            }
        val mouseX = mouseX.toFloat()
        val mouseY = mouseY.toFloat()

        currentParticles.forEach { particle ->
            if (repel != 0f) {
                val dx = particle.x - mouseX
                val dy = particle.y - mouseY
                val distance = sqrt(dx * dx + dy * dy)
                // Zero distance is skipped to avoid dividing by zero.
                if (distance > 0f && distance < RedactionConfig.repelRadius) {
                    // Falls linearly to zero at the radius, and dividing by distance makes (dx,dy)
                    // a unit direction. Half the radius gives half strength per frame.
                    val force = repel * RedactionConfig.repelStrength * (1f - distance / RedactionConfig.repelRadius) * frames / distance
                    particle.push(dx * force, dy * force)
                }
            }

            particle.move(frames, margin, width.toFloat(), height.toFloat())

            // Scaled by size so small particles lag behind like they are physically farther back.
            var depth = particle.depth
            if (RedactionConfig.parallaxFalloff) {
                val radius = RedactionConfig.parallaxFalloffRadius
                // Uses base positions so the parallax offset does not feed into its own falloff.
                val distance: Float = Particle.distance(particle.baseX - parallaxMouseX, particle.baseY - parallaxMouseY)
                depth *= (1f - distance / radius).coerceAtLeast(0f)
            }
            // Placed after move so the drawn position includes this frame's motion.
            particle.place(parallaxX * depth, parallaxY * depth)
        }

        // Runs after every particle is placed, so lines use final positions.
        if (RedactionConfig.connectSnow) ParticleRenderer.findLines(currentParticles, mouseX, mouseY, width, height, margin)
    }

    private fun mouseButtonDown(button: Int): Boolean = Mouse.isButtonDown(button)

    @JvmStatic
    fun renderParticlesLegacy() {
        if (!RedactionConfig.modEnabled || !RedactionConfig.addSnow) return

        // Mouse position comes from LWJGL directly.
        updateAll(legacyMouseX().toDouble(), legacyMouseY().toDouble(), Minecraft.getInstance().window.guiScaledWidth, Minecraft.getInstance().window.guiScaledHeight, null)
        // Only state is advanced here when snow goes above the dim. renderParticlesLegacyAboveDim
        // then draws it, so each frame draws once.
        if (!RedactionConfig.snowAboveDim) drawSnowLegacy()
    }

    @JvmStatic
    fun renderParticlesLegacyAboveDim() {
        if (RedactionConfig.modEnabled && RedactionConfig.addSnow && RedactionConfig.snowAboveDim) drawSnowLegacy()
    }

    /**
     * Scales window pixels to GUI-scaled units.
     */
    private fun legacyMouseX(): Float = Mouse.getX().toFloat() * Minecraft.getInstance().window.guiScaledWidth / Display.getWidth()

    /**
     * LWJGL Y grows upward. It is flipped to top-down, and the +1 maps the top pixel row to 0.
     */
    private fun legacyMouseY(): Float =
        Minecraft.getInstance().window.guiScaledHeight - (Mouse.getY() + 1f) * Minecraft.getInstance().window.guiScaledHeight / Display.getHeight()

    private fun drawSnowLegacy() {
        // Lines are drawn first so particles sit on top.
        if (RedactionConfig.connectSnow) ParticleRenderer.drawLines()
        ParticleRenderer.drawParticles(currentParticles)
    }
}
