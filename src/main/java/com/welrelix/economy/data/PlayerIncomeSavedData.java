/*
 * Stores each player's income amount, keyed by UUID, as world saved data under shopmod_income.
 * Only positive amounts are kept: load and the save override both skip non-positive entries, and
 * setIncome removes a player whose amount is zero or less. allIncomes hands callers a copy to
 * iterate, so the payout loop sees a fixed set.
 */
package com.welrelix.economy.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists the per-player income amounts paid out periodically. */
public final class PlayerIncomeSavedData extends SavedData {
    private static final String DATA_NAME = "shopmod_income";

    private final Map<UUID, Double> incomes = new HashMap<>();

    public static PlayerIncomeSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                PlayerIncomeSavedData::load,
                PlayerIncomeSavedData::new,
                DATA_NAME);
    }

    public static PlayerIncomeSavedData load(CompoundTag tag) {
        PlayerIncomeSavedData data = new PlayerIncomeSavedData();
        // 10 = compound tag type
        ListTag list = tag.m_128437_("incomes", 10);
        for (Tag entryTag : list) {
            CompoundTag entry = (CompoundTag) entryTag;
            UUID uuid = entry.m_128342_("uuid");
            double amount = entry.m_128459_("amount");
            // Non-positive amounts read from disk are dropped, so those players have no income.
            if (amount > 0) {
                data.incomes.put(uuid, amount);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Double> entry : incomes.entrySet()) {
            if (entry.getValue() <= 0) {
                continue;
            }
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_("uuid", entry.getKey());
            entryTag.m_128347_("amount", entry.getValue());
            list.add(entryTag);
        }
        tag.m_128365_("incomes", list);
        return tag;
    }

    public double getIncome(UUID playerId) {
        // Players without an entry earn 0.
        return incomes.getOrDefault(playerId, 0D);
    }

    public void setIncome(UUID playerId, double amount) {
        // Zero or less clears the entry instead of storing it, e.g. -3 removes the player.
        if (amount <= 0D) {
            incomes.remove(playerId);
        } else {
            incomes.put(playerId, amount);
        }
        m_77762_();
    }

    public Map<UUID, Double> allIncomes() {
        // Returns an unmodifiable snapshot, so callers iterating it are unaffected by later
        // setIncome calls.
        return Map.copyOf(incomes);
    }
}
