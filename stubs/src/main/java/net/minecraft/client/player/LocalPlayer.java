// Stand-in for the Minecraft client: the player on this client, with its connection to the server.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener f_108617_;

    public LocalPlayer(GameProfile gameProfile, ClientPacketListener connection) {
        super(gameProfile);
        this.f_108617_ = connection;
    }

    // The server sends every slot change at once, so the client's inventory is the server player's.
    @Override
    public Inventory m_150109_() {
        return this.f_108617_.player.m_150109_();
    }
}
