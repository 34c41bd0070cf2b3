package org.melmevik.redaction

import java.io.File
import java.nio.file.Files
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.unmapped.C_96603444
import org.lwjgl.input.Mouse
import org.lwjgl.opengl.Display
import org.lwjgl.opengl.GL11
import org.melmevik.redaction.client.RedactionConfig
import org.melmevik.redaction.client.features.particles.Particle
import org.melmevik.redaction.client.features.particles.ParticleManager

/**
 * The game's side for the tests: a new game directory with the mod's default settings, an 800x480 window at
 * GUI scale 2 (a 400x240 GUI), no snow yet, and settings that make each frame predictable (no parallax, no
 * grow-in or fade-in, a bar that snaps to place).
 */
object TestGame {
    private var defaults: String? = null

    val tessellator: C_96603444 = C_96603444.m_23865043()

    fun start(): Minecraft {
        val minecraft = Minecraft(Files.createTempDirectory("game").toFile())
        val config = File(minecraft.gameDirectory, "config/redaction.json")
        val saved = defaults
        if (saved == null) {
            RedactionConfig.save()
            defaults = config.readText()
        } else {
            config.parentFile.mkdirs()
            config.writeText(saved)
            RedactionConfig.preload()
        }
        RedactionConfig.snowParallax = false
        RedactionConfig.parallaxStrength = 0f
        RedactionConfig.snowGrowIn = false
        RedactionConfig.snowFadeIn = false
        RedactionConfig.blackbarAnimationSpeed = 1e9f
        minecraft.window.width = 800
        minecraft.window.height = 480
        Display.setSize(800, 480)
        Mouse.setCursorPosition(0, 0)
        Mouse.setButtonDown(0, false)
        Mouse.setButtonDown(1, false)
        tessellator.batches.clear()
        snow().clear()
        return minecraft
    }

    fun graphics() = GuiGraphicsExtractor(400, 240)

    /** The particles that ParticleManager keeps. */
    @Suppress("UNCHECKED_CAST")
    fun snow(): MutableList<Particle> =
        ParticleManager::class.java.getDeclaredField("currentParticles").apply { isAccessible = true }.get(ParticleManager) as MutableList<Particle>

    /** The vertices recorded in [mode] since the last clear. */
    fun vertices(mode: Int) = tessellator.batches.filter { it.mode == mode }.flatMap { it.vertices }

    fun lineQuads() = vertices(GL11.GL_QUADS).size / 4
}
