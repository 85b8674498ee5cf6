/*
 * Runs one Main in a directory, with Steve as the local player and Alex looked up on its server,
 * and gives the tests short helpers over it. Input goes in as text lines, each one after a single
 * tick. mouse turns a label into such a line by finding where it was drawn. The static helpers
 * read a player's last chat line, balance and item count. run and mouse return the same game so
 * that calls can be chained.
 */
package com.welrelix.economy;

import com.welrelix.economy.client.ShopScreen;
import com.welrelix.economy.shop.ShopCatalog;
import com.welrelix.economy.ui.ShopMenu;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** The stand-in game the start runs, with Steve (the local player, an operator) and Alex online. */
final class TestGame {
    final Path dir;
    final Main main;
    final ServerPlayer steve;
    final ServerPlayer alex;

    TestGame(Path dir) throws Exception {
        this.dir = dir;
        this.main = new Main(dir, "Steve", "Alex");
        this.steve = this.main.player;
        this.alex = this.main.server.m_6846_().getPlayerByName("Alex");
    }

    /** A game whose shop.json is the given one. */
    static TestGame withShop(Path dir, String json) throws Exception {
        // The parent folders must exist before writeString. The game started next then finds this
        // file instead of writing the default.
        Files.createDirectories(dir.resolve("config/shopmod"));
        Files.writeString(dir.resolve("config/shopmod/shop.json"), json);
        return new TestGame(dir);
    }

    /** Each line as the start takes it: one tick, then the line. */
    TestGame run(String... lines) {
        for (String line : lines) {
            // A tick comes before each line, so anything a tick carries out for that line shows
            // only after a later tick.
            this.main.tick();
            this.main.input(line);
        }
        return this;
    }

    void ticks(int count) {
        for (int tick = 0; tick < count; tick++) {
            this.main.tick();
        }
    }

    /** Clicks the shop screen on the item or text drawn with this label. */
    TestGame mouse(String label, String... buttonAndKeys) {
        // Takes the first drawn element whose text equals the label, or, for an element drawn
        // without text, whose item's hover name does. If nothing matches, the test fails.
        GuiGraphics.Drawn target = this.main.render(-1, -1).stream()
                .filter(drawn -> label.equals(drawn.text() != null ? drawn.text() : drawn.item().m_41786_().getString()))
                .findFirst().orElseThrow(() -> new AssertionError("Nothing drawn as " + label));
        return this.run("mouse " + target.x() + " " + target.y() + " " + String.join(" ", buttonAndKeys));
    }

    ShopMenu.Snapshot screen() {
        return ((ShopScreen) this.main.minecraft.screen).getMenu().snapshot();
    }

    static String last(ServerPlayer player) {
        // Throws when the player has no messages.
        return player.messages.get(player.messages.size() - 1).getString();
    }

    static boolean lastIsRed(ServerPlayer player) {
        return ((MutableComponent) player.messages.get(player.messages.size() - 1)).getColor() == ChatFormatting.RED;
    }

    static double balance(ServerPlayer player) {
        return ShopMod.shopManager().getBalance(player);
    }

    static int count(ServerPlayer player, String itemId) {
        // Sums the stack sizes across the inventory list f_35974_ for stacks whose item key equals
        // the full id, such as "minecraft:wheat".
        return player.m_150109_().f_35974_.stream()
                .filter(stack -> ShopCatalog.itemKey(stack.m_41720_()).equals(itemId))
                .mapToInt(ItemStack::m_41613_).sum();
    }

    String shopJson() throws IOException {
        return Files.readString(this.dir.resolve("config/shopmod/shop.json"));
    }
}
