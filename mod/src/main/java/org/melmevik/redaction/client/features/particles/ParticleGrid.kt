package org.melmevik.redaction.client.features.particles

/**
 * Spatial hash with a flat-array layout: three int buffers reused across rebuilds.
 * [rebuild] refills them in a fixed number of linear passes (count, prefix
 * sum, scatter) — there are no per-cell buckets to reallocate.
 */
internal class ParticleGrid(
    val width: Int,
    val height: Int,
    val cellSize: Int,
    val margin: Int,
) {
    /**
     * Spans the margin frame. The floor is 1 so cell lookups always have a cell, and a partial
     * far-edge cell folds into the last column through clamping.
     */
    val columns = ((width + margin * 2) / cellSize).coerceAtLeast(1)
    val rows = ((height + margin * 2) / cellSize).coerceAtLeast(1)

    /** CSR offsets: cell `i`'s particles are `order[cellStart[i]] until cellStart[i + 1]`. */
    val cellStart = IntArray(columns * rows + 1)

    /** Particle indices grouped by cell. */
    var order = IntArray(0)

    // Fill cursors: a working scratch carrying no state between rebuilds.
    private val fillAt = IntArray(columns * rows)

    fun rebuild(particles: List<Particle>) {
        // Only grows, so just the first particles.size slots are meaningful.
        if (order.size < particles.size) order = IntArray(particles.size)

        cellStart.fill(0)
        // Counts go one slot ahead so the prefix sum turns them into start offsets. Counts 2,0,3
        // give 0,2,2,5.
        for (particle in particles) cellStart[cellOf(particle.x, particle.y) + 1]++
        for (i in 1 until cellStart.size) cellStart[i] += cellStart[i - 1]

        // After prefix-summing, cellStart[cell + 1] marks each cell's end — every cell's
        // fill cursor starts out as its own start offset.
        cellStart.copyInto(fillAt, endIndex = fillAt.size)
        var i = 0
        // Must bucket by the same positions as the count pass. Stored values are indices into
        // particles.
        for (particle in particles) order[fillAt[cellOf(particle.x, particle.y)]++] = i++
    }

    /** Calls [action] with every particle index in the cell containing (x,y) and the 8 surrounding cells. */
    inline fun forEachNear(x: Float, y: Float, action: (Int) -> Unit) {
        val cellX = column(x)
        val cellY = row(y)
        // Clamped at the grid border, so edge cells scan fewer neighbours.
        for (row in (cellY - 1).coerceAtLeast(0)..(cellY + 1).coerceAtMost(rows - 1)) {
            for (column in (cellX - 1).coerceAtLeast(0)..(cellX + 1).coerceAtMost(columns - 1)) {
                val cell = row * columns + column
                for (slot in cellStart[cell] until cellStart[cell + 1]) action(order[slot])
            }
        }
    }

    /**
     * Shifted by margin so -margin maps to column 0. Points outside clamp into border cells.
     */
    fun column(x: Float): Int = ((x + margin) / cellSize).toInt().coerceIn(0, columns - 1)

    fun row(y: Float): Int = ((y + margin) / cellSize).toInt().coerceIn(0, rows - 1)

    private fun cellOf(x: Float, y: Float): Int = row(y) * columns + column(x)
}
