// Stand-in for Minecraft: an NBT compound, its keys kept sorted so that equal compounds write the same SNBT.
package net.minecraft.nbt;

import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

public class CompoundTag extends TreeMap<String, Tag> implements Tag {
    public Tag m_128365_(String key, Tag tag) {
        return this.put(key, tag);
    }

    public void putString(String key, String value) {
        this.put(key, new StringTag(value));
    }

    public String getString(String key) {
        return this.get(key) instanceof StringTag tag ? tag.value() : "";
    }

    public void putInt(String key, int value) {
        this.put(key, new IntTag(value));
    }

    public int getInt(String key) {
        return this.get(key) instanceof IntTag tag ? tag.value() : 0;
    }

    public void m_128347_(String key, double value) {
        this.put(key, new DoubleTag(value));
    }

    public double m_128459_(String key) {
        return this.get(key) instanceof DoubleTag tag ? tag.value() : 0.0D;
    }

    public void m_128362_(String key, UUID id) {
        // Vanilla stores a UUID as an array of four ints; this stub writes its string form, so the
        // saved SNBT differs.
        this.putString(key, id.toString());
    }

    public UUID m_128342_(String key) {
        return UUID.fromString(this.getString(key));
    }

    // The element type is not checked: the stand-in's lists are read back as written.
    public ListTag m_128437_(String key, int type) {
        return this.get(key) instanceof ListTag list ? list : new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        this.forEach((key, tag) -> copy.put(key, tag.copy()));
        return copy;
    }

    @Override
    public String toString() {
        return this.entrySet().stream()
                .map(entry -> (entry.getKey().matches("[A-Za-z0-9._+-]+") ? entry.getKey() : new StringTag(entry.getKey()).toString())
                        + ":" + entry.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
