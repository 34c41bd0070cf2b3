/*
 * Adapts a render pipeline and a vertex-building lambda to class_11244: the pipeline is returned
 * as given, each vertex consumer goes to the lambda, and no scissor area is set.
 */
package org.melmevik.redaction.client.features.particles.render

import com.mojang.blaze3d.pipeline.RenderPipeline
import net.minecraft.class_11231
import net.minecraft.class_11244
import net.minecraft.class_310
import net.minecraft.class_4588
import net.minecraft.class_8030

class ParticleRenderState(
    private val renderPipeline: RenderPipeline,
    private val build: (class_4588) -> Unit,
) : class_11244 {
    override fun method_70917(vertexConsumer: class_4588) {
        // Vertices come only from the lambda given at construction.
        build(vertexConsumer)
    }

    override fun comp_4055(): RenderPipeline = renderPipeline

    override fun comp_4056(): class_11231 = class_11231.method_70899()

    fun scissorArea(): Nothing? = null

    // Bounds span the whole scaled window
    override fun comp_4274(): class_8030 = class_8030(0, 0, class_310.method_1551().method_22683().method_4486(), class_310.method_1551().method_22683().method_4502())

    /**
     * Always null, through scissorArea.
     */
    override fun comp_4069(): class_8030? = scissorArea()
}
