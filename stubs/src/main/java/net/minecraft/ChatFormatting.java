// Stand-in for Minecraft: the chat colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GREEN,
    AQUA,
    RED,
    YELLOW,
    GRAY,
    WHITE
}
