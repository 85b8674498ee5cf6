// Stand-in for Minecraft: a menu of slots that a player has open.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int containerId;
    /** Goes up with each broadcastChanges, so the start knows the slots changed. */
    public int stateId;
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return this.menuType;
    }

    protected Slot m_38897_(Slot slot) {
        this.f_38839_.add(slot);
        return slot;
    }

    public void m_38946_() {
        // Only counts; Minecraft compares each slot and sends the changed ones to the client.
        this.stateId++;
    }

    // Moving the player's own stacks with the cursor: no job of the mod needs it.
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
    }

    public boolean m_5622_(Slot slot) {
        return true;
    }

    public boolean m_5882_(ItemStack stack, Slot slot) {
        return true;
    }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);
}
