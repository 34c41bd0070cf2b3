/*
 * Holds a render pipeline and a vertex-building callback, passing each vertex consumer it is given
 * straight to that callback, with bounds sized to the window and no scissor area.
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

    override fun method_70917(vertexConsumer: class_4588, f: Float) {
        // The float argument is ignored, so the callback gets only the consumer.
        build(vertexConsumer)
    }

    override fun comp_4055(): RenderPipeline = renderPipeline
    override fun comp_4056(): class_11231 = class_11231.method_70899()
    fun scissorArea(): Nothing? = null

    // Bounds cover the whole scaled window
    override fun comp_4274(): class_8030 {
        val mc = class_310.method_1551()
        val w = mc.method_22683().method_4486()
        val h = mc.method_22683().method_4502()
        // Width and height are read on every call, so bounds follow window resizes.
        return class_8030(0, 0, w, h)
    }

    /**
     * Always null, because scissorArea returns only null.
     */
    override fun comp_4069(): class_8030? = scissorArea()
}
