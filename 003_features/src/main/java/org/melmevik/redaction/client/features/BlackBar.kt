package org.melmevik.redaction.client.features

import java.util.Optional
import kotlin.math.abs
import net.minecraft.class_11247
import net.minecraft.class_1306
import net.minecraft.class_1657
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_408
import net.minecraft.class_539
import net.minecraft.class_5481
import net.minecraft.class_768
import org.joml.Matrix3x2f
import org.melmevik.compose.render.PolyColor
import org.melmevik.redaction.client.RedactionConfig
import org.melmevik.redaction.client.features.particles.Particle
import org.melmevik.redaction.mixin.client.accessor.SpectatorGuiAccessor

/**
 * geometry + colour for the blackbar (the custom replacement for the vanilla hotbar).
 *
 * the blackbar draws the bar strip and a filled box at the selected slot over it, with optional inter-slot dividers
 * drawn at a configurable layer - behind the bar, over it, or over the selection box.
 */
object BlackBar {
    private const val SLOT_SIZE = 16
    private const val DIGIT_HEIGHT = 7

    // vanilla hotbar sprite geometry; the bar is centered horizontally, with its top edge at
    // (screenHeight - HOTBAR_HEIGHT)
    const val HOTBAR_WIDTH = 182
    const val HALF_HOTBAR_WIDTH = HOTBAR_WIDTH / 2
    const val HOTBAR_HEIGHT = 22
    const val SLOT_PITCH = 20

    const val SELECTION_SIZE = 22

    // blackbar rect animation
    private var currentX = -1f
    private var currentY = -1f

    // hide/complete-hide slide distance (0 at rest, positive while sliding off)
    private var slideOffset = 0f

    private val frameEase = FrameEase()

    // vanilla sprites the blackbar replaces while it is active
    private val REPLACED_SPRITES = setOf(
        "hud/hotbar",
        "hud/hotbar_selection",
        "hud/hotbar_offhand_left",
        "hud/hotbar_offhand_right",
    )

    // the vanilla strip + both offhand seams, re-themed to match the blackbar when restyleOtherMods is on.
    private val FRAME_SPRITES = setOf(
        "hud/hotbar",
        "hud/hotbar_offhand_left",
        "hud/hotbar_offhand_right",
    )

    /** ArmorHUD's hotbar-frame rect lookup, reflected + cached so a missing ArmorHUD costs one lookup. */
    private val armorHudWidgetRect by lazy {
        // A missing class or method gives null. The lazy delegate caches that null, so the lookup
        // is tried only once.
        runCatching {
            Class.forName("ru.berdinskiybear.armorhud.ArmorHudMod")
                .getMethod("getWidgetRect", class_332::class.java, class_1657::class.java)
        }.getOrNull()
    }

    // layers at which the dividers can be drawn
    private const val DIVIDERS_BEHIND_BAR = 0
    private const val DIVIDERS_OVER_BAR = 1
    private const val DIVIDERS_OVER_SELECTION = 2

    private val SHORT_KEYS = mapOf(
        "space" to "Spc", "backspace" to "Bsp", "back" to "Bsp", "escape" to "Esc", "enter" to "Ent", "return" to "Ent", "left button" to "LMB", "right button" to "RMB", "middle button" to "M3", "button 4" to "M4", "button 5" to "M5"
    )

    // per-position offsets in half slots, indexed by `RedactionConfig.slotNumberPosition`
    private val NUMBER_ACROSS = intArrayOf(0, 2, 0, 2, 1, 1, 1, 0, 2)

    private val NUMBER_DOWN = intArrayOf(0, 0, 2, 2, 1, 0, 2, 1, 1)

    private val selectionWidth get() = if (RedactionConfig.blackbarNarrowSelection) SELECTION_SIZE - 2 else SELECTION_SIZE
    /**
     * With the narrow selection, the width is 20 and the inset is 1, which keeps the box centred
     * in the 22 px cell.
     */
    private val selectionInset get() = (SELECTION_SIZE - selectionWidth) / 2

    /** the redaction master switch AND the blackbar switch. */
    @JvmStatic
    fun isActive(): Boolean = RedactionConfig.modEnabled && RedactionConfig.blackbar

    @JvmStatic
    fun slotX(screenCenter: Int, slot: Int): Int = screenCenter - HALF_HOTBAR_WIDTH + slot * SLOT_PITCH + 3

    /**
     * For example, with screenHeight 240, this is 240 - 22 + 3 = 221.
     */
    @JvmStatic
    fun slotY(screenHeight: Int): Int = screenHeight - HOTBAR_HEIGHT + 3

    /**
     * Eases the blackbar's rect toward its target - call once per frame before any of its geometry is read.
     *
     * @param targetX target x of the selection box
     * @param screenHeight current screen height in gui pixels
     * @param isInChat true, if the chat screen is open
     */
    private fun animate(
        targetX: Float,
        screenHeight: Int,
        isInChat: Boolean
    ) {
        val yHidden = isInChat && RedactionConfig.blackbarHideInChat
        // The hidden target sits 2 px below the screen bottom, so currentY eventually passes the
        // early-return check in drawBlackBar and drawing stops.
        val targetY = if (yHidden) screenHeight + 2f else (screenHeight - HOTBAR_HEIGHT).toFloat()
        // -1f marks an unset position, so the first frame snaps straight to the target instead of
        // sliding in from the top-left corner.
        if (currentX == -1f) currentX = targetX
        if (currentY == -1f) currentY = targetY
        val ease = frameEase.factor(RedactionConfig.blackbarAnimationSpeed)
        // Only the horizontal move depends on blackbarAnimate; the vertical hide slide below
        // always eases.
        currentX = if (RedactionConfig.blackbarAnimate) currentX + (targetX - currentX) * ease else targetX
        currentY += (targetY - currentY) * ease
        // This is 0 at rest and grows as the bar drops. For example, with screenHeight 240 the
        // rest y is 218 and the hidden target is 242, so the offset approaches 24.
        slideOffset = currentY - (screenHeight - HOTBAR_HEIGHT)
    }

    /** the y offset applied to hidden widgets while the blackbar hide-all-in-chat slide is active. */
    @JvmStatic
    fun contentOffset(): Float = if (isActive() && RedactionConfig.blackbarHideAllInChat) slideOffset else 0f

    /** true for the vanilla hotbar, selection and offhand sprites while the blackbar is active. */
    @JvmStatic
    fun replacesSprite(sprite: class_2960): Boolean = isActive() && sprite.method_12836() == "minecraft" && REPLACED_SPRITES.contains(sprite.method_12832())

    @JvmStatic
    fun drawBlackBar(
        graphics: class_332,
        player: class_1657
    ) {
        val screenCenter = graphics.method_51421() / 2
        // For example, with width 320 (centre 160), slot index 2 and no inset, this is 160 - 91 +
        // 40 = 109.
        val targetX = (screenCenter - HALF_HOTBAR_WIDTH + player.method_31548().method_67532() * SLOT_PITCH + selectionInset).toFloat()
        val screenHeight = graphics.method_51443()

        val mc = class_310.method_1551()
        val isInChat = mc.field_1755 is class_408

        animate(targetX, screenHeight, isInChat)

        // Once the bar has slid fully below the screen, nothing is drawn, including the offhand
        // box.
        if (currentY >= graphics.method_51443()) return

        drawBackground(graphics, currentX, currentY)

        // the box behind the offhand item, on the side opposite the main arm
        if (RedactionConfig.blackbarCutOff && !player.method_6079().method_7960()) {
            // The box sits 7 px beyond the bar's edge. On the left side, SELECTION_SIZE is
            // subtracted so that the box's right edge stays 7 px away.
            val cutX: Int = if (player.method_6068() == class_1306.field_6182) {
                screenCenter + HALF_HOTBAR_WIDTH + 7
            } else {
                screenCenter - HALF_HOTBAR_WIDTH - 7 - SELECTION_SIZE
            }
            val color = RedactionConfig.blackbarColor
            fillAt(
                graphics,
                cutX.toFloat(),
                currentY,
                SELECTION_SIZE.toFloat(),
                SELECTION_SIZE.toFloat(),
                color.argb,
                color.bottomArgb
            )
        }
    }

    /**
     * pushes the pose and shifts the gui content down by [contentOffset] for the blackbar hide-all-in-chat slide;
     * pair with [endContentOffset].
     */
    @JvmStatic
    fun beginContentOffset(graphics: class_332) {
        val pose = graphics.method_51448()
        // This must be paired with endContentOffset, or the pushed pose leaks into later gui
        // drawing.
        pose.pushMatrix()
        pose.translate(0f, contentOffset())
    }

    @JvmStatic
    fun endContentOffset(graphics: class_332) {
        graphics.method_51448().popMatrix()
    }

    /**
     * true when a vanilla-strip sprite should be re-themed as the blackbar's frame - the restyleOtherMods opt-in,
     * with the mod live and the sprite one of `FRAME_SPRITES`.
     */
    @JvmStatic
    fun restylesFrame(sprite: class_2960): Boolean = isActive() && RedactionConfig.blackbarRestyleOtherMods && sprite.method_12836() == "minecraft" && FRAME_SPRITES.contains(sprite.method_12832())

    /** ArmorHUD's widget rect for the current player, or null when ArmorHUD is absent or the lookup fails. */
    private fun armorHudWidget(graphics: class_332): class_768? {
        // Without a player, there is no ArmorHUD rect to query.
        val player = class_310.method_1551().field_1724 ?: return null
        val rect = runCatching {
            // A null receiver invokes the method statically. Any reflection failure is turned into
            // null by runCatching.
            armorHudWidgetRect?.invoke(null, graphics, player) as? Optional<*>
        }.getOrNull()

        // An empty Optional, or a value that is not a class_768, yields null.
        return rect?.orElse(null) as? class_768
    }

    /**
     * Draws a themed gradient frame over a hotbar strip/seam rect at [alpha].
     *
     * The rect checked is ArmorHUD's widget rect when available, else the given one. Without the cut-off option, a rect
     * lying on the bar's rows is skipped. The gradient runs across the rect's thickness, its direction picked from the
     * pose's orientation and from which half of the screen the rect sits in.
     */
    @JvmStatic
    fun drawFrame(
        graphics: class_332,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        alpha: Float
    ) {
        val widget = armorHudWidget(graphics) ?: class_768(x, y, width, height)
        val barTop = graphics.method_51443() - HOTBAR_HEIGHT
        // Without the cut-off option, the full-width bar already covers the bar's rows, so a rect
        // lying within them (±1 px) is left undrawn.
        if (!RedactionConfig.blackbarCutOff &&
            widget.method_3322() >= barTop - 1 &&
            widget.method_3322() + widget.method_3320() <= graphics.method_51443() + 1
        ) {
            return
        }

        val bar = RedactionConfig.blackbarColor
        val pose = graphics.method_51448()
        // The rect is treated as horizontal unless the pose is rotated so that m10 dominates m11.
        // This decides which side is taken as the thickness.
        val horizontal = abs(pose.m11()) >= abs(pose.m10())
        val thickness = if (horizontal) widget.method_3320() else widget.method_3319()
        val towardEnd = if (horizontal) {
            // For a horizontal frame, the gradient end faces the bottom when the rect's centre is
            // in the lower half. For a vertical frame, it faces the end when the centre is in the
            // left half.
            widget.method_3322() + widget.method_3320() / 2 >= graphics.method_51443() / 2
        } else {
            widget.method_3321() + widget.method_3319() / 2 < graphics.method_51421() / 2
        }

        val top = frameColorAt(thickness, towardEnd, bar, alpha, 0)
        val bottom = frameColorAt(thickness, towardEnd, bar, alpha, height)
        graphics.method_25296(x, y, x + width, y + height, top, bottom)
    }

    /** Draws the nine hotbar slot labels at the configured position, scale, colour and shadow. */
    @JvmStatic
    fun drawSlotNumbers(graphics: class_332) {
        val screenCenter = graphics.method_51421() / 2
        val barY = slotY(graphics.method_51443())
        for (i in 0..8) {
            val number = slotLabel(i)
            val hotbarSlot = slotX(screenCenter, i)
            val textRenderer = class_310.method_1551().field_1772
            val textWidth = textRenderer.method_1727(number)
            val nudge = slotNumberPlacement(hotbarSlot, barY, textWidth)
            val pose = graphics.method_51448()
            pose.pushMatrix()
            // The slot anchor is translated before the scale, and the ink offset after it. The
            // chosen corner of the label therefore stays on the anchor whatever slotNumberScale
            // is.
            pose.translate(nudge[0], nudge[1])
            pose.scale(RedactionConfig.slotNumberScale, RedactionConfig.slotNumberScale)
            pose.translate(nudge[2], nudge[3])
            val color = RedactionConfig.blackbarSlotNumberColor.argb
            val shadow = RedactionConfig.slotNumberShadow
            graphics.field_59826.method_70921(
                class_11247(
                    textRenderer,
                    class_5481.method_30747(number, class_2583.field_24360),
                    Matrix3x2f(pose),
                    0,
                    0,
                    color,
                    0,
                    shadow,
                    false,
                    null
                )
            )
            pose.popMatrix()
        }
    }

    /** Draws the blackbar behind the spectator menu at the given [alpha], then the menu's nine slots. */
    @JvmStatic
    fun extractSpectatorBlackBar(
        graphics: class_332,
        alpha: Float,
        screenCenter: Int,
        y: Int,
        page: class_539,
        spectatorGui: SpectatorGuiAccessor
    ) {
        val selectedSlot = page.method_2787()
        val selectedSlotX = screenCenter - HALF_HOTBAR_WIDTH + selectedSlot * SLOT_PITCH + selectionInset
        // A negative selected slot draws the bar without a selection box.
        drawBackground(graphics, selectedSlotX.toFloat(), y.toFloat(), alpha, selectedSlot >= 0)
        for (i in 0..8) {
            spectatorGui.invokeRenderSlot(
                graphics,
                i,
                slotX(screenCenter, i),
                y + 3f,
                alpha,
                page.method_2786(i)
            )
        }
    }

    private fun drawBackground(
        graphics: class_332,
        x: Float,
        y: Float,
        alpha: Float = 1f,
        drawSelection: Boolean = true
    ) {
        val screenWidth = graphics.method_51421()
        val mc = class_310.method_1551()
        drawBarLayers(
            screenWidth,
            x,
            y,
            1f / mc.method_22683().method_4495(),
            alpha,
            drawSelection
        ) { fx, fy, w, h, top, bottom ->
            fillAt(graphics, fx, fy, w, h, top, bottom)
        }
    }

    /** fills an axis aligned `[x,x+width]x[y,y+height]` rect with a vertical gradient from [top] to [bottom], as a scaled unit fill */
    private fun fillAt(
        graphics: class_332,
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        top: Int,
        bottom: Int
    ) {
        val pose = graphics.method_51448()
        pose.pushMatrix()
        pose.translate(x, y)
        pose.scale(width, height)
        // The fill is drawn as a unit square scaled by the pose, so fractional positions and sizes
        // such as 0.5 px dividers survive the integer fill call.
        graphics.method_25296(0, 0, 1, 1, top, bottom)
        pose.popMatrix()
    }

    /** true if dividers will appear at the passed [point] in hierarchy of operation. */
    private fun dividersShown(point: Int): Boolean = RedactionConfig.blackbarDividers && point == (if (RedactionConfig.blackbarDividersBehind) DIVIDERS_BEHIND_BAR else if (RedactionConfig.blackbarDividersOverSelection) DIVIDERS_OVER_SELECTION else DIVIDERS_OVER_BAR)

    /** x to hide dividers while the selection is drawn above them, [Float.NEGATIVE_INFINITY] when they are drawn over it instead. */
    private fun hidingSelectionX(selectionX: Float): Float = if (RedactionConfig.blackbarDividersOverSelection) Float.NEGATIVE_INFINITY else selectionX

    /** divider width in gui pixels, with a minimum of one real pixel */
    private fun dividerWidth(realPixelInGuiPixels: Float): Float = Math.max(RedactionConfig.blackbarDividerThickness, realPixelInGuiPixels)

    /**
     * Draws the blackbar's layers in order - dividers behind the bar, the bar, dividers over the bar, the selection
     * box, dividers over the selection - on the given fill primitive; only the configured divider layer draws.
     *
     * @param realPixelInGuiPixels thickness of a physical pixel, in gui pixels, the floor under the thickness slider
     * @param fill fill of an axis aligned rect (see [drawBackground]'s version)
     */
    private fun drawBarLayers(
        screenWidth: Int,
        selectionX: Float,
        y: Float,
        realPixelInGuiPixels: Float,
        alpha: Float,
        drawSelection: Boolean,
        fill: (Float, Float, Float, Float, Int, Int) -> Unit
    ) {
        val screenCenter = screenWidth / 2
        val left = screenCenter - HALF_HOTBAR_WIDTH

        drawDividers(realPixelInGuiPixels, left, selectionX, y, fill, alpha, DIVIDERS_BEHIND_BAR)

        val cut = RedactionConfig.blackbarCutOff
        // With cut-off on, the bar spans the hotbar width minus the selection insets. Without it,
        // the bar covers the full screen width starting at x 0.
        fillColor(
            fill,
            alpha,
            if (cut) (left + selectionInset).toFloat() else 0f,
            y,
            if (cut) (HOTBAR_WIDTH - selectionInset * 2).toFloat() else screenWidth.toFloat(),
            HOTBAR_HEIGHT.toFloat(),
            RedactionConfig.blackbarColor
        )

        // dividers over the bar, under the selection box
        drawDividers(realPixelInGuiPixels, left, selectionX, y, fill, alpha, DIVIDERS_OVER_BAR)

        // The fill order sets the stacking: each later fill covers the earlier ones. Reordering
        // these calls changes which divider layer appears on top.
        if (drawSelection) {
            fillColor(
                fill,
                alpha,
                selectionX,
                y,
                selectionWidth.toFloat(),
                SELECTION_SIZE.toFloat(),
                RedactionConfig.blackbarItemColor
            )
        }

        drawDividers(realPixelInGuiPixels, left, selectionX, y, fill, alpha, DIVIDERS_OVER_SELECTION)
    }

    /**
     * Calls [draw] with the left x of every inter-slot divider on the row starting at [left], skipping those that
     * overlap the selection spanning [selectionX] to [selectionX] + [selectionWidth].
     *
     * @param width gui width of a divider
     */
    fun forEachDivider(
        left: Int,
        selectionX: Float,
        width: Float,
        selectionWidth: Int = SELECTION_SIZE,
        draw: (Float) -> Unit
    ) {
        for (slot in 1..8) {
            // Dividers sit on the boundaries between the nine slots, so there are eight of them,
            // centred 1 px past each slot pitch. For example, with left 69, slot 1 and width 1,
            // this is 89.5.
            val x = (left + slot * SLOT_PITCH + 1f - width / 2f)
            // A divider is kept only when it lies wholly left or wholly right of the selection
            // span.
            if (x + width <= selectionX || x >= selectionX + selectionWidth) {
                draw(x)
            }
        }
    }

    /** true when numbers should be drawn this frame, at behind-the-items rank = [behindItems] */
    @JvmStatic
    fun slotNumbersShown(behindItems: Boolean): Boolean = RedactionConfig.modEnabled && RedactionConfig.blackbarSlotNumbers && RedactionConfig.slotNumbersBehindItems == behindItems

    /** label for a [slot] - the bound key's name when [RedactionConfig.getBlackbarSlotKeybinds] is toggled on, else the `1`-`9` number */
    @JvmStatic
    fun slotLabel(slot: Int): String {
        if (!RedactionConfig.blackbarSlotKeybinds) {
            return (slot + 1).toString()
        }
        val key = class_310.method_1551().field_1690.field_1852[slot]
        // an unbound key gets an empty label
        val name = if (key.method_1415()) "" else key.method_16007().string
        return if (RedactionConfig.blackbarShortKeyNames) shortKeyName(name) else name
    }

    /** a curated abbreviation when known, else word initials for multi-word names (`Left Control` > `LC`, digit words kept), else the leading letter plus the trailing digit run (`Numpad9` > `N9`), else the first three characters */
    @JvmStatic
    fun shortKeyName(name: String): String {
        SHORT_KEYS[name.lowercase()]?.let { return it }

        // For example, "Left Control" gives "LC" and "Numpad 9" gives "N9"; words made only of
        // digits are kept whole.
        val words = name.split(' ').filter { it.isNotEmpty() }
        if (words.size > 1) {
            return words.joinToString("") { word -> if (word.all { it.isDigit() }) word else word.take(1).uppercase() }
        }

        val digits = name.takeLastWhile { it.isDigit() }
        // For example, "F12" stays "F12" and "Numpad9" gives "N9". An all-digit name fails the
        // length check and falls through.
        if (digits.isNotEmpty() && digits.length < name.length) {
            return name.take(1) + digits
        }

        // An empty name stays empty.
        return if (name.length <= 3) name else name.take(3)
    }

    /**
     * Gui translate + scale to render a slot number onto the slot at [x], [y] according to the
     * [RedactionConfig.slotNumberPosition] config
     *
     * @param advance gui width of the full label, the one-pixel trailing advance isn't ink
     * @return `[dx, dy, inkDx, inkDy]` - a pure translate and the offset the scale is applied around
     */
    @JvmStatic
    fun slotNumberPlacement(x: Int, y: Int, advance: Int): FloatArray {
        // The trailing advance pixel is dropped. An empty label gives 0, not -1.
        val inkWidth = (advance - 1).coerceAtLeast(0)
        // Offsets are stored in half slots, giving 0, 0.5 or 1. An out-of-range position falls
        // back to 0 (the top-left corner) instead of throwing.
        val across = NUMBER_ACROSS.getOrElse(RedactionConfig.slotNumberPosition) { 0 } / 2f
        val down = NUMBER_DOWN.getOrElse(RedactionConfig.slotNumberPosition) { 0 } / 2f
        // For example, position 4 has across = down = 0.5. The anchor is the slot centre (x+8,
        // y+8), and the ink is shifted by (-inkWidth/2, -3.5), which centres the label.
        return floatArrayOf(
            (x + SLOT_SIZE * across),
            (y + SLOT_SIZE * down),
            -inkWidth * across,
            -DIGIT_HEIGHT * down
        )
    }

    /** the colour's gradient end when its gradient is enabled, else its plain argb */
    private val PolyColor.bottomArgb: Int get() = if (gradientEnabled) gradientArgb else argb

    /** The [argb] colour with its alpha scaled by [alphaMultiplier], rgb unchanged */
    private fun applyAlpha(
        argb: Int,
        alphaMultiplier: Float
    ): Int {
        // A multiplier of 1 or more returns the colour unchanged, so alpha is never raised.
        if (alphaMultiplier >= 1f) return argb
        // ushr keeps the alpha byte unsigned. For example, 0x80FFFFFF at 0.5 gives alpha 0x40.
        val a = ((argb ushr 24) * alphaMultiplier).toInt()
        return (argb and 0x00FFFFFF) or (a shl 24)
    }

    /**
     * The themed frame color at [localY] down a frame spanning [0, [thickness]]
     *
     * @param towardEnd true when y increases toward the bar's fill end (the gradient bottom)
     */
    private fun frameColorAt(
        thickness: Int,
        towardEnd: Boolean,
        bar: PolyColor,
        alpha: Float,
        localY: Int
    ): Int {
        // The progress is clamped, so a localY outside [0, thickness] gives a pure end colour.
        val progress = (localY.toFloat() / thickness).coerceIn(0f, 1f)
        val t = if (towardEnd) progress else 1f - progress
        return applyAlpha(Particle.lerpArgb(bar.argb, bar.bottomArgb, t), alpha)
    }

    /** a [fill] rect of [color] at [alpha], its own (possibly gradient) bottom faded separately */
    private fun fillColor(
        fill: (Float, Float, Float, Float, Int, Int) -> Unit,
        alpha: Float,
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        color: PolyColor
    ) = fill(x, y, width, height, applyAlpha(color.argb, alpha), applyAlpha(color.bottomArgb, alpha))

    /** one divider row at [point] in the operation hierarchy, a no-op unless that's the configured one - see [SLOT_PITCH]/[hidingSelectionX] */
    private fun drawDividers(
        realPixelInGuiPixels: Float,
        left: Int,
        selectionX: Float,
        y: Float,
        fill: (Float, Float, Float, Float, Int, Int) -> Unit,
        alpha: Float,
        point: Int
    ) {
        if (!dividersShown(point)) {
            return
        }

        val width = dividerWidth(realPixelInGuiPixels)
        val height = RedactionConfig.blackbarDividerHeight

        val threshold = hidingSelectionX(selectionX)
        val selectionWidth = this.selectionWidth
        for (i in 1..8) {
            val x = left + i * SLOT_PITCH + 1f - width / 2f

            // skip dividers that overlap the selection box
            if (x + width <= threshold || x >= threshold + selectionWidth) {
                fillColor(
                    fill,
                    alpha,
                    x,
                    y + (HOTBAR_HEIGHT - height) / 2f,
                    width,
                    height,
                    RedactionConfig.blackbarDividerColor
                )
            }
        }
    }
}
