/*
 * Stores the server address in the config on each join event when the option is on, and reports
 * whether the button using that address shows.
 */
package org.melmevik.redaction.client.features

import net.minecraft.client.Minecraft
import org.melmevik.oneconfig.api.event.v1.eventHandler
import org.melmevik.oneconfig.api.event.v1.events.ServerJoinEvent
import org.melmevik.redaction.client.RedactionConfig

object ServerManager {
    fun initialize() {
        eventHandler { _: ServerJoinEvent ->
            saveLastServerIp()
        }.register()
    }

    @JvmStatic
    fun showsButton(): Boolean =
        RedactionConfig.modEnabled && RedactionConfig.lastServerJoined && RedactionConfig.lastServerIP.isNotBlank()

    internal fun saveLastServerIp() {
        if (!RedactionConfig.lastServerJoined) return // opt-out
        val minecraft = Minecraft.getInstance()
        if (minecraft.m_10057689()) return // single-player
        // A null result or a failed check returns early, so the stored address is left unchanged.
        val server = minecraft.m_73689431()?.takeIf { !it.m_73763716() } ?: return
        RedactionConfig.lastServerIP = server.f_01631523
        RedactionConfig.save()
    }
}
