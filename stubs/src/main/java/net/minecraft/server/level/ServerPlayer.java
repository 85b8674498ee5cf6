// Stand-in for Minecraft: a player on the server; the messages it receives are kept and printed as "[Name] text".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.OptionalInt;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final List<Component> messages = new ArrayList<>();
    private final int permissionLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile, int permissionLevel) {
        super(gameProfile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public void m_213846_(Component message) {
        this.messages.add(message);
        String color = message instanceof MutableComponent mutable && mutable.getColor() != null
                ? "(" + mutable.getColor().name().toLowerCase(Locale.ROOT) + ") "
                : "";
        System.out.println("[" + this.m_36316_().getName() + "] " + color + message.getString());
    }

    public OptionalInt m_5893_(MenuProvider provider) {
        this.m_6915_();
        this.containerCounter = this.containerCounter % 100 + 1;
        // A null menu is stored here and its counter returned, while Minecraft returns an empty
        // OptionalInt in that case and otherwise sends the open-screen packet.
        this.f_36096_ = provider.createMenu(this.containerCounter, this.m_150109_(), this);
        return OptionalInt.of(this.containerCounter);
    }

    public ServerLevel m_9236_() {
        return this.server.m_129783_();
    }

    public BlockPos m_20183_() {
        // Always the origin, while Minecraft gives the block the player stands in.
        return BlockPos.ZERO;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this.server, this.permissionLevel);
    }
}
