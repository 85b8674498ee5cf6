/*
 * Builds the admin editing view for one category: a page of up to 45 entries in slots 0–44, paging
 * arrows, buttons to add the held item and to set the category icon, a passive summary in slot 49
 * and a back button. Each render reloads the category and its entries from ShopManager, so the
 * view shows the latest edits. Every slot action calls back into ShopManager to apply an edit or
 * open another admin menu. The current page is handed to the item editor so that going back lands
 * on the same page.
 */
package com.welrelix.economy.ui;

import com.welrelix.economy.shop.ShopCatalog;
import com.welrelix.economy.shop.ShopManager;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class AdminCategoryEditMenu extends BaseShopMenu {
    /**
     * Key used to reload the category and its entries on every render; the menu caches no category
     * data.
     */
    private final String categoryId;
    /**
     * Zero-based page index; page p covers entries p*45 through p*45+44.
     */
    private final int page;

    public AdminCategoryEditMenu(int containerId, Inventory playerInventory, ShopManager shopManager, String categoryId, int page) {
        super(containerId, playerInventory, shopManager);
        this.categoryId = categoryId;
        this.page = page;
        // Runs after both fields are assigned, because renderMenu reads them to fetch and slice
        // the entries.
        this.renderMenu();
    }

    @Override
    protected void renderMenu() {
        // clearDisplay also empties the action map, so handlers from an earlier render cannot
        // survive on slots this render leaves as filler.
        this.clearDisplay(Items.f_42191_);
        Optional<ShopCatalog.CategoryConfig> categoryOptional = this.shopManager.getEditableCategory(this.categoryId);
        // The category may have been removed since this menu was opened; rendering stops here and
        // no entry or button slots get actions.
        if (categoryOptional.isEmpty()) {
            this.viewer.m_6915_();
            this.shopManager.showFailure(this.viewer, "Unknown category: " + this.categoryId);
            return;
        }

        ShopCatalog.CategoryConfig category = categoryOptional.get();
        List<ShopCatalog.EntryConfig> entries = this.shopManager.getEditableEntries(this.categoryId);
        // Example with 100 entries: page 2 gives start 90 and end min(135, 100) = 100, so entries
        // 90–99 fill slots 0–9. A page past the end makes end smaller than start, and the loop
        // adds nothing.
        int start = this.page * 45;
        int end = Math.min(start + 45, entries.size());

        for (int index = start; index < end; index++) {
            ShopCatalog.EntryConfig entry = entries.get(index);
            int slot = index - start;
            // The lambda captures this entry and the current page, so the editor can return here;
            // the entry is addressed by ShopCatalog.entryKey, not by list position.
            this.setActionSlot(slot, this.createAdminEntry(entry), (player, button, clickType) ->
                    this.shopManager.openAdminItemEditor(player, this.categoryId, ShopCatalog.entryKey(entry), this.page));
        }

        // Shown only when an earlier page exists.
        if (this.page > 0) {
            this.setActionSlot(
                    NAV_PREV_SLOT,
                    this.createMenuItem(Items.f_42412_, "Previous page", List.of()),
                    (player, button, clickType) -> this.shopManager.openAdminCategoryMenu(player, this.categoryId, this.page - 1)
            );
        }

        // Shown only when entries remain after this page; with exactly 45 entries on page 0, end
        // equals the size and no next arrow appears.
        if (end < entries.size()) {
            this.setActionSlot(
                    NAV_NEXT_SLOT,
                    this.createMenuItem(Items.f_42412_, "Next page", List.of()),
                    (player, button, clickType) -> this.shopManager.openAdminCategoryMenu(player, this.categoryId, this.page + 1)
            );
        }

        this.setActionSlot(
                46,
                this.createMenuItem(Items.f_42146_, "Add held item", List.of(
                        Component.m_237113_("Adds the item in your main hand"),
                        Component.m_237113_("Then opens its editor")
                )),
                (player, button, clickType) -> this.handleAddHeldItem(player)
        );

        this.setActionSlot(
                47,
                this.createMenuItem(Items.f_42617_, "Set category icon", List.of(
                        Component.m_237113_("Uses your main-hand item")
                )),
                (player, button, clickType) -> {
                    // The icon comes from player.m_21205_(); ShopManager decides whether it is
                    // acceptable and reports why through the EditResult.
                    ShopManager.EditResult result = this.shopManager.setCategoryIcon(this.categoryId, player.m_21205_());
                    if (!result.success()) {
                        this.shopManager.showFailure(player, result.message());
                        return;
                    }

                    player.m_213846_(Component.m_237113_(result.message()));
                    // Re-rendering after a successful edit refreshes slot 49 with the new icon;
                    // after a failure the display is left as it was.
                    this.renderMenu();
                }
        );

        // The title falls back to the id only when it is null; a blank title is shown as-is.
        this.setPassiveSlot(
                49,
                this.createMenuItem(this.shopManager.resolveCategoryIcon(category), category.title == null ? category.id : category.title, List.of(
                        Component.m_237113_("Category ID: " + category.id),
                        Component.m_237113_(entries.size() + " configured items")
                ))
        );

        this.setActionSlot(
                NAV_BACK_SLOT,
                this.createMenuItem(Items.f_42517_, "Back to admin categories", List.of()),
                (player, button, clickType) -> this.shopManager.openAdminCategoryListMenu(player, 0)
        );

        this.finishRender();
    }

    /**
     * Shows the resolved item stack, or a fixed fallback item when resolution yields nothing. The
     * name falls back to the item id when it is null or blank. A negative price reads "disabled",
     * and the amount is shown as at least 1, so 0 or -3 both display 1.
     */
    private ItemStack createAdminEntry(ShopCatalog.EntryConfig entry) {
        ItemStack displayStack = ShopCatalog.resolveStack(entry).orElse(new ItemStack(Items.f_42127_));
        String title = entry.name == null || entry.name.isBlank() ? entry.item : entry.name;
        String buyText = entry.buy < 0.0D ? "disabled" : this.shopManager.formatCurrency(entry.buy);
        String sellText = entry.sell < 0.0D ? "disabled" : this.shopManager.formatCurrency(entry.sell);
        return this.createMenuItem(displayStack, title, List.of(
                Component.m_237113_("Item: " + entry.item),
                Component.m_237113_("Buy: " + buyText),
                Component.m_237113_("Sell: " + sellText),
                Component.m_237113_("Amount: " + Math.max(1, entry.amount)),
                Component.m_237113_("Click to edit")
        ));
    }

    /**
     * Requires a held item, then avoids duplicates: if the category already has an entry for that
     * id, its editor opens without adding anything. Otherwise a placeholder is added first, and
     * the editor for the held id is opened with the current page.
     */
    private void handleAddHeldItem(ServerPlayer player) {
        String heldItemId = this.shopManager.getHeldItemId(player).orElse("");
        if (heldItemId.isEmpty()) {
            this.shopManager.showFailure(player, "Hold an item in your main hand first.");
            return;
        }

        if (this.shopManager.hasEditableItem(this.categoryId, heldItemId)) {
            this.shopManager.openAdminItemEditor(player, this.categoryId, heldItemId, this.page);
            return;
        }

        ShopManager.EditResult result = this.shopManager.addHeldItemPlaceholder(player, this.categoryId);
        if (!result.success()) {
            this.shopManager.showFailure(player, result.message());
            return;
        }

        player.m_213846_(Component.m_237113_(result.message()));
        this.shopManager.openAdminItemEditor(player, this.categoryId, heldItemId, this.page);
    }
}
