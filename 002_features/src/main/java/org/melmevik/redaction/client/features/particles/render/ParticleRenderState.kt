/*
 * A GUI render-state element that emits vertices through a caller-supplied lambda, using the given
 * pipeline with no texture, no scissor and full-window bounds.
 */
package org.melmevik.redaction.client.features.particles.render

import com.mojang.blaze3d.vertex.VertexConsumer
import com.mojang.blaze3d.pipeline.RenderPipeline
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.navigation.ScreenRectangle
import net.minecraft.client.gui.render.TextureSetup
import net.minecraft.client.renderer.state.gui.GuiElementRenderState

class ParticleRenderState(
    private val renderPipeline: RenderPipeline,
    private val build: (vertexConsumer: VertexConsumer) -> Unit
) : GuiElementRenderState {

    fun buildVertices(vertexConsumer: VertexConsumer) {
        // Vertices are written only when this is called, not at construction.
        build(vertexConsumer)
    }

    override fun pipeline(): RenderPipeline {
        return renderPipeline
    }

    override fun textureSetup(): TextureSetup {
        return TextureSetup.noTexture()
    }

    override fun scissorArea(): Nothing? = null

    override fun bounds(): ScreenRectangle {
        // The window size is read on each call, so the bounds follow resizes and GUI-scale
        // changes.
        return ScreenRectangle(0, 0, Minecraft.getInstance().window.guiScaledWidth, Minecraft.getInstance().window.guiScaledHeight)
    }
}
