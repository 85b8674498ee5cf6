// Stand-in for Minecraft: an NBT double.
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {
    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return this.value + "d";
    }
}
