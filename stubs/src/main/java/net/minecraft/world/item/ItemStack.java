// Stand-in for Minecraft: a count of one item with an optional NBT tag (custom name under display.Name).
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public static ItemStack m_41712_(CompoundTag tag) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(tag.getString("id")));
        if (item == null) {
            return f_41583_;
        }
        // Reads the count as an int, and the save below writes one, while the real stack stores
        // the count as a byte.
        ItemStack stack = new ItemStack(item, tag.getInt("Count"));
        if (tag.get("tag") instanceof CompoundTag itemTag) {
            stack.tag = itemTag.copy();
        }
        return stack;
    }

    public static boolean m_150942_(ItemStack first, ItemStack second) {
        return first.m_150930_(second.m_41720_()) && Objects.equals(first.tag, second.tag);
    }

    public CompoundTag m_41739_(CompoundTag tag) {
        tag.putString("id", ForgeRegistries.ITEMS.getKey(this.item).toString());
        tag.putInt("Count", this.count);
        if (this.tag != null) {
            tag.put("tag", this.tag.copy());
        }
        return tag;
    }

    public boolean m_41619_() {
        return this == f_41583_ || this.item == Items.f_41852_ || this.count <= 0;
    }

    public boolean m_150930_(Item item) {
        return this.m_41720_() == item;
    }

    public Item m_41720_() {
        return this.m_41619_() ? Items.f_41852_ : this.item;
    }

    public int m_41613_() {
        return this.m_41619_() ? 0 : this.count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void m_41774_(int amount) {
        this.count -= amount;
    }

    public int m_41741_() {
        return this.item.getMaxStackSize();
    }

    public ItemStack m_41777_() {
        if (this.m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(this.item, this.count);
        copy.tag = this.tag == null ? null : this.tag.copy();
        return copy;
    }

    public boolean m_41782_() {
        return this.tag != null;
    }

    public CompoundTag getTag() {
        return this.tag;
    }

    public CompoundTag m_41698_(String key) {
        if (this.tag == null) {
            this.tag = new CompoundTag();
        }
        return (CompoundTag) this.tag.computeIfAbsent(key, ignored -> new CompoundTag());
    }

    public ItemStack m_41714_(Component name) {
        this.m_41698_("display").putString("Name", Component.Serializer.m_130703_(name));
        return this;
    }

    /** The custom name, or the item's own name made from its id (minecraft:gold_ingot is "Gold Ingot"). */
    public Component m_41786_() {
        if (this.tag != null && this.tag.get("display") instanceof CompoundTag display && display.get("Name") instanceof StringTag name) {
            return Component.Serializer.fromJson(name.value());
        }
        // The real stack takes this fallback name from the item's translation, not from its id.
        return Component.m_237113_(Arrays.stream(ForgeRegistries.ITEMS.getKey(this.m_41720_()).path().split("_"))
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .collect(Collectors.joining(" ")));
    }
}
