// Stand-in for Minecraft: packet bytes over a Netty buffer (var ints, UTF strings, enums, item stacks with their tag).
package net.minecraft.network;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;

/**
 * Wraps the Netty buffer and passes on only a few of its methods, whereas Minecraft's class
 * extends ByteBuf itself.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            this.source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        this.source.writeByte(value);
        return this;
    }

    /**
     * There is no length limit here, while Minecraft throws once a VarInt runs past five bytes.
     */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte next;
        do {
            next = this.source.readByte();
            value |= (next & 0x7F) << shift;
            shift += 7;
        } while ((next & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf m_130070_(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        this.m_130130_(bytes.length);
        this.source.writeBytes(bytes);
        return this;
    }

    /**
     * Any length is read here, while Minecraft caps string length and throws on longer ones.
     */
    public String m_130277_() {
        int length = this.m_130242_();
        String text = this.source.toString(this.source.readerIndex(), length, StandardCharsets.UTF_8);
        this.source.skipBytes(length);
        return text;
    }

    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return this.m_130130_(value.ordinal());
    }

    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[this.m_130242_()];
    }

    // The stack goes as its saved tag in SNBT.
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        this.writeBoolean(!stack.m_41619_());
        if (!stack.m_41619_()) {
            this.m_130070_(stack.m_41739_(new CompoundTag()).toString());
        }
        return this;
    }

    public ItemStack m_130267_() {
        if (!this.readBoolean()) {
            return ItemStack.f_41583_;
        }
        try {
            return ItemStack.m_41712_(TagParser.m_129359_(this.m_130277_()));
        } catch (CommandSyntaxException exception) {
            throw new IllegalArgumentException(exception);
        }
    }

    public ByteBuf writeBoolean(boolean value) {
        return this.source.writeBoolean(value);
    }

    public boolean readBoolean() {
        return this.source.readBoolean();
    }

    public ByteBuf writeDouble(double value) {
        return this.source.writeDouble(value);
    }

    public double readDouble() {
        return this.source.readDouble();
    }
}
