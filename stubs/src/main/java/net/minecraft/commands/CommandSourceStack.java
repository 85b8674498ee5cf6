// Stand-in for Minecraft: who runs a command (a player, or the console when there is none) and with what permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class CommandSourceStack {
    private final ServerPlayer entity;
    private final MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(ServerPlayer entity, MinecraftServer server, int permissionLevel) {
        this.entity = entity;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) {
        return this.permissionLevel >= level;
    }

    public void m_81352_(Component message) {
        this.send(Component.m_237113_(message.getString()).m_130940_(ChatFormatting.RED));
    }

    /**
     * The flag is ignored here; in Minecraft a true value also relays the message to operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        this.send(message.get());
    }

    public Player m_81373_() {
        return this.entity;
    }

    public MinecraftServer m_81377_() {
        return this.server;
    }

    private void send(Component message) {
        if (this.entity != null) {
            this.entity.m_213846_(message);
        } else {
            System.out.println(message.getString());
        }
    }
}
