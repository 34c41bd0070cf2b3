/*
 * Models one snow particle that drifts by its own random speeds plus a decaying push and wraps
 * around a margin frame. It is drawn at its drift position plus a parallax offset. Each frame,
 * move runs first and then place, which sets the x, y and color that isNear and isOffscreen read.
 */
package org.melmevik.redaction.client.features.particles

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.random.Random
import org.melmevik.redaction.client.RedactionConfig

class Particle(initialX: Float, initialY: Float) {
    private val colorPosition = Random.nextFloat()
    var color: Int = 0
        private set

    var baseX = initialX
        private set
    var baseY = initialY
        private set

    var x = initialX
        private set
    var y = initialY
        private set

    private val ySpeed = Random.nextFloat() * 0.5f
    private val xSpeed = Random.nextFloat() * 0.5f

    private var pushX = 0f
    private var pushY = 0f

    private val sizeRoll = Random.nextFloat()

    /**
     * With a variation of 0.5 and a roll of 0.4, size is 1.6 * (1 - 0.2) = 1.28, and a variation
     * of 0 gives every particle 1.6.
     */
    val size: Float get() = MAX_SIZE * (1f - RedactionConfig.snowSizeVariation * sizeRoll)

    val depth: Float get() = size / MAX_SIZE

    /** Frame-rate independent: [frames] is elapsed time in normalized 60fps frames. */
    fun move(frames: Float, margin: Float, width: Float, height: Float) {
        baseX += (xSpeed * RedactionConfig.snowSpeed + pushX) * frames
        baseY += (ySpeed * RedactionConfig.snowSpeed + RedactionConfig.snowGravity + pushY) * frames

        // Raising the retention to the frame count keeps decay independent of frame rate, so two
        // frames give 0.92^2 ≈ 0.846.
        val drag = PUSH_DRAG.pow(frames)
        pushX *= drag
        pushY *= drag

        val spanX = width + margin * 2
        val spanY = height + margin * 2
        // Shifting by the full span makes a particle leaving one side reappear on the other, so
        // with width 100 and margin 10, baseX 111 becomes -9.
        if (baseX > width + margin) baseX -= spanX else if (baseX < -margin) baseX += spanX
        if (baseY > height + margin) baseY -= spanY else if (baseY < -margin) baseY += spanY
    }

    /** Adds to the current push. */
    fun push(x: Float, y: Float) {
        pushX += x
        pushY += y
    }

    fun place(offsetX: Float, offsetY: Float) {
        x = baseX + offsetX
        y = baseY + offsetY
        val snowColor = RedactionConfig.snowColor
        // The alpha byte is forced to full, so only the configured RGB matters.
        color = (if (snowColor.gradientEnabled) lerpArgb(snowColor.argb, snowColor.gradientArgb, colorPosition) else snowColor.argb) or 0xFF000000.toInt()
    }

    fun isNear(otherX: Float, otherY: Float, range: Float): Boolean = distance(x - otherX, y - otherY) < range

    /** [beyond] = pixels of slack past each edge. */
    fun isOffscreen(width: Float, height: Float, beyond: Float = 0f): Boolean =
        x < -beyond || y < -beyond || x > width + beyond || y > height + beyond

    companion object {
        /** The largest [size] a particle can have. */
        const val MAX_SIZE = 1.6f

        /** Retention of pushes per normalized 60fps frame. */
        private const val PUSH_DRAG = 0.92f

        fun lerpArgb(a: Int, b: Int, t: Float): Int {
            var out = 0
            // Each 8-bit channel, alpha included, is interpolated and rounded separately, so t =
            // 0.5 between 0x00 and 0xFF gives 0x80.
            for (shift in 0..24 step 8) {
                val ca = (a ushr shift) and 0xFF
                val cb = (b ushr shift) and 0xFF
                out = out or ((ca + (cb - ca) * t).roundToInt() shl shift)
            }
            return out
        }

        fun distance(dx: Float, dy: Float): Float =
            if (RedactionConfig.rangeShape == 1) maxOf(abs(dx), abs(dy)) else sqrt(dx * dx + dy * dy)
    }
}
