// Stand-in for the settings library's colour: an ARGB colour with an optional gradient end.
package org.melmevik.compose.render

data class PolyColor(val argb: Int, val gradientEnabled: Boolean = false, val gradientArgb: Int = argb)
