package com.sybetra.siloarmPh.player;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.VboardSingSteps;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30: voice posts played one after another, across the board's pages of 20. */
@RunWith(RobolectricTestRunner.class)
public class VboardPlayerTest {
    private final VboardSingSteps app = new VboardSingSteps();

    @BeforeClass
    public static void startServer() throws Exception {
        VboardSingSteps.startServer();
    }

    /**
     * Next reaches a page's last post, then the next page's first; at the end it says so; previous goes back
     * across the page; a post played to its end moves on to the next.
     */
    @Test
    public void nextAndPreviousMoveAcrossPages() {
        app.openMenu("Voice posts");
        VboardSingSteps.minuteLongMedia();
        app.pick("Stories");
        Activity player = app.tap(app.row("A trip to the city").findViewById(R.id.vboard_item_layout));
        assertEquals("A trip to the city (juan)", title(player));
        app.tap(R.id.nextChp);
        assertEquals("My first guide cane (reader2)", title(player));
        app.tap(R.id.nextChp);
        assertEquals("How I learned braille (maria)", title(player));
        app.tap(R.id.nextChp);
        assertEquals(player.getString(R.string.listview_row_end), VboardSingSteps.lastToast());
        assertEquals("How I learned braille (maria)", title(player));
        app.tap(R.id.prevChp);
        assertEquals("My first guide cane (reader2)", title(player));
        app.tap(R.id.prevChp);
        assertEquals("A trip to the city (juan)", title(player));
        app.device.passTime(62_000);
        assertEquals("My first guide cane (reader2)", title(player));
        assertEquals(player.getString(R.string.player_stop), player.findViewById(R.id.startBtn).getContentDescription());
    }

    /** On a board whose posts fill whole pages, next on the last post finds no further page and stays there. */
    @Test
    public void nextAfterAFullLastPageStays() {
        app.openMenu(R.id.select_country_in_btn, "Voice posts");
        VboardSingSteps.minuteLongMedia();
        app.pick("Stories");
        app.tap(app.row("Grandfather's stories").findViewById(R.id.vboard_delete_btn));
        Activity player = app.tap(app.row("How I learned braille").findViewById(R.id.vboard_item_layout));
        app.tap(R.id.nextChp);
        assertEquals("How I learned braille (maria)", title(player));
        app.tap(R.id.prevChp);
        assertEquals("My first guide cane (reader2)", title(player));
    }

    private static String title(Activity player) {
        return VboardSingSteps.text(player, R.id.tv_header_title);
    }
}
