// Stand-in for Minecraft: a piece of chat text with a colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private ChatFormatting color;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent m_130940_(ChatFormatting formatting) {
        // Any formatting is kept as the colour; Minecraft sets style flags for non-colour ones
        // such as BOLD.
        this.color = formatting;
        return this;
    }

    public ChatFormatting getColor() {
        return this.color;
    }

    @Override
    public String getString() {
        return this.text;
    }
}
