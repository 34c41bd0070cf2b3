/*
 * Runs the mod outside the game loader. Arguments become a name-to-value map, a Minecraft instance
 * is sized from them, and the client entrypoint named in fabric.mod.json is found and run by
 * reflection. Each feature is then driven by calling the same hooks the mixins call, in a fixed
 * order: the /redaction command, a join event, the menu snow, the hotbar bar and labels, the
 * spectator bar and a restyled frame. The sections share one game, its player and screen, and the
 * static tessellator. Each drawing section starts a fresh GuiGraphicsExtractor, so printDrawn
 * reports only that section's output.
 */
package org.melmevik.redaction.example

import com.google.gson.JsonParser
import java.io.File
import net.fabricmc.api.ClientModInitializer
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.spectator.SpectatorGui
import net.minecraft.client.gui.screens.ChatScreen
import net.minecraft.client.gui.spectator.SpectatorMenuItem
import net.minecraft.client.gui.spectator.categories.SpectatorPage
import net.minecraft.client.multiplayer.ServerData
import net.minecraft.client.renderer.state.gui.GuiRenderState
import net.minecraft.resources.Identifier
import net.minecraft.unmapped.C_96603444
import net.minecraft.world.entity.HumanoidArm
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import org.lwjgl.input.Mouse
import org.lwjgl.opengl.Display
import org.lwjgl.opengl.GL11
import org.melmevik.oneconfig.api.event.v1.EventManager
import org.melmevik.oneconfig.api.event.v1.events.ServerJoinEvent
import org.melmevik.oneconfig.utils.v1.dsl.CommandManager
import org.melmevik.oneconfig.utils.v1.dsl.SettingsScreen
import org.melmevik.redaction.client.RedactionConfig
import org.melmevik.redaction.client.features.BlackBar
import org.melmevik.redaction.client.features.ServerManager
import org.melmevik.redaction.client.features.particles.ParticleManager
import org.melmevik.redaction.mixin.client.accessor.SpectatorGuiAccessor

/**
 * Does the game's part for the mod and prints what the mod does. Arguments are name=value pairs:
 * game=DIR (game directory), server=ADDRESS or singleplayer=true, window=WxH (pixels), scale=N (GUI scale),
 * mouse=X,Y (window pixels, y up), buttons=0,1 (held mouse buttons), slot=N (selected slot), offhand=ITEM,
 * arm=left|right (main arm), chat=true (chat open), page=N (spectator slot, -1 for none), frame=X,Y,W,H.
 */
fun main(args: Array<String>) {
    // Each argument splits at its first '='. One with no '=' maps to an empty value, and a
    // repeated name keeps its last value, so "scale=1 scale=3" gives "3".
    val options = args.associate { it.substringBefore('=') to it.substringAfter('=', "") }
    // Splits the option, or the default, on separator, drops empty pieces and parses the rest. So
    // "854x480" with 'x' gives [854, 480], an empty default gives no values, and a non-numeric
    // piece throws NumberFormatException.
    fun ints(name: String, default: String, separator: Char = ',') = (options[name] ?: default).split(separator).filter { it.isNotEmpty() }.map { it.trim().toInt() }

    val minecraft = Minecraft(File(options["game"] ?: "run"))
    // Destructuring needs at least two numbers, so "window=800" throws IndexOutOfBoundsException.
    val (width, height) = ints("window", "854x480", 'x')
    minecraft.window.width = width
    minecraft.window.height = height
    minecraft.window.guiScale = ints("scale", "2")[0]
    Display.setSize(width, height)
    val guiWidth = minecraft.window.guiScaledWidth
    val guiHeight = minecraft.window.guiScaledHeight

    // Start, as the loader does: the client entrypoint named in fabric.mod.json (a Kotlin object).
    val modJson = Thread.currentThread().contextClassLoader.getResourceAsStream("fabric.mod.json")!!.reader().use { JsonParser.parseReader(it).asJsonObject }
    val entrypoint = modJson["entrypoints"].asJsonObject["client"].asJsonArray[0].asJsonObject["value"].asString
    (Class.forName(entrypoint).getField("INSTANCE").get(null) as ClientModInitializer).onInitializeClient()
    println("== Start: ${modJson["id"].asString} ran $entrypoint; settings in ${File(minecraft.gameDirectory, "config/redaction.json")}")

    // Settings: the typed command opens the settings screen.
    CommandManager.run("/redaction")
    // The cast expects the command to have left a SettingsScreen open and throws
    // ClassCastException otherwise.
    val settings = minecraft.gui.screen() as SettingsScreen
    println("== /redaction opened '${settings.title.string}':")
    settings.lines.forEach { println("  $it") }
    // Closing it leaves no screen open, so the only screen in later sections is the chat screen
    // set when chat=true.
    minecraft.gui.setScreen(null)

    // Last server: the game joins a server (or a single-player world) and posts the join event.
    minecraft.singleplayer = options["singleplayer"] == "true"
    // With no server option, currentServer is null; both fields are set before the event, so its
    // listeners read this join.
    minecraft.currentServer = options["server"]?.let { ServerData(it, false) }
    EventManager.post(ServerJoinEvent())
    val joined = if (minecraft.singleplayer) "single-player" else "server '${options["server"] ?: ""}'"
    println("== Joined $joined: saved address '${RedactionConfig.lastServerIP}', last-server button shows: ${ServerManager.showsButton()}")

    // Menu snow: the screen background's hooks, below and above the dim, over a few dozen frames.
    val (mouseX, mouseY) = ints("mouse", "${width / 2},${height / 2}")
    // The mouse defaults to the window centre, e.g. 427,240 for 854x480.
    Mouse.setCursorPosition(mouseX, mouseY)
    ints("buttons", "").forEach { Mouse.setButtonDown(it, true) }
    // The shared tessellator's batches are cleared at the start of each frame, so after the loop
    // only the last of the 40 frames is counted.
    val tessellator = C_96603444.m_23865043()
    repeat(40) {
        tessellator.batches.clear()
        ParticleManager.renderParticlesLegacy()
        ParticleManager.renderParticlesLegacyAboveDim()
        Thread.sleep(5)
    }
    // Triangle vertices are taken 24 at a time, 8 triangles of 3 vertices, as one particle each;
    // 25 particles print as 200 triangles.
    val flakes = tessellator.batches.filter { it.mode == GL11.GL_TRIANGLES }.flatMap { it.vertices }.chunked(24)
    // Each line quad has 4 vertices, so 40 quad vertices count as 10 lines.
    val lines = tessellator.batches.filter { it.mode == GL11.GL_QUADS }.sumOf { it.vertices.size } / 4
    println("== Snow on a ${guiWidth}x$guiHeight GUI, mouse at $mouseX,$mouseY: ${flakes.size} particles drawn (${flakes.size * 8} triangles), $lines line quads (line mode ${RedactionConfig.lineMode})")
    flakes.take(5).forEach { println("  particle at %.1f, %.1f colour %s".format(it[0].x, it[0].y, hex(it[0].argb))) }

    // Blackbar and slot labels: the HUD's hotbar hooks over a few frames.
    val player = Player()
    minecraft.player = player
    player.inventory.selectedSlot = ints("slot", "0")[0]
    options["offhand"]?.let { player.offhandItem = ItemStack(it, 1) }
    player.mainArm = if (options["arm"] == "left") HumanoidArm.LEFT else HumanoidArm.RIGHT
    if (options["chat"] == "true") minecraft.gui.setScreen(ChatScreen())
    var graphics = GuiGraphicsExtractor(guiWidth, guiHeight)
    repeat(20) {
        graphics = GuiGraphicsExtractor(guiWidth, guiHeight)
        // Same order as the HUD hook: the bar, then the content offset around labels behind and in
        // front of the items, though no items are drawn here; the hook also requires a player.
        if (BlackBar.isActive()) BlackBar.drawBlackBar(graphics, player)
        BlackBar.beginContentOffset(graphics)
        if (BlackBar.slotNumbersShown(true)) BlackBar.drawSlotNumbers(graphics)
        // With default settings the tests find only the in-front layer shown, so labels are drawn
        // once per frame.
        if (BlackBar.slotNumbersShown(false)) BlackBar.drawSlotNumbers(graphics)
        BlackBar.endContentOffset(graphics)
        Thread.sleep(5)
    }
    println("== Blackbar, slot ${player.inventory.selectedSlot} selected, offhand ${player.offhandItem.item}, main arm ${player.mainArm}, chat open: ${options["chat"] == "true"}")
    printDrawn(graphics.guiRenderState)

    // Spectator menu: the bar behind the menu's nine slots.
    graphics = GuiGraphicsExtractor(guiWidth, guiHeight)
    val spectatorGui = SpectatorGui()
    val page = SpectatorPage((1..9).map { SpectatorMenuItem("player$it") }, ints("page", "0")[0])
    // The bar's top row is HOTBAR_HEIGHT above the bottom, and the extractSlot reference converts
    // to the accessor interface that the mixin gets by casting; no isActive check guards this
    // call.
    BlackBar.extractSpectatorBlackBar(graphics, 1f, guiWidth / 2, guiHeight - BlackBar.HOTBAR_HEIGHT, page, SpectatorGuiAccessor(spectatorGui::extractSlot))
    println("== Spectator menu, slot ${page.selectedSlot} selected")
    printDrawn(graphics.guiRenderState)

    // Frame restyle: another mod's hotbar frame drawn in the bar's colours.
    graphics = GuiGraphicsExtractor(guiWidth, guiHeight)
    // The default frame is 182 wide, centred with 91 on each side of the middle, and 48 above the
    // bottom, e.g. 109,192 on a 400x240 GUI; fewer than four numbers throw.
    val (frameX, frameY, frameWidth, frameHeight) = ints("frame", "${guiWidth / 2 - 91},${guiHeight - 48},182,22")
    BlackBar.drawFrame(graphics, frameX, frameY, frameWidth, frameHeight, 1f)
    // drawFrame runs regardless of the flag; the tests show restylesFrame stays false for the
    // vanilla frame until blackbarRestyleOtherMods is on.
    println("== Frame $frameX,$frameY ${frameWidth}x$frameHeight, restyled in play: ${BlackBar.restylesFrame(Identifier("minecraft", "hud/hotbar"))}")
    printDrawn(graphics.guiRenderState)
}

private fun hex(argb: Int) = "#%08X".format(argb)

private fun printDrawn(drawn: GuiRenderState) {
    for (fill in drawn.fills) {
        val (left, top, right, bottom) = fill.screenRect().toList()
        println("  fill %.2f,%.2f to %.2f,%.2f colours %s to %s".format(left, top, right, bottom, hex(fill.colorFrom), hex(fill.colorTo)))
    }
    for (text in drawn.texts) {
        // m20 and m21 are the label pose's translation and m00 its horizontal scale, as the tests
        // read them.
        println("  label '%s' at %.2f,%.2f scale %.2f colour %s shadow %s".format(text.text.text, text.pose.m20(), text.pose.m21(), text.pose.m00(), hex(text.color), text.dropShadow))
    }
    for (item in drawn.items) println("  item ${item.item} at %.0f,%.0f".format(item.x, item.y))
}
