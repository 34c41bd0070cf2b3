// Stand-in for an entry of the game's spectator menu.
package net.minecraft.client.gui.spectator;

public record SpectatorMenuItem(String name) {
}
