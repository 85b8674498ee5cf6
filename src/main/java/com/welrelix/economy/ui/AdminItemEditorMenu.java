/*
 * Edits one shop entry, addressed by category id and item id. Slot 13 shows the entry's details,
 * and the action slots edit it in two ways. Price and amount changes go through chat prompts from
 * AdminPromptManager. Disabling buy or sell and removing the item apply at once. Each prompt
 * handler parses the typed text and applies it through ShopManager. Bad input or a rejected edit
 * is raised as an IllegalArgumentException carrying the message; on success the handler returns a
 * PromptResult whose callback reopens this editor. returnPage is carried through so that going
 * back lands on the same category page.
 */
package com.welrelix.economy.ui;

import com.welrelix.economy.admin.AdminPromptManager;
import com.welrelix.economy.shop.ShopCatalog;
import com.welrelix.economy.shop.ShopManager;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class AdminItemEditorMenu extends BaseShopMenu {
    private final String categoryId;
    private final String itemId;
    /**
     * Page of the category menu to return to after removal, after the back button, or after a
     * prompt.
     */
    private final int returnPage;

    public AdminItemEditorMenu(int containerId, Inventory playerInventory, ShopManager shopManager, String categoryId, String itemId, int returnPage) {
        super(containerId, playerInventory, shopManager);
        this.categoryId = categoryId;
        this.itemId = itemId;
        this.returnPage = returnPage;
        this.renderMenu();
    }

    @Override
    protected void renderMenu() {
        this.clearDisplay(Items.f_42187_);
        // The entry is looked up again on every render, so a removal made elsewhere is caught
        // here, and the viewer gets a failure instead of stale data.
        Optional<ShopCatalog.EntryConfig> entryOptional = this.shopManager.getEditableEntry(this.categoryId, this.itemId);
        if (entryOptional.isEmpty()) {
            this.viewer.m_6915_();
            this.shopManager.showFailure(this.viewer, "That shop item no longer exists.");
            return;
        }

        ShopCatalog.EntryConfig entry = entryOptional.get();
        // Falls back to a fixed item when the entry's stack cannot be resolved, so slot 13 is
        // never empty.
        ItemStack displayStack = ShopCatalog.resolveStack(entry).orElse(new ItemStack(Items.f_42127_));
        this.setPassiveSlot(
                13,
                this.createMenuItem(displayStack, entry.name == null || entry.name.isBlank() ? entry.item : entry.name, List.of(
                        Component.m_237113_("Item: " + entry.item),
                        Component.m_237113_("Buy: " + this.formatPrice(entry.buy)),
                        Component.m_237113_("Sell: " + this.formatPrice(entry.sell)),
                        Component.m_237113_("Trade Amount: " + Math.max(1, entry.amount)),
                        Component.m_237113_("Bulk Amount: " + Math.max(1, entry.bulkAmount))
                ))
        );

        // The prompt handler runs later, when the player answers in chat. It gets the answering
        // player from the prompt rather than the player who clicked, and parsePrice decides what
        // is accepted.
        this.setActionSlot(20, this.createMenuItem(Items.f_42616_, "Set buy price", List.of(
                Component.m_237113_("Current: " + this.formatPrice(entry.buy)),
                Component.m_237113_("Click and type a number in chat"),
                Component.m_237113_("Use -1 or 'disable' to disable buying")
        )), (player, button, clickType) -> this.shopManager.prompts().prompt(
                player,
                "Enter a new buy price for " + entry.item + ":",
                (promptPlayer, input) -> this.applyPricePrompt(promptPlayer, input, true)
        ));

        this.setActionSlot(22, this.createMenuItem(Items.f_42417_, "Set sell price", List.of(
                Component.m_237113_("Current: " + this.formatPrice(entry.sell)),
                Component.m_237113_("Click and type a number in chat"),
                Component.m_237113_("Use -1 or 'disable' to disable selling")
        )), (player, button, clickType) -> this.shopManager.prompts().prompt(
                player,
                "Enter a new sell price for " + entry.item + ":",
                (promptPlayer, input) -> this.applyPricePrompt(promptPlayer, input, false)
        ));

        // The range of accepted amounts is left to ShopManager.setItemAmount; this menu only
        // requires a whole number.
        this.setActionSlot(24, this.createMenuItem(Items.f_42009_, "Set Trade Amount", List.of(
                Component.m_237113_("Current: " + Math.max(1, entry.amount)),
                Component.m_237113_("Normal click quantity"),
                Component.m_237113_("Click and type a whole number")
        )), (player, button, clickType) -> this.shopManager.prompts().prompt(
                player,
                "Enter the normal trade amount for " + entry.item + ":",
                this::applyAmountPrompt
        ));

        // The lore's default of 32 is fixed text; the current value shown is the stored bulkAmount
        // raised to at least 1.
        this.setActionSlot(26, this.createMenuItem(Items.f_42768_, "Set Bulk Amount", List.of(
                Component.m_237113_("Current: " + Math.max(1, entry.bulkAmount)),
                Component.m_237113_("Shift-click quantity"),
                Component.m_237113_("Default: 32"),
                Component.m_237113_("Click and type a whole number")
        )), (player, button, clickType) -> this.shopManager.prompts().prompt(
                player,
                "Enter the bulk trade amount for " + entry.item + ":",
                this::applyBulkAmountPrompt
        ));

        this.setActionSlot(29, this.createMenuItem(Items.f_42497_, "Disable buy", List.of(
                Component.m_237113_("Sets buy price to disabled")
        )), (player, button, clickType) -> {
            // -1 is the same value that parsePrice returns for "disable", so the direct button and
            // a typed "disable" store the same price.
            ShopManager.EditResult result = this.shopManager.setItemBuyPrice(this.categoryId, this.itemId, -1.0D);
            this.handleDirectResult(player, result);
        });

        this.setActionSlot(31, this.createMenuItem(Items.f_42536_, "Disable sell", List.of(
                Component.m_237113_("Sets sell price to disabled")
        )), (player, button, clickType) -> {
            ShopManager.EditResult result = this.shopManager.setItemSellPrice(this.categoryId, this.itemId, -1.0D);
            this.handleDirectResult(player, result);
        });

        this.setActionSlot(33, this.createMenuItem(Items.f_42127_, "Remove item", List.of(
                Component.m_237113_("Deletes this item from the category")
        )), (player, button, clickType) -> {
            // On success the editor hands back to the category menu instead of re-rendering. A
            // re-render would find the entry gone and show the missing-entry failure.
            ShopManager.EditResult result = this.shopManager.removeItem(this.categoryId, this.itemId);
            if (!result.success()) {
                this.shopManager.showFailure(player, result.message());
                return;
            }

            player.m_213846_(Component.m_237113_(result.message()));
            this.shopManager.openAdminCategoryMenu(player, this.categoryId, this.returnPage);
        });

        this.setPassiveSlot(
                49,
                this.createMenuItem(Items.f_42656_, "Admin Item Editor", List.of(
                        Component.m_237113_("Category: " + this.categoryId),
                        Component.m_237113_("Item: " + this.itemId)
                ))
        );

        // Returns to the category page recorded when this editor was opened.
        this.setActionSlot(NAV_BACK_SLOT, this.createMenuItem(Items.f_42517_, "Back to category", List.of()), (player, button, clickType) ->
                this.shopManager.openAdminCategoryMenu(player, this.categoryId, this.returnPage));
        this.finishRender();
    }

    /**
     * The flag picks the buy or sell setter. Typing "disable" stores -1, and "12.5" stores 12.5. A
     * rejected edit is thrown with ShopManager's message instead of being returned.
     */
    private AdminPromptManager.PromptResult applyPricePrompt(ServerPlayer player, String input, boolean buyPrice) {
        double value = this.parsePrice(input);
        ShopManager.EditResult result = buyPrice
                ? this.shopManager.setItemBuyPrice(this.categoryId, this.itemId, value)
                : this.shopManager.setItemSellPrice(this.categoryId, this.itemId, value);
        if (!result.success()) {
            throw new IllegalArgumentException(result.message());
        }

        // Reopening runs through the callback and opens a new editor via ShopManager, rather than
        // calling renderMenu on this instance.
        return new AdminPromptManager.PromptResult(result.message(), () ->
                this.shopManager.openAdminItemEditor(player, this.categoryId, this.itemId, this.returnPage));
    }

    /**
     * Integer.parseInt rejects "2.5", surrounding spaces and anything beyond the int range, and
     * each of these becomes the same whole-number message.
     */
    private AdminPromptManager.PromptResult applyAmountPrompt(ServerPlayer player, String input) {
        int amount;
        try {
            amount = Integer.parseInt(input);
        } catch (NumberFormatException ignored) {
            throw new IllegalArgumentException("Amount must be a whole number.");
        }

        ShopManager.EditResult result = this.shopManager.setItemAmount(this.categoryId, this.itemId, amount);
        if (!result.success()) {
            throw new IllegalArgumentException(result.message());
        }

        return new AdminPromptManager.PromptResult(result.message(), () ->
                this.shopManager.openAdminItemEditor(player, this.categoryId, this.itemId, this.returnPage));
    }

    /**
     * Same flow as applyAmountPrompt, but it writes the bulk amount through setItemBulkAmount and
     * uses its own parse-error message.
     */
    private AdminPromptManager.PromptResult applyBulkAmountPrompt(ServerPlayer player, String input) {
        int amount;
        try {
            amount = Integer.parseInt(input);
        } catch (NumberFormatException ignored) {
            throw new IllegalArgumentException("Bulk amount must be a whole number.");
        }

        ShopManager.EditResult result = this.shopManager.setItemBulkAmount(this.categoryId, this.itemId, amount);
        if (!result.success()) {
            throw new IllegalArgumentException(result.message());
        }

        return new AdminPromptManager.PromptResult(result.message(), () ->
                this.shopManager.openAdminItemEditor(player, this.categoryId, this.itemId, this.returnPage));
    }

    /**
     * Shared by the two disable buttons. A failure only shows the message; a success messages the
     * player and re-renders so the new price appears.
     */
    private void handleDirectResult(ServerPlayer player, ShopManager.EditResult result) {
        if (!result.success()) {
            this.shopManager.showFailure(player, result.message());
            return;
        }

        player.m_213846_(Component.m_237113_(result.message()));
        this.renderMenu();
    }

    /**
     * Any negative value, not only -1, is shown as "disabled".
     */
    private String formatPrice(double value) {
        return value < 0.0D ? "disabled" : this.shopManager.formatCurrency(value);
    }

    /**
     * "disable" is matched case-insensitively. Double.parseDouble trims surrounding whitespace and
     * accepts forms such as "1e3", which gives 1000. Only values below -1 are rejected, so "-0.5"
     * passes and formatPrice would show it as disabled.
     */
    private double parsePrice(String input) {
        if (input.equalsIgnoreCase("disable")) {
            return -1.0D;
        }

        double value;
        try {
            value = Double.parseDouble(input);
        } catch (NumberFormatException ignored) {
            throw new IllegalArgumentException("Price must be a number.");
        }

        if (value < -1.0D) {
            throw new IllegalArgumentException("Price must be -1 or higher.");
        }

        return value;
    }
}
