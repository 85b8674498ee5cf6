/*
 * Each test builds a TestGame over its own temporary directory and feeds it chat commands, mouse,
 * key and hover lines, and game ticks. It then checks chat messages, balances, inventory counts,
 * the open screen's snapshot, or shop.json as read back from disk. In these tests Steve and Alex
 * start with $500, and most expected balances below are worked out from that amount. Tests that
 * need a different catalog write one first with TestGame.withShop. The rest use the default
 * catalog that is copied out on first start, and the prices in the worked numbers come from it.
 */
package com.welrelix.economy;

import static com.welrelix.economy.TestGame.balance;
import static com.welrelix.economy.TestGame.count;
import static com.welrelix.economy.TestGame.last;
import static com.welrelix.economy.TestGame.lastIsRed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrelix.economy.client.ShopScreen;
import com.welrelix.economy.shop.ShopCatalog;
import com.welrelix.economy.ui.AdminCategoryEditMenu;
import com.welrelix.economy.ui.AdminCategoryListMenu;
import com.welrelix.economy.ui.AdminItemEditorMenu;
import com.welrelix.economy.ui.ShopMenu;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of ../shared/jobs.md, each through the stand-in game as a player plays it. */
class ShopJobsTest {
    /**
     * JUnit gives each test method a new, empty directory here, so one test's shop.json and saved
     * balances never reach the next test. Two games made in the same test share the directory,
     * which is how job01 and job16 see the files the first game left.
     */
    @TempDir
    Path dir;

    /**
     * Reads shop.json from disk on every call, so assertions see what was saved and not what is
     * held in memory. A missing category throws, while a missing item gives null, which the
     * removal checks rely on.
     */
    private static ShopCatalog.EntryConfig entry(TestGame game, String category, String item) throws Exception {
        return ShopCatalog.loadConfig(game.dir.resolve("config/shopmod/shop.json")).categories.stream()
                .filter(each -> each.id.equals(category)).findFirst().orElseThrow().items.stream()
                .filter(each -> each.item.equals(item)).findFirst().orElse(null);
    }

    @Test
    void job01_startCreatesShopJsonFromTheBundledDefaultAndLoadsIt() throws Exception {
        // The directory is empty, so this first start has to write shop.json itself.
        new TestGame(this.dir);
        byte[] bundled = ShopMod.class.getResourceAsStream("/default_shop.json").readAllBytes();
        assertEquals(new String(bundled), Files.readString(this.dir.resolve("config/shopmod/shop.json")));
        assertEquals(3, ShopMod.shopManager().getCatalog().categories().size());
        // "buy" is given as a word where a number belongs, and the next game started in this
        // directory loads this file instead of the default.
        Files.writeString(this.dir.resolve("config/shopmod/shop.json"), "{\"categories\": [{\"id\": \"x\", \"items\": [{\"item\": \"wheat\", \"buy\": \"two\"}]}]}");
        TestGame broken = new TestGame(this.dir).run("/shop");
        assertTrue(last(broken.steve).startsWith("The shop is empty."), "a shop.json that does not parse leaves the shop empty, not the server down");
    }

    /**
     * The main view lists categories by title rather than by their order in shop.json, which is
     * farming, blocks, ores (see job13). The balance shown is the starting $500.
     */
    @Test
    void job02_shopOpensTheMainScreenWithCategoriesSortedByTitleAndTheBalance() throws Exception {
        TestGame game = new TestGame(this.dir).run("/shop");
        ShopMenu.Snapshot snapshot = game.screen();
        assertEquals(ShopMenu.View.MAIN, snapshot.view());
        assertEquals(List.of("Building Blocks", "Farming", "Ores and Gems"), snapshot.entries().stream().map(ShopMenu.DisplayEntry::title).toList());
        assertEquals(500.0D, snapshot.balance());
    }

    @Test
    void job03_shopCategoryOpensItsPage() throws Exception {
        TestGame game = new TestGame(this.dir);
        // Completing "shop f" offers only the category id that starts with f.
        assertEquals(List.of("farming"), game.main.completions("shop f"));
        game.run("/shop farming");
        assertEquals("farming", game.screen().categoryId());
        assertEquals(List.of("Wheat", "Bread", "Carrot"), game.screen().entries().stream().map(ShopMenu.DisplayEntry::title).toList());
        // Hovering prints the tooltip to standard output, so the output is caught in a buffer.
        // System.out is restored in finally even if the hover throws, so later tests keep their
        // console.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            game.run("hover 93 40");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(StandardCharsets.UTF_8).contains("Left Click: Buy x1 for $2.00"));
        // An unknown id gives a red chat line instead of an empty page.
        game.run("/shop nothing");
        assertEquals("Unknown shop category: nothing", last(game.steve));
        assertTrue(lastIsRed(game.steve));
    }

    @Test
    void job04_clicksInTheShopScreenBuySellSellAllGoBackAndClose() throws Exception {
        TestGame game = new TestGame(this.dir).run("/shop", "mouse 120 40");
        assertEquals("farming", game.screen().categoryId());
        // A plain click buys one wheat at $2, and a shift click buys 32 more at the same price: 1
        // + 32 = 33 items, and 500 − 2 − 64 = $434 left.
        game.mouse("Wheat").mouse("Wheat", "0", "shift");
        assertEquals(33, count(game.steve, "minecraft:wheat"));
        assertEquals(500.0D - 2.0D - 64.0D, balance(game.steve));
        // Button 1 sells one wheat, and button 1 with ctrl sells the other 32. Wheat pays $1 each,
        // so the 33 bring in $33.
        game.mouse("Wheat", "1").mouse("Wheat", "1", "ctrl");
        assertEquals(0, count(game.steve, "minecraft:wheat"));
        // Sell All on the page sells the three carrots given just before for $4.50, which is $1.50
        // each: 434 + 33 + 4.5 = $471.50.
        game.run("/give Steve carrot 3").mouse("$ Sell All");
        assertEquals(0, count(game.steve, "minecraft:carrot"));
        assertEquals(500.0D - 66.0D + 33.0D + 4.5D, balance(game.steve));
        game.mouse("Bread", "1");
        assertEquals("This item cannot be sold.", last(game.steve));
        assertTrue(lastIsRed(game.steve));
        // The back button returns to the main view, and the close button leaves no screen open.
        game.mouse("◀ Category");
        assertEquals(ShopMenu.View.MAIN, game.screen().view());
        game.mouse("✕ Close");
        assertNull(game.main.minecraft.screen);
    }

    @Test
    void job04_nextAndPreviousPage() throws Exception {
        // Forty-six entries make two pages. Page 1 holds the one entry left over, so page 0 holds
        // 45. Pages count from 0.
        String items = String.join(",", java.util.Collections.nCopies(46, "{\"item\":\"wheat\",\"buy\":1}"));
        TestGame game = TestGame.withShop(this.dir, "{\"categories\":[{\"id\":\"big\",\"items\":[" + items + "]}]}").run("/shop big");
        game.mouse("Next Page ▶");
        assertEquals(1, game.screen().page());
        assertEquals(1, game.screen().entries().size());
        game.mouse("◀ Prev Page");
        assertEquals(0, game.screen().page());
    }

    @Test
    void job05_keyPOpensTheShop() throws Exception {
        // run ticks before the key line, not after it, so one more tick is needed before the press
        // takes effect and the screen opens.
        TestGame game = new TestGame(this.dir).run("key p");
        game.ticks(1);
        assertInstanceOf(ShopScreen.class, game.main.minecraft.screen);
    }

    @Test
    void job06_balanceCommands() throws Exception {
        TestGame game = new TestGame(this.dir).run("/balance");
        assertEquals("Steve balance: $500.00", last(game.steve));
        // Steve, an operator, can read another player's balance with /shop balance.
        game.run("/shop balance Alex");
        assertEquals("Alex balance: $500.00", last(game.steve));
        // Alex's own command source gets a red reply when asking for another player's balance. The
        // command text here has no leading slash, unlike chat input.
        game.main.server.getCommands().performPrefixedCommand(game.alex.createCommandSourceStack(), "shop balance Steve");
        assertTrue(lastIsRed(game.alex));
    }

    @Test
    void job07_transferTellsBothAndRefusesYourselfAndMoreThanYouHave() throws Exception {
        // $20 moves from Steve's $500 to Alex's $500, and Alex is told.
        TestGame game = new TestGame(this.dir).run("/balance transfer Alex 20");
        assertEquals(480.0D, balance(game.steve));
        assertEquals(520.0D, balance(game.alex));
        assertEquals("Received $20.00 from Steve.", last(game.alex));
        game.run("/balance transfer Steve 5");
        assertEquals("You cannot transfer money to yourself.", last(game.steve));
        // One cent over Steve's $480 is refused, and his balance stays as it was.
        game.run("/balance transfer Alex 480.01");
        assertEquals("You need $480.01 to make that transfer.", last(game.steve));
        assertEquals(480.0D, balance(game.steve));
    }

    @Test
    void job08_sellAnItemInMultiplesOfItsTradeAmount() throws Exception {
        // Cobblestone sells in units of 16 at $2 a unit. Selling 32 is 2 units, leaving 40 − 32 =
        // 8 items and a balance of 500 + 4 = $504.
        TestGame game = new TestGame(this.dir).run("/give Steve cobblestone 40", "/sell cobblestone 32");
        assertEquals(8, count(game.steve, "minecraft:cobblestone"));
        assertEquals(504.0D, balance(game.steve));
        // A quantity below one unit and a quantity that is not a whole number of units are refused
        // with different messages.
        game.run("/sell cobblestone 8");
        assertEquals("Minimum sell amount for that item is 16.", last(game.steve));
        game.run("/sell cobblestone 20");
        assertEquals("Quantity must be a multiple of 16 for that shop entry.", last(game.steve));
        game.run("/sell nothing 1");
        assertEquals("Unknown item: nothing", last(game.steve));
        game.run("/sell bread 1");
        assertEquals("That item cannot be sold to the shop.", last(game.steve));
        assertTrue(game.main.completions("sell minecraft:c").containsAll(List.of("minecraft:cobblestone", "minecraft:carrot")));
    }

    @Test
    void job09_sellAllSellsWholeTradeUnitsAndSellAllHandTheHeldKind() throws Exception {
        // The first stack given is the held one, so /sellall hand sells only cobblestone, and only
        // in whole units of 16.
        TestGame game = new TestGame(this.dir).run("/give Steve cobblestone 40", "/give Steve wheat 5", "/give Steve diamond 2", "/sellall hand");
        assertEquals(8, count(game.steve, "minecraft:cobblestone"), "cobblestone is held; two units of 16 sold");
        assertEquals(5, count(game.steve, "minecraft:wheat"));
        // /sellall sells the 5 wheat at $1 and the 2 diamonds at $50 each. The 8 cobblestone left
        // are less than one unit, so they stay: 500 + 4 + 5 + 100 = $609.
        game.run("/sellall");
        assertEquals(8, count(game.steve, "minecraft:cobblestone"));
        assertEquals(0, count(game.steve, "minecraft:wheat") + count(game.steve, "minecraft:diamond"));
        assertEquals(500.0D + 4.0D + 5.0D + 100.0D, balance(game.steve));
        // The held cobblestone joins farming with buy -1 and sell $1 for one item, against blocks'
        // $2 for 16, or $0.125 an item. Both the 8 left and 16 more then sell at $1 each: 609 + 8
        // + 16 = $633.
        game.run("/shopadmin item add farming -1 1", "/sellall hand", "/give Steve cobblestone 16", "/sellall");
        assertEquals(0, count(game.steve, "minecraft:cobblestone"), "the entry paying more per item is chosen, not the one paying more per trade");
        assertEquals(609.0D + 8.0D + 16.0D, balance(game.steve));
    }

    @Test
    void job10_reloadRereadsShopJson() throws Exception {
        TestGame game = new TestGame(this.dir);
        // Renaming the Farming title on disk takes effect only after /shopadmin reload. In the
        // sorted main view it is then the second title.
        Files.writeString(game.dir.resolve("config/shopmod/shop.json"), game.shopJson().replace("\"Farming\"", "\"Fields\""));
        game.run("/shopadmin reload", "/shop");
        // /shop opens a screen without sending a chat line, so the last message is still the
        // reload notice.
        assertEquals("Reloaded Brightforge shop config.", last(game.steve));
        assertEquals("Fields", game.screen().entries().get(1).title());
    }

    @Test
    void job11_adminSetsAndAddsBalance() throws Exception {
        // Setting 10 and then adding 2.5 gives 12.5, and the confirmation goes to Steve, who ran
        // the commands.
        TestGame game = new TestGame(this.dir).run("/shopadmin balance set Alex 10", "/shopadmin balance add Alex 2.5");
        assertEquals(12.5D, balance(game.alex));
        assertEquals("Added $2.50 to Alex. New balance: $12.50", last(game.steve));
    }

    @Test
    void job12_incomeIsPaidEachIntervalAndRemovedAtZero() throws Exception {
        TestGame game = new TestGame(this.dir).run("/shopadmin setincome Alex 10");
        // 5 × 60 × 20 ticks is five minutes at twenty ticks a second, and it brings one $10
        // payment.
        game.ticks(5 * 60 * 20);
        assertEquals(510.0D, balance(game.alex));
        assertTrue(last(game.alex).contains("You received $10.00"));
        // An income of 0 removes it, so five more minutes pay nothing.
        game.run("/shopadmin setincome Alex 0");
        game.ticks(5 * 60 * 20);
        assertEquals(510.0D, balance(game.alex));
        // An interval of 0 minutes in shop.json is reported as every 1 minute.
        TestGame everyMinute = TestGame.withShop(this.dir, "{\"incomeIntervalMinutes\": 0, \"categories\": []}").run("/shopadmin setincome Alex 10");
        assertEquals("Set passive income for Alex to $10.00 every 1 minute(s).", last(everyMinute.steve));
    }

    @Test
    void job13_categoryCommandsAreSavedToShopJson() throws Exception {
        // The title after the id may contain spaces. The icon comes from the held emerald.
        // Removing ores leaves farming, blocks and the new misc in that order in the file.
        TestGame game = new TestGame(this.dir).run("/shopadmin category create misc Odds and Ends", "/give Steve emerald 1",
                "/shopadmin category icon misc", "/shopadmin category title farming Fields", "/shopadmin category remove ores");
        ShopCatalog.Config config = ShopCatalog.loadConfig(game.dir.resolve("config/shopmod/shop.json"));
        assertEquals(List.of("farming", "blocks", "misc"), config.categories.stream().map(category -> category.id).toList());
        assertEquals("Fields", config.categories.get(0).title);
        assertEquals("Odds and Ends", config.categories.get(2).title);
        assertEquals("minecraft:emerald", config.categories.get(2).icon);
    }

    @Test
    void job14_itemCommandsWorkOnTheHeldItemAndAreSaved() throws Exception {
        // The emerald is the held item, so every item command acts on its entry. The entry is
        // added last in farming, and /shopadmin list shows it as its final line.
        TestGame game = new TestGame(this.dir).run("/give Steve emerald 1", "/shopadmin item add farming 9 4", "/shopadmin item setbuy farming 11",
                "/shopadmin item setsell farming 5", "/shopadmin item setamount farming 2", "/shopadmin list farming");
        assertEquals("- minecraft:emerald | buy=$11.00 | sell=$5.00 | amount=2", last(game.steve));
        // setboth takes the buy price and then the sell price, and -1 is accepted as a price.
        game.run("/shopadmin item setboth farming -1 6");
        assertEquals(-1.0D, entry(game, "farming", "minecraft:emerald").buy);
        assertEquals(6.0D, entry(game, "farming", "minecraft:emerald").sell);
        game.run("/shopadmin item remove farming");
        assertNull(entry(game, "farming", "minecraft:emerald"));
    }

    @Test
    void job15_adminScreensEditAnItemThroughChatPrompts() throws Exception {
        TestGame game = new TestGame(this.dir).run("/shopadmin edit");
        // Screens are checked through steve.f_36096_, the menu Steve has open.
        assertInstanceOf(AdminCategoryListMenu.class, game.steve.f_36096_);
        // The first click opens the first category, farming, and the second opens its first item,
        // wheat.
        game.run("click 0", "click 0");
        assertInstanceOf(AdminItemEditorMenu.class, game.steve.f_36096_);
        // The click starts a chat prompt for the buy price. Text and values below -1 are refused
        // with the same message, and 4 is saved.
        game.run("click 20", "abc");
        assertEquals("Enter a valid value or type 'cancel'.", last(game.steve));
        game.run("-5");
        assertEquals("Enter a valid value or type 'cancel'.", last(game.steve));
        game.run("4");
        assertEquals(4.0D, entry(game, "farming", "minecraft:wheat").buy);
        // "cancel" ends the prompt, so the next line is ordinary chat that Alex sees.
        game.run("click 22", "cancel", "Hello");
        assertEquals("<Steve> Hello", last(game.alex), "the prompt is gone, so chat is chat again");
        // This sequence leaves wheat with both prices at -1 and a bulk amount of 10 in shop.json.
        game.run("/shopadmin edit farming", "click 0", "click 26", "10", "click 22", "disable", "click 29");
        assertEquals(-1.0D, entry(game, "farming", "minecraft:wheat").buy);
        assertEquals(-1.0D, entry(game, "farming", "minecraft:wheat").sell);
        assertEquals(10, entry(game, "farming", "minecraft:wheat").bulkAmount);
        // Deleting the entry removes it from the file and goes back to the category's edit menu.
        game.run("click 33");
        assertNull(entry(game, "farming", "minecraft:wheat"));
        assertInstanceOf(AdminCategoryEditMenu.class, game.steve.f_36096_);
        // With an emerald held, these clicks leave an emerald entry whose sell price is -1, and
        // they make the emerald the category icon in the file.
        game.run("/give Steve emerald 1", "click 46", "click 31", "click 51", "click 47");
        assertEquals(-1.0D, entry(game, "farming", "minecraft:emerald").sell);
        assertTrue(game.shopJson().contains("\"icon\": \"minecraft:emerald\""));
        game.run("click 51");
        assertInstanceOf(AdminCategoryListMenu.class, game.steve.f_36096_);
    }

    @Test
    void job16_balancesAndIncomesSurviveARestart() throws Exception {
        // "stop" shuts the first game down, and the second game in the same directory reads what
        // the first one saved.
        new TestGame(this.dir).run("/shopadmin balance set Steve 42", "/shopadmin setincome Alex 7", "stop");
        TestGame game = new TestGame(this.dir).run("/balance");
        assertEquals("Steve balance: $42.00", last(game.steve));
        // Alex's $7 income comes back too: one payment in five minutes gives 500 + 7 = $507, since
        // only Steve's balance was set.
        game.ticks(5 * 60 * 20);
        assertEquals(507.0D, balance(game.alex));
    }
}
