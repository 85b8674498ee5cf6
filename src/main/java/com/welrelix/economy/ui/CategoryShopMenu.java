/*
 * Builds one page of a shop category on top of BaseShopMenu. Each page shows the category's
 * entries as clickable trade slots, plus buttons for previous or next page, selling the whole
 * inventory, a balance display and a return to the category list. Page changes and going back are
 * handed to ShopManager's open methods. Selling, and any buy attempt, instead call renderMenu
 * again on this same instance so the slots are rebuilt. The category and page are fixed at
 * construction, and the first render happens in the constructor.
 */
package com.welrelix.economy.ui;

import com.welrelix.economy.shop.ShopCatalog;
import com.welrelix.economy.shop.ShopManager;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Items;

public final class CategoryShopMenu extends BaseShopMenu {
    /**
     * Number of entries shown per page; entry slots always run from local index 0 up to 44.
     */
    public static final int ITEMS_PER_PAGE = 45;

    private final ShopCatalog.Category category;
    private final int page;

    public CategoryShopMenu(
        final int containerId,
        final Inventory inventory,
        final ShopManager shopManager,
        final ShopCatalog.Category category,
        final int page
    ) {
        super(containerId, inventory, shopManager);
        this.category = category;
        this.page = page;
        // The fields must be assigned before this call, because renderMenu reads category and
        // page.
        this.renderMenu();
    }

    @Override
    protected void renderMenu() {
        this.clearDisplay(Items.f_42191_);

        // Example: page 2 with 100 items gives start 90 and end min(135, 100) = 100, so entries 90
        // to 99 are shown; a page past the end leaves the loop empty.
        final int start = this.page * ITEMS_PER_PAGE;
        final int end = Math.min(start + ITEMS_PER_PAGE, this.category.items().size());
        for (int index = start; index < end; index++) {
            final ShopCatalog.Entry entry = this.category.items().get(index);
            // Slot positions are relative to the page, so every page fills from slot 0.
            final int local = index - start;
            // Each lambda captures its own entry, so a click trades the entry that was in that
            // slot when it was rendered.
            this.setActionSlot(local, this.createTradeEntry(entry), (player, button, clickType) -> this.handleTradeClick(entry, player, button, clickType));
        }

        if (this.page > 0) {
            this.setActionSlot(NAV_PREV_SLOT, this.createMenuItem(Items.f_42412_, "Previous page", List.of()), (player, button, clickType) -> this.shopManager.openCategoryMenu(player, this.category.id(), this.page - 1));
        }
        // The next-page button appears only while this page is below the last page as computed by
        // ShopManager.
        if (this.page < this.shopManager.getMaxPage(this.category)) {
            this.setActionSlot(NAV_NEXT_SLOT, this.createMenuItem(Items.f_42412_, "Next page", List.of()), (player, button, clickType) -> this.shopManager.openCategoryMenu(player, this.category.id(), this.page + 1));
        }
        this.setActionSlot(NAV_SELL_ALL_SLOT, this.createMenuItem(Items.f_42417_, "Sell inventory", List.of()), (player, button, clickType) -> {
            this.shopManager.sellAllInventory(player);
            // The menu is rebuilt after selling so the shown slots reflect the new state.
            this.renderMenu();
        });
        this.setPassiveSlot(NAV_BALANCE_SLOT, this.createBalanceItem());
        this.setActionSlot(NAV_BACK_SLOT, this.createMenuItem(Items.f_42517_, "Back to categories", List.of()), (player, button, clickType) -> this.shopManager.openMainMenu(player));

        this.finishRender();
    }

    private void handleTradeClick(final ShopCatalog.Entry entry, final ServerPlayer player, final int button, final ClickType clickType) {
        // Only PICKUP clicks can trade; shift-clicks and other click types return at once.
        if (clickType != ClickType.PICKUP) {
            return;
        }

        // Left click does nothing here
        if (button == 0) {
            return;
        }

        // Button 1 buys a single unit. A failure shows the result's error message, and the menu
        // re-renders whether the buy succeeded or not.
        if (button == 1) {
            final ShopManager.TransactionResult result = this.shopManager.buy(player, entry, 1);
            if (!result.success()) {
                this.shopManager.showFailure(player, result.errorMessage());
            }
            this.renderMenu();
        }
    }
}
