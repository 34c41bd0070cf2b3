/*
 * Builds, once per frame, a list of coloured quads that link nearby particles to each other or to
 * the cursor, and later draws those quads and the particles themselves as filled discs. findLines
 * fills the reused corner and colour arrays and sets lineCount, so it must run before drawLines,
 * which only replays that state. The grid is kept between calls and rebuilt from the current list
 * each time; it supplies neighbour indices into that same list. Width, fade and alpha of every
 * line come from the config and from ParticleManager's appear scale and alpha.
 */
package org.melmevik.redaction.client.features.particles

import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.client.Minecraft
import net.minecraft.unmapped.C_37925375
import net.minecraft.unmapped.C_90362304
import net.minecraft.unmapped.C_93396801
import net.minecraft.unmapped.C_96603444
import org.lwjgl.opengl.GL11
import org.melmevik.redaction.client.RedactionConfig

object ParticleRenderer {
    private const val TWO_PI = Math.PI * 2.0

    /**
     * Each disc is drawn as this many triangles fanned around its centre.
     */
    private const val SEGMENTS = 8

    /**
     * The cap is checked only before each outer particle, so the lines added for that particle's
     * neighbours are always kept in full.
     */
    private const val MAX_LINES = 20_000

    /**
     * With this value, a particle at depth 0.5 into the mouse range gets 1.5, clamped to 1, while
     * one at depth 0.2 gets 0.6.
     */
    private const val CURSOR_EDGE_FADE = 1.0f / 3.0f

    private const val STEP = (TWO_PI / SEGMENTS).toFloat()

    /**
     * One extra entry repeats the starting angle at 2π, so index segment + 1 stays valid for the
     * last segment.
     */
    private val CIRCLE_X = FloatArray(SEGMENTS + 1) { sin(it * STEP) }

    private val CIRCLE_Y = FloatArray(SEGMENTS + 1) { cos(it * STEP) }

    /**
     * Reused between frames while the screen size, cell size and margin stay the same.
     */
    private var grid: ParticleGrid? = null

    /**
     * Eight floats per line, holding the x and y of four corners in drawing order.
     */
    private var lineCorners = FloatArray(0)

    /**
     * Two colours per line: the start colour, then the end colour.
     */
    private var lineColors = IntArray(0)

    private var lineCount = 0

    fun findLines(
        particles: List<Particle>,
        mouseX: Float,
        mouseY: Float,
        width: Int,
        height: Int,
        margin: Float,
    ) {
        // Reset first, so lines from the previous frame are dropped even when the mode-2 branch
        // returns early.
        lineCount = 0

        // Mode 2 links particles only to the cursor, mode 0 links every visible pair, and any
        // other value links only pairs whose first particle is near the cursor.
        val mode = RedactionConfig.lineMode
        val range = RedactionConfig.mouseRange
        // The configured colour is forced opaque; fading only changes the alpha later.
        val configuredColor = RedactionConfig.lineColor.argb or 0xFF000000.toInt()
        val flakeColors = RedactionConfig.lineFlakeColors

        if (mode == 2) {
            for (particle in particles) {
                if (particle.isNear(mouseX, mouseY, range)) {
                    // The cursor-to-particle line fades with distance like the links between particles.
                    addLine(
                        particle.x,
                        particle.y,
                        mouseX,
                        mouseY,
                        range,
                        if (flakeColors) particle.color else configuredColor,
                        configuredColor,
                    )
                }
            }
            return
        }

        val visibilityRange = RedactionConfig.lineDistance
        // The cell size is rounded up and kept at least 1, so a distance of 40.5 gives 41 and a
        // distance of 0.3 gives 1.
        val cellSize = ceil(visibilityRange).toInt().coerceAtLeast(1)
        val gridMargin = ceil(margin).toInt()

        val currentGrid = grid
        // Any change to the size, the cell size or the margin replaces the cached grid.
        val lineGrid =
            if (currentGrid != null &&
                currentGrid.width == width &&
                currentGrid.height == height &&
                currentGrid.cellSize == cellSize &&
                currentGrid.margin == gridMargin
            ) {
                currentGrid
            } else {
                ParticleGrid(width, height, cellSize, gridMargin).also { grid = it }
            }
        // The grid is rebuilt every call because particles move, and the indices it yields must
        // match this list.
        lineGrid.rebuild(particles)

        val highlightOnly = mode != 0
        // Float copies shadow the Int parameters for the culling checks below.
        val width = width.toFloat()
        val height = height.toFloat()
        val padding = RedactionConfig.lineWidth / 2.0f
        val cullingMargin = visibilityRange + padding

        for (index in particles.indices) {
            if (lineCount >= MAX_LINES) break

            val first = particles[index]
            val firstIsRelevant =
                if (highlightOnly) {
                    first.isNear(mouseX, mouseY, range)
                } else {
                    !first.isOffscreen(width, height, cullingMargin)
                }
            if (!firstIsRelevant) continue

            lineGrid.forEachNear(first.x, first.y) { secondIndex ->
                if (secondIndex == index) return@forEachNear

                val second = particles[secondIndex]
                // An earlier pair was already linked from the other side, unless that side was skipped
                // because it is away from the cursor.
                if (secondIndex < index && (!highlightOnly || second.isNear(mouseX, mouseY, range))) return@forEachNear
                // The grid only narrows the search; this exact distance check decides the link.
                if (!second.isNear(first.x, first.y, visibilityRange)) return@forEachNear
                // Skip lines whose both ends lie beyond the same screen edge.
                if (!highlightOnly && !lineMayBeVisible(first, second, width, height, padding)) return@forEachNear

                val firstColor = if (flakeColors) first.color else configuredColor
                val secondColor = if (flakeColors) second.color else configuredColor
                // Near the cursor, a line takes the stronger cursor strength of its two particles.
                addLine(
                    first.x,
                    first.y,
                    second.x,
                    second.y,
                    visibilityRange,
                    firstColor,
                    secondColor,
                    if (highlightOnly) maxOf(cursorStrength(first, mouseX, mouseY, range), cursorStrength(second, mouseX, mouseY, range)) else 1.0f,
                )
            }
        }
    }

    /**
     * False when both ends of the line lie beyond the same padded screen edge.
     */
    internal fun lineMayBeVisible(
        first: Particle,
        second: Particle,
        width: Float,
        height: Float,
        padding: Float,
    ): Boolean = !(first.x < -padding && second.x < -padding) &&
        !(first.x > width + padding && second.x > width + padding) &&
        !(first.y < -padding && second.y < -padding) &&
        !(first.y > height + padding && second.y > height + padding)

    /**
     * Fraction a cursor line is solid at a particle: full within two thirds of the mouse range,
     * fading to nothing over the outer third.
     */
    private fun cursorStrength(
        particle: Particle,
        mouseX: Float,
        mouseY: Float,
        mouseRange: Float,
    ): Float {
        // With a range of 90 and a distance of 75, depth is about 0.167, which gives a strength of
        // 0.5.
        val depth = 1.0f - Particle.distance(particle.x - mouseX, particle.y - mouseY) / mouseRange
        return (depth / CURSOR_EDGE_FADE).coerceIn(0.0f, 1.0f)
    }

    private fun addLine(
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float,
        visibilityRange: Float,
        startColor: Int,
        endColor: Int,
        strength: Float = 1.0f,
    ) {
        val dx = endX - startX
        val dy = endY - startY
        val length = sqrt(dx * dx + dy * dy)
        // A zero-length segment is dropped, since its normal would divide by zero.
        if (length <= 0.0f) return

        // The fade is 0 when the ends touch and 1 at the visibility range; it drives both the
        // width and the alpha.
        val distanceFade = (Particle.distance(dx, dy) / visibilityRange).coerceIn(0.0f, 1.0f)
        var halfWidth = RedactionConfig.lineWidth / 2.0f * ParticleManager.appearScale
        // With a width of 2, an appear scale of 1, a fade of 0.25 and a strength of 1, halfWidth
        // goes from 1 to 0.75.
        if (RedactionConfig.lineWidthByDistance) halfWidth *= (1.0f - distanceFade) * strength

        // This is the perpendicular to the segment, scaled to half the width. For example, dx =
        // 10, dy = 0 and halfWidth = 1 give a normal of (0, -1).
        val normalX = dy / length * halfWidth
        val normalY = -dx / length * halfWidth
        val cornerIndex = lineCount * 8
        // The arrays grow only when full, to 2048 floats (256 lines) at first and then doubling.
        // The colour array stays at a quarter of that size, which is two colours per line.
        if (cornerIndex == lineCorners.size) {
            lineCorners = lineCorners.copyOf(maxOf(cornerIndex * 2, 2048))
            lineColors = lineColors.copyOf(lineCorners.size / 4)
        }
        lineCorners[cornerIndex] = startX + normalX
        lineCorners[cornerIndex + 1] = startY + normalY
        lineCorners[cornerIndex + 2] = endX + normalX
        lineCorners[cornerIndex + 3] = endY + normalY
        lineCorners[cornerIndex + 4] = endX - normalX
        lineCorners[cornerIndex + 5] = endY - normalY
        lineCorners[cornerIndex + 6] = startX - normalX
        lineCorners[cornerIndex + 7] = startY - normalY
        // With a fade of 0.25 and strength and appear alpha both 1, the alpha becomes (0.75 × 255)
        // = 191.
        lineColors[lineCount * 2] = faded(startColor, distanceFade, strength)
        lineColors[lineCount * 2 + 1] = faded(endColor, distanceFade, strength)
        ++lineCount
    }

    /** Replaces the alpha with the distance fade, the line [strength] and the global appearance alpha. */
    private fun faded(color: Int, distanceFade: Float, strength: Float): Int =
        (color and 0x00FFFFFF) or (((if (RedactionConfig.lineFade) 1.0f - distanceFade else 1.0f) * strength * ParticleManager.appearAlpha * 255.0f).toInt() shl 24)

    /** The particle's colour with the global appearance alpha. */
    private fun flakeColor(particle: Particle): Int =
        (particle.color and 0x00FFFFFF) or ((ParticleManager.appearAlpha * 255.0f).toInt() shl 24)

    fun drawParticles(particles: Collection<Particle>) {
        C_37925375.m_94088189()
        C_37925375.m_52015173()
        C_37925375.m_55656894(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO)

        val tessellator = C_96603444.m_23865043()
        val buffer = tessellator.m_74061400()
        // Each segment adds three vertices: the centre and two neighbouring rim points.
        buffer.m_90389466(GL11.GL_TRIANGLES, C_90362304.f_58409821)

        val screenWidth = Minecraft.getInstance().window.guiScaledWidth.toFloat()
        val screenHeight = Minecraft.getInstance().window.guiScaledHeight.toFloat()

        for (particle in particles) {
            val particleX = particle.x
            val particleY = particle.y
            // The size is used as the disc radius and also as the off-screen margin, so partly
            // visible discs are still drawn.
            val size = particle.size * ParticleManager.appearScale
            // Skip flakes whose disc lies fully off screen.
            if (particle.isOffscreen(screenWidth, screenHeight, size)) continue

            val color = flakeColor(particle)
            for (segment in 0 until SEGMENTS) {
                buffer.m_07150154(particleX.toDouble(), particleY.toDouble(), 0.0).argb(color).m_27858740()
                buffer.m_07150154((particleX + CIRCLE_X[segment] * size).toDouble(), (particleY + CIRCLE_Y[segment] * size).toDouble(), 0.0).argb(color).m_27858740()
                buffer.m_07150154((particleX + CIRCLE_X[segment + 1] * size).toDouble(), (particleY + CIRCLE_Y[segment + 1] * size).toDouble(), 0.0).argb(color).m_27858740()
            }
        }

        tessellator.m_70070273()
        C_37925375.m_33736929()
        C_37925375.m_72824863()
        C_37925375.m_64365553(1.0f, 1.0f, 1.0f, 1.0f)
    }

    /**
     * This replays whatever the last findLines left, and draws nothing when that call produced no
     * lines.
     */
    fun drawLines() {
        if (lineCount == 0) return

        C_37925375.m_94088189()
        C_37925375.m_52015173()
        C_37925375.m_96682108()
        C_37925375.m_55656894(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO)
        // GL_SMOOTH is passed here and GL_FLAT after drawing, so the shade setting is restored for
        // later rendering.
        C_37925375.m_10475227(GL11.GL_SMOOTH)

        val tessellator = C_96603444.m_23865043()
        val buffer = tessellator.m_74061400()
        // Four vertices per line, in the same order the corners were stored in addLine.
        buffer.m_90389466(GL11.GL_QUADS, C_90362304.f_58409821)
        for (index in 0 until lineCount) {
            val cornerIndex = index * 8
            val startColor = lineColors[index * 2]
            val endColor = lineColors[index * 2 + 1]
            // The quad's two edges along the segment carry the two endpoint colours, so GL's per-vertex
            // colour interpolation blends each line between its particles' colours.
            buffer.m_07150154(lineCorners[cornerIndex].toDouble(), lineCorners[cornerIndex + 1].toDouble(), 0.0).argb(startColor).m_27858740()
            buffer.m_07150154(lineCorners[cornerIndex + 2].toDouble(), lineCorners[cornerIndex + 3].toDouble(), 0.0).argb(endColor).m_27858740()
            buffer.m_07150154(lineCorners[cornerIndex + 4].toDouble(), lineCorners[cornerIndex + 5].toDouble(), 0.0).argb(endColor).m_27858740()
            buffer.m_07150154(lineCorners[cornerIndex + 6].toDouble(), lineCorners[cornerIndex + 7].toDouble(), 0.0).argb(startColor).m_27858740()
        }
        tessellator.m_70070273()

        C_37925375.m_10475227(GL11.GL_FLAT)
        C_37925375.m_33736929()
        C_37925375.m_15324905()
        C_37925375.m_72824863()
        C_37925375.m_64365553(1.0f, 1.0f, 1.0f, 1.0f)
    }

    /**
     * Splits packed ARGB into 0–1 floats. ushr keeps the alpha unsigned, so 0x80FF0000 gives red
     * 1, green 0, blue 0 and alpha 128/255.
     */
    internal fun C_93396801.argb(color: Int): C_93396801 =
        m_01677209(
            ((color shr 16) and 0xFF) / 255.0f,
            ((color shr 8) and 0xFF) / 255.0f,
            (color and 0xFF) / 255.0f,
            (color ushr 24) / 255.0f,
        )
}
