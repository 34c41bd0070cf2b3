package org.melmevik.redaction.client.features

import java.lang.reflect.Method
import java.util.Optional
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.screens.ChatScreen
import net.minecraft.client.gui.spectator.categories.SpectatorPage
import net.minecraft.client.renderer.Rect2i
import net.minecraft.client.renderer.state.gui.GuiTextRenderState
import net.minecraft.network.chat.Style
import net.minecraft.resources.Identifier
import net.minecraft.util.FormattedCharSequence
import net.minecraft.world.entity.HumanoidArm
import net.minecraft.world.entity.player.Player
import org.joml.Matrix3x2f
import org.melmevik.compose.render.PolyColor
import org.melmevik.redaction.client.RedactionConfig
import org.melmevik.redaction.client.features.particles.Particle
import org.melmevik.redaction.mixin.client.accessor.SpectatorGuiAccessor

/**
 * Draws the hotbar as a flat coloured bar with a selection that slides to the selected slot,
 * in place of the vanilla hotbar sprites, and places the slot numbers on it.
 */
object BlackBar {
    /** Vanilla's selection-box size. */
    const val SELECTION_SIZE = 22

    // --- Vanilla hotbar geometry ---

    const val HOTBAR_WIDTH = 182
    const val HALF_HOTBAR_WIDTH = HOTBAR_WIDTH / 2 // 91
    const val HOTBAR_HEIGHT = 22

    /** pixels between vanilla hotbar slot origins. */
    const val SLOT_PITCH = 20

    /** Size of a hotbar item slot. */
    private const val SLOT_SIZE = 16

    /** Width of the drawn selection: 2px less when narrowed, else the full selection box. */
    private val selectionWidth: Int
        get() = if (RedactionConfig.blackbarNarrowSelection) SELECTION_SIZE - 2 else SELECTION_SIZE

    /** How far the drawn selection sits inside the selection box on each side. */
    private val selectionInset: Int
        get() = (SELECTION_SIZE - selectionWidth) / 2

    /** x / y of a hotbar slot's 16px item area. */
    @JvmStatic
    fun slotX(screenCenter: Int, slot: Int): Int =
        screenCenter - HALF_HOTBAR_WIDTH + slot * SLOT_PITCH + 3

    /**
     * Example: screen height 240 gives 240 - 22 + 3 = 221.
     */
    @JvmStatic
    fun slotY(screenHeight: Int): Int = screenHeight - HOTBAR_HEIGHT + 3

    /**
     * -1 marks the position as unset, so the first animate() call snaps to the target instead of
     * sliding in from the corner.
     */
    private var currentX = -1f
    private var currentY = -1f

    /** How far the bar is below its resting spot this frame (gui pixels). */
    private var slideOffset = 0f

    private val frameEase = FrameEase()

    private val REPLACED_SPRITES: Set<String> = setOf(
        "hud/hotbar",
        "hud/hotbar_selection",
        "hud/hotbar_offhand_left",
        "hud/hotbar_offhand_right",
    )

    /** The vanilla hotbar frame sprites whose fill may be restyled in the bar's colours. */
    private val FRAME_SPRITES: Set<String> = setOf(
        "hud/hotbar",
        "hud/hotbar_offhand_left",
        "hud/hotbar_offhand_right",
    )

    @JvmStatic
    fun isActive(): Boolean = RedactionConfig.modEnabled && RedactionConfig.blackbar

    /** True for the vanilla sprite ids the bar replaces. */
    @JvmStatic
    fun replacesSprite(sprite: Identifier): Boolean =
        isActive() && sprite.namespace == "minecraft" && sprite.path in REPLACED_SPRITES

    /** Moves the bar towards the selected slot, and below the screen while it hides in chat. */
    private fun animate(targetX: Float, screenHeight: Int, chatOpen: Boolean) {
        val hidden = chatOpen && RedactionConfig.blackbarHideInChat
        // Hidden rests 2px below the screen, so slideOffset reaches HOTBAR_HEIGHT + 2 (24) and
        // drawing stops once currentY reaches the screen height.
        val targetY = if (hidden) screenHeight + 2f else (screenHeight - HOTBAR_HEIGHT).toFloat()
        if (currentX == -1f) currentX = targetX
        if (currentY == -1f) currentY = targetY

        val ease = frameEase.factor(RedactionConfig.blackbarAnimationSpeed)
        // Only x skips easing when animation is off; y always eases, so the hide-in-chat slide
        // still plays.
        currentX = if (RedactionConfig.blackbarAnimate) currentX + (targetX - currentX) * ease else targetX
        currentY += (targetY - currentY) * ease
        // 0 at rest; positive while the bar slides below its resting spot.
        slideOffset = currentY - (screenHeight - HOTBAR_HEIGHT)
    }

    /** Draws the bar behind the hotbar and advances the slide animation. */
    @JvmStatic
    fun drawBlackBar(graphics: GuiGraphicsExtractor, player: Player) {
        val screenCenter = graphics.guiWidth() / 2
        // Example: centre 240, slot 3, narrow selection (inset 1): 240 - 91 + 60 + 1 = 210.
        val targetX = (screenCenter - HALF_HOTBAR_WIDTH + player.inventory.selectedSlot * SLOT_PITCH + selectionInset).toFloat()
        animate(targetX, graphics.guiHeight(), Minecraft.getInstance().gui.screen() is ChatScreen)
        // The animation has already advanced, so the slide back up resumes from below the screen.
        if (currentY >= graphics.guiHeight()) return

        drawBackground(graphics, currentX, currentY)

        // Bar colors, not the vanilla art, in the exposed offhand slot.
        if (RedactionConfig.blackbarCutOff && !player.offhandItem.isEmpty) {
            // With a left main arm the offhand slot sits right of the hotbar. With screenCenter
            // 240 that is x 338; otherwise it is 240 - 91 - 7 - 22 = 120.
            val exposedX = if (player.mainArm == HumanoidArm.LEFT) {
                screenCenter + HALF_HOTBAR_WIDTH + 7
            } else {
                screenCenter - HALF_HOTBAR_WIDTH - 7 - SELECTION_SIZE
            }
            val c = RedactionConfig.blackbarColor
            fillAt(graphics, exposedX.toFloat(), currentY, SELECTION_SIZE.toFloat(), SELECTION_SIZE.toFloat(), c.argb, bottomArgb(c))
        }
    }

    /** Shifts the content drawn between begin and end down by [contentOffset]. */
    @JvmStatic
    fun beginContentOffset(graphics: GuiGraphicsExtractor) {
        val pose = graphics.pose()
        pose.pushMatrix()
        // Must be paired with endContentOffset, which pops this matrix.
        pose.translate(0f, contentOffset())
    }

    @JvmStatic
    fun endContentOffset(graphics: GuiGraphicsExtractor) {
        graphics.pose().popMatrix()
    }

    /** How far the hotbar content slides with the bar, when it is set to hide along with it in chat. */
    @JvmStatic
    fun contentOffset(): Float =
        if (isActive() && RedactionConfig.blackbarHideAllInChat) slideOffset else 0f

    /** True when [sprite]'s frame should be restyled in the bar's colours. */
    @JvmStatic
    fun restylesFrame(sprite: Identifier): Boolean =
        isActive() && RedactionConfig.blackbarRestyleOtherMods &&
            sprite.namespace == "minecraft" && sprite.path in FRAME_SPRITES

    // ArmorHud is optional, so its widget rect is looked up reflectively; null when it's absent.
    private val armorHudWidgetRect: Method? by lazy {
        // Looked up once; a missing class or method becomes null, so the ArmorHud path is skipped
        // with no error.
        runCatching {
            Class.forName("ru.berdinskiybear.armorhud.ArmorHudMod")
                .getMethod("getWidgetRect", GuiGraphicsExtractor::class.java, Player::class.java)
        }.getOrNull()
    }

    private fun armorHudWidget(graphics: GuiGraphicsExtractor): Rect2i? {
        val player = Minecraft.getInstance().player ?: return null
        // Any failure in the call or a non-Optional result gives null, and an empty Optional also
        // ends as null.
        val rect = runCatching { armorHudWidgetRect?.invoke(null, graphics, player) as? Optional<*> }.getOrNull()
        return rect?.orElse(null) as? Rect2i
    }

    /**
     * Fills a frame quad ([x]/[y]/[width]/[height]) in the bar's colours. The ArmorHud widget's
     * rect, when there is one, decides the gradient's orientation and direction.
     */
    @JvmStatic
    fun drawFrame(graphics: GuiGraphicsExtractor, x: Int, y: Int, width: Int, height: Int, alpha: Float) {
        // With no widget, the frame's own rect decides the gradient's orientation and direction.
        val widget = armorHudWidget(graphics) ?: Rect2i(x, y, width, height)
        val barTop = graphics.guiHeight() - HOTBAR_HEIGHT

        // A full-width bar already covers widgets lying within the hotbar row.
        if (!RedactionConfig.blackbarCutOff && widget.y >= barTop - 1 && widget.y + widget.height <= graphics.guiHeight() + 1) return

        val bar = RedactionConfig.blackbarColor
        // A rotated pose swaps the widget's width and height on screen.
        val horizontal = Math.abs(graphics.pose().m11()) >= Math.abs(graphics.pose().m10())
        val length = if (horizontal) widget.height else widget.width
        // A widget in the lower half fades towards the bottom colour as y grows; otherwise the
        // fade is reversed.
        val towardEnd = if (horizontal) widget.y + widget.height / 2 >= graphics.guiHeight() / 2
            else widget.x + widget.width / 2 < graphics.guiWidth() / 2

        graphics.fillGradient(
            x, y, x + width, y + height,
            frameColorAt(length, towardEnd, bar, alpha, 0),
            frameColorAt(length, towardEnd, bar, alpha, height),
        )
    }

    /** The label shown for a hotbar slot: its number, or its key binding's name. */
    @JvmStatic
    fun slotLabel(slot: Int): String {
        if (!RedactionConfig.blackbarSlotKeybinds) return (slot + 1).toString()
        val key = Minecraft.getInstance().options.keyHotbarSlots[slot]
        // An unbound key yields an empty label, and shortKeyName keeps it empty.
        val name = if (key.isUnbound) "" else key.translatedKeyMessage.string
        return if (RedactionConfig.blackbarShortKeyNames) shortKeyName(name) else name
    }

    /** Short names for common keys; anything else goes through the rules in [shortKeyName]. */
    private val SHORT_KEYS = mapOf(
        "space" to "Spc",
        "backspace" to "Bsp",
        "back" to "Bsp",
        "escape" to "Esc",
        "enter" to "Ent",
        "return" to "Ent",
        "left button" to "LMB",
        "right button" to "RMB",
        "middle button" to "M3",
        "button 4" to "M4",
        "button 5" to "M5",
    )

    /** A short form of a key name: [SHORT_KEYS] first, then word initials for multiword names,
     * the first letter plus trailing digits, or the first three characters. */
    @JvmStatic
    fun shortKeyName(name: String): String {
        SHORT_KEYS[name.lowercase()]?.let { return it }

        val words = name.split(' ').filter { it.isNotEmpty() }
        // "Left Shift" gives "LS", and number words stay whole, so "Keypad 5" gives "K5".
        if (words.size > 1) return words.joinToString("") { word ->
            if (word.all { it.isDigit() }) word else word.take(1).uppercase()
        }

        val trailingDigits = name.takeLastWhile { it.isDigit() }
        return when {
            // Single words without a digit suffix, and all-digit names, keep their first three
            // characters, so "Insert" becomes "Ins". "F12" keeps F plus its digits.
            trailingDigits.isEmpty() || trailingDigits.length == name.length -> name.take(3)
            else -> name.take(1) + trailingDigits
        }
    }

    /** Per slot number position: horizontal / vertical anchor in half-slot steps (0 = start,
     * 1 = center, 2 = end). */
    private val NUMBER_ACROSS = intArrayOf(0, 2, 0, 2, 1, 1, 1, 0, 2)

    private val NUMBER_DOWN = intArrayOf(0, 0, 2, 2, 1, 0, 2, 1, 1)

    /** Translation before scaling (indices 0, 1) and after scaling (2, 3) that anchors a label
     * of width [advance] at the configured position of the 16px slot at [x]/[y]. */
    @JvmStatic
    fun slotNumberPlacement(x: Int, y: Int, advance: Int): FloatArray {
        // The label width less one, never negative, so an empty label gives 0.
        val inkWidth = (advance - 1).coerceAtLeast(0)
        // A position outside the tables falls back to 0, the slot's start corner.
        val across = (NUMBER_ACROSS.getOrElse(RedactionConfig.slotNumberPosition) { 0 }) / 2f
        val down = (NUMBER_DOWN.getOrElse(RedactionConfig.slotNumberPosition) { 0 }) / 2f

        // Example: position 8 gives across 1 and down 0.5, so a slot at 152/221 with advance 6
        // yields 168, 229, -5, -3.5. The last two are applied after scaling, so the label's end
        // and middle stay on the anchor at any scale.
        return floatArrayOf(
            x + SLOT_SIZE * across,
            y + SLOT_SIZE * down,
            -inkWidth * across,
            -DIGIT_HEIGHT * down,
        )
    }

    @JvmStatic
    fun drawSlotNumbers(graphics: GuiGraphicsExtractor) {
        val screenCenter = graphics.guiWidth() / 2
        val top = slotY(graphics.guiHeight())
        for (slot in 0 until 9) {
            val label = slotLabel(slot)
            val placement = slotNumberPlacement(slotX(screenCenter, slot), top, Minecraft.getInstance().font.width(label))

            // Push and pop per slot so the scale and translations don't build up across the nine
            // labels.
            graphics.pose().pushMatrix()
            graphics.pose().translate(placement[0], placement[1])
            graphics.pose().scale(RedactionConfig.slotNumberScale, RedactionConfig.slotNumberScale)
            graphics.pose().translate(placement[2], placement[3])
            // The pose is copied into the text state before the pop below resets it.
            graphics.guiRenderState.addText(
                GuiTextRenderState(
                    Minecraft.getInstance().font,
                    FormattedCharSequence.forward(label, Style.EMPTY),
                    Matrix3x2f(graphics.pose()), 0, 0,
                    RedactionConfig.blackbarSlotNumberColor.argb,
                    0, RedactionConfig.slotNumberShadow, false, null,
                ),
            )
            graphics.pose().popMatrix()
        }
    }

    /** The cap height of a digit-only label. */
    private const val DIGIT_HEIGHT = 7

    /** Whether slot numbers are drawn in the pass behind (or in front of) the items. */
    @JvmStatic
    fun slotNumbersShown(behindItems: Boolean) =
        RedactionConfig.modEnabled && RedactionConfig.blackbarSlotNumbers &&
            RedactionConfig.slotNumbersBehindItems == behindItems

    // --- Spectator menu ---

    /** Draws the bar behind the spectator menu's 9-slot row, then the row's slots. */
    @JvmStatic
    fun extractSpectatorBlackBar(
        graphics: GuiGraphicsExtractor,
        alpha: Float,
        screenCenter: Int,
        y: Int,
        page: SpectatorPage,
        spectatorGui: SpectatorGuiAccessor,
    ) {
        // A negative selectedSlot means nothing is selected; the selection is then not drawn, and
        // x only positions the dividers.
        val x = screenCenter - HALF_HOTBAR_WIDTH + page.selectedSlot * SLOT_PITCH + selectionInset
        drawBackground(graphics, x.toFloat(), y.toFloat(), alpha, drawSelection = page.selectedSlot >= 0)
        // The +3 matches slotY's inset into the 22px row.
        for (slot in 0 until 9) spectatorGui.invokeExtractSlot(graphics, slot, slotX(screenCenter, slot), y + 3f, alpha, page.getItem(slot))
    }

    // --- Bar drawing ---

    /** Draws the bar layers at [x] (selection) / [y] (top of the bar). */
    private fun drawBackground(
        graphics: GuiGraphicsExtractor,
        x: Float,
        y: Float,
        alpha: Float = 1.0f,
        drawSelection: Boolean = true,
    ) = drawBarLayers(graphics.guiWidth(), x, y, 1.0f / Minecraft.getInstance().window.guiScale, alpha, drawSelection) { fx, fy, w, h, c1, c2 -> fillAt(graphics, fx, fy, w, h, c1, c2) }

    /** Fills a gui rect with float bounds by scaling a 1x1 gradient fill. */
    private fun fillAt(graphics: GuiGraphicsExtractor, x: Float, y: Float, w: Float, h: Float, c1: Int, c2: Int) {
        // fillGradient takes whole numbers, so a 1x1 fill is scaled to reach fractional positions
        // and sizes.
        graphics.pose().pushMatrix()
        graphics.pose().translate(x, y)
        graphics.pose().scale(w, h)
        graphics.fillGradient(0, 0, 1, 1, c1, c2)
        graphics.pose().popMatrix()
    }

    /** Divider width: the configured thickness, but never thinner than one real pixel. */
    private fun dividerWidth(pixel: Float): Float =
        maxOf(RedactionConfig.blackbarDividerThickness, pixel)

    /**
     * Dividers are drawn at exactly one layer; "behind" wins over "over selection".
     */
    private fun dividersShown(point: Int): Boolean =
        RedactionConfig.blackbarDividers && point == when {
            RedactionConfig.blackbarDividersBehind -> DIVIDERS_BEHIND_BAR
            RedactionConfig.blackbarDividersOverSelection -> DIVIDERS_OVER_SELECTION
            else -> DIVIDERS_OVER_BAR
        }

    /** The selection x that dividers skip; none are skipped while they go over the selection. */
    private fun hidingSelectionX(selectionX: Float): Float =
        if (RedactionConfig.blackbarDividersOverSelection) Float.NEGATIVE_INFINITY else selectionX

    private const val DIVIDERS_BEHIND_BAR = 0
    private const val DIVIDERS_OVER_BAR = 1
    private const val DIVIDERS_OVER_SELECTION = 2

    /**
     * Draws the bar's layers through [fill]: dividers behind the bar, the bar (full screen width,
     * or the hotbar's own with the cutoff), dividers over the bar, the selection, and dividers
     * over the selection.
     */
    private fun drawBarLayers(
        screenW: Int,
        selectionX: Float,
        y: Float,
        pixel: Float,
        alpha: Float,
        drawSelection: Boolean,
        fill: (x: Float, y: Float, w: Float, h: Float, c1: Int, c2: Int) -> Unit,
    ) {
        // Integer halving: a 481-wide screen gives centre 240.
        val barX = screenW / 2 - HALF_HOTBAR_WIDTH

        dividers(pixel, barX, selectionX, y, fill, alpha, DIVIDERS_BEHIND_BAR)

        // With the cutoff the bar is narrowed by the inset on both sides (182 - 2 = 180 when
        // narrow), so its ends line up with the selection at slots 0 and 8.
        fillColor(
            fill, alpha,
            if (RedactionConfig.blackbarCutOff) (barX + selectionInset).toFloat() else 0f,
            y,
            (if (RedactionConfig.blackbarCutOff) HOTBAR_WIDTH - selectionInset * 2 else screenW).toFloat(),
            HOTBAR_HEIGHT.toFloat(),
            RedactionConfig.blackbarColor,
        )
        dividers(pixel, barX, selectionX, y, fill, alpha, DIVIDERS_OVER_BAR)

        // Drawn after the bar so it sits on top of it.
        if (drawSelection) fillColor(fill, alpha, selectionX, y, selectionWidth.toFloat(), SELECTION_SIZE.toFloat(), RedactionConfig.blackbarItemColor)
        dividers(pixel, barX, selectionX, y, fill, alpha, DIVIDERS_OVER_SELECTION)
    }

    /**
     * Calls [draw] with the x of each divider between two neighbouring hotbar slots, centred on
     * the slot boundary, skipping those that would overlap the selection of [selectionWidth]
     * at [selectionX].
     */
    inline fun forEachDivider(left: Int, selectionX: Float, width: Float, selectionWidth: Int = SELECTION_SIZE, draw: (x: Float) -> Unit) {
        for (slot in 1 until 9) {
            // Centred on the slot boundary: with left 149, slot 1 and width 1 this gives 149 + 20
            // + 1 - 0.5 = 169.5.
            val dividerX = left + slot * SLOT_PITCH + 1f - width / 2f
            // A divider is drawn only when it lies wholly left or right of the selection span;
            // with NEGATIVE_INFINITY as selectionX the span's end is also negative infinity, so
            // every divider passes.
            if (dividerX + width <= selectionX || dividerX >= selectionX + selectionWidth) draw(dividerX)
        }
    }

    private fun dividers(
        pixel: Float, barX: Int, selectionX: Float, y: Float,
        fill: (x: Float, y: Float, w: Float, h: Float, c1: Int, c2: Int) -> Unit,
        alpha: Float, point: Int,
    ) {
        if (!dividersShown(point)) return
        val width = dividerWidth(pixel)
        val height = RedactionConfig.blackbarDividerHeight
        forEachDivider(barX, hidingSelectionX(selectionX), width, selectionWidth) { x ->
            // Vertically centered in the bar.
            fillColor(fill, alpha, x, y + (HOTBAR_HEIGHT - height) / 2f, width, height, RedactionConfig.blackbarDividerColor)
        }
    }

    /**
     * The gradient's end colour, or the flat colour when the gradient is off.
     */
    private fun bottomArgb(color: PolyColor): Int = if (color.gradientEnabled) color.gradientArgb else color.argb

    private fun applyAlpha(argb: Int, alphaMultiplier: Float): Int {
        // A multiplier of 1 or more returns the colour unchanged, so alpha can never exceed 255.
        if (alphaMultiplier >= 1f) return argb
        // ushr keeps the alpha unsigned: 0x80 at 0.5 gives 0x40.
        val a = ((argb ushr 24) * alphaMultiplier).toInt()
        return (argb and 0x00FFFFFF) or (a shl 24)
    }

    /** The bar colour at [localY] along a frame's gradient, running over [length] towards or away
     * from the bar's bottom colour. */
    private fun frameColorAt(length: Int, towardEnd: Boolean, bar: PolyColor, alpha: Float, localY: Int): Int {
        // Clamped to 0..1 so positions past [length] keep the end colour.
        val progress = (localY.toFloat() / length).coerceIn(0f, 1f)
        return applyAlpha(Particle.lerpArgb(bar.argb, bottomArgb(bar), if (towardEnd) progress else 1f - progress), alpha)
    }

    private fun fillColor(
        fill: (x: Float, y: Float, w: Float, h: Float, c1: Int, c2: Int) -> Unit,
        alpha: Float, x: Float, y: Float, w: Float, h: Float, color: PolyColor,
    ) {
        // Top and bottom colours are each faded by [alpha].
        fill(x, y, w, h, applyAlpha(color.argb, alpha), applyAlpha(bottomArgb(color), alpha))
    }
}
