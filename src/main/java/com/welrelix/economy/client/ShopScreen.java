/*
 * Draws a shop menu as an open book, with a 9×5 grid of shop entries on the left page, title,
 * page, balance and navigation buttons on the right page, and a frame of player inventory slots
 * below the book. Every frame reads its data afresh from f_97732_.snapshot(). Clicks over the grid
 * or an enabled button become display slot numbers: 0–44 for the grid and 45, 47, 49, 51 or 53 for
 * the buttons. handleDisplayClick turns these numbers into C2SShopClickPacket actions sent through
 * ShopNetwork.CHANNEL. Drawing, hover tests and click tests share the same layout constants, so a
 * layout change must be made in drawRightPageContent and navSlotAt together.
 */
package com.welrelix.economy.client;

import com.welrelix.economy.network.C2SShopClickPacket;
import com.welrelix.economy.network.ShopNetwork;
import com.welrelix.economy.ui.ShopMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Holds no shop data of its own: apart from the page-flash timer fields, every value shown or sent
 * comes from the menu's snapshot.
 */
public final class ShopScreen extends AbstractContainerScreen<ShopMenu> {

    private static final int SLOT_SIZE = 18;
    private static final int GRID_COLUMNS = 9;
    /**
     * Nine columns by six rows give slot numbers 0–53; the sixth row (45–53) supplies the ids of
     * the navigation buttons, and only rows 0–4 are drawn as a grid.
     */
    private static final int DISPLAY_ROWS = 6;

    /**
     * These ids match offsets 0, 2, 4, 6 and 8 of the sixth row. The same numbers are shared by
     * handleDisplayClick, navSlotAt and tooltipForSlot.
     */
    private static final int NAV_PREV_SLOT = 45;
    private static final int NAV_SELL_ALL_SLOT = 47;
    private static final int NAV_BALANCE_SLOT = 49;
    private static final int NAV_BACK_SLOT = 51;
    private static final int NAV_NEXT_SLOT = 53;

    private static final int BOOK_BORDER = 6;
    private static final int SPINE_W = 12;
    private static final int LEFT_PAGE_W = 162;
    private static final int RIGHT_PAGE_W = 124;
    private static final int BOOK_PAGE_H = 118;
    /**
     * Works out to 6 + 162 + 12 + 124 + 6 = 310 pixels wide; BOOK_H below is 6 + 118 + 6 = 130.
     */
    private static final int BOOK_W = BOOK_BORDER + LEFT_PAGE_W + SPINE_W + RIGHT_PAGE_W
            + BOOK_BORDER;
    private static final int BOOK_H = BOOK_BORDER + BOOK_PAGE_H + BOOK_BORDER;

    private static final int INV_GAP = 8;
    private static final int INV_ROW_H = SLOT_SIZE;
    private static final int INV_HOTBAR_H = SLOT_SIZE;
    /**
     * The inventory slot frame starts at 130 + 8 = 138 pixels below the screen's top origin.
     */
    private static final int INV_Y_LOCAL = BOOK_H + INV_GAP;
    private static final int INV_TOTAL_H = 3 * INV_ROW_H + 4 + INV_HOTBAR_H;

    /**
     * The grid origin is (7, 8), one pixel right of and two below the left page's corner at (6,
     * 6).
     */
    private static final int LP_X = BOOK_BORDER + 1;
    private static final int LP_Y = BOOK_BORDER + 2;

    private static final int COL_COVER_DARK = 0xFF2A1500;
    private static final int COL_COVER_MID = 0xFF3B2006;
    private static final int COL_COVER_LIGHT = 0xFF5C3010;
    private static final int COL_PAGE_BG = 0xFFF5E6C8;
    private static final int COL_PAGE_SHADOW = 0xFFC8B48A;
    private static final int COL_PAGE_CREASE = 0xFFD4C49A;
    private static final int COL_SPINE_DARK = 0xFF3B2006;
    private static final int COL_SPINE_MID = 0xFF5C3310;
    private static final int COL_SPINE_LIGHT = 0xFF7A4A20;
    private static final int COL_SPINE_HILITE = 0xFF9B6030;

    private static final int COL_SLOT_BORDER = 0xFF8B7355;
    private static final int COL_SLOT_INNER = 0xFFD8C090;
    private static final int COL_SLOT_EMPTY = 0xFFCBAA78;
    private static final int COL_SLOT_HOVER = 0xFFFFD97A;

    private static final int COL_NAV_BG = 0xFF6B4C2A;
    private static final int COL_NAV_BG_LIGHT = 0xFF8B6A3A;

    /**
     * -1 marks "no frame rendered yet", so the first page value seen does not count as a page
     * turn.
     */
    private int lastPage = -1;
    /**
     * Starting at 0 makes the elapsed time in drawBook far larger than 300 ms, so no flash shows
     * when the screen opens.
     */
    private long pageTurnTime = 0L;
    private static final long PAGE_TURN_DURATION_MS = 300L;

    private static final int COL_NAV_TEXT = 0xFFFFF1C0;
    private static final int COL_NAV_PREV = 0xFF4A6A9A;
    private static final int COL_NAV_NEXT = 0xFF4A6A9A;
    private static final int COL_NAV_BACK = 0xFF8B3A3A;
    private static final int COL_NAV_SELL = 0xFF9A7A1A;
    private static final int COL_NAV_BAL = 0xFF1A6B2A;

    private static final int COL_INK_DARK = 0xFF2B1800;
    private static final int COL_INK_TITLE = 0xFF1A0A00;
    private static final int COL_INK_SUB = 0xFF5A3A10;
    private static final int COL_INK_GREEN = 0xFF1A6B2A;

    /**
     * Equals 6 + 162 + 12 = 180, the same right-page x offset drawBook computes inline; navSlotAt
     * relies on this value matching.
     */
    private static final int RP_X_LOCAL = BOOK_BORDER + LEFT_PAGE_W + SPINE_W;
    private static final int RP_Y_LOCAL = BOOK_BORDER;
    private static final int RP_W = RIGHT_PAGE_W;
    private static final int RP_H = 124;

    /**
     * Buttons are 96×14 and stack 14 + 5 = 19 pixels apart.
     */
    private static final int NAV_BTN_W = 96;
    private static final int NAV_BTN_H = 14;
    private static final int NAV_BTN_GAP = 5;

    public ShopScreen(ShopMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The 216 set on f_97727_ is two pixels past 214, where the hotbar row ends (138 + 3×18 +
        // 4 + 18). The 128 set on f_97731_ places the "Inventory" label ten pixels above the slots
        // at 138.
        this.f_97726_ = BOOK_W;
        this.f_97727_ = 216;
        this.f_97731_ = 128;
    }


    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        renderFakeTooltip(g, mouseX, mouseY);

        // The page change is detected after the frame is drawn, so the flash begins on the next
        // frame. Comparing with lastPage means only an actual change restarts the timer.
        int currentPage = this.f_97732_.snapshot().page();
        if (lastPage != -1 && lastPage != currentPage) {
            pageTurnTime = System.currentTimeMillis();
        }
        lastPage = currentPage;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        drawBook(g, mouseX, mouseY);
        drawPlayerInventorySlots(g);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
    }

    private void drawBook(GuiGraphics g, int mouseX, int mouseY) {
        final int bx = this.f_97735_;
        final int by = this.f_97736_;

        drawBookCover(g, bx, by);

        // Linear fade: at 150 ms elapsed, turnAlpha = 1 − 150/300 = 0.5. At 300 ms or more it is
        // 0.
        long timeSince = System.currentTimeMillis() - pageTurnTime;
        boolean pageTurning = timeSince < PAGE_TURN_DURATION_MS;
        float turnAlpha = pageTurning ? 1.0f - (timeSince / (float) PAGE_TURN_DURATION_MS) : 0f;

        // Later draws cover earlier ones, so the order is cover, pages, spine, accents, slots,
        // then text. The spine is drawn after the pages so it sits over the inner edges.
        final int lpX = bx + BOOK_BORDER;
        final int lpY = by + BOOK_BORDER;
        drawLeftPage(g, lpX, lpY, LEFT_PAGE_W, BOOK_PAGE_H, turnAlpha);

        final int rpX = bx + BOOK_BORDER + LEFT_PAGE_W + SPINE_W;
        final int rpY = by + BOOK_BORDER;
        drawRightPage(g, rpX, rpY, RIGHT_PAGE_W, BOOK_PAGE_H);

        final int spX = bx + BOOK_BORDER + LEFT_PAGE_W;
        final int spY = by + BOOK_BORDER;
        drawSpine(g, spX, spY, SPINE_W, BOOK_PAGE_H);

        drawPageAccents(g, lpX, lpY, rpX, rpY);

        drawItemGrid(g, bx, by, mouseX, mouseY);

        drawRightPageContent(g, rpX, rpY, mouseX, mouseY);

        // The label's y offset comes from f_97731_ (128), which the constructor sets.
        g.m_280056_(this.f_96547_, "Inventory", bx + 8, by + this.f_97731_, COL_INK_SUB, false);
    }

    private void drawBookCover(GuiGraphics g, int bx, int by) {
        final int w = BOOK_W;
        final int h = BOOK_H;
        // The outer one-pixel frame uses the darkest cover colour. The next two steps fill the
        // inside and then add a bevel: light along the top and left, dark along the bottom and
        // right.
        g.m_280509_(bx, by, bx + w, by + 1, COL_COVER_DARK);
        g.m_280509_(bx, by + h - 1, bx + w, by + h, COL_COVER_DARK);
        g.m_280509_(bx, by, bx + 1, by + h, COL_COVER_DARK);
        g.m_280509_(bx + w - 1, by, bx + w, by + h, COL_COVER_DARK);

        g.m_280509_(bx + 1, by + 1, bx + w - 1, by + h - 1, COL_COVER_MID);

        g.m_280509_(bx + 1, by + 1, bx + w - 1, by + 2, COL_COVER_LIGHT);
        g.m_280509_(bx + 1, by + h - 2, bx + w - 1, by + h - 1, COL_COVER_DARK);
        g.m_280509_(bx + 1, by + 2, bx + 2, by + h - 2, COL_COVER_LIGHT);
        g.m_280509_(bx + w - 2, by + 2, bx + w - 1, by + h - 2, COL_COVER_DARK);

        // Four 2×2 light marks sit just inside each corner of the bevel.
        g.m_280509_(bx + 2, by + 2, bx + 4, by + 4, COL_COVER_LIGHT);
        g.m_280509_(bx + w - 4, by + 2, bx + w - 2, by + 4, COL_COVER_LIGHT);
        g.m_280509_(bx + 2, by + h - 4, bx + 4, by + h - 2, COL_COVER_LIGHT);
        g.m_280509_(bx + w - 4, by + h - 4, bx + w - 2, by + h - 2, COL_COVER_LIGHT);
    }

    private void drawLeftPage(GuiGraphics g, int lpX, int lpY, int w, int h, float turnAlpha) {
        g.m_280509_(lpX, lpY, lpX + w, lpY + h, COL_PAGE_BG);

        // The columns at w−3 and w−2 form the crease and shadow where the left page meets the
        // spine.
        g.m_280509_(lpX + w - 3, lpY, lpX + w - 2, lpY + h, COL_PAGE_CREASE);
        g.m_280509_(lpX + w - 2, lpY, lpX + w - 1, lpY + h, COL_PAGE_SHADOW);

        g.m_280509_(lpX, lpY, lpX + w - 2, lpY + 1, COL_PAGE_SHADOW);
        g.m_280509_(lpX, lpY + h - 1, lpX + w - 2, lpY + h, COL_PAGE_SHADOW);

        // Alpha is turnAlpha × 60, so at most 0x3C. At 0.5 it is (int) 30 = 0x1E, giving
        // 0x1EFFD060 over the whole page. Values at or below 0.01 skip the overlay entirely.
        if (turnAlpha > 0.01f) {
            int alpha = (int) (turnAlpha * 60);
            int flashColour = (alpha << 24) | 0x00FFD060;
            g.m_280509_(lpX, lpY, lpX + w, lpY + h, flashColour);
        }
    }

    private void drawRightPage(GuiGraphics g, int rpX, int rpY, int w, int h) {
        g.m_280509_(rpX, rpY, rpX + w, rpY + h, COL_PAGE_BG);

        g.m_280509_(rpX, rpY, rpX + 1, rpY + h, COL_PAGE_SHADOW);
        g.m_280509_(rpX + 1, rpY, rpX + 2, rpY + h, COL_PAGE_CREASE);
        g.m_280509_(rpX + 2, rpY, rpX + w, rpY + 1, COL_PAGE_SHADOW);
        g.m_280509_(rpX + 2, rpY + h - 1, rpX + w, rpY + h, COL_PAGE_SHADOW);

        // A 10×10 folded corner is placed flush with the right page's top-right corner.
        drawDogEar(g, rpX + w - 10, rpY, 10, 10, true);
    }

    private void drawSpine(GuiGraphics g, int spX, int spY, int w, int h) {
        g.m_280509_(spX, spY, spX + w, spY + h, COL_SPINE_DARK);

        g.m_280509_(spX + 2, spY, spX + w - 2, spY + h, COL_SPINE_MID);

        g.m_280509_(spX + 2, spY, spX + 4, spY + h, COL_SPINE_LIGHT);

        g.m_280509_(spX + 2, spY, spX + 3, spY + h, COL_SPINE_HILITE);

        // With h = 118, lines fall at offsets 12, 28, 44, 60, 76, 92 and 108. The loop stops
        // before 112 (h − 6), so there are seven lines.
        for (int lineY = spY + 12; lineY < spY + h - 6; lineY += 16) {
            g.m_280509_(spX + 1, lineY, spX + w - 1, lineY + 1, COL_SPINE_DARK);
        }
    }

    private void drawDogEar(GuiGraphics g, int x, int y, int w, int h, boolean topRight) {
        if (topRight) {

            // Row r starts at column w − (h − r). With w = h = 10, row 0 spans all 10 pixels and
            // row 9 only the last one, giving a triangle that is widest at the top. The clamp only
            // matters when h exceeds w.
            for (int row = 0; row < h; row++) {
                int startCol = w - (h - row);
                if (startCol < 0)
                    startCol = 0;
                g.m_280509_(x + startCol, y + row, x + w, y + row + 1, COL_PAGE_SHADOW);
            }
            // A one-pixel crease runs down the column at x + w − h, the left edge of the triangle.
            // The method draws nothing when topRight is false.
            g.m_280509_(x + w - h, y, x + w - h + 1, y + h, COL_PAGE_CREASE);
        }
    }

    private void drawPageAccents(GuiGraphics g, int lpX, int lpY, int rpX, int rpY) {
        int lineColour = 0x18000000;
        // ruled lines start just below the five rows of item slots
        int ruledStart = this.f_97736_ + LP_Y + 5 * SLOT_SIZE + 3;
        for (int ly = ruledStart; ly < lpY + BOOK_PAGE_H - 2; ly += 5) {
            g.m_280509_(lpX + 6, ly, lpX + LEFT_PAGE_W - 6, ly + 1, lineColour);
        }

        // A solid rule 18 pixels down the right page is followed two pixels lower by a translucent
        // dark line that acts as its shadow.
        int ruleY = rpY + 18;
        int ruleColour = 0xFF9B7B40;
        g.m_280509_(rpX + 6, ruleY, rpX + RIGHT_PAGE_W - 6, ruleY + 1, ruleColour);
        g.m_280509_(rpX + 6, ruleY + 2, rpX + RIGHT_PAGE_W - 6, ruleY + 3, 0x40000000);
    }

    private void drawItemGrid(GuiGraphics g, int bx, int by, int mouseX, int mouseY) {
        ShopMenu.Snapshot snap = this.f_97732_.snapshot();

        // the last display row holds the navigation slots, so only the first rows form the grid
        for (int slot = 0; slot < GRID_COLUMNS * (DISPLAY_ROWS - 1); slot++) {
            // Example: slot 13 gives column 4 and row 1, so its frame is at (bx + 7 + 72, by + 8 +
            // 18) = (bx + 79, by + 26).
            int col = slot % GRID_COLUMNS;
            int row = slot / GRID_COLUMNS;
            int sx = bx + LP_X + col * SLOT_SIZE;
            int sy = by + LP_Y + row * SLOT_SIZE;
            boolean hovered = isSlotHovered(slot, mouseX, mouseY);
            drawPageSlot(g, sx, sy, hovered);
        }

        // Entries are looked up by their slot field, so slots with no entry stay as empty frames.
        for (ShopMenu.DisplayEntry entry : snap.entries()) {
            int slot = entry.slot();
            // Entries numbered 45 or higher share ids with the navigation buttons and are never
            // drawn as items.
            if (slot >= GRID_COLUMNS * (DISPLAY_ROWS - 1))
                continue;
            int col = slot % GRID_COLUMNS;
            int row = slot / GRID_COLUMNS;
            // The one-pixel inset places the stack inside the 18-pixel frame's border. Both calls
            // get the same position.
            int sx = bx + LP_X + col * SLOT_SIZE + 1;
            int sy = by + LP_Y + row * SLOT_SIZE + 1;
            g.m_280480_(entry.stack(), sx, sy);
            g.m_280370_(this.f_96547_, entry.stack(), sx, sy);
        }
    }

    private void drawPageSlot(GuiGraphics g, int x, int y, boolean hovered) {

        // The 18×18 border fills the square, the 16×16 inside switches to the hover colour, and
        // one top-left pixel is lightened.
        g.m_280509_(x, y, x + SLOT_SIZE, y + SLOT_SIZE, COL_SLOT_BORDER);

        int innerCol = hovered ? COL_SLOT_HOVER : COL_SLOT_INNER;
        g.m_280509_(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, innerCol);

        g.m_280509_(x + 1, y + 1, x + 2, y + 2, hovered ? 0xFFFFFFAA : COL_PAGE_BG);
    }

    private void drawRightPageContent(GuiGraphics g, int rpX, int rpY, int mouseX, int mouseY) {
        ShopMenu.Snapshot snap = this.f_97732_.snapshot();
        int innerX = rpX + 8;
        int cy = rpY + 6;

        String title = snap.title();
        // If m_92895_ of the title exceeds 108 (RP_W − 16), m_92834_ trims it to 102 (RP_W − 22)
        // and an ellipsis is appended in the gap.
        if (this.f_96547_.m_92895_(title) > RP_W - 16) {
            title = this.f_96547_.m_92834_(title, RP_W - 22) + "\u2026";
        }
        g.m_280056_(this.f_96547_, title, innerX, cy, COL_INK_TITLE, false);
        cy += 16;

        if (snap.view() == ShopMenu.View.CATEGORY) {
            // Pages are zero-based in the snapshot. Page 0 with maxPage 2 shows "Page 1 / 3".
            String pageStr = "Page " + (snap.page() + 1) + " / " + (snap.maxPage() + 1);
            g.m_280056_(this.f_96547_, pageStr, innerX, cy, COL_INK_SUB, false);
        } else {
            g.m_280056_(this.f_96547_, "Main Menu", innerX, cy, COL_INK_SUB, false);
        }
        cy += 14;

        // Locale.US keeps the decimal separator a dot whatever the client locale. Balance 12.5
        // with symbol "$" prints "$12.50".
        String balStr = snap.currencySymbol()
                + String.format(Locale.US, "%.2f", snap.balance());
        g.m_280056_(this.f_96547_, "Balance:", innerX, cy, COL_INK_DARK, false);
        cy += 10;
        g.m_280056_(this.f_96547_, balStr, innerX, cy, COL_INK_GREEN, false);

        // Text lines sit at offsets 6, 22, 36 and 46 on the right page. Button tops are at 62, 81,
        // 100 and 119, and navSlotAt uses the same offsets.
        int btnY = rpY + 62;
        int btnX = rpX + 8;
        int btnSpacing = NAV_BTN_H + NAV_BTN_GAP;

        if (snap.view() == ShopMenu.View.CATEGORY) {
            // At the first or last page the button is drawn disabled and gets no hover test,
            // matching navSlotAt, which reports no hit for it.
            if (snap.page() > 0) {
                boolean hov = isNavHovered(NAV_PREV_SLOT, mouseX, mouseY);
                drawNavButton(g, btnX, btnY, NAV_BTN_W, NAV_BTN_H, "\u25C0 Prev Page", COL_NAV_PREV, hov);
            } else {
                drawNavButtonDisabled(g, btnX, btnY, NAV_BTN_W, NAV_BTN_H, "\u25C0 Prev Page");
            }
            btnY += btnSpacing;

            if (snap.page() < snap.maxPage()) {
                boolean hov = isNavHovered(NAV_NEXT_SLOT, mouseX, mouseY);
                drawNavButton(g, btnX, btnY, NAV_BTN_W, NAV_BTN_H, "Next Page \u25B6", COL_NAV_NEXT, hov);
            } else {
                drawNavButtonDisabled(g, btnX, btnY, NAV_BTN_W, NAV_BTN_H, "Next Page \u25B6");
            }
            btnY += btnSpacing;

            // Sell All and the back button are enabled on every category page.
            boolean hovSell = isNavHovered(NAV_SELL_ALL_SLOT, mouseX, mouseY);
            drawNavButton(g, btnX, btnY, NAV_BTN_W, NAV_BTN_H, "$ Sell All", COL_NAV_SELL, hovSell);
            btnY += btnSpacing;

            boolean hovBack = isNavHovered(NAV_BACK_SLOT, mouseX, mouseY);
            drawNavButton(g, btnX, btnY, NAV_BTN_W, NAV_BTN_H, "\u25C0 Category", COL_NAV_BACK, hovBack);
        } else {

            // Outside the category view only one button appears, at the first position. It reuses
            // NAV_BACK_SLOT, which handleDisplayClick turns into CLOSE for the MAIN view.
            boolean hovClose = isNavHovered(NAV_BACK_SLOT, mouseX, mouseY);
            drawNavButton(g, btnX, btnY, NAV_BTN_W, NAV_BTN_H, "\u2715 Close", COL_NAV_BACK, hovClose);
        }

        // The stamp is placed 28 pixels in from the right edge and 22 up from the bottom of the
        // right page.
        drawBookStamp(g, rpX + RP_W - 28, rpY + BOOK_PAGE_H - 22);
    }

    private void drawNavButton(GuiGraphics g, int x, int y, int w, int h,
            String label, int colour, boolean hovered) {

        g.m_280509_(x, y, x + w, y + h, COL_COVER_DARK);
        // Hover brightens the face by 30 per channel. The one-pixel top highlight always uses +50,
        // so it stays lighter than the face.
        int face = hovered ? brighten(colour, 30) : colour;
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, face);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2,
                brighten(colour, 50)); // highlight

        // Labels wider than w − 6 (90 for a 96-pixel button) are trimmed to w − 8 (88). Unlike the
        // title, no ellipsis is added.
        String fitted = this.f_96547_.m_92895_(label) > w - 6
                ? this.f_96547_.m_92834_(label, w - 8)
                : label;
        // The label is placed at the horizontal middle, x + w/2. With h = 14, (14 − 7)/2 + 1 = 4
        // pixels down.
        g.m_280137_(this.f_96547_, fitted, x + w / 2, y + (h - 7) / 2 + 1, COL_NAV_TEXT);
    }

    private void drawNavButtonDisabled(GuiGraphics g, int x, int y, int w, int h, String label) {
        // The disabled style uses fixed muted colours and ignores hover.
        g.m_280509_(x, y, x + w, y + h, 0xFF3A2A1A);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF4A3A2A);
        String fitted = this.f_96547_.m_92895_(label) > w - 6
                ? this.f_96547_.m_92834_(label, w - 8)
                : label;
        g.m_280137_(this.f_96547_, fitted, x + w / 2, y + (h - 7) / 2 + 1, 0xFF8A7A6A);
    }

    private void drawBookStamp(GuiGraphics g, int x, int y) {
        int stampColour = 0x40A06020;
        g.m_280509_(x + 4, y, x + 16, y + 1, stampColour);
        g.m_280509_(x + 2, y + 1, x + 18, y + 3, stampColour);
        g.m_280509_(x, y + 3, x + 20, y + 9, stampColour);
        g.m_280509_(x + 2, y + 9, x + 18, y + 11, stampColour);
        g.m_280509_(x + 4, y + 11, x + 16, y + 12, stampColour);
        g.m_280137_(this.f_96547_, "$", x + 10, y + 2, 0x60A06020);
    }

    private void drawPlayerInventorySlots(GuiGraphics g) {
        // Three rows of nine frames start eight pixels in at y offset 138. The hotbar row follows
        // four pixels lower, at 138 + 54 + 4 = 196.
        int baseX = this.f_97735_;
        int baseY = this.f_97736_ + INV_Y_LOCAL;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawInvSlot(g, baseX + 8 + col * SLOT_SIZE, baseY + row * SLOT_SIZE);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawInvSlot(g, baseX + 8 + col * SLOT_SIZE, baseY + 3 * SLOT_SIZE + 4);
        }
    }

    private void drawInvSlot(GuiGraphics g, int x, int y) {
        // The outer square is dark and the 16×16 inside uses the slot border colour.
        g.m_280509_(x, y, x + SLOT_SIZE, y + SLOT_SIZE, 0xFF4A3A2A);
        g.m_280509_(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, COL_SLOT_BORDER);
    }


    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Any click that maps to a grid or button slot is consumed here and returns true, even
        // when the slot is empty. Only other clicks reach the super implementation.
        int displaySlot = displaySlotAt(mouseX, mouseY);
        if (displaySlot >= 0) {
            handleDisplayClick(displaySlot, button);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Checks run in a fixed order: balance, back or close, sell, previous, next, then grid
     * entries. Each action is sent only when the same view and page conditions used for drawing
     * hold.
     */
    private void handleDisplayClick(int displaySlot, int button) {
        ShopMenu.Snapshot snapshot = this.f_97732_.snapshot();

        if (displaySlot == NAV_BALANCE_SLOT) return;

        if (displaySlot == NAV_BACK_SLOT) {
            // The same slot sends CLOSE from the MAIN view and BACK from any other view.
            C2SShopClickPacket.Action action = snapshot.view() == ShopMenu.View.MAIN
                    ? C2SShopClickPacket.Action.CLOSE
                    : C2SShopClickPacket.Action.BACK;
            send(action, snapshot.categoryId(), snapshot.page(), -1, button);
            return;
        }

        // Navigation sends pass −1 as the clicked index because no entry is involved.
        if (displaySlot == NAV_SELL_ALL_SLOT && snapshot.view() == ShopMenu.View.CATEGORY) {
            send(C2SShopClickPacket.Action.SELL_INVENTORY, snapshot.categoryId(), snapshot.page(), -1, button);
            return;
        }

        // The page bound is checked again here, so a stale click on a disabled Previous cannot
        // send an action.
        if (displaySlot == NAV_PREV_SLOT && snapshot.view() == ShopMenu.View.CATEGORY && snapshot.page() > 0) {
            send(C2SShopClickPacket.Action.PREVIOUS_PAGE, snapshot.categoryId(), snapshot.page(), -1, button);
            return;
        }

        if (displaySlot == NAV_NEXT_SLOT && snapshot.view() == ShopMenu.View.CATEGORY
                && snapshot.page() < snapshot.maxPage()) {
            send(C2SShopClickPacket.Action.NEXT_PAGE, snapshot.categoryId(), snapshot.page(), -1, button);
            return;
        }

        // A grid slot without an entry finds no match and sends nothing.
        for (ShopMenu.DisplayEntry entry : snapshot.entries()) {
            if (entry.slot() != displaySlot)
                continue;
            // In MAIN the packet carries the entry's own categoryId and itemIndex. In any other
            // view it carries the snapshot's categoryId and the entry's slot number.
            if (snapshot.view() == ShopMenu.View.MAIN) {
                send(C2SShopClickPacket.Action.OPEN_CATEGORY, entry.categoryId(), snapshot.page(), entry.itemIndex(),
                        button);
            } else {
                send(C2SShopClickPacket.Action.TRADE, snapshot.categoryId(), snapshot.page(), entry.slot(), button);
            }
            return;
        }
    }

    /**
     * Besides the action data, each packet carries the mouse button and the values of m_96638_()
     * and m_96637_() at the time of the click.
     */
    private void send(C2SShopClickPacket.Action action, String categoryId, int page, int clickedIndex, int button) {
        ShopNetwork.CHANNEL.sendToServer(new C2SShopClickPacket(
                categoryId, page, clickedIndex, button, m_96638_(), m_96637_(), action));
    }

    private int displaySlotAt(double mouseX, double mouseY) {
        // Example: a click at (bx + 50, by + 30) gives lx = 43 and ly = 22, so row 1 and column 2,
        // which is slot 11.
        int lx = (int) mouseX - this.f_97735_ - LP_X;
        int ly = (int) mouseY - this.f_97736_ - LP_Y;
        // Anything outside the 162×90 grid area is passed to the button test instead.
        if (lx < 0 || ly < 0
                || lx >= GRID_COLUMNS * SLOT_SIZE
                || ly >= (DISPLAY_ROWS - 1) * SLOT_SIZE)
            return navSlotAt(mouseX, mouseY);
        return (ly / SLOT_SIZE) * GRID_COLUMNS + (lx / SLOT_SIZE);
    }

    /**
     * The button rectangles repeat drawRightPageContent's layout (x + 8, y + 62, 19-pixel
     * spacing). Previous and Next only count as hits when they are enabled.
     */
    private int navSlotAt(double mouseX, double mouseY) {
        ShopMenu.Snapshot snap = this.f_97732_.snapshot();
        int rpX = this.f_97735_ + RP_X_LOCAL;
        int rpY = this.f_97736_ + RP_Y_LOCAL;
        int btnX = rpX + 8;
        int btnY = rpY + 62;
        int spacing = NAV_BTN_H + NAV_BTN_GAP;

        if (snap.view() == ShopMenu.View.CATEGORY) {
            if (inRect(mouseX, mouseY, btnX, btnY, NAV_BTN_W, NAV_BTN_H) && snap.page() > 0)
                return NAV_PREV_SLOT;
            btnY += spacing;
            if (inRect(mouseX, mouseY, btnX, btnY, NAV_BTN_W, NAV_BTN_H) && snap.page() < snap.maxPage())
                return NAV_NEXT_SLOT;
            btnY += spacing;
            if (inRect(mouseX, mouseY, btnX, btnY, NAV_BTN_W, NAV_BTN_H))
                return NAV_SELL_ALL_SLOT;
            btnY += spacing;
            if (inRect(mouseX, mouseY, btnX, btnY, NAV_BTN_W, NAV_BTN_H))
                return NAV_BACK_SLOT;
        } else {
            if (inRect(mouseX, mouseY, btnX, btnY, NAV_BTN_W, NAV_BTN_H))
                return NAV_BACK_SLOT;
        }
        // −1 means no grid slot and no enabled button lies under the mouse.
        return -1;
    }

    /**
     * Uses the same origin and 18-pixel step as drawItemGrid, so the highlighted frame is the one
     * drawn there.
     */
    private boolean isSlotHovered(int slot, int mouseX, int mouseY) {
        int col = slot % GRID_COLUMNS;
        int row = slot / GRID_COLUMNS;
        int sx = this.f_97735_ + LP_X + col * SLOT_SIZE;
        int sy = this.f_97736_ + LP_Y + row * SLOT_SIZE;
        return inRect(mouseX, mouseY, sx, sy, SLOT_SIZE, SLOT_SIZE);
    }

    /**
     * Reuses the click test, so a button shows hover exactly where a click would act on it.
     */
    private boolean isNavHovered(int navSlot, int mouseX, int mouseY) {
        return navSlotAt(mouseX, mouseY) == navSlot;
    }

    /**
     * Right and bottom edges are exclusive, so a pixel on the boundary between two adjacent
     * 18-pixel slots belongs to only one of them.
     */
    private static boolean inRect(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }


    private void renderFakeTooltip(GuiGraphics g, int mouseX, int mouseY) {
        int slot = displaySlotAt(mouseX, mouseY);
        if (slot < 0) {
            // m_280072_ is called whether or not the pointer is over a grid or button slot. The
            // custom tooltip is added first, and only when the list is not empty.
            this.m_280072_(g, mouseX, mouseY);
            return;
        }
        List<Component> tip = tooltipForSlot(slot);
        if (!tip.isEmpty())
            g.m_280666_(this.f_96547_, tip, mouseX, mouseY);
        this.m_280072_(g, mouseX, mouseY);
    }

    /**
     * Checks run in the same order and under the same conditions as handleDisplayClick. A disabled
     * Previous or Next falls through to the entry search.
     */
    private List<Component> tooltipForSlot(int slot) {
        ShopMenu.Snapshot snap = this.f_97732_.snapshot();

        if (slot == NAV_BALANCE_SLOT)
            return List.of(Component.m_237113_("Balance: " + snap.currencySymbol()
                    + String.format(Locale.US, "%.2f", snap.balance())));

        if (slot == NAV_BACK_SLOT)
            return List.of(Component.m_237113_(
                    snap.view() == ShopMenu.View.MAIN ? "Close shop" : "Back to Category"));

        if (slot == NAV_SELL_ALL_SLOT && snap.view() == ShopMenu.View.CATEGORY)
            return List.of(Component.m_237113_("Sell your inventory"));

        if (slot == NAV_PREV_SLOT && snap.view() == ShopMenu.View.CATEGORY && snap.page() > 0)
            return List.of(Component.m_237113_("Previous page  \u25C0"));

        if (slot == NAV_NEXT_SLOT && snap.view() == ShopMenu.View.CATEGORY
                && snap.page() < snap.maxPage())
            return List.of(Component.m_237113_("Next page  \u25B6"));

        // For an entry slot the tooltip shows the title in white, then each lore line in gray. If
        // no entry has that slot, the list is empty.
        for (ShopMenu.DisplayEntry entry : snap.entries()) {
            if (entry.slot() != slot)
                continue;
            List<Component> tip = new ArrayList<>();
            tip.add(Component.m_237113_(entry.title()).m_130940_(ChatFormatting.WHITE));
            for (String line : entry.lore())
                tip.add(Component.m_237113_(line).m_130940_(ChatFormatting.GRAY));
            return tip;
        }
        return List.of();
    }


    /**
     * Adds amount to each colour channel, capped at 255, and keeps alpha. Example: 0xFF4A6A9A with
     * 30 becomes 0xFF6888B8.
     */
    private static int brighten(int argb, int amount) {
        // The mask removes the sign bits that >> copies in from opaque colours such as 0xFF…,
        // leaving alpha in 0–255.
        int a = (argb >> 24) & 0xFF;
        int r = Math.min(255, ((argb >> 16) & 0xFF) + amount);
        int g = Math.min(255, ((argb >> 8) & 0xFF) + amount);
        int b = Math.min(255, (argb & 0xFF) + amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
