/*
 * Base for the shop's container menus. The upper six rows hold 54 display slots backed by a
 * container that refuses inserts and removals, and the player's inventory sits below them. Each
 * subclass implements renderMenu by calling clearDisplay, filling slots with setActionSlot or
 * setPassiveSlot, and ending with finishRender. The actions map links each display index to a
 * MenuAction. In the m_150399_ override, only PICKUP with button 0 or 1 on a display slot can run
 * an action, at most once per tick. Display slots never reach the superclass handling. The item
 * helpers attach a name and lore to stacks.
 */
package com.welrelix.economy.ui;

import com.welrelix.economy.shop.ShopCatalog;
import com.welrelix.economy.shop.ShopManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public abstract class BaseShopMenu extends AbstractContainerMenu {
    protected static final int DISPLAY_ROWS = 6;
    /**
     * 6 rows × 9 columns = 54 display slots. The bottom row, indices 45–53, holds the navigation
     * constants below.
     */
    protected static final int DISPLAY_SIZE = DISPLAY_ROWS * 9;
    protected static final int NAV_PREV_SLOT = 45;
    protected static final int NAV_SELL_ALL_SLOT = 47;
    protected static final int NAV_BALANCE_SLOT = 49;
    protected static final int NAV_BACK_SLOT = 51;
    protected static final int NAV_NEXT_SLOT = 53;

    protected final Container display = new ShopDisplayContainer(DISPLAY_SIZE);
    /**
     * Keyed by display container index, which equals the menu slot index because the display slots
     * are added first; emptied by each clearDisplay.
     */
    protected final Map<Integer, MenuAction> actions = new HashMap<>();
    /**
     * The cast requires the inventory's f_35978_ to be a ServerPlayer; anything else throws
     * ClassCastException when the menu is built.
     */
    protected final ServerPlayer viewer;
    protected final ShopManager shopManager;
    /**
     * Holds the f_19797_ value of the last accepted display action, and -1 before any has been
     * accepted.
     */
    private int lastDisplayActionTick = -1;

    protected BaseShopMenu(int containerId, Inventory playerInventory, ShopManager shopManager) {
        super(MenuType.f_39962_, containerId);
        this.viewer = (ServerPlayer) playerInventory.f_35978_;
        this.shopManager = shopManager;

        // Slot positions are x = 8 + column*18 and y = 18 + row*18. Slot 49, for example, is row
        // 5, column 4, at (80, 108).
        for (int row = 0; row < DISPLAY_ROWS; row++) {
            for (int column = 0; column < 9; column++) {
                int index = row * 9 + column;
                // Both overrides return false for every player and stack, on top of the
                // container's own refusals.
                this.m_38897_(new Slot(this.display, index, 8 + column * 18, 18 + row * 18) {
                    @Override
                    public boolean m_8010_(Player player) {
                        return false;
                    }

                    @Override
                    public boolean m_5857_(ItemStack stack) {
                        return false;
                    }
                });
            }
        }

        // Added after the display, so the player slots take menu indices 54–89.
        this.addPlayerInventory(playerInventory);
    }

    protected abstract void renderMenu();

    @Override
    public void m_150399_(int slotId, int dragType, ClickType clickType, Player player) {
        // Ids outside the slot list, such as negative ones, skip the display branch and fall
        // through to the checks below.
        if (slotId >= 0 && slotId < this.f_38839_.size()) {
            Slot slot = this.f_38839_.get(slotId);
            if (slot.f_40218_ == this.display) {
                // Actions are looked up by the slot's container index. Any click type other than
                // PICKUP gets no action, but it still returns below without reaching super.
                MenuAction action = clickType == ClickType.PICKUP ? this.actions.get(slot.m_150661_()) : null;
                if (action != null && (dragType == 0 || dragType == 1) && this.tryConsumeDisplayAction(player)) {
                    // The action receives the menu's viewer, not the player parameter, and
                    // dragType is passed on as the button.
                    action.handle(this.viewer, dragType, clickType);
                }
                return;
            }
        }

        // Double-click collecting and shift-click moving are blocked so nothing leaks into the display
        if (clickType == ClickType.PICKUP_ALL || clickType == ClickType.QUICK_MOVE) {
            return;
        }

        // Only clicks outside the display, or on player slots, that are not collecting or
        // shift-moving reach the superclass.
        super.m_150399_(slotId, dragType, clickType, player);
    }

    @Override
    public ItemStack m_7648_(Player player, int slotIndex) {
        // Always returns an empty stack, whichever player and slot index are given.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_5622_(Slot slot) {
        // Both overrides exclude display slots, then defer to the superclass for player slots.
        return slot.f_40218_ != this.display && super.m_5622_(slot);
    }

    @Override
    public boolean m_5882_(ItemStack stack, Slot slot) {
        return slot.f_40218_ != this.display && super.m_5882_(stack, slot);
    }

    @Override
    public boolean m_6875_(Player player) {
        return player.m_6084_() && player.m_20280_(this.viewer) < 64.0D;
    }

    protected void clearDisplay(Item fillerItem) {
        // Actions are cleared before the filler is written, so every slot starts passive until a
        // renderMenu call gives it an action.
        this.actions.clear();
        for (int slot = 0; slot < DISPLAY_SIZE; slot++) {
            this.display.m_6836_(slot, this.createMenuItem(fillerItem, " ", List.of()));
        }
    }

    /**
     * Replaces any earlier stack and action in that slot.
     */
    protected void setActionSlot(int slot, ItemStack stack, MenuAction action) {
        this.display.m_6836_(slot, stack);
        this.actions.put(slot, action);
    }

    /**
     * Removes any action, so a slot that earlier held a button becomes inert.
     */
    protected void setPassiveSlot(int slot, ItemStack stack) {
        this.display.m_6836_(slot, stack);
        this.actions.remove(slot);
    }

    protected ItemStack createMenuItem(Item item, String name, List<Component> lore) {
        ItemStack stack = new ItemStack(item);
        this.applyMenuText(stack, name, lore);
        return stack;
    }

    protected ItemStack createMenuItem(ItemStack template, String name, List<Component> lore) {
        // The copy is set to a count of 1, so a display entry shows a single item whatever its
        // trade amount.
        ItemStack stack = template.m_41777_();
        stack.m_41764_(1);
        this.applyMenuText(stack, name, lore);
        return stack;
    }

    /**
     * The name is always set. Lore is written into the "display" tag under "Lore" as serialized
     * component strings, and only when the list is non-empty.
     */
    private void applyMenuText(ItemStack stack, String name, List<Component> lore) {
        stack.m_41714_(Component.m_237113_(name));
        if (!lore.isEmpty()) {
            CompoundTag displayTag = stack.m_41698_("display");
            ListTag loreTag = new ListTag();
            for (Component line : lore) {
                loreTag.add(StringTag.m_129297_(Component.Serializer.m_130703_(line)));
            }
            displayTag.m_128365_("Lore", loreTag);
        }
    }

    protected ItemStack createBalanceItem() {
        return this.createMenuItem(Items.f_42616_, "Balance", List.of(Component.m_237113_(this.shopManager.formatCurrency(this.shopManager.getBalance(this.viewer)))));
    }

    protected ItemStack createCategoryEntry(ShopCatalog.Category category) {
        return this.createMenuItem(category.icon(), category.title(), List.of(
                Component.m_237113_("Open category"),
                Component.m_237113_(category.items().size() + " items")
        ));
    }

    /**
     * Builds the entry's own lore lines, then a blank separator, then hint lines. The buy line
     * appears only when buyPrice ≥ 0, and the sell hint only when sellPrice ≥ 0. With buy 5 and
     * sell -1, only the buy line follows the separator.
     */
    protected ItemStack createTradeEntry(ShopCatalog.Entry entry) {
        List<Component> lore = new ArrayList<>();
        lore.addAll(entry.lore().stream().map(Component::m_237113_).toList());
        lore.add(Component.m_237119_());
        if (entry.buyPrice() >= 0.0D) {
            lore.add(Component.m_237113_("Right click: Buy " + entry.amount() + " for " + this.shopManager.formatCurrency(entry.buyPrice())));
        }
        if (entry.sellPrice() >= 0.0D) {
            lore.add(Component.m_237113_("Use Sell inventory or /sell to sell items"));
        }
        return this.createMenuItem(entry.stack(), entry.displayName(), lore);
    }

    /**
     * Called as the last step of each subclass's renderMenu, after every slot has been written.
     */
    protected void finishRender() {
        this.m_38946_();
    }

    // Allows at most one display action per player tick
    private boolean tryConsumeDisplayAction(Player player) {
        // A second display action with the same f_19797_ value as the last accepted one is
        // dropped.
        if (player.f_19797_ == this.lastDisplayActionTick) {
            return false;
        }

        this.lastDisplayActionTick = player.f_19797_;
        return true;
    }

    /**
     * Inventory indices 9–35 form three rows at y 140–176, and hotbar indices 0–8 follow at y 198,
     * giving menu indices 54–80 and 81–89.
     */
    private void addPlayerInventory(Inventory playerInventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                int slot = column + row * 9 + 9;
                this.m_38897_(new Slot(playerInventory, slot, 8 + column * 18, 140 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            this.m_38897_(new Slot(playerInventory, column, 8 + column * 18, 198));
        }
    }

    @FunctionalInterface
    protected interface MenuAction {
        void handle(ServerPlayer player, int button, ClickType clickType);
    }

    /**
     * Backs the display slots. Its overrides refuse any stack and return an empty stack in place
     * of removed items, so display items cannot be taken out through the container.
     */
    private static final class ShopDisplayContainer extends SimpleContainer {
        private ShopDisplayContainer(int size) {
            super(size);
        }

        @Override
        public boolean m_7013_(int slot, ItemStack stack) {
            return false;
        }

        @Override
        public ItemStack m_7407_(int slot, int amount) {
            return ItemStack.f_41583_;
        }

        @Override
        public ItemStack m_8016_(int slot) {
            return ItemStack.f_41583_;
        }
    }
}
