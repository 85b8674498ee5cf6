// Stand-in for the Minecraft client: keeps the text and items drawn, with their positions, so the start can print a screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public final List<Drawn> drawn = new ArrayList<>();

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        // Only records the text; dropShadow is ignored, which Minecraft honours.
        this.drawn.add(new Drawn(text, null, x, y, color));
        return x + font.m_92895_(text);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        this.m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        this.drawn.add(new Drawn(null, stack, x, y, 0));
    }

    // Stack counts and filled rectangles are a look only.
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    // Each line under the one before; the font shows a section sign and the character after it as a colour.
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        for (int line = 0; line < lines.size(); line++) {
            this.drawn.add(new Drawn(lines.get(line).getString().replaceAll("\u00a7.", ""), null, x, y + line * 10, 0xFFFFFF));
        }
    }

    public record Drawn(String text, ItemStack item, int x, int y, int color) {
    }
}
