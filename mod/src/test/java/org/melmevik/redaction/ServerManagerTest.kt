/*
 * Checks that posting a join event copies the current server's address into RedactionConfig and
 * config/redaction.json, and the cases where it does not. The initializer runs at setup, before
 * any event is posted. join seeds a known earlier address first, so a skipped save shows up as
 * that address left unchanged.
 */
package org.melmevik.redaction

import java.io.File
import net.minecraft.client.multiplayer.ServerData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.melmevik.oneconfig.api.event.v1.EventManager
import org.melmevik.oneconfig.api.event.v1.events.ServerJoinEvent
import org.melmevik.redaction.client.RedactionClient
import org.melmevik.redaction.client.RedactionConfig
import org.melmevik.redaction.client.features.ServerManager

class ServerManagerTest {
    private val minecraft = TestGame.start().also { RedactionClient.onInitializeClient() }

    private fun join(server: ServerData?, singleplayer: Boolean = false): String {
        RedactionConfig.lastServerIP = "earlier.example.net"
        minecraft.currentServer = server
        minecraft.singleplayer = singleplayer
        EventManager.post(ServerJoinEvent())
        return RedactionConfig.lastServerIP
    }

    @Test
    fun `joining a server saves its address and shows the button`() {
        assertEquals("play.example.net", join(ServerData("play.example.net", false)))
        assertTrue(File(minecraft.gameDirectory, "config/redaction.json").readText().contains("play.example.net"))
        assertTrue(ServerManager.showsButton())

        // A one-space address counts as no address and hides the button.
        RedactionConfig.lastServerIP = " "
        assertFalse(ServerManager.showsButton())
    }

    @Test
    fun `nothing is saved when opted out, in single-player, for a flagged entry or with no entry`() {
        // A true ServerData flag, a null entry, single-player and opting out each leave the
        // earlier address.
        assertEquals("earlier.example.net", join(ServerData("play.example.net", true)))
        assertEquals("earlier.example.net", join(null))
        assertEquals("earlier.example.net", join(ServerData("play.example.net", false), singleplayer = true))
        RedactionConfig.lastServerJoined = false
        assertEquals("earlier.example.net", join(ServerData("play.example.net", false)))
        // Opting out also hides the button, even with an address saved.
        assertFalse(ServerManager.showsButton())
    }
}
