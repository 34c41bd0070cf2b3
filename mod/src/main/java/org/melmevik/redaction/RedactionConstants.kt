/*
 * Holds the mod's identifier and its display name as compile-time string constants.
 */
package org.melmevik.redaction

@Suppress("MemberVisibilityCanBePrivate")
object RedactionConstants {
    const val ID = "redaction"
    const val NAME = "REDACTION"
}
