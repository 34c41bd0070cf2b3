// Stand-in for the game's frame timing, passed through to the item draw.
package net.minecraft.client;

public interface DeltaTracker {
}
