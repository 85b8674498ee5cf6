// Stand-in for Minecraft: the vanilla items that the mod names and that default_shop.json uses, with their real ids.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Declares fields for only these items, while Minecraft's Items has a field for every vanilla
 * item.
 */
public final class Items {
    public static final Item f_41852_ = register("air", 64);
    public static final Item f_42009_ = register("chest", 64);
    public static final Item f_42127_ = register("barrier", 64);
    public static final Item f_42146_ = register("anvil", 64);
    public static final Item f_42183_ = register("gray_stained_glass_pane", 64);
    public static final Item f_42187_ = register("blue_stained_glass_pane", 64);
    public static final Item f_42191_ = register("black_stained_glass_pane", 64);
    public static final Item f_42412_ = register("arrow", 64);
    public static final Item f_42417_ = register("gold_ingot", 64);
    public static final Item f_42497_ = register("red_dye", 64);
    public static final Item f_42517_ = register("book", 64);
    public static final Item f_42536_ = register("orange_dye", 64);
    public static final Item f_42614_ = register("writable_book", 1);
    public static final Item f_42616_ = register("emerald", 64);
    public static final Item f_42617_ = register("item_frame", 64);
    public static final Item f_42656_ = register("name_tag", 64);
    public static final Item f_42768_ = register("barrel", 64);

    static {
        // These are registered without fields, though Minecraft's Items declares a field for each
        // of them.
        for (String path : List.of("wheat", "bread", "carrot", "cobblestone", "oak_log", "iron_ingot", "diamond")) {
            register(path, 64);
        }
    }

    private Items() {
    }

    /** Loads this class, so that every item above is in the registry. */
    public static void bootstrap() {
    }

    private static Item register(String path, int maxStackSize) {
        Item item = new Item(maxStackSize);
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }
}
