/*
 * Keeps each player's money balance in a map keyed by UUID, stored as world saved data under the
 * shopmod_balances name. get fetches the shared instance from the server. load rebuilds the map
 * from a list of uuid/balance compounds, and the serializer override writes that same list back.
 * Reading a player with no entry stores the caller's fallback, so the first lookup also creates
 * the entry. Writes never store less than zero, and the ServerPlayer overloads work like the UUID
 * ones, keyed on the player's UUID.
 */
package com.welrelix.economy.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists per-player money balances to the world save directory. */
public final class PlayerBalanceSavedData extends SavedData {
    private static final String DATA_NAME = "shopmod_balances";

    /**
     * Holds one balance per UUID; load fills it, and the serializer override writes it out.
     */
    private final Map<UUID, Double> balances = new HashMap<>();

    public static PlayerBalanceSavedData get(MinecraftServer server) {
        // Returns the instance the server's storage keeps under DATA_NAME, built by load when
        // saved data exists or by the constructor otherwise.
        return server.m_129783_().m_8895_().m_164861_(
                PlayerBalanceSavedData::load,
                PlayerBalanceSavedData::new,
                DATA_NAME);
    }

    public static PlayerBalanceSavedData load(CompoundTag tag) {
        PlayerBalanceSavedData data = new PlayerBalanceSavedData();
        // 10 = compound tag type
        ListTag balancesTag = tag.m_128437_("balances", 10);
        // If the list repeats a UUID, the balance read last is the one kept.
        for (Tag t : balancesTag) {
            CompoundTag entry = (CompoundTag) t;
            UUID uuid = entry.m_128342_("uuid");
            double balance = entry.m_128459_("balance");
            data.balances.put(uuid, balance);
        }
        return data;
    }

    public double getBalance(ServerPlayer player, double fallback) {
        // A missing entry is inserted at fallback and flagged through the same inherited call
        // setBalance makes, so it is saved even if it never changes; e.g. fallback 100 for a new
        // player returns and stores 100.
        return balances.computeIfAbsent(player.m_20148_(), uuid -> {
            m_77762_();
            return fallback;
        });
    }

    public void setBalance(ServerPlayer player, double amount) {
        // Negative amounts are stored as 0, e.g. -5 becomes 0.
        balances.put(player.m_20148_(), Math.max(0, amount));
        m_77762_();
    }

    public double addBalance(ServerPlayer player, double delta, double fallback) {
        double current = getBalance(player, fallback);
        double updated = current + delta;
        setBalance(player, updated);
        return updated;
    }

    public boolean tryWithdraw(ServerPlayer player, double amount, double fallback) {
        double balance = getBalance(player, fallback);
        // An amount equal to the balance passes and leaves 0; a refused withdrawal changes nothing
        // beyond any fallback entry getBalance added.
        if (amount > balance) {
            return false;
        }
        setBalance(player, balance - amount);
        return true;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag balancesTag = new ListTag();
        // Every entry is written, zero balances included, as a uuid/balance compound that load
        // reads back.
        for (Map.Entry<UUID, Double> entry : balances.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_("uuid", entry.getKey());
            entryTag.m_128347_("balance", entry.getValue());
            balancesTag.add(entryTag);
        }
        tag.m_128365_("balances", balancesTag);
        return tag;
    }

    public double getBalance(UUID playerId, double fallback) {
        return balances.computeIfAbsent(playerId, uuid -> {
            m_77762_();
            return fallback;
        });
    }

    public void setBalance(UUID playerId, double amount) {
        balances.put(playerId, Math.max(0, amount));
        m_77762_();
    }

    public double addBalance(UUID playerId, double delta, double fallback) {
        double current = getBalance(playerId, fallback);
        double updated = current + delta;
        setBalance(playerId, updated);
        return updated;
    }
}
