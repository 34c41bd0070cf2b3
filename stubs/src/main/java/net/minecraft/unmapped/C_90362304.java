// Stand-in for the game's vertex formats: the position-and-colour format.
package net.minecraft.unmapped;

public final class C_90362304 {
    public static final C_90362304 f_58409821 = new C_90362304();
}
