/*
 * Builds and draws the particle effect: circles for each particle and tapered, colored lines
 * between particles, or between particles and the mouse. findLines must run before drawLines,
 * because it fills the shared lineCorners, lineColors and lineCount buffers that drawLines reads.
 * drawParticles works separately and reads only the particle list. Line mode, widths, ranges and
 * colors come from RedactionConfig. The appear scale and alpha come from ParticleManager.
 */
package org.melmevik.redaction.client.features.particles

import net.minecraft.class_310
import net.minecraft.class_4588
import org.joml.Matrix3x2fc
import org.melmevik.redaction.client.RedactionConfig
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object ParticleRenderer {
    private const val TWO_PI = PI * 2.0
    private const val SEGMENTS = 8
    private const val MAX_LINES = 20_000

    private const val CURSOR_EDGE_FADE = 1f / 3f

    /**
     * Angle between circle points, 2π/8 = π/4. The tables hold SEGMENTS + 1 entries, so the last
     * point sits at angle 2π and closes the circle.
     */
    private const val STEP = (TWO_PI / SEGMENTS).toFloat()
    private val CIRCLE_X = FloatArray(SEGMENTS + 1) { sin(it * STEP) }
    private val CIRCLE_Y = FloatArray(SEGMENTS + 1) { cos(it * STEP) }

    /**
     * Kept between calls and rebuilt only when the screen size, cell size or margin changes.
     */
    private var grid: ParticleGrid? = null

    // Eight floats (four corners) and two colors per line.
    private var lineCorners = FloatArray(0)
    private var lineColors = IntArray(0)
    private var lineCount = 0

    /**
     * Clears the previous frame's lines and refills them. Mode 2 links each particle to the
     * cursor. Mode 0 links every close pair that may be visible. Any other mode links close pairs
     * only where at least one particle is near the cursor.
     */
    fun findLines(particles: List<Particle>, mouseX: Float, mouseY: Float, width: Int, height: Int, margin: Float) {
        lineCount = 0

        val mode = RedactionConfig.lineMode
        val mouseRange = RedactionConfig.mouseRange
        val lineColor = RedactionConfig.lineColor.argb or 0xFF000000.toInt()
        val flakeColors = RedactionConfig.lineFlakeColors

        if (mode == 2) {
            for (particle in particles) {
                if (particle.isNear(mouseX, mouseY, mouseRange)) {
                    addLine(particle.x, particle.y, mouseX, mouseY, mouseRange, if (flakeColors) particle.color else lineColor, lineColor)
                }
            }
            return
        }

        val distance = RedactionConfig.lineDistance
        // A cell at least as wide as the link distance keeps every partner within the 3x3 block of
        // cells around a particle.
        val cellSize = ceil(distance).toInt().coerceAtLeast(1)
        val gridMargin = ceil(margin).toInt()
        val reusableGrid = grid
            ?.takeIf {
                it.width == width && it.height == height &&
                    it.cellSize == cellSize && it.margin == gridMargin
            }
            ?: ParticleGrid(width, height, cellSize, gridMargin).also { grid = it }

        reusableGrid.rebuild(particles)

        val always = mode == 0
        val screenWidth = width.toFloat()
        val screenHeight = height.toFloat()
        val cullMargin = RedactionConfig.lineWidth / 2f

        for ((i1, p1) in particles.withIndex()) {
            if (lineCount >= MAX_LINES) break
            // In mode 0, a particle is skipped only when it is off screen by more than the link
            // distance plus half a line width. In the other modes it must be near the cursor.
            if (!if (always) !p1.isOffscreen(screenWidth, screenHeight, distance + cullMargin)
                else p1.isNear(mouseX, mouseY, mouseRange)
            ) continue
            val cx = reusableGrid.column(p1.x)
            val cy = reusableGrid.row(p1.y)
            for (y in (cy - 1).coerceAtLeast(0)..(cy + 1).coerceAtMost(reusableGrid.rows - 1)) {
                for (x in (cx - 1).coerceAtLeast(0)..(cx + 1).coerceAtMost(reusableGrid.columns - 1)) {
                    val cell = y * reusableGrid.columns + x
                    val end = reusableGrid.cellStart[cell + 1]
                    // The cell's particle indices sit in order, from cellStart[cell] up to but not
                    // including cellStart[cell + 1].
                    for (slot in reusableGrid.cellStart[cell] until end) {
                        val i2 = reusableGrid.order[slot]
                        if (i2 == i1) continue
                        val p2 = particles[i2]
                        // Skip pairs that are already handled from the other particle's side.
                        if (i2 < i1 && (always || p2.isNear(mouseX, mouseY, mouseRange))) continue
                        if (!p2.isNear(p1.x, p1.y, distance)) continue
                        if (always && !lineMayBeVisible(p1, p2, screenWidth, screenHeight, cullMargin)) continue

                        val firstColor = if (flakeColors) p1.color else lineColor
                        val secondColor = if (flakeColors) p2.color else lineColor
                        // Outside mode 0, the stronger cursor falloff of the two endpoints sets
                        // the line's strength.
                        val strength = if (always) 1f
                            else maxOf(
                                cursorStrength(p1, mouseX, mouseY, mouseRange),
                                cursorStrength(p2, mouseX, mouseY, mouseRange),
                            )
                        addLine(p1.x, p1.y, p2.x, p2.y, distance, firstColor, secondColor, strength)
                    }
                }
            }
        }
    }

    /**
     * Rejects a line only when both endpoints lie beyond the same padded edge. A line cutting
     * across a corner can still pass this check without being visible.
     */
    internal fun lineMayBeVisible(first: Particle, second: Particle, width: Float, height: Float, padding: Float): Boolean =
        !(first.x < -padding && second.x < -padding) &&
            !(first.x > width + padding && second.x > width + padding) &&
            !(first.y < -padding && second.y < -padding) &&
            !(first.y > height + padding && second.y > height + padding)

    /**
     * Full strength inside two thirds of mouseRange, then a linear drop to 0 at the range edge.
     * For example, a particle at 0.8 × range gets (1 − 0.8) / (1/3) = 0.6, and one past the range
     * clamps to 0.
     */
    private fun cursorStrength(particle: Particle, mouseX: Float, mouseY: Float, mouseRange: Float): Float =
        ((1f - Particle.distance(particle.x - mouseX, particle.y - mouseY) / mouseRange) / CURSOR_EDGE_FADE)
            .coerceIn(0f, 1f)

    private fun addLine(
        x0: Float, y0: Float, x1: Float, y1: Float, limit: Float,
        color0: Int, color1: Int, strength: Float = 1f,
    ) {
        val dx = x1 - x0
        val dy = y1 - y0
        val length = sqrt(dx * dx + dy * dy)
        // Equal endpoints have no direction, so no normal can be found and no line is added.
        if (length <= 0f) return

        val distanceFade = (Particle.distance(dx, dy) / limit).coerceIn(0f, 1f)
        val halfWidth = RedactionConfig.lineWidth / 2f * ParticleManager.appearScale *
            if (RedactionConfig.lineWidthByDistance) (1f - distanceFade) * strength else 1f
        // Unit normal scaled to half the width. For dx = 3, dy = 4 and halfWidth = 1, it gives
        // (0.8, −0.6), which is perpendicular to the segment.
        val nx = dy / length * halfWidth
        val ny = -dx / length * halfWidth

        val at = lineCount * 8
        // The buffers grow only when full: to 2048 floats (256 lines) the first time, then
        // doubling. The colors array is kept at two ints per line.
        if (at == lineCorners.size) {
            lineCorners = lineCorners.copyOf((at * 2).coerceAtLeast(2048))
            lineColors = lineColors.copyOf(lineCorners.size / 4)
        }

        // The corners go around the quad: start+n, end+n, end−n, start−n. drawLines relies on this
        // order.
        lineCorners[at] = x0 + nx
        lineCorners[at + 1] = y0 + ny
        lineCorners[at + 2] = x1 + nx
        lineCorners[at + 3] = y1 + ny
        lineCorners[at + 4] = x1 - nx
        lineCorners[at + 5] = y1 - ny
        lineCorners[at + 6] = x0 - nx
        lineCorners[at + 7] = y0 - ny

        lineColors[lineCount * 2] = faded(color0, distanceFade, strength)
        lineColors[lineCount * 2 + 1] = faded(color1, distanceFade, strength)
        lineCount++
    }

    /**
     * Replaces the color's own alpha. For example, an alpha of 0.5 gives (0.5 × 255).toInt() = 127
     * in the top byte.
     */
    private fun faded(color: Int, distance: Float, strength: Float): Int {
        val alpha = (if (RedactionConfig.lineFade) 1f - distance else 1f) * strength *
            ParticleManager.appearAlpha
        return (color and 0x00FFFFFF) or ((alpha * 255f).toInt() shl 24)
    }

    private fun flakeColor(particle: Particle): Int =
        (particle.color and 0x00FFFFFF) or ((ParticleManager.appearAlpha * 255f).toInt() shl 24)

    /**
     * Each visible particle is drawn as eight triangles fanned from its center. The culling margin
     * equals the radius, so circles that are partly on screen are still drawn.
     */
    fun drawParticles(vertexConsumer: class_4588, pose: Matrix3x2fc, particles: Collection<Particle>) {
        val width = class_310.method_1551().method_22683().method_4486().toFloat()
        val height = class_310.method_1551().method_22683().method_4502().toFloat()

        for (particle in particles) {
            val cx = particle.x
            val cy = particle.y
            val size = particle.size * ParticleManager.appearScale
            if (particle.isOffscreen(width, height, size)) continue
            val color = flakeColor(particle)
            for (segment in 0 until SEGMENTS) {
                // Three vertices per segment: the center plus two neighboring rim points.
                vertexConsumer.addVertex(pose, cx, cy).method_39415(color)
                    .addVertex(pose, cx + CIRCLE_X[segment] * size, cy + CIRCLE_Y[segment] * size).method_39415(color)
                    .addVertex(pose, cx + CIRCLE_X[segment + 1] * size, cy + CIRCLE_Y[segment + 1] * size).method_39415(color)
            }
        }
    }

    /**
     * The start corners take the first color and the end corners take the second, so the color
     * blends along the line.
     */
    fun drawLines(vertexConsumer: class_4588, pose: Matrix3x2fc) {
        for (line in 0 until lineCount) {
            val offset = line * 8
            val firstColor = lineColors[line * 2]
            val secondColor = lineColors[line * 2 + 1]
            vertexConsumer.addVertex(pose, lineCorners[offset], lineCorners[offset + 1]).method_39415(firstColor)
                .addVertex(pose, lineCorners[offset + 2], lineCorners[offset + 3]).method_39415(secondColor)
                .addVertex(pose, lineCorners[offset + 4], lineCorners[offset + 5]).method_39415(secondColor)
                .addVertex(pose, lineCorners[offset + 6], lineCorners[offset + 7]).method_39415(firstColor)
        }
    }

    /**
     * Forwards to method_70815 with the pose and returns its result, so vertex calls can chain.
     */
    private fun class_4588.addVertex(pose: Matrix3x2fc, x: Float, y: Float): class_4588 =
        method_70815(pose, x, y)
}
