// Stand-in for the settings library's client commands and its settings screen.
package org.melmevik.oneconfig.utils.v1.dsl

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import org.melmevik.oneconfig.api.config.v1.Config

object CommandManager {
    private val commands = mutableMapOf<String, () -> Unit>()

    fun register(name: String, action: () -> Unit) {
        commands[name] = action
    }

    /** Runs a command as typed, such as "/redaction"; false when no command has that name. */
    fun run(typed: String): Boolean {
        val action = commands[typed.trim().removePrefix("/")] ?: return false
        action()
        return true
    }
}

/** A plain settings screen: one line for each setting, with its value. */
class SettingsScreen(config: Config) : Screen(Component.literal(config.title)) {
    val lines = config.settings().map { (name, value) -> "$name: $value" }
}

/** Registers a command named by the config's id that opens its settings screen. */
fun Config.addDefaultCommand() = CommandManager.register(id) { Minecraft.getInstance().gui.setScreen(SettingsScreen(this)) }
