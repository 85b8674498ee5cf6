/*
 * A container menu that holds a Snapshot of shop state next to slots for the player's own
 * inventory. It can be built directly from a Snapshot, or from a FriendlyByteBuf that is decoded
 * first. Snapshot and DisplayEntry write and read their fields in one fixed order. That means
 * encode and decode must be changed together: adding, removing or reordering a field in one breaks
 * reading on the other side.
 */
package com.welrelix.economy.ui;

import com.welrelix.economy.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class ShopMenu extends AbstractContainerMenu {
    public static final int ITEMS_PER_PAGE = 45;

    private final Snapshot snapshot;

    public ShopMenu(final int containerId, final Inventory inventory, final FriendlyByteBuf buffer) {
        // The buffer is fully decoded into a Snapshot before the main constructor runs, so the
        // buffer is no longer needed afterwards.
        this(containerId, inventory, Snapshot.decode(buffer));
    }

    public ShopMenu(final int containerId, final Inventory inventory, final Snapshot snapshot) {
        super(ModMenus.SHOP.get(), containerId);
        this.snapshot = snapshot;
        // Only player-inventory slots are added here; the shop entries live in the snapshot rather
        // than in menu slots.
        this.addPlayerInventory(inventory);
    }

    public Snapshot snapshot() {
        return this.snapshot;
    }

    @Override
    public ItemStack m_7648_(final Player player, final int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(final Player player) {
        return player.m_6084_();
    }

    private void addPlayerInventory(final Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory rows use inventory indices 9 to 35. For example, row 1, column 2
                // maps to index 20, drawn at x 44 and y 158.
                final int slot = col + row * 9 + 9;
                this.m_38897_(new Slot(inventory, slot, 8 + col * 18, 140 + row * 18));
            }
        }

        // Hotbar indices 0 to 8 come after the three main rows and sit on their own row at y 198.
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(inventory, col, 8 + col * 18, 198));
        }
    }

    public enum View {
        MAIN,
        CATEGORY
    }

    public record DisplayEntry(
        int slot,
        ItemStack stack,
        String title,
        List<String> lore,
        String categoryId,
        int itemIndex,
        int amount,
        int bulkAmount,
        double buy,
        double sell
    ) {
        /**
         * Reads the fields in exactly the order encode writes them. The lore count is read first,
         * so the loop knows how many lines follow.
         */
        private static DisplayEntry decode(final FriendlyByteBuf buffer) {
            final int slot = buffer.m_130242_();
            final ItemStack stack = buffer.m_130267_();
            final String title = buffer.m_130277_();
            final int loreSize = buffer.m_130242_();
            final List<String> lore = new ArrayList<>();
            for (int index = 0; index < loreSize; index++) {
                lore.add(buffer.m_130277_());
            }
            final String categoryId = buffer.m_130277_();
            final int itemIndex = buffer.m_130242_();
            final int amount = buffer.m_130242_();
            final int bulkAmount = buffer.m_130242_();
            final double buy = buffer.readDouble();
            final double sell = buffer.readDouble();
            // List.copyOf makes the lore list unmodifiable once it is decoded.
            return new DisplayEntry(slot, stack, title, List.copyOf(lore), categoryId, itemIndex, amount, bulkAmount, buy, sell);
        }

        private void encode(final FriendlyByteBuf buffer) {
            buffer.m_130130_(this.slot);
            buffer.m_130055_(this.stack);
            buffer.m_130070_(this.title);
            // The lore size is written before the lines so decode can read back the same number of
            // strings.
            buffer.m_130130_(this.lore.size());
            for (final String line : this.lore) {
                buffer.m_130070_(line);
            }
            buffer.m_130070_(this.categoryId);
            buffer.m_130130_(this.itemIndex);
            buffer.m_130130_(this.amount);
            buffer.m_130130_(this.bulkAmount);
            buffer.writeDouble(this.buy);
            buffer.writeDouble(this.sell);
        }
    }

    public record Snapshot(
        View view,
        String title,
        String currencySymbol,
        double balance,
        String categoryId,
        int page,
        int maxPage,
        List<DisplayEntry> entries
    ) {
        public static Snapshot decode(final FriendlyByteBuf buffer) {
            // The view is the first field on the wire, so decode and encode both start with it.
            final View view = buffer.m_130066_(View.class);
            final String title = buffer.m_130277_();
            final String currencySymbol = buffer.m_130277_();
            final double balance = buffer.readDouble();
            final String categoryId = buffer.m_130277_();
            final int page = buffer.m_130242_();
            final int maxPage = buffer.m_130242_();
            // The entry count prefix tells decode how many DisplayEntry records to read; each one
            // uses DisplayEntry's own field order.
            final int entryCount = buffer.m_130242_();
            final List<DisplayEntry> entries = new ArrayList<>();
            for (int index = 0; index < entryCount; index++) {
                entries.add(DisplayEntry.decode(buffer));
            }
            // The entries list is copied into an unmodifiable list before the record is built.
            return new Snapshot(view, title, currencySymbol, balance, categoryId, page, maxPage, List.copyOf(entries));
        }

        /**
         * Write order must match decode field for field, including the entry count before the
         * entries.
         */
        public void encode(final FriendlyByteBuf buffer) {
            buffer.m_130068_(this.view);
            buffer.m_130070_(this.title);
            buffer.m_130070_(this.currencySymbol);
            buffer.writeDouble(this.balance);
            buffer.m_130070_(this.categoryId);
            buffer.m_130130_(this.page);
            buffer.m_130130_(this.maxPage);
            buffer.m_130130_(this.entries.size());
            for (final DisplayEntry entry : this.entries) {
                entry.encode(buffer);
            }
        }
    }
}
