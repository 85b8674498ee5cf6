// Stand-in for Minecraft: an NBT value; toString() writes it as SNBT, which TagParser reads back.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
