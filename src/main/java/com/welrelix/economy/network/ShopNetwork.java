/*
 * Sets up the shopmod:main network channel and registers the shop click packet on it; both sides
 * must report protocol version 1 to be accepted.
 */
package com.welrelix.economy.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** Handles registration of custom shop packets. */
public final class ShopNetwork {
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("shopmod", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version));

    private ShopNetwork() {
    }

    public static void register() {
        // Ids follow registration order, so new packets belong after existing ones to keep
        // C2SShopClickPacket at id 0 on both sides.
        int packetId = 0;
        CHANNEL.messageBuilder(C2SShopClickPacket.class, packetId++)
                .encoder(C2SShopClickPacket::encode)
                .decoder(C2SShopClickPacket::decode)
                .consumerMainThread(C2SShopClickPacket::handle)
                .add();
    }
}
