/*
 * Checks the rules that the job tests rest on, each through a TestGame in its own temporary
 * directory. The assertions look at balances, item counts, chat lines, screen snapshots and the
 * file on disk. Prices come from the default catalog unless a test writes shop.json with
 * TestGame.withShop, and balances start at $500. The last test runs without a game: it writes a
 * click packet and a screen snapshot to one Netty buffer and reads both back in order.
 */
package com.welrelix.economy;

import static com.welrelix.economy.TestGame.balance;
import static com.welrelix.economy.TestGame.count;
import static com.welrelix.economy.TestGame.last;
import static com.welrelix.economy.TestGame.lastIsRed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrelix.economy.network.C2SShopClickPacket;
import com.welrelix.economy.ui.ShopMenu;

import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on. */
class ShopRulesTest {
    @TempDir
    Path dir;

    @Test
    void anExistingShopJsonIsKeptAndCategoriesWithoutAKnownItemAreLeftOut() throws Exception {
        // zeta has no title and comes first in the file, "bad" names no known item, and
        // alpha_stuff has only a sell price.
        String json = "{\"categories\":[{\"id\":\"zeta\",\"items\":[{\"item\":\"wheat\",\"buy\":1}]},"
                + "{\"id\":\"bad\",\"items\":[{\"item\":\"no_such_item\",\"buy\":1}]},"
                + "{\"id\":\"alpha_stuff\",\"items\":[{\"item\":\"bread\",\"sell\":1}]}]}";
        TestGame game = TestGame.withShop(this.dir, json).run("/shop");
        // The file is left exactly as written and is not rewritten on load.
        assertEquals(json, game.shopJson());
        // When no title is given, the title is made from the id. The titles are sorted, and the
        // category with no known item is gone.
        assertEquals(List.of("Alpha Stuff", "Zeta"), game.screen().entries().stream().map(ShopMenu.DisplayEntry::title).toList());
    }

    @Test
    void anEmptyShopSaysSoInRed() throws Exception {
        TestGame game = TestGame.withShop(this.dir, "{\"categories\":[]}").run("/shop");
        assertTrue(last(game.steve).startsWith("The shop is empty."));
        assertTrue(lastIsRed(game.steve));
    }

    @Test
    void ctrlBuyTakesWholeTradeUnitsLimitedByMoneyAndByFreeRoom() throws Exception {
        // At $8 for 16 cobblestone, $100 buys 12 units: 192 items for $96, leaving $4. That is
        // less than one unit, hence the refusal that follows.
        TestGame game = new TestGame(this.dir).run("/shopadmin balance set Steve 100", "/shop blocks").mouse("Cobblestone", "0", "ctrl");
        assertEquals(192, count(game.steve, "minecraft:cobblestone"), "$100 buys 200 at $8 a 16, rounded down to 12 units");
        assertEquals(4.0D, balance(game.steve));
        game.mouse("Cobblestone", "0", "ctrl");
        assertEquals("Cannot buy any more.", last(game.steve));

        // 2048 oak logs fill 32 slots of 64, and the cobblestone fills 3 more, so one of the 36
        // main slots stays free. Ctrl then buys 4 units, 64 items for $32: 500 − 32 = $468.
        game.run("/shopadmin balance set Steve 500", "/give Steve oak_log 2048").mouse("Cobblestone", "0", "ctrl");
        assertEquals(256, count(game.steve, "minecraft:cobblestone"), "one slot was left, with room for 64");
        assertEquals(468.0D, balance(game.steve));
    }

    @Test
    void sellingPaysTheBestSellPriceAcrossCategories() throws Exception {
        // The held wheat is added to extra at buy 5 and sell 3, above farming's $1, so 2 wheat pay
        // 2 × 3 = $6.
        TestGame game = new TestGame(this.dir).run("/give Steve wheat 4", "/shopadmin category create extra Extra",
                "/shopadmin item add extra 5 3", "/sell wheat 2");
        assertEquals(506.0D, balance(game.steve));
    }

    @Test
    void anEntryWithNbtMatchesOnlyItsOwnStack() throws Exception {
        TestGame game = new TestGame(this.dir);
        ItemStack token = new ItemStack(Items.f_42616_).m_41714_(Component.m_237113_("Token"));
        // The named stack is put in slot 0 and held, so item add records its name on the misc
        // entry, which sells at $4.
        game.steve.m_150109_().f_35974_.set(0, token.m_41777_());
        game.run("/shopadmin category create misc Misc", "/shopadmin item add misc 10 4", "/give Steve emerald 5", "/sellall hand");
        assertEquals(504.0D, balance(game.steve), "the held token is sold, the plain emeralds beside it are not counted");
        // The token goes back into slot 0, and /sellall again sells only it, so the 5 plain
        // emeralds remain.
        game.steve.m_150109_().f_35974_.set(0, token);
        game.run("/sellall");
        assertEquals(508.0D, balance(game.steve));
        assertEquals(5, count(game.steve, "minecraft:emerald"));
    }

    @Test
    void adminEditsRefusePricesBelowMinusOneAndAreReadBackByReload() throws Exception {
        TestGame game = new TestGame(this.dir).run("/give Steve wheat 1", "/shopadmin item setbuy farming -2");
        assertTrue(lastIsRed(game.steve));
        // -0.5 is refused even though it is above -1, so a buy price must be exactly -1 or at
        // least 0.
        game.run("/shopadmin item setbuy farming -0.5");
        assertEquals("Buy price must be -1 or higher.", last(game.steve));
        // Wheat is farming's first entry, and the 7 shown after the reload was read back from
        // shop.json.
        game.run("/shopadmin item setbuy farming 7", "/shopadmin reload", "/shop farming");
        assertEquals(7.0D, game.screen().entries().get(0).buy());
    }

    @Test
    void theClickPacketAndTheScreenSnapshotSurviveTheirBytes() {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        C2SShopClickPacket packet = new C2SShopClickPacket("farming", 2, 7, 1, true, false, C2SShopClickPacket.Action.TRADE);
        C2SShopClickPacket.encode(packet, buffer);
        assertEquals(packet, C2SShopClickPacket.decode(buffer));

        // The name contains double quotes, so the stack's name data must survive being written and
        // read.
        ItemStack named = new ItemStack(Items.f_42616_).m_41714_(Component.m_237113_("Token \"1\""));
        ShopMenu.Snapshot snapshot = new ShopMenu.Snapshot(ShopMenu.View.CATEGORY, "Farming", "$", 12.5D, "farming", 1, 3,
                List.of(new ShopMenu.DisplayEntry(4, named, "Token", List.of("a", "b"), "farming", 49, 2, 32, 1.5D, -1.0D)));
        // The snapshot goes into the same buffer after the packet, so the packet's decode must
        // read exactly the bytes its encode wrote.
        snapshot.encode(buffer);
        ShopMenu.Snapshot decoded = ShopMenu.Snapshot.decode(buffer);
        // an ItemStack has no equals: the stack is compared on its own
        assertEquals(snapshot.toString().replaceAll("stack=[^,]*,", ""), decoded.toString().replaceAll("stack=[^,]*,", ""));
        assertTrue(ItemStack.m_150942_(named, decoded.entries().get(0).stack()));
    }
}
