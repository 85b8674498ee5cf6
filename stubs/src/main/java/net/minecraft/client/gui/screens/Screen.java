// Stand-in for the Minecraft client: a screen, with the shift and ctrl state the start holds.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    private static boolean shiftDown;
    private static boolean controlDown;

    protected final Font f_96547_ = new Font();
    protected final Component title;
    protected int width;
    protected int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public static boolean m_96638_() {
        return shiftDown;
    }

    public static boolean m_96637_() {
        return controlDown;
    }

    /**
     * This setter exists only in the stub; the real Screen has no such method and takes the
     * modifier keys from the game window.
     */
    public static void setModifiers(boolean shift, boolean control) {
        shiftDown = shift;
        controlDown = control;
    }

    public Component getTitle() {
        return this.title;
    }

    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.width = width;
        this.height = height;
        this.init();
    }

    protected void init() {
    }

    // The dimmed backdrop is a look only.
    public void m_280273_(GuiGraphics graphics) {
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }
}
