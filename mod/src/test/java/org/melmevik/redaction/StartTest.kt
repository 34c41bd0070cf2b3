/*
 * Starts the mod through the entrypoint that fabric.mod.json names, as the loader would. It then
 * checks what that start leaves behind: settings loaded from disk, the command, and the
 * server-join handler. It also checks that each mixin class listed in the mixin config loads, and
 * that RedactionConfig round-trips through config/redaction.json. Each test gets a fresh TestGame
 * with a new temporary game directory.
 */
package org.melmevik.redaction

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import net.fabricmc.api.ClientModInitializer
import net.minecraft.client.multiplayer.ServerData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.event.v1.EventManager
import org.melmevik.oneconfig.api.event.v1.events.ServerJoinEvent
import org.melmevik.oneconfig.utils.v1.dsl.CommandManager
import org.melmevik.oneconfig.utils.v1.dsl.SettingsScreen
import org.melmevik.redaction.client.RedactionConfig

class StartTest {
    private val minecraft = TestGame.start()

    /**
     * Reads a classpath resource as a JSON object; a missing resource fails with a
     * NullPointerException from the !! operator.
     */
    private fun resource(name: String): JsonObject =
        javaClass.getResourceAsStream("/$name")!!.reader().use { JsonParser.parseReader(it).asJsonObject }

    @Test
    fun `the loader's entrypoint loads the settings and registers the command and the join handler`() {
        // Seven is saved to disk and 100 is left in memory, so reading 7 back after start-up
        // proves the entrypoint loaded the file.
        RedactionConfig.particles = 7
        RedactionConfig.save()
        RedactionConfig.particles = 100

        val modJson = resource("fabric.mod.json")
        // The first client entry's value is a class name, and its INSTANCE field holds a Kotlin
        // object's single instance.
        val entrypoint = modJson["entrypoints"].asJsonObject["client"].asJsonArray[0].asJsonObject["value"].asString
        (Class.forName(entrypoint).getField("INSTANCE").get(null) as ClientModInitializer).onInitializeClient()

        assertEquals(7, RedactionConfig.particles)
        assertTrue(CommandManager.run("/redaction"))
        assertTrue("particles: 7" in (minecraft.gui.screen() as SettingsScreen).lines)
        // The join handler copies the joined server's address into lastServerIP.
        minecraft.currentServer = ServerData("play.example.net", false)
        EventManager.post(ServerJoinEvent())
        assertEquals("play.example.net", RedactionConfig.lastServerIP)
    }

    @Test
    fun `every class that the mixin config names is shipped`() {
        val config = resource(resource("fabric.mod.json")["mixins"].asJsonArray[0].asString)
        // Class.forName throws for a name that cannot be loaded, which fails the test; there is no
        // other assertion.
        for (name in config["client"].asJsonArray) Class.forName(config["package"].asString + "." + name.asString)
    }

    @Test
    fun `settings are saved to the file and read back`() {
        RedactionConfig.particles = 42
        RedactionConfig.snowColor = PolyColor(0x11223344, true, 0x55667788)
        RedactionConfig.save()
        RedactionConfig.particles = 1
        RedactionConfig.snowColor = PolyColor(0)

        // preload reads the file back over the overwritten values.
        RedactionConfig.preload()

        assertEquals(42, RedactionConfig.particles)
        assertEquals(PolyColor(0x11223344, true, 0x55667788), RedactionConfig.snowColor)
        // The pretty-printed JSON puts a space after each colon, which this substring depends on.
        assertTrue(File(minecraft.gameDirectory, "config/redaction.json").readText().contains("\"particles\": 42"))
    }
}
