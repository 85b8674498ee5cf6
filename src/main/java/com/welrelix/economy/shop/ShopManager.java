/*
 * Runs a server-side player shop: it reads a JSON config into a mutable editable model, builds a
 * read-only catalog from that model, and serves shop menus, trades, balances and admin edits from
 * the two. Player menus and trades read the catalog. Admin methods change the config in place and
 * then call persist, which writes the file and rebuilds the catalog, so the next menu shows the
 * edit. The server reference must be set by onServerStarting before any balance call, because
 * balance storage is reached through it. Lookups by category or item normalise ids before
 * comparing, so callers may pass ids in any case.
 */
package com.welrelix.economy.shop;

import com.welrelix.economy.ShopMod;
import com.welrelix.economy.admin.AdminPromptManager;
import com.welrelix.economy.data.PlayerBalanceSavedData;
import com.welrelix.economy.network.C2SShopClickPacket;
import com.welrelix.economy.ui.AdminCategoryEditMenu;
import com.welrelix.economy.ui.AdminCategoryListMenu;
import com.welrelix.economy.ui.AdminItemEditorMenu;
import com.welrelix.economy.ui.ShopMenu;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkHooks;

/**
 * Edit and lookup methods lock on this instance; the trade and menu paths read the catalog field
 * without locking and rely on it being replaced as a whole.
 */
public final class ShopManager {
    /**
     * Resolved once from the Forge config directory; the same path is read by reload, written by
     * persist and shown in the empty-shop message.
     */
    private final Path configFile = FMLPaths.CONFIGDIR.get().resolve("shopmod").resolve("shop.json");
    private final AdminPromptManager promptManager = new AdminPromptManager();
    /**
     * Receives this manager; reload pushes the configured interval into it each time the config is
     * loaded.
     */
    private final IncomeManager incomeManager = new IncomeManager(this);

    /**
     * The live editable model; admin methods mutate its objects directly and persist writes it
     * back to disk.
     */
    private ShopCatalog.Config config = new ShopCatalog.Config();
    /**
     * Derived from config and replaced whole on reload and after each successful persist, never
     * edited piece by piece.
     */
    private ShopCatalog catalog = ShopCatalog.empty();
    /**
     * Null before start and after stop; while null, balance methods throw and the income methods
     * return a failure or zero.
     */
    private MinecraftServer server;

    /**
     * Stores the server before loading so balance storage is reachable even if the config cannot
     * be read; on any load error the shop falls back to an empty catalog and default config and
     * reports itself empty.
     */
    public void onServerStarting(MinecraftServer server) {
        this.server = server;
        try {
            reload(server);
        } catch (Exception exception) {
            ShopMod.LOGGER.error("Unable to load shop config from {}", configFile, exception);
            this.catalog = ShopCatalog.empty();
            this.config = new ShopCatalog.Config();
        }
    }

    /**
     * Clears everything so a later server start cannot see the previous world's server or catalog.
     */
    public void onServerStopped() {
        this.server = null;
        this.catalog = ShopCatalog.empty();
        this.config = new ShopCatalog.Config();
    }

    /**
     * The config is loaded first and the catalog built from it, so both come from the same file;
     * an IOException reaches the caller.
     */
    public synchronized void reload(MinecraftServer server) throws IOException {
        this.config = ShopCatalog.loadConfig(configFile);
        this.catalog = ShopCatalog.fromConfig(config);
        this.server = server;
        // Passes the raw configured value; incomeIntervalMinutes applies its own minimum of 1 when
        // reporting.
        this.incomeManager.updateInterval(this.config.incomeIntervalMinutes);
        ShopMod.LOGGER.info("Loaded {} shop categories from {}", catalog.categories().size(), configFile);
    }

    public AdminPromptManager prompts() {
        return promptManager;
    }

    /**
     * Reads the built catalog, while getEditableCategoryIds reads the raw config entries.
     */
    public Collection<String> getCategoryIds() {
        return catalog.categoryIds();
    }

    /**
     * Null and blank ids are dropped, and the rest are normalised the same way findCategory
     * compares them.
     */
    public synchronized Collection<String> getEditableCategoryIds() {
        return config.categories.stream()
                .map(category -> category.id)
                .filter(id -> id != null && !id.isBlank())
                .map(ShopCatalog::normalizeCategoryId)
                .toList();
    }

    /**
     * Gathers items with an enabled sell price from every category; the LinkedHashSet keeps
     * first-seen order and drops duplicates, so an item sellable in two categories is listed once.
     */
    public synchronized Collection<String> getSellableItemIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (ShopCatalog.Category category : catalog.categories()) {
            for (ShopCatalog.Entry entry : category.items()) {
                // A sell price of -1 marks selling as disabled, so only values of zero or more
                // count.
                if (entry.sellPrice() >= 0D) {
                    ids.add(entry.itemId());
                }
            }
        }
        // Returned as an unmodifiable list.
        return List.copyOf(ids);
    }

    public ShopCatalog getCatalog() {
        return catalog;
    }

    /**
     * Each category goes through ShopCatalog.copyCategoryConfig instead of the config list being
     * handed out.
     */
    public synchronized List<ShopCatalog.CategoryConfig> getEditableCategories() {
        return config.categories.stream().map(ShopCatalog::copyCategoryConfig).toList();
    }

    /**
     * Empty result when no category matches after normalisation.
     */
    public synchronized Optional<ShopCatalog.CategoryConfig> getEditableCategory(String categoryId) {
        ShopCatalog.CategoryConfig category = findCategory(categoryId);
        return category == null ? Optional.empty() : Optional.of(ShopCatalog.copyCategoryConfig(category));
    }

    /**
     * A missing category or a category without an item list both give an empty list.
     */
    public synchronized List<ShopCatalog.EntryConfig> getEditableEntries(String categoryId) {
        ShopCatalog.CategoryConfig category = findCategory(categoryId);
        if (category == null || category.items == null) {
            return List.of();
        }
        return category.items.stream().map(ShopCatalog::copyEntryConfig).toList();
    }

    /**
     * The item key is normalised first, so tagged keys starting with "{" keep their case and plain
     * ids are compared lower-cased.
     */
    public synchronized Optional<ShopCatalog.EntryConfig> getEditableEntry(String categoryId, String itemId) {
        ShopCatalog.EntryConfig entry = findEntry(findCategory(categoryId), normalizeEntryLookup(itemId));
        return entry == null ? Optional.empty() : Optional.of(ShopCatalog.copyEntryConfig(entry));
    }

    public synchronized boolean hasEditableItem(String categoryId, String itemId) {
        return findEntry(findCategory(categoryId), normalizeEntryLookup(itemId)) != null;
    }

    /**
     * With no categories the player gets a red message naming the config path and no menu opens.
     */
    public void openMainMenu(ServerPlayer player) {
        if (catalog.categories().isEmpty()) {
            player.m_213846_(Component.m_237113_("The shop is empty. Configure " + configFile + " first.").m_130940_(ChatFormatting.RED));
            return;
        }

        // One snapshot is captured by both the server-side menu factory and the encode callback,
        // so server and client are built from the same data.
        ShopMenu.Snapshot snapshot = createMainSnapshot(player);
        NetworkHooks.openScreen(
                player,
                new SimpleMenuProvider((id, inventory, ignored) -> new ShopMenu(id, inventory, snapshot), Component.m_237113_(snapshot.title())),
                snapshot::encode
        );
    }

    /**
     * Returns false for an unknown category and leaves any message to the caller.
     */
    public boolean openCategoryMenu(ServerPlayer player, String categoryId, int page) {
        Optional<ShopCatalog.Category> category = catalog.findCategory(categoryId);
        if (category.isEmpty()) {
            return false;
        }

        ShopCatalog.Category selectedCategory = category.get();
        // Clamps the page into range: with a max page of 2, a request for page 5 opens page 2 and
        // page -1 opens page 0.
        int clampedPage = Math.max(0, Math.min(page, getMaxPage(selectedCategory)));
        ShopMenu.Snapshot snapshot = createCategorySnapshot(player, selectedCategory, clampedPage);
        NetworkHooks.openScreen(
                player,
                new SimpleMenuProvider((id, inventory, ignored) -> new ShopMenu(id, inventory, snapshot), Component.m_237113_(snapshot.title())),
                snapshot::encode
        );
        return true;
    }

    /**
     * Admin lists page by a fixed 45, not by ShopMenu.ITEMS_PER_PAGE.
     */
    public synchronized void openAdminCategoryListMenu(ServerPlayer player, int page) {
        // Java integer division truncates toward zero, so 0 categories give (-1)/45 = 0 and 46
        // categories give 45/45 = 1.
        int maxPage = Math.max(0, (config.categories.size() - 1) / 45);
        int clampedPage = Math.max(0, Math.min(page, maxPage));
        // The admin menu receives this manager directly rather than an encoded snapshot.
        player.m_5893_(new SimpleMenuProvider(
                (id, inventory, ignored) -> new AdminCategoryListMenu(id, inventory, this, clampedPage),
                Component.m_237113_("Admin Categories")
        ));
    }

    /**
     * Same clamping as the category list, based on the category's item count; the menu gets the
     * stored category id, not the caller's spelling.
     */
    public synchronized boolean openAdminCategoryMenu(ServerPlayer player, String categoryId, int page) {
        ShopCatalog.CategoryConfig category = findCategory(categoryId);
        if (category == null) {
            return false;
        }
        int itemCount = category.items == null ? 0 : category.items.size();
        int maxPage = Math.max(0, (itemCount - 1) / 45);
        int clampedPage = Math.max(0, Math.min(page, maxPage));
        player.m_5893_(new SimpleMenuProvider(
                (id, inventory, ignored) -> new AdminCategoryEditMenu(id, inventory, this, category.id, clampedPage),
                Component.m_237113_("Edit " + category.id)
        ));
        return true;
    }

    /**
     * Only checks that the category and entry exist; the page is passed on unclamped and the entry
     * key is passed on already normalised.
     */
    public synchronized boolean openAdminItemEditor(ServerPlayer player, String categoryId, String itemId, int page) {
        ShopCatalog.CategoryConfig category = findCategory(categoryId);
        String entryKey = normalizeEntryLookup(itemId);
        if (category == null || findEntry(category, entryKey) == null) {
            return false;
        }
        player.m_5893_(new SimpleMenuProvider(
                (id, inventory, ignored) -> new AdminItemEditorMenu(id, inventory, this, category.id, entryKey, page),
                Component.m_237113_("Edit Item")
        ));
        return true;
    }

    /**
     * An empty category gives (0-1)/N = 0 by truncation; 2N items give (2N-1)/N = 1, so pages 0
     * and 1.
     */
    public int getMaxPage(ShopCatalog.Category category) {
        return Math.max(0, (category.items().size() - 1) / ShopMenu.ITEMS_PER_PAGE);
    }

    /**
     * The main view shows at most one page of categories and has no paging; each entry's slot and
     * index both equal its position in the catalog's category list.
     */
    private ShopMenu.Snapshot createMainSnapshot(ServerPlayer player) {
        List<ShopMenu.DisplayEntry> entries = new ArrayList<>();
        List<ShopCatalog.Category> categories = catalog.categories();

        for (int index = 0; index < Math.min(ShopMenu.ITEMS_PER_PAGE, categories.size()); index++) {
            ShopCatalog.Category category = categories.get(index);
            // Positions that hold amount, bulk amount and prices in category entries get 1, 32 and
            // -1 here, so main-view entries carry no buy or sell price.
            entries.add(new ShopMenu.DisplayEntry(
                    index,
                    new ItemStack(category.icon()),
                    category.title(),
                    List.of("Open category", category.items().size() + " items"),
                    category.id(),
                    index,
                    1,
                    32,
                    -1D,
                    -1D
            ));
        }

        // Blank category id with page and max page of 0 mark the main view; clicks in it come back
        // as OPEN_CATEGORY with the slot index.
        return new ShopMenu.Snapshot(
                ShopMenu.View.MAIN,
                catalog.mainMenuTitle(),
                catalog.currencySymbol(),
                getBalance(player),
                "",
                0,
                0,
                List.copyOf(entries)
        );
    }

    /**
     * Builds one page of a category for display and for the click packet's later bounds checks.
     */
    private ShopMenu.Snapshot createCategorySnapshot(ServerPlayer player, ShopCatalog.Category category, int page) {
        List<ShopMenu.DisplayEntry> entries = new ArrayList<>();
        // For a page size of 28, page 1 of a 40-item category covers indexes 28 to 39, because end
        // is capped at the item count.
        int start = page * ShopMenu.ITEMS_PER_PAGE;
        int end = Math.min(start + ShopMenu.ITEMS_PER_PAGE, category.items().size());

        for (int index = start; index < end; index++) {
            ShopCatalog.Entry entry = category.items().get(index);
            // Copied into a new list so the added hint lines do not touch the entry's own lore.
            List<String> lore = new ArrayList<>(entry.lore());
            // Buy hints appear only when buying is enabled (price zero or more); disabled entries
            // get no buy lines.
            if (entry.buyPrice() >= 0D) {
                lore.add("");
                lore.add("§aLeft Click§7: Buy x" + entry.amount() + " for " + formatCurrency(entry.buyPrice()));
                // The bulk price is scaled from the per-trade price: buy price 10 for 4 items with
                // bulk 32 shows 10 × 32 / 4 = 80.
                lore.add("§aShift + Left§7: Buy x" + entry.bulkAmount() + " for " + formatCurrency(scaledPrice(entry.buyPrice(), entry.amount(), entry.bulkAmount())));
                lore.add("§aCtrl + Left§7: Buy Max Affordable");
            }
            // Sell hints follow the same rule using the sell price.
            if (entry.sellPrice() >= 0D) {
                lore.add("");
                lore.add("§eRight Click§7: Sell x" + entry.amount() + " for " + formatCurrency(entry.sellPrice()));
                lore.add("§eShift + Right§7: Sell x" + entry.bulkAmount() + " for " + formatCurrency(scaledPrice(entry.sellPrice(), entry.amount(), entry.bulkAmount())));
                lore.add("§eCtrl + Right§7: Sell All Matching");
            }

            // A separate stack with count 1 is displayed, so the icon shows one item whatever the
            // trade amount is.
            ItemStack displayStack = entry.stack().m_41777_();
            displayStack.m_41764_(1);

            // The first index is the slot on this page and the second is the absolute index in the
            // category; handleShopClick recomputes the absolute index from page and slot.
            entries.add(new ShopMenu.DisplayEntry(
                    index - start,
                    displayStack,
                    entry.displayName(),
                    List.copyOf(lore),
                    category.id(),
                    index,
                    entry.amount(),
                    entry.bulkAmount(),
                    entry.buyPrice(),
                    entry.sellPrice()
            ));
        }

        return new ShopMenu.Snapshot(
                ShopMenu.View.CATEGORY,
                category.title(),
                catalog.currencySymbol(),
                getBalance(player),
                category.id(),
                page,
                getMaxPage(category),
                List.copyOf(entries)
        );
    }

    /**
     * Entry point for client click packets; actions that need no category are handled before the
     * category lookup.
     */
    public void handleShopClick(ServerPlayer player, C2SShopClickPacket packet) {
        // Packets are ignored unless the player currently has a shop menu open, so a late packet
        // after closing does nothing.
        if (!(player.f_36096_ instanceof ShopMenu)) {
            return;
        }

        // CLOSE, BACK and the later actions each return at once, so at most one action runs per
        // packet.
        if (packet.action() == C2SShopClickPacket.Action.CLOSE) {
            player.m_6915_();
            return;
        }

        if (packet.action() == C2SShopClickPacket.Action.BACK) {
            openMainMenu(player);
            return;
        }

        // Sells everything sellable, then reopens the category only when the click came from a
        // category view, refreshing the balance shown there.
        if (packet.action() == C2SShopClickPacket.Action.SELL_INVENTORY) {
            sellAllInventory(player);
            if (!packet.categoryId().isBlank()) {
                openCategoryMenu(player, packet.categoryId(), packet.page());
            }
            return;
        }

        // clickedIndex is an index into the category list, bounded by the same first-page limit as
        // createMainSnapshot, so only categories that were displayed can be opened.
        if (packet.action() == C2SShopClickPacket.Action.OPEN_CATEGORY) {
            List<ShopCatalog.Category> categories = catalog.categories();
            int index = packet.clickedIndex();
            if (index >= 0 && index < Math.min(ShopMenu.ITEMS_PER_PAGE, categories.size())) {
                openCategoryMenu(player, categories.get(index).id(), 0);
            }
            return;
        }

        // Every remaining action needs a category that exists in the current catalog.
        Optional<ShopCatalog.Category> categoryOptional = catalog.findCategory(packet.categoryId());
        if (categoryOptional.isEmpty()) {
            showFailure(player, "Unknown shop category: " + packet.categoryId());
            return;
        }

        ShopCatalog.Category category = categoryOptional.get();
        // The client's page is clamped before use; NEXT_PAGE on the last page asks for max+1 and
        // PREVIOUS_PAGE on page 0 asks for -1, and openCategoryMenu clamps both back.
        int page = Math.max(0, Math.min(packet.page(), getMaxPage(category)));

        if (packet.action() == C2SShopClickPacket.Action.NEXT_PAGE) {
            openCategoryMenu(player, category.id(), page + 1);
            return;
        }

        if (packet.action() == C2SShopClickPacket.Action.PREVIOUS_PAGE) {
            openCategoryMenu(player, category.id(), page - 1);
            return;
        }

        // Any other action is ignored without a message.
        if (packet.action() != C2SShopClickPacket.Action.TRADE) {
            return;
        }

        // Recomputed from the clamped page, so with a page size of 28 a click on slot 5 of page 2
        // means index 61.
        int absoluteIndex = (page * ShopMenu.ITEMS_PER_PAGE) + packet.clickedIndex();
        // Both the slot and the absolute index are checked; the example index 61 is rejected
        // unless the category has at least 62 items.
        if (packet.clickedIndex() < 0 || packet.clickedIndex() >= ShopMenu.ITEMS_PER_PAGE || absoluteIndex < 0 || absoluteIndex >= category.items().size()) {
            showFailure(player, "Invalid shop item.");
            return;
        }

        ShopCatalog.Entry entry = category.items().get(absoluteIndex);
        TransactionResult result;
        // Button 0 buys and button 1 sells; any other button returns without a message or a
        // refresh.
        if (packet.button() == 0) {
            if (packet.ctrlDown()) {
                // Largest purchase limited by both balance and free inventory room, rounded down to whole trade units.
                int maxByMoney = Integer.MAX_VALUE;
                if (entry.buyPrice() > 0D) {
                    // Money limit in items: balance divided by the per-item price, so balance 100
                    // with price 10 for 4 items (2.5 each) allows 40; a free item stays at
                    // Integer.MAX_VALUE.
                    maxByMoney = (int) Math.floor(getBalance(player) / (entry.buyPrice() / entry.amount()));
                }

                // Inventory limit: each empty main slot counts as a full stack of the entry item,
                // and each matching stack counts its unused room.
                int maxByInventory = 0;
                Inventory inv = player.m_150109_();
                for (ItemStack stack : inv.f_35974_) {
                    if (stack.m_41619_()) {
                        maxByInventory += entry.stack().m_41741_();
                    } else if (ItemStack.m_150942_(stack, entry.stack())) {
                        maxByInventory += stack.m_41741_() - stack.m_41613_();
                    }
                }

                // The smaller limit wins, e.g. 40 by money and 70 by space gives 40.
                int buyAmount = Math.min(maxByMoney, maxByInventory);
                // Rounded down to whole trade units: with an amount of 6, 40 becomes 36.
                buyAmount -= (buyAmount % entry.amount());

                // Zero means not even one trade unit is affordable or fits.
                if (buyAmount <= 0) {
                    result = TransactionResult.failure("Cannot buy any more.");
                } else {
                    // buyItems checks space and balance again before charging.
                    result = buyItems(player, entry, buyAmount);
                }
            } else {
                // Shift buys the bulk amount and a plain click buys one trade amount; buyItems
                // scales the price to the count.
                int itemCount = packet.shiftDown() ? entry.bulkAmount() : entry.amount();
                result = buyItems(player, entry, itemCount);
            }
        } else if (packet.button() == 1) {
            if (packet.ctrlDown()) {
                // Sells all of this item using the best sell entry across the whole catalog, which
                // can be a different entry from the one clicked.
                result = sellAllMatchingItem(player, entry.stack());
            } else {
                int itemCount = packet.shiftDown() ? entry.bulkAmount() : entry.amount();
                result = sellItems(player, entry, itemCount);
            }
        } else {
            return;
        }

        // Failures are reported, and the page is reopened in every case so the balance and lore
        // show the new state.
        if (!result.success()) {
            showFailure(player, result.errorMessage());
        }
        openCategoryMenu(player, category.id(), page);
    }

    /**
     * The four balance calls go through getBalanceData, so each throws IllegalStateException while
     * no server is attached; all but setBalance also pass the catalog's starting balance.
     */
    public double getBalance(ServerPlayer player) {
        return getBalanceData().getBalance(player, catalog.startingBalance());
    }

    public void setBalance(ServerPlayer player, double amount) {
        getBalanceData().setBalance(player, amount);
    }

    public double addBalance(ServerPlayer player, double amount) {
        return getBalanceData().addBalance(player, amount, catalog.startingBalance());
    }

    public boolean withdraw(ServerPlayer player, double amount) {
        return getBalanceData().tryWithdraw(player, amount, catalog.startingBalance());
    }

    public IncomeManager incomeManager() {
        return incomeManager;
    }

    /**
     * Income is stored per player UUID; a negative amount is rejected and zero is reported as
     * removal.
     */
    public EditResult setPlayerIncome(ServerPlayer target, double amount) {
        if (server == null) {
            return EditResult.failure("Server is not running.");
        }
        if (amount < 0D) {
            return EditResult.failure("Income amount cannot be negative.");
        }

        incomeManager.setIncome(server, target.m_20148_(), amount);
        if (amount == 0D) {
            return EditResult.success("Removed passive income for " + target.m_36316_().getName() + ".");
        }
        return EditResult.success("Set passive income for " + target.m_36316_().getName()
                + " to " + formatCurrency(amount) + " every " + incomeIntervalMinutes() + " minute(s).");
    }

    public double getPlayerIncome(ServerPlayer target) {
        if (server == null) {
            return 0D;
        }
        return incomeManager.getIncome(server, target.m_20148_());
    }

    /**
     * Never below 1, even if the config holds zero or a negative interval.
     */
    public int incomeIntervalMinutes() {
        return Math.max(1, config.incomeIntervalMinutes);
    }

    /**
     * Checks run before any money moves: amount above zero, different players by UUID, then the
     * withdrawal.
     */
    public EditResult transferBalance(ServerPlayer sender, ServerPlayer recipient, double amount) {
        if (amount <= 0D) {
            return EditResult.failure("Transfer amount must be greater than zero.");
        }
        if (sender.m_20148_().equals(recipient.m_20148_())) {
            return EditResult.failure("You cannot transfer money to yourself.");
        }
        // The withdrawal must succeed before anything is credited, so a failed transfer leaves
        // both balances unchanged.
        if (!withdraw(sender, amount)) {
            return EditResult.failure("You need " + formatCurrency(amount) + " to make that transfer.");
        }

        addBalance(recipient, amount);
        sender.m_213846_(Component.m_237113_("Sent " + formatCurrency(amount) + " to " + recipient.m_36316_().getName() + ".").m_130940_(ChatFormatting.GREEN));
        recipient.m_213846_(Component.m_237113_("Received " + formatCurrency(amount) + " from " + sender.m_36316_().getName() + ".").m_130940_(ChatFormatting.GREEN));
        playPositiveSound(sender);
        playPositiveSound(recipient);
        return EditResult.success("Transferred " + formatCurrency(amount) + " to " + recipient.m_36316_().getName() + ".");
    }

    /**
     * Always two decimals with Locale.US, so the separator is "." on any server locale; a symbol
     * "$" and 3.5 give "$3.50".
     */
    public String formatCurrency(double amount) {
        return catalog.currencySymbol() + String.format(Locale.US, "%.2f", amount);
    }

    /**
     * Converts trade units to items: an amount of 16 and 3 units means 48 items.
     */
    public TransactionResult buy(ServerPlayer player, ShopCatalog.Entry entry, int units) {
        if (entry.buyPrice() < 0D) {
            return TransactionResult.failure("This item cannot be bought.");
        }
        int itemCount = entry.amount() * units;
        return buyItems(player, entry, itemCount);
    }

    /**
     * Checks run in order: buying enabled, positive count, inventory space, then payment, so a
     * player is never charged for items that will not fit.
     */
    public TransactionResult buyItems(ServerPlayer player, ShopCatalog.Entry entry, int itemCount) {
        if (entry.buyPrice() < 0D) {
            return TransactionResult.failure("This item cannot be bought.");
        }
        if (itemCount <= 0) {
            return TransactionResult.failure("Invalid purchase amount.");
        }
        if (!canFit(player.m_150109_(), entry.stack(), itemCount)) {
            return TransactionResult.failure("Not enough free inventory space.");
        }

        // Priced by scaledPrice, so partial trade amounts such as the Ctrl purchase cost their
        // proportional share.
        double totalPrice = scaledPrice(entry.buyPrice(), entry.amount(), itemCount);
        if (!withdraw(player, totalPrice)) {
            return TransactionResult.failure("You need " + formatCurrency(totalPrice) + " to buy that.");
        }

        // Items are handed out only after the withdrawal succeeds.
        giveItems(player, entry.stack(), itemCount);
        player.m_213846_(Component.m_237113_("Bought " + itemCount + "x " + entry.displayName() + " for " + formatCurrency(totalPrice)).m_130940_(ChatFormatting.GREEN));
        playPositiveSound(player);
        return TransactionResult.success(totalPrice, itemCount);
    }

    /**
     * Same unit-to-item conversion as buy, for selling.
     */
    public TransactionResult sell(ServerPlayer player, ShopCatalog.Entry entry, int units) {
        if (entry.sellPrice() < 0D) {
            return TransactionResult.failure("This item cannot be sold.");
        }
        int itemCount = entry.amount() * units;
        return sellItems(player, entry, itemCount);
    }

    /**
     * The player must hold the full count of matching items before anything is removed, so a sale
     * is never partial.
     */
    public TransactionResult sellItems(ServerPlayer player, ShopCatalog.Entry entry, int itemCount) {
        if (entry.sellPrice() < 0D) {
            return TransactionResult.failure("This item cannot be sold.");
        }
        if (itemCount <= 0) {
            return TransactionResult.failure("Invalid sell amount.");
        }
        if (countMatchingItems(player.m_150109_(), entry.stack()) < itemCount) {
            return TransactionResult.failure("You do not have enough items to sell.");
        }

        // Items are removed before the balance is credited.
        removeMatchingItems(player.m_150109_(), entry.stack(), itemCount);
        double totalPrice = scaledPrice(entry.sellPrice(), entry.amount(), itemCount);
        addBalance(player, totalPrice);
        player.m_213846_(Component.m_237113_("Sold " + itemCount + "x " + entry.displayName() + " for " + formatCurrency(totalPrice)).m_130940_(ChatFormatting.YELLOW));
        playPositiveSound(player);
        return TransactionResult.success(totalPrice, itemCount);
    }

    /**
     * Proportional price: tradePrice × itemCount / amount, with amounts below 1 treated as 1 to
     * avoid dividing by zero; 10 for 4 items and 6 items gives 15.
     */
    private double scaledPrice(double tradePrice, int tradeAmount, int itemCount) {
        return tradePrice * ((double) itemCount / Math.max(1, tradeAmount));
    }

    /**
     * Returns the number of inventory stacks that were sold from, not the item count.
     */
    public int sellAllInventory(ServerPlayer player) {
        Inventory inventory = player.m_150109_();
        double totalEarned = 0D;
        int soldStacks = 0;

        // Iterates a copy of the main slot list because removeMatchingItems replaces emptied slots
        // in the live list.
        for (ItemStack stack : new ArrayList<>(inventory.f_35974_)) {
            if (stack.m_41619_()) {
                continue;
            }

            Optional<ShopCatalog.Entry> bestSellEntry = bestSellEntry(stack);
            if (bestSellEntry.isEmpty()) {
                continue;
            }

            ShopCatalog.Entry entry = bestSellEntry.get();
            // Only whole trade units of each stack are sold: 20 items with an amount of 8 gives 2
            // units, so 16 are removed and 4 stay.
            int units = stack.m_41613_() / entry.amount();
            if (units <= 0) {
                continue;
            }

            int itemsToRemove = units * entry.amount();
            removeMatchingItems(inventory, entry.stack(), itemsToRemove);
            // Whole units need no scaling, so earnings are sell price × units.
            totalEarned += entry.sellPrice() * units;
            soldStacks++;
        }

        // One credit and one message cover the whole sale; if nothing earned money the negative
        // sound plays instead.
        if (totalEarned > 0D) {
            addBalance(player, totalEarned);
            player.m_213846_(Component.m_237113_("Sold all matching inventory items for " + formatCurrency(totalEarned)).m_130940_(ChatFormatting.YELLOW));
            playPositiveSound(player);
        } else {
            playNegativeSound(player);
        }
        return soldStacks;
    }
    
    /**
     * Looks the entry up by item through the catalog; the ItemStack overload below uses the local
     * tag-aware lookup instead.
     */
    public TransactionResult sellAllMatchingItem(ServerPlayer player, Item item) {
        Optional<ShopCatalog.Entry> bestSellEntry = catalog.bestSellEntry(item);
        if (bestSellEntry.isEmpty()) {
            return TransactionResult.failure("That item cannot be sold to the shop.");
        }
        ShopCatalog.Entry entry = bestSellEntry.get();
        int availableCount = countMatchingItems(player.m_150109_(), entry.stack());
        int units = availableCount / entry.amount();
        if (units <= 0) {
            return TransactionResult.failure("You do not have any sellable amount of that item in your inventory.");
        }
        return sell(player, entry, units);
    }

    /**
     * Units come from every matching stack in the inventory, and sell checks the count again.
     */
    public TransactionResult sellAllMatchingItem(ServerPlayer player, ItemStack stack) {
        Optional<ShopCatalog.Entry> bestSellEntry = bestSellEntry(stack);
        if (bestSellEntry.isEmpty()) {
            return TransactionResult.failure("That item cannot be sold to the shop.");
        }
        ShopCatalog.Entry entry = bestSellEntry.get();
        int availableCount = countMatchingItems(player.m_150109_(), entry.stack());
        int units = availableCount / entry.amount();
        if (units <= 0) {
            return TransactionResult.failure("You do not have any sellable amount of that item in your inventory.");
        }
        return sell(player, entry, units);
    }

    /**
     * Resolves the item id, picks the best-paying entry, and requires a whole number of trade
     * units.
     */
    public TransactionResult sellSpecificItem(ServerPlayer player, String itemId, int quantity) {
        if (quantity <= 0) {
            return TransactionResult.failure("Quantity must be greater than zero.");
        }
        Optional<Item> resolvedItem = ShopCatalog.resolveItem(itemId);
        if (resolvedItem.isEmpty()) {
            return TransactionResult.failure("Unknown item: " + itemId);
        }
        Item item = resolvedItem.get();
        Optional<ShopCatalog.Entry> bestSellEntry = catalog.bestSellEntry(item);
        if (bestSellEntry.isEmpty()) {
            return TransactionResult.failure("That item cannot be sold to the shop.");
        }
        ShopCatalog.Entry entry = bestSellEntry.get();
        // With an amount of 8, a quantity of 5 fails here, 12 fails the multiple check, and 16
        // sells 2 units.
        if (quantity < entry.amount()) {
            return TransactionResult.failure("Minimum sell amount for that item is " + entry.amount() + ".");
        }
        if (quantity % entry.amount() != 0) {
            return TransactionResult.failure("Quantity must be a multiple of " + entry.amount() + " for that shop entry.");
        }
        int units = quantity / entry.amount();
        return sell(player, entry, units);
    }

    /**
     * Red chat message plus the negative sound, used for trade and click failures.
     */
    public void showFailure(ServerPlayer player, String message) {
        player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.RED));
        playNegativeSound(player);
    }

    /**
     * The id is normalised before the blank and duplicate checks, so ids differing only in case
     * count as the same category.
     */
    public synchronized EditResult createCategory(String categoryId, String title) {
        String normalizedId = ShopCatalog.normalizeCategoryId(categoryId);
        if (normalizedId.isBlank()) {
            return EditResult.failure("Category id cannot be empty.");
        }
        if (findCategory(normalizedId) != null) {
            return EditResult.failure("Category already exists: " + normalizedId);
        }
        ShopCatalog.CategoryConfig category = new ShopCatalog.CategoryConfig();
        category.id = normalizedId;
        // A null or blank title falls back to the id.
        category.title = title == null || title.isBlank() ? normalizedId : title;
        category.icon = "minecraft:chest";
        // Starts with an empty item list so addItem can append without a null check.
        category.items = new ArrayList<>();
        config.categories.add(category);
        return persist("Created category " + normalizedId + ".");
    }

    /**
     * Removes the exact object findCategory returned, then persists.
     */
    public synchronized EditResult removeCategory(String categoryId) {
        ShopCatalog.CategoryConfig category = findCategory(categoryId);
        if (category == null) {
            return EditResult.failure("Unknown category: " + categoryId);
        }
        config.categories.remove(category);
        return persist("Removed category " + category.id + ".");
    }

    public synchronized EditResult setCategoryTitle(String categoryId, String title) {
        ShopCatalog.CategoryConfig category = findCategory(categoryId);
        if (category == null) {
            return EditResult.failure("Unknown category: " + categoryId);
        }
        category.title = title;
        return persist("Updated title for category " + category.id + ".");
    }

    /**
     * Only the held item's key is stored as the icon; the stack's count and tags are not kept.
     */
    public synchronized EditResult setCategoryIcon(String categoryId, ItemStack heldStack) {
        if (heldStack == null || heldStack.m_41619_()) {
            return EditResult.failure("Hold an item in your main hand first.");
        }

        ShopCatalog.CategoryConfig category = findCategory(categoryId);
        if (category == null) {
            return EditResult.failure("Unknown category: " + categoryId);
        }
        category.icon = ShopCatalog.itemKey(heldStack.m_41720_());
        return persist("Updated icon for category " + category.id + ".");
    }

    /**
     * Synchronized methods can re-enter, so the private addItem runs under the lock taken here.
     */
    public synchronized EditResult addHeldItem(ServerPlayer player, String categoryId, double buy, double sell, int amount) {
        ItemStack heldStack = player.m_21205_();
        if (heldStack.m_41619_()) {
            return EditResult.failure("Hold an item in your main hand first.");
        }
        return addItem(categoryId, heldStack, buy, sell, amount);
    }

    /**
     * Adds the held item with buying and selling disabled (-1) and the held count, at least 1, as
     * the trade amount.
     */
    public synchronized EditResult addHeldItemPlaceholder(ServerPlayer player, String categoryId) {
        ItemStack heldStack = player.m_21205_();
        if (heldStack.m_41619_()) {
            return EditResult.failure("Hold an item in your main hand first.");
        }
        return addItem(categoryId, heldStack, -1D, -1D, Math.max(1, heldStack.m_41613_()));
    }

    /**
     * The key comes from shopEntryKey, so a tagged held stack only matches an entry with the same
     * tags.
     */
    public synchronized EditResult removeHeldItem(ServerPlayer player, String categoryId) {
        Optional<String> heldItemId = getHeldItemId(player);
        if (heldItemId.isEmpty()) {
            return EditResult.failure("Hold an item in your main hand first.");
        }
        return removeItem(categoryId, heldItemId.get());
    }

    public synchronized EditResult setHeldItemBuyPrice(ServerPlayer player, String categoryId, double buyPrice) {
        Optional<String> heldItemId = getHeldItemId(player);
        if (heldItemId.isEmpty()) {
            return EditResult.failure("Hold an item in your main hand first.");
        }
        return setItemBuyPrice(categoryId, heldItemId.get(), buyPrice);
    }

    public synchronized EditResult setHeldItemSellPrice(ServerPlayer player, String categoryId, double sellPrice) {
        Optional<String> heldItemId = getHeldItemId(player);
        if (heldItemId.isEmpty()) {
            return EditResult.failure("Hold an item in your main hand first.");
        }
        return setItemSellPrice(categoryId, heldItemId.get(), sellPrice);
    }

    /**
     * The entry is looked up before the prices are validated, and both prices are written together
     * with a single persist.
     */
    public synchronized EditResult setHeldItemPrices(ServerPlayer player, String categoryId, double buyPrice, double sellPrice) {
        Optional<String> heldItemId = getHeldItemId(player);
        if (heldItemId.isEmpty()) {
            return EditResult.failure("Hold an item in your main hand first.");
        }

        String itemId = heldItemId.get();
        ShopCatalog.EntryConfig entry = requireEntry(categoryId, itemId);
        if (entry == null) {
            return EditResult.failure("That held item is not in category " + categoryId + ".");
        }

        if (!isValidPrice(buyPrice) || !isValidPrice(sellPrice)) {
            return EditResult.failure("Prices must be -1 or higher.");
        }

        entry.buy = buyPrice;
        entry.sell = sellPrice;
        return persist("Updated buy and sell prices for " + itemId + ".");
    }

    public synchronized EditResult setHeldItemAmount(ServerPlayer player, String categoryId, int amount) {
        Optional<String> heldItemId = getHeldItemId(player);
        if (heldItemId.isEmpty()) {
            return EditResult.failure("Hold an item in your main hand first.");
        }
        return setItemAmount(categoryId, heldItemId.get(), amount);
    }

    /**
     * Like the other setters: validate the value, find the entry by normalised key, change it in
     * place, then persist.
     */
    public synchronized EditResult setItemBuyPrice(String categoryId, String itemId, double buyPrice) {
        if (!isValidPrice(buyPrice)) {
            return EditResult.failure("Buy price must be -1 or higher.");
        }

        ShopCatalog.EntryConfig entry = requireEntry(categoryId, itemId);
        if (entry == null) {
            return EditResult.failure("Item " + itemId + " is not in category " + categoryId + ".");
        }
        entry.buy = buyPrice;
        return persist("Updated buy price for " + entry.item + ".");
    }

    public synchronized EditResult setItemSellPrice(String categoryId, String itemId, double sellPrice) {
        if (!isValidPrice(sellPrice)) {
            return EditResult.failure("Sell price must be -1 or higher.");
        }

        ShopCatalog.EntryConfig entry = requireEntry(categoryId, itemId);
        if (entry == null) {
            return EditResult.failure("Item " + itemId + " is not in category " + categoryId + ".");
        }
        entry.sell = sellPrice;
        return persist("Updated sell price for " + entry.item + ".");
    }

    /**
     * The trade amount must be at least 1, which also keeps scaledPrice and unit division
     * meaningful.
     */
    public synchronized EditResult setItemAmount(String categoryId, String itemId, int amount) {
        if (amount <= 0) {
            return EditResult.failure("Amount must be at least 1.");
        }

        ShopCatalog.EntryConfig entry = requireEntry(categoryId, itemId);
        if (entry == null) {
            return EditResult.failure("Item " + itemId + " is not in category " + categoryId + ".");
        }
        entry.amount = amount;
        return persist("Updated stack amount for " + entry.item + ".");
    }

    /**
     * The bulk amount must also be at least 1.
     */
    public synchronized EditResult setItemBulkAmount(String categoryId, String itemId, int amount) {
        if (amount <= 0) {
            return EditResult.failure("Bulk amount must be at least 1.");
        }

        ShopCatalog.EntryConfig entry = requireEntry(categoryId, itemId);
        if (entry == null) {
            return EditResult.failure("Item " + itemId + " is not in category " + categoryId + ".");
        }
        entry.bulkAmount = amount;
        return persist("Updated bulk amount for " + entry.item + ".");
    }

    public synchronized EditResult setHeldItemBulkAmount(ServerPlayer player, String categoryId, int amount) {
        Optional<String> heldItemId = getHeldItemId(player);
        if (heldItemId.isEmpty()) {
            return EditResult.failure("Hold an item in your main hand first.");
        }
        return setItemBulkAmount(categoryId, heldItemId.get(), amount);
    }

    /**
     * A missing category or a missing item gives the same message naming both ids.
     */
    public synchronized EditResult removeItem(String categoryId, String itemId) {
        ShopCatalog.CategoryConfig category = findCategory(categoryId);
        ShopCatalog.EntryConfig entry = findEntry(category, normalizeEntryLookup(itemId));
        if (category == null || entry == null) {
            return EditResult.failure("Item " + itemId + " is not in category " + categoryId + ".");
        }

        category.items.remove(entry);
        return persist("Removed " + entry.item + " from " + category.id + ".");
    }

    /**
     * Reads the raw config, shows negative prices as "disabled" and shows the amount as at least
     * 1.
     */
    public synchronized List<String> describeCategory(String categoryId) {
        ShopCatalog.CategoryConfig category = findCategory(categoryId);
        if (category == null) {
            return List.of();
        }

        return category.items.stream()
                .map(entry -> {
                    String buy = entry.buy < 0D ? "disabled" : formatCurrency(entry.buy);
                    String sell = entry.sell < 0D ? "disabled" : formatCurrency(entry.sell);
                    return entry.item + " | buy=" + buy + " | sell=" + sell + " | amount=" + Math.max(1, entry.amount);
                })
                .collect(Collectors.toList());
    }

    /**
     * Prefers the configured icon, then the first item in the category that resolves, then a fixed
     * fallback item.
     */
    public Item resolveCategoryIcon(ShopCatalog.CategoryConfig category) {
        if (category == null) {
            return Items.f_42009_;
        }
        Optional<Item> icon = ShopCatalog.resolveItem(category.icon);
        if (icon.isPresent()) {
            return icon.get();
        }
        if (category.items != null) {
            for (ShopCatalog.EntryConfig item : category.items) {
                Optional<Item> resolvedItem = ShopCatalog.resolveItem(item.item);
                if (resolvedItem.isPresent()) {
                    return resolvedItem.get();
                }
            }
        }
        return Items.f_42009_;
    }

    /**
     * Uses the same key form as entryKey, so the result can be compared directly with stored
     * entries.
     */
    public Optional<String> getHeldItemId(ServerPlayer player) {
        ItemStack heldStack = player.m_21205_();
        if (heldStack.m_41619_()) {
            return Optional.empty();
        }
        return Optional.of(shopEntryKey(heldStack));
    }

    public Optional<Item> getHeldItem(ServerPlayer player) {
        ItemStack heldStack = player.m_21205_();
        return heldStack.m_41619_() ? Optional.empty() : Optional.of(heldStack.m_41720_());
    }

    /**
     * Every balance read or write passes through here and fails fast when no server is attached.
     */
    private PlayerBalanceSavedData getBalanceData() {
        if (server == null) {
            throw new IllegalStateException("Shop manager is not attached to a running server.");
        }
        return PlayerBalanceSavedData.get(server);
    }

    /**
     * Hands over items in chunks no larger than the template's maximum stack size: 100 items with
     * a maximum of 64 go in as 64 and then 36.
     */
    private void giveItems(ServerPlayer player, ItemStack template, int amount) {
        int remaining = amount;
        while (remaining > 0) {
            int stackSize = Math.min(template.m_41741_(), remaining);
            ItemStack stack = template.m_41777_();
            stack.m_41764_(stackSize);
            player.m_150109_().m_36054_(stack);
            remaining -= stackSize;
        }
        // Called once on the player's open container after all inserts.
        player.f_36096_.m_38946_();
    }

    /**
     * Counts room in the main slots: each empty slot takes a full stack and each matching,
     * non-full stack its free room, returning as soon as enough is found.
     */
    private boolean canFit(Inventory inventory, ItemStack template, int totalCount) {
        int remaining = totalCount;
        for (ItemStack stack : inventory.f_35974_) {
            if (stack.m_41619_()) {
                remaining -= template.m_41741_();
            } else if (ItemStack.m_150942_(stack, template) && stack.m_41613_() < stack.m_41741_()) {
                remaining -= (stack.m_41741_() - stack.m_41613_());
            }
            // Example: 100 items with a maximum of 64, then one empty slot and a matching stack of
            // 50, leaves 100 - 64 - 14 = 22, so more room is needed.
            if (remaining <= 0) {
                return true;
            }
        }
        return remaining <= 0;
    }

    /**
     * Matches by item alone, ignoring tags.
     */
    private int countItems(Inventory inventory, Item item) {
        int total = 0;
        for (ItemStack stack : inventory.f_35974_) {
            if (!stack.m_41619_() && stack.m_150930_(item)) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    /**
     * Uses matchesShopStack, so a tagged template only counts stacks that match it fully.
     */
    public int countMatchingItems(Inventory inventory, ItemStack template) {
        int total = 0;
        for (ItemStack stack : inventory.f_35974_) {
            if (!stack.m_41619_() && matchesShopStack(stack, template)) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    /**
     * Removes from the first slot onward until the amount is met; callers check the count first,
     * otherwise only what exists is taken.
     */
    private void removeItems(Inventory inventory, Item item, int amount) {
        int remaining = amount;
        for (int slot = 0; slot < inventory.f_35974_.size() && remaining > 0; slot++) {
            ItemStack stack = inventory.f_35974_.get(slot);
            if (!stack.m_41619_() && stack.m_150930_(item)) {
                int toRemove = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(toRemove);
                if (stack.m_41619_()) {
                    // Emptied slots are set to the shared empty stack.
                    inventory.f_35974_.set(slot, ItemStack.f_41583_);
                }
                remaining -= toRemove;
            }
        }
        // Called on the inventory once after the loop, not once per slot.
        inventory.m_6596_();
    }

    /**
     * Same slot-by-slot removal as removeItems, with tag-aware matching.
     */
    private void removeMatchingItems(Inventory inventory, ItemStack template, int amount) {
        int remaining = amount;
        for (int slot = 0; slot < inventory.f_35974_.size() && remaining > 0; slot++) {
            ItemStack stack = inventory.f_35974_.get(slot);
            if (!stack.m_41619_() && matchesShopStack(stack, template)) {
                int toRemove = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(toRemove);
                if (stack.m_41619_()) {
                    inventory.f_35974_.set(slot, ItemStack.f_41583_);
                }
                remaining -= toRemove;
            }
        }
        inventory.m_6596_();
    }

    /**
     * Played in the player's level at their block position, volume 0.6 and pitch 1.1.
     */
    private void playPositiveSound(ServerPlayer player) {
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.6F, 1.1F);
    }

    /**
     * Same placement and volume at pitch 1.0, used for failures.
     */
    private void playNegativeSound(ServerPlayer player) {
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 0.6F, 1.0F);
    }

    /**
     * Both sides are normalised and null entries skipped; the first match is returned.
     */
    private ShopCatalog.CategoryConfig findCategory(String categoryId) {
        String normalizedId = ShopCatalog.normalizeCategoryId(categoryId);
        for (ShopCatalog.CategoryConfig category : config.categories) {
            if (category == null) {
                continue;
            }
            if (normalizedId.equals(ShopCatalog.normalizeCategoryId(category.id))) {
                // Even read-only lookups give a matched category an empty item list if it had
                // none, so callers never see null items.
                if (category.items == null) {
                    category.items = new ArrayList<>();
                }
                return category;
            }
        }
        return null;
    }

    /**
     * The first entry whose key matches wins; null entries are skipped.
     */
    private ShopCatalog.EntryConfig findEntry(ShopCatalog.CategoryConfig category, String itemId) {
        if (category == null || category.items == null) {
            return null;
        }

        for (ShopCatalog.EntryConfig entry : category.items) {
            if (entry == null) {
                continue;
            }
            // Stored entries are keyed tag-aware through entryKey, and the lookup is normalised
            // again so unnormalised ids also match.
            if (entryKey(entry).equals(normalizeEntryLookup(itemId))) {
                if (entry.lore == null) {
                    entry.lore = new ArrayList<>();
                }
                // The returned live entry has non-null lore and an amount of at least 1 after any
                // lookup.
                entry.amount = Math.max(1, entry.amount);
                return entry;
            }
        }
        return null;
    }

    /**
     * Normalising twice gives the same key, so this equals a single normalised lookup.
     */
    private ShopCatalog.EntryConfig requireEntry(String categoryId, String itemId) {
        return findEntry(findCategory(categoryId), normalizeEntryLookup(itemId));
    }

    /**
     * Called only from synchronized methods, which hold the lock for the mutation and the persist.
     */
    private EditResult addItem(String categoryId, ItemStack stack, double buy, double sell, int amount) {
        if (stack.m_41619_()) {
            return EditResult.failure("Hold an item in your main hand first.");
        }

        if (!isValidPrice(buy) || !isValidPrice(sell)) {
            return EditResult.failure("Prices must be -1 or higher.");
        }

        ShopCatalog.CategoryConfig category = findCategory(categoryId);
        if (category == null) {
            return EditResult.failure("Unknown category: " + categoryId);
        }

        // The duplicate check is tag-aware, so the same item with different tags can appear twice
        // in one category.
        String itemId = shopEntryKey(stack);
        if (findEntry(category, itemId) != null) {
            return EditResult.failure("Item already exists in category " + category.id + ".");
        }

        ShopCatalog.EntryConfig entry = new ShopCatalog.EntryConfig();
        // The plain item key and the full stack config are both stored; entryKey uses the stack
        // when it carries tags.
        entry.item = ShopCatalog.itemKey(stack.m_41720_());
        entry.stack = ShopCatalog.stackConfig(stack);
        entry.name = stack.m_41786_().getString();
        entry.lore = new ArrayList<>();
        entry.amount = Math.max(1, amount);
        // New entries get a bulk amount of 32.
        entry.bulkAmount = 32;
        entry.buy = buy;
        entry.sell = sell;
        // findCategory already ensured the item list is not null.
        category.items.add(entry);

        return persist("Added " + entry.item + " to " + category.id + ".");
    }

    /**
     * Accepts zero or more, or exactly -1 for disabled; -0.5 is rejected.
     */
    private boolean isValidPrice(double value) {
        return value >= 0D || value == -1D;
    }

    /**
     * Null becomes an empty string, so a lookup with no id matches only an entry whose key is also
     * empty.
     */
    private String normalizeItemId(String itemId) {
        return itemId == null ? "" : itemId.trim().toLowerCase(Locale.ROOT);
    }

    // Keys for stacks with NBT start with "{" and keep their case; plain item ids are lower-cased.
    private String normalizeEntryLookup(String itemId) {
        String value = itemId == null ? "" : itemId.trim();
        return value.startsWith("{")
                ? value
                : value.toLowerCase(Locale.ROOT);
    }

    /**
     * Tagged stacks use the full stack key and plain stacks just their item id.
     */
    private String shopEntryKey(ItemStack stack) {
        return stack.m_41782_() ? ShopCatalog.stackKey(stack) : ShopCatalog.itemKey(stack.m_41720_());
    }

    /**
     * Falls back to the normalised item id when the stack does not resolve or has no tags.
     */
    private String entryKey(ShopCatalog.EntryConfig entry) {
        Optional<ItemStack> stack = ShopCatalog.resolveStack(entry);
        if (stack.isPresent() && stack.get().m_41782_()) {
            return ShopCatalog.stackKey(stack.get());
        }
        return normalizeItemId(entry.item);
    }

    /**
     * Chooses the entry paying the most per item: 10 for 4 items (2.5) beats 12 for 6 (2.0).
     */
    private Optional<ShopCatalog.Entry> bestSellEntry(ItemStack stack) {
        Optional<ShopCatalog.Entry> best = Optional.empty();
        for (ShopCatalog.Category category : catalog.categories()) {
            for (ShopCatalog.Entry entry : category.items()) {
                if (entry.sellPrice() < 0D || !matchesShopStack(stack, entry.stack())) {
                    continue;
                }
                // Strict greater-than, so on a tie the entry met first in catalog order stays.
                if (best.isEmpty() || entry.sellPrice() / entry.amount() > best.get().sellPrice() / best.get().amount()) {
                    best = Optional.of(entry);
                }
            }
        }
        return best;
    }

    /**
     * Tagged templates need a full stack match, while untagged templates accept any stack of the
     * same item whatever its tags.
     */
    private boolean matchesShopStack(ItemStack candidate, ItemStack template) {
        return template.m_41782_()
                ? ItemStack.m_150942_(candidate, template)
                : candidate.m_150930_(template.m_41720_());
    }

    /**
     * The catalog is rebuilt only after the file write succeeds; on IOException the change stays
     * in config, is logged, and the caller gets a failure.
     */
    private EditResult persist(String successMessage) {
        try {
            ShopCatalog.writeConfig(configFile, config);
            this.catalog = ShopCatalog.fromConfig(config);
            return EditResult.success(successMessage);
        } catch (IOException exception) {
            ShopMod.LOGGER.error("Failed to save shop config to {}", configFile, exception);
            return EditResult.failure("Failed to save shop config. Check the server log.");
        }
    }

    /**
     * Failures carry a zero price and count; successes carry an empty message.
     */
    public record TransactionResult(boolean success, String errorMessage, double totalPrice, int itemCount) {
        public static TransactionResult success(double totalPrice, int itemCount) {
            return new TransactionResult(true, "", totalPrice, itemCount);
        }

        public static TransactionResult failure(String errorMessage) {
            return new TransactionResult(false, errorMessage, 0D, 0);
        }
    }

    /**
     * Unlike TransactionResult, both outcomes carry a message meant for the user.
     */
    public record EditResult(boolean success, String message) {
        public static EditResult success(String message) {
            return new EditResult(true, message);
        }

        public static EditResult failure(String message) {
            return new EditResult(false, message);
        }
    }
}
