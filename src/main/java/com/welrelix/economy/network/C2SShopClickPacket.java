/*
 * Carries one shop GUI interaction from client to server: the category, page, clicked slot, mouse
 * button, modifier keys and the kind of action. encode and decode write and read the fields in one
 * fixed order, so a change to either must be matched in the other. handle runs on receipt and
 * passes the packet to the shop manager for the sending player.
 */
package com.welrelix.economy.network;

import com.welrelix.economy.ShopMod;
import com.welrelix.economy.shop.ShopManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Packet sent by the client when the player interacts with the shop GUI. */
public record C2SShopClickPacket(String categoryId, int page, int clickedIndex, int button, boolean shiftDown, boolean ctrlDown, Action action) {

    public enum Action {
        OPEN_CATEGORY,
        TRADE,
        NEXT_PAGE,
        PREVIOUS_PAGE,
        SELL_INVENTORY,
        BACK,
        CLOSE
    }

    public static void encode(C2SShopClickPacket packet, FriendlyByteBuf buffer) {
        // A null category is sent as an empty string, so decode never yields null.
        buffer.m_130070_(packet.categoryId == null ? "" : packet.categoryId);
        buffer.m_130130_(packet.page);
        buffer.m_130130_(packet.clickedIndex);
        buffer.m_130130_(packet.button);
        buffer.writeBoolean(packet.shiftDown);
        buffer.writeBoolean(packet.ctrlDown);
        buffer.m_130068_(packet.action);
    }

    public static C2SShopClickPacket decode(FriendlyByteBuf buffer) {
        String categoryId = buffer.m_130277_();
        int page = buffer.m_130242_();
        int index = buffer.m_130242_();
        int button = buffer.m_130242_();
        boolean shift = buffer.readBoolean();
        boolean ctrl = buffer.readBoolean();
        Action action = buffer.m_130066_(Action.class);
        return new C2SShopClickPacket(categoryId, page, index, button, shift, ctrl, action);
    }

    public static void handle(C2SShopClickPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        // Packets with no sending player are marked handled and dropped.
        if (player == null) {
            context.setPacketHandled(true);
            return;
        }
        // The shop work is queued on the server thread and skipped when no shop manager exists.
        context.enqueueWork(() -> {
            ShopManager shopManager = ShopMod.shopManager();
            if (shopManager != null) {
                shopManager.handleShopClick(player, packet);
            }
        });
        context.setPacketHandled(true);
    }
}
