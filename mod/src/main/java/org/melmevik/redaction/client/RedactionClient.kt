/*
 * Client entry point: on startup it loads the config, registers its default command, then starts
 * the server-join and particle managers.
 */
package org.melmevik.redaction.client

import net.fabricmc.api.ClientModInitializer
import org.melmevik.oneconfig.utils.v1.dsl.addDefaultCommand
import org.melmevik.redaction.client.features.ServerManager
import org.melmevik.redaction.client.features.particles.ParticleManager

object RedactionClient : ClientModInitializer {
    override fun onInitializeClient() {
        // The config is loaded before the command and managers that read it.
        RedactionConfig.preload()
        RedactionConfig.addDefaultCommand()
        ServerManager.initialize()
        ParticleManager.initialize()
    }
}
