/*
 * Builds a shop catalog from a JSON config file. loadConfig first writes the bundled default file
 * if none exists, then parses the file with Gson and deep-copies the result. fromConfig turns that
 * copy into categories of priced entries, resolving item ids and stack strings through the Forge
 * item registry and dropping anything that does not resolve. The private constructor then indexes
 * categories by id and picks one best sell entry per item. writeConfig saves edited configs
 * through a temporary file, and the static key helpers produce comparable strings for items,
 * stacks and entries.
 */
package com.welrelix.economy.shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welrelix.economy.ShopMod;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class ShopCatalog {
    /**
     * Pretty printing applies to both writeConfig output and anything else that serializes through
     * this shared instance.
     */
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String DEFAULT_CONFIG_RESOURCE = "/default_shop.json";

    private final String mainMenuTitle;
    private final String currencySymbol;
    private final double startingBalance;
    private final List<Category> categories;
    /**
     * On duplicate ids the merge function keeps the first category. Insertion order follows the
     * already sorted list, so the keys iterate in title order.
     */
    private final Map<String, Category> categoriesById;
    /**
     * Keyed by Item alone, so entries whose stacks differ only in tag data share one slot.
     */
    private final Map<Item, Entry> bestSellEntries;

    private ShopCatalog(String mainMenuTitle, String currencySymbol, double startingBalance, List<Category> categories) {
        this.mainMenuTitle = mainMenuTitle;
        this.currencySymbol = currencySymbol;
        this.startingBalance = startingBalance;
        this.categories = List.copyOf(categories);
        this.categoriesById = categories.stream()
                .collect(Collectors.toMap(Category::id, category -> category, (left, right) -> left, LinkedHashMap::new));
        this.bestSellEntries = indexBestSellEntries(categories);
    }

    /**
     * These defaults match the field initializers of Config, so an empty catalog behaves like one
     * built from a fresh Config with no categories.
     */
    public static ShopCatalog empty() {
        return new ShopCatalog("Welrelix Shop", "$", 500.0D, List.of());
    }

    public static ShopCatalog load(Path configFile) throws IOException {
        return fromConfig(loadConfig(configFile));
    }

    /**
     * Gson returns null for an empty file, which is reported as an IOException. copyConfig
     * replaces null category and item lists with empty lists.
     */
    public static Config loadConfig(Path configFile) throws IOException {
        ensureDefaultConfig(configFile);

        try (Reader reader = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
            Config config = GSON.fromJson(reader, Config.class);
            if (config == null) {
                throw new IOException("Shop config is empty: " + configFile);
            }
            return copyConfig(config);
        }
    }

    /**
     * The config is written as given, not copied. For example, shop.json is first written as
     * shop.json.tmp beside it and then moved over the original.
     */
    public static void writeConfig(Path configFile, Config config) throws IOException {
        Files.createDirectories(configFile.getParent());
        Path tempFile = configFile.resolveSibling(configFile.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(tempFile, StandardCharsets.UTF_8)) {
            GSON.toJson(config, writer);
        }

        // Prefer an atomic replace; fall back to a plain replace where the file system lacks it.
        try {
            Files.move(tempFile, configFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            Files.move(tempFile, configFile, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * An existing file is never overwritten; only a missing file is seeded from the classpath
     * resource.
     */
    private static void ensureDefaultConfig(Path configFile) throws IOException {
        if (Files.exists(configFile)) {
            return;
        }

        Files.createDirectories(configFile.getParent());
        try (InputStream input = ShopCatalog.class.getResourceAsStream(DEFAULT_CONFIG_RESOURCE)) {
            if (input == null) {
                throw new IOException("Missing bundled shop config resource " + DEFAULT_CONFIG_RESOURCE);
            }

            Files.copy(input, configFile);
        }
    }

    /**
     * Blank title or currency fall back to defaults, and a negative starting balance is clamped,
     * so -20 becomes 0.0. A category is skipped when it is null, has a blank id, or ends up with
     * no valid entries. Ids are lowercased but not trimmed, and the icon falls back to the first
     * entry's item.
     */
    public static ShopCatalog fromConfig(Config config) {
        String menuTitle = blankToDefault(config.mainMenuTitle, "Welrelix Shop");
        String currency = blankToDefault(config.currencySymbol, "$");
        double startingBalance = Math.max(0.0D, config.startingBalance);
        List<Category> categories = new ArrayList<>();

        if (config.categories != null) {
            for (CategoryConfig categoryConfig : config.categories) {
                if (categoryConfig == null || isBlank(categoryConfig.id)) {
                    continue;
                }

                List<Entry> entries = new ArrayList<>();
                if (categoryConfig.items != null) {
                    for (EntryConfig entryConfig : categoryConfig.items) {
                        resolveEntry(entryConfig).ifPresent(entries::add);
                    }
                }

                if (entries.isEmpty()) {
                    continue;
                }

                Item icon = resolveItem(categoryConfig.icon).orElse(entries.get(0).item());
                categories.add(new Category(
                        categoryConfig.id.toLowerCase(Locale.ROOT),
                        blankToDefault(categoryConfig.title, humanize(categoryConfig.id)),
                        icon,
                        List.copyOf(entries)
                ));
            }
        }

        // List.sort is stable, so categories with titles equal ignoring case keep their config
        // order.
        categories.sort(Comparator.comparing(Category::title, String.CASE_INSENSITIVE_ORDER));
        return new ShopCatalog(menuTitle, currency, startingBalance, categories);
    }

    /**
     * Returns empty for a null config, an unresolvable item, or an entry where both buy and sell
     * are negative. A negative price on one side alone is kept.
     */
    private static Optional<Entry> resolveEntry(EntryConfig entryConfig) {
        if (entryConfig == null) {
            return Optional.empty();
        }

        Optional<ItemStack> resolvedStack = resolveStack(entryConfig);
        if (resolvedStack.isEmpty()) {
            ShopMod.LOGGER.warn("Skipping unknown item '{}' in shop config", entryConfig.item);
            return Optional.empty();
        }

        double buyPrice = entryConfig.buy;
        double sellPrice = entryConfig.sell;
        if (buyPrice < 0.0D && sellPrice < 0.0D) {
            return Optional.empty();
        }

        int amount = Math.max(1, entryConfig.amount);
        // An amount of 0 becomes 1, and a bulkAmount of 0 or -5 becomes 32.
        int bulkAmount = Math.max(1, entryConfig.bulkAmount <= 0 ? 32 : entryConfig.bulkAmount);
        ItemStack stack = resolvedStack.get();
        // A blank configured name falls back to the string of the stack's m_41786_ result.
        String configuredName = blankToDefault(entryConfig.name, stack.m_41786_().getString());
        List<String> lore = entryConfig.lore == null ? List.of() : List.copyOf(entryConfig.lore);

        return Optional.of(new Entry(stack, configuredName, lore, amount, bulkAmount, buyPrice, sellPrice));
    }

    /**
     * A non-blank stack string takes precedence over the item id. A parse error returns empty
     * without trying the item id. A parsed stack that fails the m_41619_ check falls through to
     * the item id.
     */
    public static Optional<ItemStack> resolveStack(EntryConfig entryConfig) {
        if (entryConfig == null) {
            return Optional.empty();
        }

        if (!isBlank(entryConfig.stack)) {
            try {
                ItemStack stack = ItemStack.m_41712_(TagParser.m_129359_(entryConfig.stack));
                if (!stack.m_41619_()) {
                    return Optional.of(stack);
                }
            } catch (CommandSyntaxException exception) {
                ShopMod.LOGGER.warn("Skipping invalid item stack NBT for '{}': {}", entryConfig.item, exception.getMessage());
                return Optional.empty();
            }
        }

        return resolveItem(entryConfig.item).map(ItemStack::new);
    }

    /**
     * The id is lowercased and gets a "minecraft:" namespace only when it has no colon. For
     * example, "Diamond" becomes "minecraft:diamond" and "mymod:Gem" becomes "mymod:gem". A null
     * parse result, a missing registry value or Items.f_41852_ all yield empty.
     */
    public static Optional<Item> resolveItem(String rawId) {
        if (isBlank(rawId)) {
            return Optional.empty();
        }

        ResourceLocation id = ResourceLocation.m_135820_(rawId.toLowerCase(Locale.ROOT).contains(":")
                ? rawId.toLowerCase(Locale.ROOT)
                : "minecraft:" + rawId.toLowerCase(Locale.ROOT));
        if (id == null) {
            return Optional.empty();
        }

        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.f_41852_) {
            return Optional.empty();
        }

        return Optional.of(item);
    }

    /**
     * An item with no registry key yields "minecraft:air".
     */
    public static String itemKey(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        return key == null ? "minecraft:air" : key.toString();
    }

    /**
     * Returns the string form of the CompoundTag filled by m_41739_.
     */
    public static String stackConfig(ItemStack stack) {
        return stack.m_41739_(new CompoundTag()).toString();
    }

    /**
     * Applies m_41777_ and m_41764_(1) before serializing, so keys from stacks that differ only in
     * those respects match.
     */
    public static String stackKey(ItemStack stack) {
        ItemStack keyStack = stack.m_41777_();
        keyStack.m_41764_(1);
        return stackConfig(keyStack);
    }

    /**
     * Uses the stack key only when the entry resolves and its stack passes the m_41782_ check.
     * Otherwise it returns the trimmed, lowercased item string, so " Stone " gives "stone" without
     * the namespace that resolveItem would add. A null entry or item gives "".
     */
    public static String entryKey(EntryConfig entry) {
        Optional<ItemStack> stack = resolveStack(entry);
        if (stack.isPresent() && stack.get().m_41782_()) {
            return stackKey(stack.get());
        }

        return entry == null || entry.item == null ? "" : entry.item.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Trims as well as lowercasing, whereas fromConfig only lowercases, so " Tools" normalizes to
     * "tools" here but is stored as " tools" there.
     */
    public static String normalizeCategoryId(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Makes a deep copy of the lists. A null category becomes an empty CategoryConfig with a null
     * id, which fromConfig then skips.
     */
    public static Config copyConfig(Config source) {
        Config copy = new Config();
        copy.mainMenuTitle = source.mainMenuTitle;
        copy.currencySymbol = source.currencySymbol;
        copy.startingBalance = source.startingBalance;
        copy.incomeIntervalMinutes = source.incomeIntervalMinutes;
        copy.categories = new ArrayList<>();

        if (source.categories != null) {
            for (CategoryConfig category : source.categories) {
                copy.categories.add(copyCategoryConfig(category));
            }
        }

        return copy;
    }

    public static CategoryConfig copyCategoryConfig(CategoryConfig source) {
        CategoryConfig copy = new CategoryConfig();
        if (source == null) {
            return copy;
        }

        copy.id = source.id;
        copy.title = source.title;
        copy.icon = source.icon;
        copy.items = new ArrayList<>();
        if (source.items != null) {
            for (EntryConfig item : source.items) {
                copy.items.add(copyEntryConfig(item));
            }
        }

        return copy;
    }

    /**
     * The lore list is a new list holding the same strings, and a null lore becomes an empty list.
     */
    public static EntryConfig copyEntryConfig(EntryConfig source) {
        EntryConfig copy = new EntryConfig();
        if (source == null) {
            return copy;
        }

        copy.item = source.item;
        copy.stack = source.stack;
        copy.name = source.name;
        copy.lore = source.lore == null ? new ArrayList<>() : new ArrayList<>(source.lore);
        copy.amount = source.amount;
        copy.bulkAmount = source.bulkAmount;
        copy.buy = source.buy;
        copy.sell = source.sell;
        return copy;
    }

    // Per item, keeps the sellable entry with the highest sell price per item.
    private static Map<Item, Entry> indexBestSellEntries(List<Category> categories) {
        Map<Item, Entry> result = new HashMap<>();
        for (Category category : categories) {
            for (Entry entry : category.items()) {
                if (entry.sellPrice() < 0.0D) {
                    continue;
                }

                Entry existing = result.get(entry.item());
                if (existing == null || entry.sellPrice() / entry.amount() > existing.sellPrice() / existing.amount()) {
                    result.put(entry.item(), entry);
                }
            }
        }
        return result;
    }

    private static String blankToDefault(String value, String fallback) {
        return isBlank(value) ? fallback : value;
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    /**
     * Underscores become spaces and each word is capitalized with the rest lowercased, so
     * "rare_ORES" becomes "Rare Ores". An id such as "_" trims to empty and becomes "Category".
     */
    private static String humanize(String value) {
        String normalized = value.replace('_', ' ').trim();
        if (normalized.isEmpty()) {
            return "Category";
        }

        return Arrays.stream(normalized.split("\\s+"))
                .map(part -> part.substring(0, 1).toUpperCase(Locale.ROOT) + part.substring(1).toLowerCase(Locale.ROOT))
                .collect(Collectors.joining(" "));
    }

    public String mainMenuTitle() {
        return this.mainMenuTitle;
    }

    public String currencySymbol() {
        return this.currencySymbol;
    }

    public double startingBalance() {
        return this.startingBalance;
    }

    public List<Category> categories() {
        return this.categories;
    }

    /**
     * Lowercased ids in title order.
     */
    public Collection<String> categoryIds() {
        return this.categoriesById.keySet();
    }

    /**
     * The id must be non-null. It is lowercased but not trimmed before lookup.
     */
    public Optional<Category> findCategory(String id) {
        return Optional.ofNullable(this.categoriesById.get(id.toLowerCase(Locale.ROOT)));
    }

    /**
     * Empty when no entry for the item has a non-negative sell price.
     */
    public Optional<Entry> bestSellEntry(Item item) {
        return Optional.ofNullable(this.bestSellEntries.get(item));
    }

    public record Category(String id, String title, Item icon, List<Entry> items) {
    }

    /**
     * Built only by resolveEntry, so amount and bulkAmount are at least 1 and at most one of the
     * two prices is negative.
     */
    public record Entry(ItemStack stack, String displayName, List<String> lore, int amount, int bulkAmount, double buyPrice, double sellPrice) {
        public Component displayComponent() {
            return Component.m_237113_(this.displayName);
        }

        public Item item() {
            return this.stack.m_41720_();
        }

        public String itemId() {
            return itemKey(item());
        }

        public String stackKey() {
            return ShopCatalog.stackKey(this.stack);
        }
    }

    /**
     * Gson keeps these initializers for keys absent from the JSON. incomeIntervalMinutes is copied
     * by copyConfig but not read by fromConfig.
     */
    public static final class Config {
        public String mainMenuTitle = "Welrelix Shop";
        public String currencySymbol = "$";
        public double startingBalance = 500.0D;
        public int incomeIntervalMinutes = 5;
        public List<CategoryConfig> categories = new ArrayList<>();
    }

    public static final class CategoryConfig {
        public String id;
        public String title;
        public String icon;
        public List<EntryConfig> items = new ArrayList<>();
    }

    /**
     * buy and sell default to -1, so an entry that sets neither is dropped by resolveEntry.
     */
    public static final class EntryConfig {
        public String item;
        public String stack;
        public String name;
        public List<String> lore = new ArrayList<>();
        public int amount = 1;
        public int bulkAmount = 32;
        public double buy = -1.0D;
        public double sell = -1.0D;
    }
}
