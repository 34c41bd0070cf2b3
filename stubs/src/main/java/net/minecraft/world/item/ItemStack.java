// Stand-in for the game's item stack: an item name and a count.
package net.minecraft.world.item;

public record ItemStack(String item, int count) {
    public static final ItemStack EMPTY = new ItemStack("air", 0);

    public boolean isEmpty() {
        return count <= 0;
    }
}
