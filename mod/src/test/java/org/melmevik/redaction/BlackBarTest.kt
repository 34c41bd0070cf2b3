/*
 * Checks BlackBar against exact fill rectangles, label poses and colours on TestGame's 400x240
 * GUI, where the full bar covers 0..400 by 218..240 and slot 0 starts at x 109. Each test sets
 * RedactionConfig properties before drawing. Fills are read in draw order, so the first and last
 * show which layer lies under or over the rest.
 */
package org.melmevik.redaction

import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.screens.ChatScreen
import net.minecraft.client.gui.spectator.SpectatorMenuItem
import net.minecraft.client.gui.spectator.categories.SpectatorPage
import net.minecraft.resources.Identifier
import net.minecraft.world.entity.HumanoidArm
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.melmevik.compose.render.PolyColor
import org.melmevik.redaction.client.RedactionConfig
import org.melmevik.redaction.client.features.BlackBar
import org.melmevik.redaction.mixin.client.accessor.SpectatorGuiAccessor

class BlackBarTest {
    private val minecraft = TestGame.start()
    private val player = Player().also { minecraft.player = it }

    private val bar = 0xFF000000.toInt()
    private val selection = 0xFF404040.toInt()
    private val divider = 0xFF202020.toInt()

    /** One hotbar frame, as the HUD draws it; returns each fill's screen rect by its top colour. */
    private fun drawHotbar(slot: Int = 3): List<Pair<Int, List<Float>>> {
        player.inventory.selectedSlot = slot
        // Fresh graphics each call, so only this frame's fills are returned.
        val graphics = TestGame.graphics()
        BlackBar.drawBlackBar(graphics, player)
        return fills(graphics)
    }

    private fun fills(graphics: GuiGraphicsExtractor) = graphics.guiRenderState.fills.map { it.colorFrom to it.screenRect().toList() }

    @Test
    fun `the bar spans the screen and the selection sits on the selected slot`() {
        val fills = drawHotbar(slot = 3)
        assertEquals(bar to listOf(0f, 218f, 400f, 240f), fills.first())
        // Slot 3 sits 3 × 20 right of slot 0's 109, which gives the 22-wide selection 169..191.
        assertEquals(selection to listOf(169f, 218f, 191f, 240f), fills.last())

        RedactionConfig.blackbarNarrowSelection = true
        RedactionConfig.blackbarCutOff = true
        val narrow = drawHotbar(slot = 0)
        // Cut off, the bar keeps to 110..290, and the narrow selection on slot 0 is 20 wide
        // instead of 22.
        assertEquals(bar to listOf(110f, 218f, 290f, 240f), narrow.first())
        assertEquals(selection to listOf(110f, 218f, 130f, 240f), narrow.last())
    }

    @Test
    fun `dividers keep off the selection unless drawn over it, at one layer only`() {
        val overBar = drawHotbar(slot = 3)
        // Nine slots leave eight gaps; the two beside the selected slot get no divider, leaving 6.
        assertEquals(6, overBar.count { it.first == divider })
        assertTrue(overBar.indexOfFirst { it.first == divider } > 0 && overBar.last().first == selection)

        RedactionConfig.blackbarDividersOverSelection = true
        val overSelection = drawHotbar(slot = 3)
        // Drawn over the selection, all 8 gaps get a divider, and a divider is the last fill.
        assertEquals(8, overSelection.count { it.first == divider })
        assertEquals(divider, overSelection.last().first)

        RedactionConfig.blackbarDividersOverSelection = false
        RedactionConfig.blackbarDividersBehind = true
        val behind = drawHotbar(slot = 3)
        assertEquals(6, behind.count { it.first == divider })
        // Behind, a divider is the very first fill, under the bar.
        assertEquals(divider, behind.first().first)
    }

    @Test
    fun `the bar slides away in chat and stops drawing, taking the content with it when set`() {
        drawHotbar()
        minecraft.gui.setScreen(ChatScreen())
        // In chat the bar draws nothing, and the content offset stays 0 until
        // blackbarHideAllInChat moves it by 24.
        assertTrue(drawHotbar().isEmpty())
        assertEquals(0f, BlackBar.contentOffset())
        RedactionConfig.blackbarHideAllInChat = true
        assertEquals(24f, BlackBar.contentOffset(), 1e-3f)

        minecraft.gui.setScreen(null)
        assertEquals(bar to listOf(0f, 218f, 400f, 240f), drawHotbar().first())
        assertEquals(0f, BlackBar.contentOffset(), 1e-3f)
    }

    @Test
    fun `the cut-off bar boxes the offhand item opposite the main arm`() {
        RedactionConfig.blackbarCutOff = true
        assertEquals(1, drawHotbar().count { it.first == bar })

        player.offhandItem = ItemStack("shield", 1)
        // The offhand box is 22 wide and mirrored about the centre 200: 80..102 for a right main
        // arm, 298..320 for a left one.
        assertEquals(listOf(80f, 218f, 102f, 240f), drawHotbar().last().second)
        player.mainArm = HumanoidArm.LEFT
        assertEquals(listOf(298f, 218f, 320f, 240f), drawHotbar().last().second)
    }

    @Test
    fun `slot labels are placed on each slot at the set scale and colour`() {
        RedactionConfig.slotNumberPosition = 8
        val graphics = TestGame.graphics()
        BlackBar.drawSlotNumbers(graphics)
        val labels = graphics.guiRenderState.texts
        assertEquals((1..9).map { it.toString() }, labels.map { it.text.text })
        // Slot 0's item area is at 112,221; a 6px label at the right middle, at half scale.
        assertEquals(125.5f, labels[0].pose.m20(), 1e-4f)
        // Position 8's placement is 16, 8, -5, -3.5, and the last two are halved by the scale, so
        // x = 112 + 16 - 2.5 = 125.5 and y = 221 + 8 - 1.75 = 227.25.
        assertEquals(227.25f, labels[0].pose.m21(), 1e-4f)
        assertEquals(145.5f, labels[1].pose.m20(), 1e-4f)
        assertEquals(0.5f, labels[0].pose.m00(), 1e-6f)
        assertTrue(labels.all { it.color == -1 && it.dropShadow })
        // With labels behind items off, only the in-front layer is shown.
        assertTrue(BlackBar.slotNumbersShown(false) && !BlackBar.slotNumbersShown(true))
    }

    /** A 6px label's placement on a slot at 0,0, with -0 read as 0. */
    private fun placement() = BlackBar.slotNumberPlacement(0, 0, 6).map { it + 0f }

    @Test
    fun `the nine label positions anchor to the slot, and an unknown one falls back to the corner`() {
        val anchors = listOf(0f to 0f, 1f to 0f, 0f to 1f, 1f to 1f, .5f to .5f, .5f to 0f, .5f to 1f, 0f to .5f, 1f to .5f)
        for ((position, anchor) in anchors.withIndex()) {
            RedactionConfig.slotNumberPosition = position
            val (across, down) = anchor
            // For a 6 px label, each anchor scales a 16 px slot offset and a -5, -7 label offset;
            // position 3 gives 16, 16, -5, -7.
            assertEquals(listOf(16 * across, 16 * down, -5 * across, -7 * down).map { it + 0f }, placement(), "position $position")
        }
        RedactionConfig.slotNumberPosition = 9
        assertEquals(listOf(0f, 0f, 0f, 0f), placement())
    }

    @Test
    fun `labels show key names, shortened when set, and nothing for an unbound key`() {
        RedactionConfig.blackbarSlotKeybinds = true
        val keys = minecraft.options.keyHotbarSlots
        val names = listOf("Space", "Left Shift", "Keypad 5", "F12", "Numpad9", "Insert", "Button 4", "123", "")
        names.forEachIndexed { slot, name -> keys[slot].setKey(name) }
        // Left Shift becomes LS, Keypad 5 becomes K5 and Button 4 becomes M4; 123 stays as it is,
        // and an unbound empty key gives an empty label.
        assertEquals(listOf("Spc", "LS", "K5", "F12", "N9", "Ins", "M4", "123", ""), (0..8).map { BlackBar.slotLabel(it) })

        RedactionConfig.blackbarShortKeyNames = false
        assertEquals("Left Shift", BlackBar.slotLabel(1))
    }

    @Test
    fun `the spectator menu gets the bar behind its nine slots`() {
        val graphics = TestGame.graphics()
        val slots = mutableListOf<String>()
        val spectatorGui = SpectatorGuiAccessor { _, slot, x, y, _, item -> slots += "$slot ${item.name} $x,$y" }
        val page = SpectatorPage((1..9).map { SpectatorMenuItem("player$it") }, 2)
        BlackBar.extractSpectatorBlackBar(graphics, 0.5f, 200, 218, page, spectatorGui)

        // Slot i is drawn at x 112 + 20i on row 221.0, three below the bar's top of 218.
        assertEquals((0..8).map { "$it player${it + 1} ${112 + 20 * it},221.0" }, slots)
        val fills = fills(graphics)
        // Alpha 0.5 takes 0xFF to 0x7F in both bar and selection colours; slot 2's selection spans
        // 149..171.
        assertEquals(0x7F000000 to listOf(0f, 218f, 400f, 240f), fills.first())
        assertEquals(0x7F404040 to listOf(149f, 218f, 171f, 240f), fills.last())

        val unselected = TestGame.graphics()
        BlackBar.extractSpectatorBlackBar(unselected, 1f, 200, 218, SpectatorPage((1..9).map { SpectatorMenuItem("player$it") }, -1), spectatorGui)
        assertFalse(fills(unselected).any { it.first == selection })
    }

    @Test
    fun `other mods' hotbar frames take the bar's gradient, except on the full bar's row`() {
        val frame = Identifier("minecraft", "hud/hotbar")
        assertFalse(BlackBar.restylesFrame(frame))
        RedactionConfig.blackbarRestyleOtherMods = true
        // Only the minecraft namespace's hotbar frame is restyled, and only with
        // blackbarRestyleOtherMods on.
        assertTrue(BlackBar.restylesFrame(frame) && !BlackBar.restylesFrame(Identifier("othermod", "hud/hotbar")))
        assertTrue(BlackBar.replacesSprite(Identifier("minecraft", "hud/hotbar_selection")))

        RedactionConfig.blackbarColor = PolyColor(0xFF000000.toInt(), true, 0xFFFFFFFF.toInt())
        val graphics = TestGame.graphics()
        // In the upper half, the gradient runs from the bottom colour down to the top colour.
        BlackBar.drawFrame(graphics, 0, 0, 182, 22, 1f)
        BlackBar.drawFrame(graphics, 109, 218, 182, 22, 1f)
        // The frame on the full bar's row draws nothing, so the single fill comes from the frame
        // at 0,0.
        val fill = graphics.guiRenderState.fills.single()
        assertEquals(0xFFFFFFFF.toInt(), fill.colorFrom)
        assertEquals(0xFF000000.toInt(), fill.colorTo)

        RedactionConfig.blackbarCutOff = true
        // With the bar cut off, a frame on that row is drawn too.
        BlackBar.drawFrame(graphics, 109, 218, 182, 22, 1f)
        // In the lower half, from the top colour down to the bottom colour.
        assertEquals(2, graphics.guiRenderState.fills.size)
        val lower = graphics.guiRenderState.fills[1]
        assertEquals(0xFF000000.toInt() to 0xFFFFFFFF.toInt(), lower.colorFrom to lower.colorTo)
    }
}
