// Stand-in for the Minecraft client: a key binding that counts its presses until they are consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        // Name and category are dropped; Minecraft keeps both.
        this.key = key;
    }

    public int getKey() {
        return this.key;
    }

    public void click() {
        this.clickCount++;
    }

    public boolean m_90859_() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }
}
