// Stand-in for a page of the game's spectator menu: its nine entries and the selected slot (-1 for none).
package net.minecraft.client.gui.spectator.categories;

import java.util.List;
import net.minecraft.client.gui.spectator.SpectatorMenuItem;

public class SpectatorPage {
    private final List<SpectatorMenuItem> items;
    private final int selectedSlot;

    public SpectatorPage(List<SpectatorMenuItem> items, int selectedSlot) {
        this.items = items;
        this.selectedSlot = selectedSlot;
    }

    public SpectatorMenuItem getItem(int slot) {
        return items.get(slot);
    }

    public int getSelectedSlot() {
        return selectedSlot;
    }
}
