// Stand-in for Minecraft: numbered slots of item stacks.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    ItemStack m_8020_(int slot);

    void m_6836_(int slot, ItemStack stack);

    /**
     * The real interface gives these three methods no body, while here each has a default.
     */
    default ItemStack m_7407_(int slot, int count) {
        ItemStack stack = this.m_8020_(slot);
        ItemStack taken = stack.m_41777_();
        taken.m_41764_(Math.min(count, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        return taken;
    }

    default ItemStack m_8016_(int slot) {
        ItemStack stack = this.m_8020_(slot);
        this.m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    default boolean m_7013_(int slot, ItemStack stack) {
        return true;
    }

    default void m_6596_() {
    }
}
