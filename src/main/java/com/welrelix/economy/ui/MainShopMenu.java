/*
 * Shows the shop's top-level page, with one slot per catalog category. Clicking a category asks
 * ShopManager to open it at page 0. The page also has a balance display and a close button, and it
 * renders once from the constructor.
 */
package com.welrelix.economy.ui;

import com.welrelix.economy.shop.ShopCatalog;
import com.welrelix.economy.shop.ShopManager;

import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Items;

public final class MainShopMenu extends BaseShopMenu {
    public MainShopMenu(final int containerId, final Inventory inventory, final ShopManager shopManager) {
        super(containerId, inventory, shopManager);
        this.renderMenu();
    }

    @Override
    protected void renderMenu() {
        this.clearDisplay(Items.f_42183_);

        final List<ShopCatalog.Category> categories = this.shopManager.getCatalog().categories();
        // At most 45 categories get a slot; any beyond the 45th are not shown.
        for (int index = 0; index < Math.min(45, categories.size()); index++) {
            final ShopCatalog.Category category = categories.get(index);
            this.setActionSlot(index, this.createCategoryEntry(category), (player, button, clickType) -> {
                // Both plain and shift clicks open the category; other click types are ignored.
                if (clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) {
                    this.shopManager.openCategoryMenu(player, category.id(), 0);
                }
            });
        }

        this.setPassiveSlot(NAV_BALANCE_SLOT, this.createBalanceItem());
        this.setActionSlot(NAV_BACK_SLOT, this.createMenuItem(Items.f_42127_, "Close", List.of()), (player, button, clickType) -> player.m_6915_());
        this.finishRender();
    }
}
