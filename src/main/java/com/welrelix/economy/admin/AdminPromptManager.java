/*
 * Keeps at most one pending chat prompt per player, keyed by player.m_20148_(), so that an admin's
 * next chat line can be taken as input. prompt stores a handler and shows its message. handleChat
 * should be offered every chat line: it returns false when nothing is pending, and otherwise
 * consumes the line. Typing "cancel" drops the prompt. A normal handler result clears the prompt,
 * then shows the result's message and runs its follow-up. An IllegalArgumentException keeps the
 * prompt waiting for a retry.
 */
package com.welrelix.economy.admin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class AdminPromptManager {
    private final Map<UUID, PendingPrompt> pendingPrompts = new HashMap<>();

    public void prompt(ServerPlayer player, String message, PromptHandler handler) {
        // Any earlier prompt for the same player is silently replaced.
        pendingPrompts.put(player.m_20148_(), new PendingPrompt(message, handler));
        player.m_6915_();
        player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.AQUA));
        player.m_213846_(Component.m_237113_("Type the value in chat, or type 'cancel'.").m_130940_(ChatFormatting.GRAY));
    }

    public boolean handleChat(ServerPlayer player, String rawMessage) {
        PendingPrompt pendingPrompt = pendingPrompts.get(player.m_20148_());
        if (pendingPrompt == null) {
            return false;
        }

        // Trimmed input lets " Cancel " match, and the handler sees only trimmed text.
        String message = rawMessage.trim();
        if (message.equalsIgnoreCase("cancel")) {
            pendingPrompts.remove(player.m_20148_());
            player.m_213846_(Component.m_237113_("Admin input cancelled.").m_130940_(ChatFormatting.YELLOW));
            return true;
        }

        try {
            PromptResult result = pendingPrompt.handler().handle(player, message);
            // Removal happens only after handle returns, so a throwing handler keeps the prompt.
            // It also comes before followUp runs, so a follow-up can call prompt to chain a new
            // question that stays pending.
            pendingPrompts.remove(player.m_20148_());
            if (result.message() != null && !result.message().isBlank()) {
                player.m_213846_(Component.m_237113_(result.message()).m_130940_(ChatFormatting.GREEN));
            }

            if (result.followUp() != null) {
                result.followUp().run();
            }
        } catch (IllegalArgumentException exception) {
            player.m_213846_(Component.m_237113_(exception.getMessage()).m_130940_(ChatFormatting.RED));
            player.m_213846_(Component.m_237113_("Enter a valid value or type 'cancel'.").m_130940_(ChatFormatting.GRAY));
        }
        return true;
    }

    @FunctionalInterface
    public interface PromptHandler {
        PromptResult handle(ServerPlayer player, String input);
    }

    /**
     * A null or blank message shows nothing, and a null followUp is skipped.
     */
    public record PromptResult(String message, Runnable followUp) {
    }

    private record PendingPrompt(String message, PromptHandler handler) {
    }
}
