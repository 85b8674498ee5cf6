/*
 * Registers a server-side shop and economy mod: its constructor wires menus and networking, then
 * subscribes the instance to the Forge event bus, so server lifecycle, tick, chat and command
 * events all reach one ShopManager. Server start and stop events hand the server to that manager,
 * end-of-tick events drive its income manager, and chat messages it consumes through its prompts
 * are cancelled. Five command roots, /shop, /balance, /shopadmin, /sellall and /sell, are built as
 * Brigadier trees. Their handlers check for a player source, call one ShopManager method, and turn
 * its result into feedback and an integer command result.
 */
package com.welrelix.economy;

import com.welrelix.economy.network.ShopNetwork;
import com.welrelix.economy.registry.ModMenus;
import com.welrelix.economy.shop.ShopManager;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Entry class named by the annotation with MOD_ID; each handler below reads the instance field
 * shopManager, while other code reaches the same manager through the static accessor.
 */
@Mod(ShopMod.MOD_ID)
public final class ShopMod {
    public static final String MOD_ID = "shopmod";

    /**
     * Shared logger; here it is used only by reloadConfig to record the exception behind a failed
     * reload.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Static copy of the instance manager, assigned in the constructor; it stays null until the
     * mod instance is built, and a second construction would replace it.
     */
    private static ShopManager activeShopManager;
    /**
     * The single manager this instance drives; every event handler and command handler in this
     * class goes through it.
     */
    private final ShopManager shopManager = new ShopManager();

    /**
     * Order matters: the menu register is attached to the mod bus and the network is registered
     * before the manager is published and before this object starts receiving game events.
     */
    public ShopMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModMenus.MENUS.register(modEventBus);
        ShopNetwork.register();
        // Publishes the instance manager before event registration, so anything calling
        // shopManager() from an event already sees a non-null value.
        activeShopManager = shopManager;
        // Registers this instance, so the @SubscribeEvent methods below are called on the game
        // event bus rather than the mod bus.
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * Returns null if called before the mod constructor has run.
     */
    public static ShopManager shopManager() {
        return activeShopManager;
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Hands the starting server to the manager; reload below also passes it a server, taken
        // from the command source.
        shopManager.onServerStarting(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        shopManager.onServerStopped();
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires a server tick event in both START and END phases, so filtering to END makes
        // the income manager run once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (server != null) {
            // Income is advanced from here only, once per server tick, using the server attached
            // to the event.
            shopManager.incomeManager().onServerTick(server);
        }
    }

    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        // The prompt handler gets the raw message text first; when it returns true the message was
        // consumed as prompt input, and cancelling keeps it from reaching normal chat.
        if (shopManager.prompts().handleChat(event.getPlayer(), event.getMessage().getString())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Each builder returns a root node; registration order does not matter here because every
        // root has a different name.
        event.getDispatcher().register(this.buildShopCommand());
        event.getDispatcher().register(this.buildBalanceCommand());
        event.getDispatcher().register(this.buildShopAdminCommand());

        // /sellall sells across the inventory, while /sellall hand sells only items matching the
        // main-hand item; each path returns its own count as the command result.
        event.getDispatcher().register(Commands.m_82127_("sellall")
                .executes(context -> this.sellAll(context.getSource()))
                .then(Commands.m_82127_("hand")
                        .executes(context -> this.sellAllHand(context.getSource()))));

        event.getDispatcher().register(this.buildSellCommand());
    }

    /**
     * Builds /shop (main menu), /shop balance (own balance), /shop balance <player> (behind
     * m_6761_(2)) and /shop <category>. Brigadier tries a literal child first when the input
     * matches it, so a category whose id is exactly "balance" cannot be opened from this command.
     */
    private LiteralArgumentBuilder<CommandSourceStack> buildShopCommand() {
        return Commands.m_82127_("shop")
                .executes(context -> this.openMainShop(context.getSource()))
                .then(Commands.m_82127_("balance")
                        .executes(context -> this.showOwnBalance(context.getSource()))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .requires(source -> source.m_6761_(2))
                                .executes(context -> this.showBalance(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82129_("category", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(this.shopManager.getCategoryIds(), builder))
                        .executes(context -> this.openCategory(context.getSource(), StringArgumentType.getString(context, "category"))));
    }

    /**
     * The requires check sits on the root, so each subcommand, including reload, balance,
     * setincome, category, item, list and edit, sits behind the same m_6761_(2) check without
     * repeating it. Suggestions for list and edit come from getEditableCategoryIds, unlike /shop,
     * which suggests getCategoryIds.
     */
    private LiteralArgumentBuilder<CommandSourceStack> buildShopAdminCommand() {
        return Commands.m_82127_("shopadmin")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("reload")
                        .executes(context -> this.reloadConfig(context.getSource())))
                .then(this.buildAdminBalanceCommand())
                .then(this.buildAdminIncomeCommand())
                .then(this.buildAdminCategoryCommand())
                .then(this.buildAdminItemCommand())
                .then(Commands.m_82127_("list")
                        .then(Commands.m_82129_("category", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(this.shopManager.getEditableCategoryIds(), builder))
                                .executes(context -> this.listCategory(context.getSource(), StringArgumentType.getString(context, "category")))))
                .then(Commands.m_82127_("edit")
                        .executes(context -> this.openAdminCategoryList(context.getSource()))
                        .then(Commands.m_82129_("category", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(this.shopManager.getEditableCategoryIds(), builder))
                                .executes(context -> this.openAdminCategoryEditor(context.getSource(), StringArgumentType.getString(context, "category")))));
    }

    /**
     * /balance alone shows the caller's balance; /balance transfer <player> <amount> needs both
     * arguments, and the 0.01 lower bound makes Brigadier reject zero or negative amounts at parse
     * time before transferBalance runs.
     */
    private LiteralArgumentBuilder<CommandSourceStack> buildBalanceCommand() {
        return Commands.m_82127_("balance")
                .executes(context -> this.showOwnBalance(context.getSource()))
                .then(Commands.m_82127_("transfer")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.01))
                                        .executes(context -> this.transferBalance(
                                                context.getSource(),
                                                EntityArgument.m_91474_(context, "player"),
                                                DoubleArgumentType.getDouble(context, "amount"))))));
    }

    /**
     * /sell has no executes on the root or on item_name, so both the item id and a quantity of at
     * least 1 are required; the item id is read as a single word, so it cannot contain spaces.
     */
    private LiteralArgumentBuilder<CommandSourceStack> buildSellCommand() {
        return Commands.m_82127_("sell")
                .then(Commands.m_82129_("item_name", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(this.shopManager.getSellableItemIds(), builder))
                        .then(Commands.m_82129_("quantity", IntegerArgumentType.integer(1))
                                .executes(context -> this.sellSpecificItem(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "item_name"),
                                        IntegerArgumentType.getInteger(context, "quantity")))));
    }

    /**
     * Admin set and add both accept amounts from 0.0 upward, so add can only raise a balance;
     * lowering one goes through set.
     */
    private LiteralArgumentBuilder<CommandSourceStack> buildAdminBalanceCommand() {
        return Commands.m_82127_("balance")
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.0))
                                        .executes(context -> this.setBalance(
                                                context.getSource(),
                                                EntityArgument.m_91474_(context, "player"),
                                                DoubleArgumentType.getDouble(context, "amount"))))))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.0))
                                        .executes(context -> this.addBalance(
                                                context.getSource(),
                                                EntityArgument.m_91474_(context, "player"),
                                                DoubleArgumentType.getDouble(context, "amount"))))));
    }

    /**
     * The full form needs both player and amount; typing only /shopadmin setincome hits the root
     * executes, which prints usage and returns 0, while stopping after the player has no executes
     * and is rejected by Brigadier as incomplete.
     */
    private LiteralArgumentBuilder<CommandSourceStack> buildAdminIncomeCommand() {
        return Commands.m_82127_("setincome")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.0))
                                .executes(context -> this.setIncome(
                                        context.getSource(),
                                        EntityArgument.m_91474_(context, "player"),
                                        DoubleArgumentType.getDouble(context, "amount")))))
                .executes(context -> {
                    context.getSource().m_81352_(Component.m_237113_("Usage: /shopadmin setincome <player> <amount>"));
                    return 0;
                });
    }

    /**
     * Category subcommands pass each ShopManager EditResult through respond, so success and
     * failure text comes from the manager. Titles use greedyString, which takes the rest of the
     * input including spaces, which is why title is always the last argument in its branch.
     */
    private LiteralArgumentBuilder<CommandSourceStack> buildAdminCategoryCommand() {
        return Commands.m_82127_("category")
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .then(Commands.m_82129_("title", StringArgumentType.greedyString())
                                        .executes(context -> this.respond(
                                                context.getSource(),
                                                this.shopManager.createCategory(
                                                        StringArgumentType.getString(context, "id"),
                                                        StringArgumentType.getString(context, "title")))))))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(this.shopManager.getEditableCategoryIds(), builder))
                                .executes(context -> this.respond(
                                        context.getSource(),
                                        this.shopManager.removeCategory(StringArgumentType.getString(context, "id"))))))
                .then(Commands.m_82127_("title")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(this.shopManager.getEditableCategoryIds(), builder))
                                .then(Commands.m_82129_("title", StringArgumentType.greedyString())
                                        .executes(context -> this.respond(
                                                context.getSource(),
                                                this.shopManager.setCategoryTitle(
                                                        StringArgumentType.getString(context, "id"),
                                                        StringArgumentType.getString(context, "title")))))))
                .then(Commands.m_82127_("icon")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(this.shopManager.getEditableCategoryIds(), builder))
                                .executes(context -> this.setCategoryIcon(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "id")))));
    }

    /**
     * Every item subcommand takes a category and works on the item in the caller's hand. For add,
     * the three executes fill defaults: "/shopadmin item add tools 50" calls addHeldItem with buy
     * 50, sell -1.0 and amount 1, while adding a sell price and an amount overrides those. Prices
     * accept -1.0 as their lowest value.
     */
    private LiteralArgumentBuilder<CommandSourceStack> buildAdminItemCommand() {
        return Commands.m_82127_("item")
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("category", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(this.shopManager.getEditableCategoryIds(), builder))
                                    .then(Commands.m_82129_("buy", DoubleArgumentType.doubleArg(-1.0))
                                        .executes(context -> this.addHeldItem(
                                            context.getSource(),
                                            StringArgumentType.getString(context, "category"),
                                            DoubleArgumentType.getDouble(context, "buy"),
                                            -1.0,
                                            1))
                                        .then(Commands.m_82129_("sell", DoubleArgumentType.doubleArg(-1.0))
                                            .executes(context -> this.addHeldItem(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "category"),
                                                DoubleArgumentType.getDouble(context, "buy"),
                                                DoubleArgumentType.getDouble(context, "sell"),
                                                1))
                                            .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                                .executes(context -> this.addHeldItem(
                                                    context.getSource(),
                                                    StringArgumentType.getString(context, "category"),
                                                    DoubleArgumentType.getDouble(context, "buy"),
                                                    DoubleArgumentType.getDouble(context, "sell"),
                                                    IntegerArgumentType.getInteger(context, "amount"))))))))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("category", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(this.shopManager.getEditableCategoryIds(), builder))
                                .executes(context -> this.removeHeldItem(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "category")))))
                .then(Commands.m_82127_("setbuy")
                        .then(Commands.m_82129_("category", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(this.shopManager.getEditableCategoryIds(), builder))
                                .then(Commands.m_82129_("price", DoubleArgumentType.doubleArg(-1.0))
                                        .executes(context -> this.setHeldBuyPrice(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "category"),
                                                DoubleArgumentType.getDouble(context, "price"))))))
                .then(Commands.m_82127_("setsell")
                        .then(Commands.m_82129_("category", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(this.shopManager.getEditableCategoryIds(), builder))
                                .then(Commands.m_82129_("price", DoubleArgumentType.doubleArg(-1.0))
                                        .executes(context -> this.setHeldSellPrice(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "category"),
                                                DoubleArgumentType.getDouble(context, "price"))))))
                .then(Commands.m_82127_("setboth")
                        .then(Commands.m_82129_("category", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(this.shopManager.getEditableCategoryIds(), builder))
                                .then(Commands.m_82129_("buy", DoubleArgumentType.doubleArg(-1.0))
                                        .then(Commands.m_82129_("sell", DoubleArgumentType.doubleArg(-1.0))
                                                .executes(context -> this.setHeldBothPrices(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "category"),
                                                        DoubleArgumentType.getDouble(context, "buy"),
                                                        DoubleArgumentType.getDouble(context, "sell")))))))
                .then(Commands.m_82127_("setamount")
                        .then(Commands.m_82129_("category", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(this.shopManager.getEditableCategoryIds(), builder))
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes(context -> this.setHeldAmount(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "category"),
                                                IntegerArgumentType.getInteger(context, "amount"))))));
    }

    /**
     * Returns 0 when the source is not a player, after requirePlayer has already sent the error
     * message, and 1 once the menu is opened.
     */
    private int openMainShop(CommandSourceStack source) {
        ServerPlayer player = this.requirePlayer(source);
        if (player == null) {
            return 0;
        }
        this.shopManager.openMainMenu(player);
        return 1;
    }

    /**
     * Opens the first page, index 0, of the category; a false return from the manager is reported
     * as an unknown category with the id as typed.
     */
    private int openCategory(CommandSourceStack source, String categoryId) {
        ServerPlayer player = this.requirePlayer(source);
        if (player == null) {
            return 0;
        }
        if (!this.shopManager.openCategoryMenu(player, categoryId, 0)) {
            source.m_81352_(Component.m_237113_("Unknown shop category: " + categoryId));
            return 0;
        }
        return 1;
    }

    /**
     * Opens the admin category list at page 0; the manager call gives no result to check, so any
     * player source gets 1.
     */
    private int openAdminCategoryList(CommandSourceStack source) {
        ServerPlayer player = this.requirePlayer(source);
        if (player == null) {
            return 0;
        }
        this.shopManager.openAdminCategoryListMenu(player, 0);
        return 1;
    }

    /**
     * Same page-0 pattern as openCategory but for the admin editor, with its own error text when
     * the manager rejects the id.
     */
    private int openAdminCategoryEditor(CommandSourceStack source, String categoryId) {
        ServerPlayer player = this.requirePlayer(source);
        if (player == null) {
            return 0;
        }
        if (!this.shopManager.openAdminCategoryMenu(player, categoryId, 0)) {
            source.m_81352_(Component.m_237113_("Unknown category: " + categoryId));
            return 0;
        }
        return 1;
    }

    /**
     * Reads the balance once before building the message, so the lambda formats a fixed value
     * rather than reading the manager again; no player check is needed because target comes from
     * the command argument or from showOwnBalance.
     */
    private int showBalance(CommandSourceStack source, ServerPlayer target) {
        double balance = this.shopManager.getBalance(target);
        source.m_288197_(() -> Component.m_237113_(target.m_36316_().getName() + " balance: " + this.shopManager.formatCurrency(balance)), false);
        return 1;
    }

    /**
     * Shares the balance lookup with the admin form by passing the caller as the target, so both
     * paths print the same text.
     */
    private int showOwnBalance(CommandSourceStack source) {
        ServerPlayer player = this.requirePlayer(source);
        if (player == null) {
            return 0;
        }
        return this.showBalance(source, player);
    }

    /**
     * Any exception from reload is caught, logged with its stack trace and reported as a short
     * failure, so a bad config ends the command with 0 instead of propagating out of the
     * dispatcher.
     */
    private int reloadConfig(CommandSourceStack source) {
        try {
            this.shopManager.reload(source.m_81377_());
            source.m_288197_(() -> Component.m_237113_("Reloaded Brightforge shop config."), true);
            return 1;
        } catch (Exception exception) {
            LOGGER.error("Failed to reload shop config", exception);
            source.m_81352_(Component.m_237113_("Failed to reload shop config. Check the server log."));
            return 0;
        }
    }

    /**
     * The amount has already passed the 0.0 parse bound; the message echoes the requested amount
     * rather than a value read back from the manager.
     */
    private int setBalance(CommandSourceStack source, ServerPlayer target, double amount) {
        this.shopManager.setBalance(target, amount);
        source.m_288197_(() -> Component.m_237113_("Set " + target.m_36316_().getName() + " balance to " + this.shopManager.formatCurrency(amount)), true);
        return 1;
    }

    /**
     * Reports the value returned by addBalance; for example, adding 25 to a balance of 100 prints
     * 25 and a new balance of 125, each through formatCurrency.
     */
    private int addBalance(CommandSourceStack source, ServerPlayer target, double amount) {
        double newBalance = this.shopManager.addBalance(target, amount);
        source.m_288197_(() -> Component.m_237113_("Added " + this.shopManager.formatCurrency(amount) + " to " + target.m_36316_().getName() + ". New balance: " + this.shopManager.formatCurrency(newBalance)), true);
        return 1;
    }

    /**
     * Validation and the message both come from the manager; respond turns them into feedback and
     * 1 or 0.
     */
    private int setIncome(CommandSourceStack source, ServerPlayer target, double amount) {
        return this.respond(source, this.shopManager.setPlayerIncome(target, amount));
    }

    /**
     * The icon is taken from the calling player via m_21205_, so the command needs a player source
     * even though only the category id is typed.
     */
    private int setCategoryIcon(CommandSourceStack source, String categoryId) {
        ServerPlayer player = this.requirePlayer(source);
        if (player == null) {
            return 0;
        }
        return this.respond(source, this.shopManager.setCategoryIcon(categoryId, player.m_21205_()));
    }

    /**
     * The held-item handlers from here to setHeldAmount share one shape: require a player, pass it
     * with the typed arguments to the matching ShopManager method, and let respond report the
     * EditResult.
     */
    private int addHeldItem(CommandSourceStack source, String categoryId, double buy, double sell, int amount) {
        ServerPlayer player = this.requirePlayer(source);
        if (player == null) {
            return 0;
        }
        return this.respond(source, this.shopManager.addHeldItem(player, categoryId, buy, sell, amount));
    }

    private int removeHeldItem(CommandSourceStack source, String categoryId) {
        ServerPlayer player = this.requirePlayer(source);
        if (player == null) {
            return 0;
        }
        return this.respond(source, this.shopManager.removeHeldItem(player, categoryId));
    }

    private int setHeldBuyPrice(CommandSourceStack source, String categoryId, double price) {
        ServerPlayer player = this.requirePlayer(source);
        if (player == null) {
            return 0;
        }
        return this.respond(source, this.shopManager.setHeldItemBuyPrice(player, categoryId, price));
    }

    private int setHeldSellPrice(CommandSourceStack source, String categoryId, double price) {
        ServerPlayer player = this.requirePlayer(source);
        if (player == null) {
            return 0;
        }
        return this.respond(source, this.shopManager.setHeldItemSellPrice(player, categoryId, price));
    }

    private int setHeldBothPrices(CommandSourceStack source, String categoryId, double buy, double sell) {
        ServerPlayer player = this.requirePlayer(source);
        if (player == null) {
            return 0;
        }
        return this.respond(source, this.shopManager.setHeldItemPrices(player, categoryId, buy, sell));
    }

    private int setHeldAmount(CommandSourceStack source, String categoryId, int amount) {
        ServerPlayer player = this.requirePlayer(source);
        if (player == null) {
            return 0;
        }
        return this.respond(source, this.shopManager.setHeldItemAmount(player, categoryId, amount));
    }

    /**
     * An empty list is treated as a missing category. Otherwise a header line and one line per
     * entry are sent, and the command result is the entry count, so a category with three items
     * returns 3.
     */
    private int listCategory(CommandSourceStack source, String categoryId) {
        List<String> entries = this.shopManager.describeCategory(categoryId);
        if (entries.isEmpty()) {
            source.m_81352_(Component.m_237113_("No category data found for " + categoryId + "."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Items in " + categoryId + ":"), false);
        for (String entry : entries) {
            source.m_288197_(() -> Component.m_237113_("- " + entry), false);
        }
        return entries.size();
    }

    /**
     * The command result is the number of stacks sold; zero or a negative count is reported as
     * having nothing sellable and returns 0.
     */
    private int sellAll(CommandSourceStack source) {
        ServerPlayer player = this.requirePlayer(source);
        if (player == null) {
            return 0;
        }
        int soldStacks = this.shopManager.sellAllInventory(player);
        if (soldStacks <= 0) {
            source.m_81352_(Component.m_237113_("You have no sellable items in your inventory."));
            return 0;
        }
        return soldStacks;
    }

    /**
     * Checks the main hand before selling so an empty hand gets its own message; the matching sale
     * then covers every inventory stack of that item, not only the held stack.
     */
    private int sellAllHand(CommandSourceStack source) {
        ServerPlayer player = this.requirePlayer(source);
        if (player == null) {
            return 0;
        }

        Optional<Item> heldItem = this.shopManager.getHeldItem(player);
        if (heldItem.isEmpty()) {
            source.m_81352_(Component.m_237113_("Hold an item in your main hand first."));
            return 0;
        }

        // Failure text comes from the TransactionResult; on success the command result is its item
        // count rather than 1.
        ShopManager.TransactionResult result = this.shopManager.sellAllMatchingItem(player, heldItem.get());
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.errorMessage()));
            return 0;
        }

        return result.itemCount();
    }

    /**
     * The item id is passed through as typed, so deciding whether it names a sellable item is left
     * to the manager, which returns the error text shown on failure.
     */
    private int sellSpecificItem(CommandSourceStack source, String itemId, int quantity) {
        ServerPlayer player = this.requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ShopManager.TransactionResult result = this.shopManager.sellSpecificItem(player, itemId, quantity);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.errorMessage()));
            return 0;
        }

        return result.itemCount();
    }

    /**
     * Only the sender must be a player; the recipient is already resolved by the entity argument,
     * and the amount is at least 0.01 from parsing.
     */
    private int transferBalance(CommandSourceStack source, ServerPlayer recipient, double amount) {
        ServerPlayer sender = this.requirePlayer(source);
        if (sender == null) {
            return 0;
        }
        return this.respond(source, this.shopManager.transferBalance(sender, recipient, amount));
    }

    /**
     * Maps an EditResult to a command result: failures send the message through m_81352_ and
     * return 0, successes send the same message through m_288197_ with true and return 1.
     */
    private int respond(CommandSourceStack source, ShopManager.EditResult result) {
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(result.message()), true);
        return 1;
    }

    /**
     * Returns the source's entity when it is a ServerPlayer, else sends the player-only message
     * and returns null; every caller checks for null and returns 0 without sending a second
     * message.
     */
    private ServerPlayer requirePlayer(CommandSourceStack source) {
        if (source.m_81373_() instanceof ServerPlayer player) {
            return player;
        }
        source.m_81352_(Component.m_237113_("This command can only be used by a player."));
        return null;
    }
}
