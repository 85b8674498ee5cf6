// Stand-in for the Minecraft client: the connection to the integrated server, as the local player's server player.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    public final ServerPlayer player;

    public ClientPacketListener(ServerPlayer player) {
        this.player = player;
    }

    public void m_246623_(String command) {
        this.player.server.getCommands().performPrefixedCommand(this.player.createCommandSourceStack(), command);
    }
}
