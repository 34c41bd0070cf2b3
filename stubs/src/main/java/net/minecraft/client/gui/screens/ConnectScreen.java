// Stand-in for the game's way of joining a server. Connecting is a game server's work: this only records
// the address it was asked to connect to.
package net.minecraft.client.gui.screens;

public class ConnectScreen {
    public static String lastAddress;

    public static void startConnecting(Screen parent, String address) {
        lastAddress = address;
    }
}
