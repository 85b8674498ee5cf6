// Stand-in for Minecraft: a player's 36 slots; the selected hotbar slot is the main hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    /**
     * Holds only the 36 main slots, with no armour or off-hand slots as Minecraft has.
     */
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final Player f_35978_;
    public int selected;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** Merges the stack into matching stacks, then into empty slots; what does not fit stays in the stack. */
    public boolean m_36054_(ItemStack stack) {
        for (int slot = 0; slot < this.f_35974_.size() && !stack.m_41619_(); slot++) {
            ItemStack existing = this.f_35974_.get(slot);
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, stack)) {
                int moved = Math.min(stack.m_41613_(), existing.m_41741_() - existing.m_41613_());
                existing.m_41764_(existing.m_41613_() + moved);
                stack.m_41774_(moved);
            }
        }
        for (int slot = 0; slot < this.f_35974_.size() && !stack.m_41619_(); slot++) {
            if (this.f_35974_.get(slot).m_41619_()) {
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(Math.min(stack.m_41613_(), stack.m_41741_()));
                this.f_35974_.set(slot, placed);
                stack.m_41774_(placed.m_41613_());
            }
        }
        // True only when the whole stack fit, while Minecraft returns true once any part of it was
        // taken.
        return stack.m_41619_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return this.f_35974_.get(slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        this.f_35974_.set(slot, stack);
    }
}
