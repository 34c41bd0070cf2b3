// Stand-in for the game's key binding: the name of the bound key, empty when unbound.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private String keyName;

    public KeyMapping(String keyName) {
        this.keyName = keyName;
    }

    public void setKey(String keyName) {
        this.keyName = keyName;
    }

    public boolean isUnbound() {
        return keyName.isEmpty();
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(keyName);
    }
}
