// Stand-in for the game's player: the hotbar, the offhand item and the main arm, set by the game's side.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class Player {
    private final Inventory inventory = new Inventory();
    private ItemStack offhandItem = ItemStack.EMPTY;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getOffhandItem() {
        return offhandItem;
    }

    public void setOffhandItem(ItemStack offhandItem) {
        this.offhandItem = offhandItem;
    }

    public HumanoidArm getMainArm() {
        return mainArm;
    }

    public void setMainArm(HumanoidArm mainArm) {
        this.mainArm = mainArm;
    }

    public static class Inventory {
        /**
         * Only the nine hotbar slots exist here, unlike the game's larger inventory, so getItem
         * past 8 throws.
         */
        public final ItemStack[] items = new ItemStack[9];
        public int selectedSlot;

        Inventory() {
            Arrays.fill(items, ItemStack.EMPTY);
        }

        public ItemStack getItem(int slot) {
            return items[slot];
        }
    }
}
