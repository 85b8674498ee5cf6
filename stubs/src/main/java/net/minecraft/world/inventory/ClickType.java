// Stand-in for Minecraft: the kinds of slot click the mod tells apart.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    PICKUP_ALL
}
