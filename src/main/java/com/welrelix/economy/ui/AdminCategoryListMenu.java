/*
 * Lists every editable category in pages of 45, with paging arrows, a passive help slot and a
 * close button. The list is fetched fresh from ShopManager on each render. Clicking a category
 * opens its AdminCategoryEditMenu at page 0.
 */
package com.welrelix.economy.ui;

import com.welrelix.economy.shop.ShopCatalog;
import com.welrelix.economy.shop.ShopManager;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class AdminCategoryListMenu extends BaseShopMenu {
    /**
     * Zero-based page index; page p shows categories p*45 through p*45+44.
     */
    private final int page;

    public AdminCategoryListMenu(int containerId, Inventory playerInventory, ShopManager shopManager, int page) {
        super(containerId, playerInventory, shopManager);
        this.page = page;
        // The field is set first because renderMenu reads it to slice the category list.
        this.renderMenu();
    }

    @Override
    protected void renderMenu() {
        this.clearDisplay(Items.f_42183_);
        List<ShopCatalog.CategoryConfig> categories = this.shopManager.getEditableCategories();
        // Example with 50 categories: page 1 gives start 45 and end min(90, 50) = 50, so five
        // categories fill slots 0–4 and only the previous arrow appears.
        int start = this.page * 45;
        int end = Math.min(start + 45, categories.size());

        for (int index = start; index < end; index++) {
            ShopCatalog.CategoryConfig category = categories.get(index);
            int slot = index - start;
            // Each category always opens at page 0 of its own listing, whatever page this list is
            // on.
            this.setActionSlot(slot, this.createCategoryEntry(category), (player, button, clickType) ->
                    this.shopManager.openAdminCategoryMenu(player, category.id, 0));
        }

        if (this.page > 0) {
            this.setActionSlot(
                    NAV_PREV_SLOT,
                    this.createMenuItem(Items.f_42412_, "Previous page", List.of()),
                    (player, button, clickType) -> this.shopManager.openAdminCategoryListMenu(player, this.page - 1)
            );
        }

        if (end < categories.size()) {
            this.setActionSlot(
                    NAV_NEXT_SLOT,
                    this.createMenuItem(Items.f_42412_, "Next page", List.of()),
                    (player, button, clickType) -> this.shopManager.openAdminCategoryListMenu(player, this.page + 1)
            );
        }

        // Slot 49 is passive help text pointing to the commands; it carries no action.
        this.setPassiveSlot(
                49,
                this.createMenuItem(Items.f_42614_, "Admin Categories", List.of(
                        Component.m_237113_("Use /shopadmin category create"),
                        Component.m_237113_("Use /shopadmin category remove")
                ))
        );

        // The back slot closes the menu here, using the clicking player passed to the action.
        this.setActionSlot(NAV_BACK_SLOT, this.createMenuItem(Items.f_42127_, "Close", List.of()), (player, button, clickType) -> player.m_6915_());
        this.finishRender();
    }

    private ItemStack createCategoryEntry(ShopCatalog.CategoryConfig category) {
        Item icon = this.shopManager.resolveCategoryIcon(category);
        // A null item list counts as 0 configured items. The title falls back to the id when it is
        // null or blank.
        int itemCount = category.items == null ? 0 : category.items.size();
        return this.createMenuItem(icon, category.title == null || category.title.isBlank() ? category.id : category.title, List.of(
                Component.m_237113_("ID: " + category.id),
                Component.m_237113_(itemCount + " configured items"),
                Component.m_237113_("Click to edit")
        ));
    }
}
