// Stand-in for the game's client, with only the members that the mod calls. Its state (window and GUI
// size, screen, player, key names, current server, single-player) is set by the game's side.
package net.minecraft.client;

import java.io.File;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Window window = new Window();
    public final Gui gui = new Gui();
    public final Options options = new Options();
    public final Font font = new Font();
    public Player player;
    public boolean singleplayer;
    public ServerData currentServer;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** True in single-player. */
    public boolean m_10057689() {
        return singleplayer;
    }

    /** The entry of the server joined, or null. */
    public ServerData m_73689431() {
        return currentServer;
    }

    public static class Window {
        public int width = 854;
        public int height = 480;
        public int guiScale = 2;

        public int getGuiScaledWidth() {
            return (width + guiScale - 1) / guiScale;
        }

        public int getGuiScaledHeight() {
            return (height + guiScale - 1) / guiScale;
        }
    }

    public static class Gui {
        private Screen screen;

        public Screen screen() {
            return screen;
        }

        public void setScreen(Screen screen) {
            this.screen = screen;
        }
    }

    public static class Options {
        public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];

        Options() {
            for (int slot = 0; slot < 9; slot++) keyHotbarSlots[slot] = new KeyMapping(String.valueOf(slot + 1));
        }
    }
}
