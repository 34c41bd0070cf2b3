/*
 * Measures real time between successive calls and turns it into a frame-rate independent factor
 * for exponential easing.
 */
package org.melmevik.redaction.client.features

import kotlin.math.exp

class FrameEase {
    private var lastFrameNs = System.nanoTime()

    fun tick(): Float {
        val now = System.nanoTime()
        val seconds = (now - lastFrameNs) / 1_000_000_000f
        lastFrameNs = now
        return seconds
    }

    fun factor(speed: Float): Float = factor(tick(), speed)

    companion object {
        // For example, 0.1 s at speed 10 gives 1 - e^-1 ≈ 0.63, and zero seconds gives 0.
        fun factor(seconds: Float, speed: Float): Float = 1f - exp(-seconds * speed)
    }
}
