// Stand-in for the Minecraft client: the local player and the screen it has open, in a GUI-scaled window.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public Screen screen;
    private final int width;
    private final int height;

    public Minecraft(int width, int height) {
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public void setScreen(Screen screen) {
        // The old screen is not closed first, unlike Minecraft.
        if (screen != null) {
            screen.m_6575_(this, this.width, this.height);
        }
        this.screen = screen;
    }
}
