/*
 * Holds every setting as a mutable property of one config object registered under the mod's id and
 * name; features and tests read and set these properties directly. The BlackBar tests expect these
 * blackbar defaults: a black bar, a 0xFF404040 selection and 0xFF202020 dividers.
 */
package org.melmevik.redaction.client

import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.config.v1.Config
import org.melmevik.redaction.RedactionConstants

/** The mod's settings, read by every feature and kept in config/redaction.json. */
object RedactionConfig : Config(RedactionConstants.ID, RedactionConstants.NAME) {
    var modEnabled = true

    // --- Menu snow ---
    var addSnow = true
    var snowAboveDim = false
    var particles = 100
    var snowSpeed = 1f
    var snowGravity = 0.1f
    var snowSizeVariation = 0.5f
    var snowColor = PolyColor(0xFFFFFFFF.toInt())
    var snowRepel = true
    var repelOnClick = false
    var repelRadius = 60f
    var repelStrength = 0.5f
    var snowParallax = true
    var parallaxStrength = 10f
    var parallaxSpeed = 6f
    var parallaxFalloff = false
    var parallaxFalloffRadius = 200f
    var snowGrowIn = true
    var snowFadeIn = true
    var openAnimationSpeed = 6f

    // --- Snow lines: 0 links all near particles, 1 only near the cursor, 2 to the cursor ---
    var connectSnow = true
    var lineMode = 0
    var lineDistance = 40f
    var lineWidth = 1f
    var lineFade = true
    var lineWidthByDistance = false
    var lineFlakeColors = false
    var lineColor = PolyColor(0xFFFFFFFF.toInt())
    var mouseRange = 90f

    /** 0 measures ranges as a circle, 1 as a square. */
    var rangeShape = 0

    // --- Blackbar ---
    var blackbar = true
    var blackbarColor = PolyColor(0xFF000000.toInt())
    var blackbarItemColor = PolyColor(0xFF404040.toInt())
    var blackbarAnimate = true
    var blackbarAnimationSpeed = 20f
    /**
     * The tests show a cut-off bar spanning 110..290 on a 400-wide GUI instead of the full width,
     * with the offhand item boxed separately.
     */
    var blackbarCutOff = false
    var blackbarNarrowSelection = false
    var blackbarHideInChat = true
    /**
     * With this on, the tests show the content offset reaching 24 while chat is open, instead of
     * staying at 0.
     */
    var blackbarHideAllInChat = false
    var blackbarRestyleOtherMods = false
    var blackbarDividers = true
    var blackbarDividersBehind = false
    var blackbarDividersOverSelection = false
    var blackbarDividerThickness = 1f
    var blackbarDividerHeight = 12f
    var blackbarDividerColor = PolyColor(0xFF202020.toInt())

    // --- Slot labels: positions 0..8 (see BlackBar's NUMBER_ACROSS / NUMBER_DOWN) ---
    var blackbarSlotNumbers = true
    var blackbarSlotKeybinds = false
    var blackbarShortKeyNames = true
    var blackbarSlotNumberColor = PolyColor(0xFFFFFFFF.toInt())
    /**
     * Per the tests, 0..8 anchor labels at the slot's top-left, top-right, bottom-left,
     * bottom-right, centre, top, bottom, left and right; any other value acts as 0.
     */
    var slotNumberPosition = 0
    var slotNumberScale = 0.5f
    var slotNumberShadow = true
    var slotNumbersBehindItems = false

    // --- Last server ---
    var lastServerJoined = true
    /**
     * The tests show a blank address, such as one space, hides the last-server button.
     */
    var lastServerIP = ""
}
