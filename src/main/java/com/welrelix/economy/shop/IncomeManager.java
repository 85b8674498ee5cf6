/*
 * Pays each player's stored income into their balance on a fixed tick interval, five minutes by
 * default. onServerTick must be called once per server tick; it counts ticks and calls payoutAll
 * when the interval is reached. payoutAll reads the income and balance saved data and adds each
 * income, using the catalog's starting balance for players without a balance. It then messages the
 * players who are online. The interval can be changed at runtime, and setIncome and getIncome
 * forward to the saved income data.
 */
package com.welrelix.economy.shop;

import com.welrelix.economy.ShopMod;
import com.welrelix.economy.data.PlayerBalanceSavedData;
import com.welrelix.economy.data.PlayerIncomeSavedData;

import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Periodically pays each player their configured income. */
public final class IncomeManager {
    private static final int TICKS_PER_SECOND = 20;
    private static final int SECONDS_PER_MINUTE = 60;

    private final ShopManager shopManager;

    private long ticksSinceLastPayout = 0L;
    /**
     * 5 minutes is 5 × 60 × 20 = 6000 ticks.
     */
    private long payoutIntervalTicks = toTicks(5);

    public IncomeManager(ShopManager shopManager) {
        this.shopManager = shopManager;
    }

    public void onServerTick(MinecraftServer server) {
        // The counter resets only when a payout runs, so shortening the interval below the current
        // count pays on the next tick.
        ticksSinceLastPayout++;
        if (ticksSinceLastPayout < payoutIntervalTicks) {
            return;
        }
        ticksSinceLastPayout = 0L;
        payoutAll(server);
    }

    public void updateInterval(int minutes) {
        // Values below 1 become 1 minute, so 0 or -2 gives 1200 ticks.
        int sanitizedMinutes = Math.max(1, minutes);
        this.payoutIntervalTicks = toTicks(sanitizedMinutes);
        ShopMod.LOGGER.info("[ShopMod] Income payout interval set to {} minute(s) ({} ticks).", sanitizedMinutes, payoutIntervalTicks);
    }

    public void payoutAll(MinecraftServer server) {
        PlayerIncomeSavedData incomeData = PlayerIncomeSavedData.get(server);
        Map<UUID, Double> incomes = incomeData.allIncomes();
        if (incomes.isEmpty()) {
            return;
        }

        PlayerBalanceSavedData balanceData = PlayerBalanceSavedData.get(server);
        double startingBalance = shopManager.getCatalog().startingBalance();

        for (Map.Entry<UUID, Double> entry : incomes.entrySet()) {
            UUID playerId = entry.getKey();
            double income = entry.getValue();
            // Offline players are paid too; a player with no balance starts from the starting
            // balance, e.g. 100 plus 25 income gives 125.
            double newBalance = balanceData.addBalance(playerId, income, startingBalance);
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player != null) {
                player.m_213846_(Component.m_237113_("✦ Income: You received " + shopManager.formatCurrency(income)
                        + "! New balance: " + shopManager.formatCurrency(newBalance)).m_130940_(ChatFormatting.GREEN));
            }
        }
        ShopMod.LOGGER.debug("[ShopMod] Paid out income to {} player(s).", incomes.size());
    }

    public void setIncome(MinecraftServer server, UUID playerId, double amount) {
        PlayerIncomeSavedData incomeData = PlayerIncomeSavedData.get(server);
        incomeData.setIncome(playerId, amount);
    }

    public double getIncome(MinecraftServer server, UUID playerId) {
        PlayerIncomeSavedData incomeData = PlayerIncomeSavedData.get(server);
        return incomeData.getIncome(playerId);
    }

    private static long toTicks(int minutes) {
        // Casting to long before multiplying keeps the arithmetic in long.
        return (long) minutes * SECONDS_PER_MINUTE * TICKS_PER_SECOND;
    }
}
