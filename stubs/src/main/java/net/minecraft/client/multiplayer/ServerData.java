// Stand-in for the game's entry of a server: its address and the flag that the mod checks.
package net.minecraft.client.multiplayer;

public class ServerData {
    public final String f_01631523;
    private final boolean flag;

    public ServerData(String address, boolean flag) {
        this.f_01631523 = address;
        this.flag = flag;
    }

    public boolean m_73763716() {
        return flag;
    }
}
