/*
 * Turns a list of particles into link lines and vertex data for a 2D overlay. findLines runs the
 * link search for one frame. It writes each line as a quad's four corners and two end colors into
 * buffers that persist between calls. drawLines replays exactly those lineCount quads, so it must
 * follow findLines for the frame it draws. Outside mode 2, the search buckets particles into a
 * ParticleGrid with cells as wide as the link distance. drawParticles is independent and fans each
 * visible particle into triangles.
 */
package org.melmevik.redaction.client.features.particles

import com.mojang.blaze3d.vertex.VertexConsumer
import net.minecraft.client.Minecraft
import org.joml.Matrix3x2fc
import org.melmevik.redaction.client.RedactionConfig
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

object ParticleRenderer {
    private const val TWO_PI = 2 * Math.PI
    private const val SEGMENTS = 8
    /**
     * Caps the grid-mode search. It is checked before each particle, and mode 2 does not consult
     * it.
     */
    private const val MAX_LINES = 20_000
    /**
     * Cursor strength is full up to two-thirds of mouseRange and fades to 0 across the outer
     * third.
     */
    private const val CURSOR_EDGE_FADE = 1f / 3f
    private const val STEP = (TWO_PI / SEGMENTS).toFloat()
    /**
     * Holds nine points, so segment + 1 stays in bounds for the last of the eight segments. The
     * ninth point lies at a full turn and closes the circle onto the first.
     */
    private val CIRCLE_X = FloatArray(SEGMENTS + 1) { sin(it * STEP) }
    private val CIRCLE_Y = FloatArray(SEGMENTS + 1) { cos(it * STEP) }
    private var grid: ParticleGrid? = null
    /**
     * Holds eight floats per line, four x/y corners, while lineColors holds two ints per line.
     * Both grow in addLine and are never shrunk, so they are reused across frames.
     */
    private var lineCorners = FloatArray(0)
    private var lineColors = IntArray(0)
    /** Number of line quads filled by the last [findLines] call. */
    private var lineCount = 0

    /** Finds particle links for the current frame using the reusable neighborhood grid. */
    fun findLines(particles: List<Particle>, mouseX: Float, mouseY: Float, width: Int, height: Int, margin: Float) {
        // Reset first so drawLines never replays the previous frame's quads when this call finds
        // nothing.
        lineCount = 0
        val mode = RedactionConfig.lineMode
        val mouseRange = RedactionConfig.mouseRange
        // The opaque top byte does not survive, because faded replaces the alpha of every stored
        // color.
        val solid = 0xFF000000.toInt() or RedactionConfig.lineColor.argb
        val flakeColors = RedactionConfig.lineFlakeColors

        // Mode 2 links each particle near the cursor to the cursor itself.
        if (mode == 2) {
            for (particle in particles) {
                if (particle.isNear(mouseX, mouseY, mouseRange)) {
                    addLine(
                        particle.x, particle.y, mouseX, mouseY, mouseRange,
                        if (flakeColors) particle.color else solid,
                        solid,
                    )
                }
            }
            return
        }

        // Cells at least as large as the link distance keep every neighbor within the surrounding 3x3 cells.
        val distance = RedactionConfig.lineDistance
        // For example, a distance of 37.5 gives 38-pixel cells, and a distance below 1 still gives
        // 1-pixel cells.
        val cellSize = ceil(distance).toInt().coerceAtLeast(1)
        val gridMargin = ceil(margin).toInt()
        // Kept in the field and recreated only when screen size, cell size or margin change. It is
        // rebuilt from current particle positions on every call.
        val grid = grid.let { current ->
            if (
                current == null || current.width != width || current.height != height ||
                current.cellSize != cellSize || current.margin != gridMargin
            ) ParticleGrid(width, height, cellSize, gridMargin).also { grid = it }
            else current
        }.also { it.rebuild(particles) }
        // Any mode other than 0 and 2 acts as cursor mode. Only particles near the cursor start
        // links, but they may link to particles outside the cursor range.
        val drawAll = mode == 0
        val guiWidth = width.toFloat()
        val guiHeight = height.toFloat()
        val lineVisibilityPadding = RedactionConfig.lineWidth * 0.5f

        for ((index, particle) in particles.withIndex()) {
            if (lineCount >= MAX_LINES) break
            if (
                (
                    if (drawAll) particle.isOffscreen(guiWidth, guiHeight, distance + lineVisibilityPadding)
                    else !particle.isNear(mouseX, mouseY, mouseRange)
                    )
            ) continue
            // Neighbor cells are clamped to the grid, so particles in edge cells scan only cells
            // that exist.
            val cellX = grid.column(particle.x)
            val cellY = grid.row(particle.y)
            val minY = (cellY - 1).coerceAtLeast(0)
            val maxY = (cellY + 1).coerceAtMost(grid.rows - 1)
            for (y in minY..maxY) {
                val minX = (cellX - 1).coerceAtLeast(0)
                val maxX = (cellX + 1).coerceAtMost(grid.columns - 1)
                for (x in minX..maxX) {
                    val bucket = y * grid.columns + x
                    // order holds particle indices grouped by cell, and cellStart[bucket] up to
                    // cellStart[bucket + 1] bounds one cell's run. So cellStart needs one entry
                    // past the last cell.
                    for (neighborIndex in grid.cellStart[bucket] until grid.cellStart[bucket + 1]) {
                        val other = grid.order[neighborIndex]
                        if (other == index) continue
                        // Each pair is drawn once: from its smaller index, or in cursor mode from the particle near the cursor.
                        val otherParticle = particles[other]
                        // In cursor mode, a neighbor outside the cursor range never starts links,
                        // so the near particle draws that pair whatever the indices. When both are
                        // near, only the smaller index draws it.
                        if (other > index || !drawAll && !otherParticle.isNear(mouseX, mouseY, mouseRange)) {
                            if (!otherParticle.isNear(particle.x, particle.y, distance)) continue
                            if (drawAll && !lineMayBeVisible(particle, otherParticle, guiWidth, guiHeight, lineVisibilityPadding)) continue
                            val firstColor = if (flakeColors) particle.color else solid
                            val secondColor = if (flakeColors) otherParticle.color else solid
                            // Lines are at full strength in mode 0; otherwise they take the stronger endpoint's cursor strength.
                            val strength = if (drawAll) 1f else max(
                                cursorStrength(particle, mouseX, mouseY, mouseRange),
                                cursorStrength(otherParticle, mouseX, mouseY, mouseRange),
                            )
                            addLine(
                                particle.x, particle.y, otherParticle.x, otherParticle.y,
                                distance, firstColor, secondColor, strength,
                            )
                        }
                    }
                }
            }
        }
    }

    // A line with both ends beyond the same screen edge cannot be visible.
    internal fun lineMayBeVisible(first: Particle, second: Particle, width: Float, height: Float, padding: Float): Boolean =
        !((first.x < -padding && second.x < -padding) ||
            (first.x > width + padding && second.x > width + padding) ||
            (first.y < -padding && second.y < -padding) ||
            (first.y > height + padding && second.y > height + padding))

    /**
     * For example, with mouseRange 90 and a distance of 75, 1 - 75/90 ≈ 0.167, and dividing by 1/3
     * gives 0.5. Distances up to 60 clamp to 1, and those beyond 90 clamp to 0.
     */
    private fun cursorStrength(particle: Particle, mouseX: Float, mouseY: Float, mouseRange: Float): Float =
        ((1f - Particle.distance(particle.x - mouseX, particle.y - mouseY) / mouseRange) / CURSOR_EDGE_FADE).coerceIn(0f, 1f)

    private fun addLine(
        firstX: Float,
        firstY: Float,
        secondX: Float,
        secondY: Float,
        distanceOrRange: Float,
        firstColor: Int,
        secondColor: Int,
        strength: Float = 1f,
    ) {
        val dx = secondX - firstX
        val dy = secondY - firstY
        val length = sqrt(dx * dx + dy * dy)
        // Coincident endpoints give no direction for the normal and would divide by zero, so they
        // add nothing.
        if (length <= 0f) return
        // Measures how far the pair reaches along the link distance, or along the cursor range in
        // mode 2, from 0 when touching to 1 at the limit. It drives both width tapering and
        // fading.
        val progress = (Particle.distance(dx, dy) / distanceOrRange).coerceIn(0f, 1f)
        val baseHalfWidth = RedactionConfig.lineWidth * 0.5f * ParticleManager.appearScale
        // With tapering on, a pair at half the distance with strength 1 gets half the base width.
        val halfWidth = baseHalfWidth *
            if (RedactionConfig.lineWidthByDistance) (1f - progress) * strength else 1f
        // Each line is stored as a quad offset by half its width on either side.
        val normalX = dy / length * halfWidth
        // (dy, -dx) / length is the unit perpendicular, scaled so each long edge sits halfWidth
        // from the segment.
        val normalY = -dx / length * halfWidth
        val cornerOffset = lineCount * 8
        // The buffer is full exactly when the next offset reaches its size. It then doubles,
        // starting at 2048 floats (256 lines), and the color array follows at two ints per line.
        if (cornerOffset == lineCorners.size) {
            lineCorners = lineCorners.copyOf(max(cornerOffset * 2, 2048))
            lineColors = lineColors.copyOf(lineCorners.size / 4)
        }
        lineCorners[cornerOffset] = firstX + normalX
        lineCorners[cornerOffset + 1] = firstY + normalY
        lineCorners[cornerOffset + 2] = secondX + normalX
        lineCorners[cornerOffset + 3] = secondY + normalY
        lineCorners[cornerOffset + 4] = secondX - normalX
        lineCorners[cornerOffset + 5] = secondY - normalY
        lineCorners[cornerOffset + 6] = firstX - normalX
        lineCorners[cornerOffset + 7] = firstY - normalY
        // The first color belongs to the two corners at the first endpoint, and the second to
        // those at the second endpoint, so colors blend along the line.
        lineColors[lineCount * 2] = faded(firstColor, progress, strength)
        lineColors[lineCount * 2 + 1] = faded(secondColor, progress, strength)
        lineCount++
    }

    private fun faded(color: Int, reach: Float, strength: Float): Int {
        // For example, reach 0.5, strength 1 and appearAlpha 1 give alpha 0.5 and a top byte of
        // 127. With lineFade off, only strength and the appear alpha apply.
        val alpha = (if (RedactionConfig.lineFade) 1f - reach else 1f) * strength * ParticleManager.appearAlpha
        // Keeps the RGB bits and discards the incoming alpha byte.
        return color and 0x00FFFFFF or ((alpha * 255f).toInt() shl 24)
    }

    /**
     * Particles fade only with the appear animation, not with distance or cursor strength.
     */
    private fun flakeColor(particle: Particle): Int =
        particle.color and 0x00FFFFFF or ((ParticleManager.appearAlpha * 255f).toInt() shl 24)

    /** Tessellates each visible particle as eight triangles around its center. */
    fun drawParticles(vertexConsumer: VertexConsumer, pose: Matrix3x2fc, particles: Collection<Particle>) {
        val width = Minecraft.getInstance().window.guiScaledWidth.toFloat()
        val height = Minecraft.getInstance().window.guiScaledHeight.toFloat()
        for (particle in particles) {
            val x = particle.x
            val y = particle.y
            val size = particle.size * ParticleManager.appearScale
            // Culls against the GUI-scaled window size, using size as the margin so a disc still
            // overlapping an edge is kept.
            if (particle.isOffscreen(width, height, size)) continue
            // Each segment is a triangle from the center to two precomputed circle points.
            val color = flakeColor(particle)
            // Emits three vertices per segment (center, point, next point), 24 per particle.
            repeat(SEGMENTS) { segment ->
                vertexConsumer.addVertex(pose, x, y).setColor(color)
                    .addVertex(pose, x + CIRCLE_X[segment] * size, y + CIRCLE_Y[segment] * size).setColor(color)
                    .addVertex(pose, x + CIRCLE_X[segment + 1] * size, y + CIRCLE_Y[segment + 1] * size).setColor(color)
            }
        }
    }

    /** Writes the line quads found by [findLines]. */
    fun drawLines(vertexConsumer: VertexConsumer, pose: Matrix3x2fc) {
        // Only the first lineCount slots are current; later ones may hold data from an earlier,
        // larger frame.
        repeat(lineCount) { index ->
            val offset = index * 8
            val firstColor = lineColors[index * 2]
            val secondColor = lineColors[index * 2 + 1]
            // Corners go first+normal, second+normal, second-normal, first-normal, keeping one
            // winding around the quad.
            vertexConsumer.addVertex(pose, lineCorners[offset], lineCorners[offset + 1]).setColor(firstColor)
                .addVertex(pose, lineCorners[offset + 2], lineCorners[offset + 3]).setColor(secondColor)
                .addVertex(pose, lineCorners[offset + 4], lineCorners[offset + 5]).setColor(secondColor)
                .addVertex(pose, lineCorners[offset + 6], lineCorners[offset + 7]).setColor(firstColor)
        }
    }

    private fun VertexConsumer.addVertex(pose: Matrix3x2fc, x: Float, y: Float): VertexConsumer =
        addVertexWith2DPose(pose, x, y)
}
