// Stand-in for Minecraft: the integrated server, with its players, commands and the overworld's saved data.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerLevel overworld;

    public MinecraftServer(Path gameDir) {
        this.overworld = new ServerLevel(new DimensionDataStorage(gameDir.resolve("world").resolve("data")));
    }

    public ServerLevel m_129783_() {
        return this.overworld;
    }

    public PlayerList m_6846_() {
        return this.playerList;
    }

    public Commands getCommands() {
        return this.commands;
    }
}
