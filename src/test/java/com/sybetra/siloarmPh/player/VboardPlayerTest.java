/*
 * Robolectric tests check how the voice board player moves from post to post across pages of the
 * board list, and how its sleep timer behaves. The first test walks forward with next, including
 * one next tap made while the server cannot be reached. It then walks back with previous and lets
 * a post play to its end so the player moves on. The second test removes one post before playing,
 * then checks that next on the last post stays put. The third test sets the timer length in the
 * app preferences and checks its timing with device time, both while the player is shown and after
 * leaving it.
 */
package com.sybetra.siloarmPh.player;

import static com.sybetra.siloarmPh.main.AppStart.lastToast;
import static com.sybetra.siloarmPh.main.AppStart.loggedIn;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.row;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.main.AppStart;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.book.BoardSteps;
import com.sybetra.siloarmPh.book.VboardDetailList;
import com.sybetra.siloarmPh.main.MenuList;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J30: voice posts played one after another, across the board's pages of 20. */
@RunWith(RobolectricTestRunner.class)
public class VboardPlayerTest {
    /**
     * Next reaches a page's last post, then the next page's first (once the server answers); at the end it says so;
     * previous goes back across the page; a post played to its end moves on to the next.
     */
    @Test
    public void nextAndPreviousMoveAcrossPages() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Voice posts");
        // Prepares minute-long media before the board is opened; the 62-second wait at the end of
        // the first test depends on this length.
        BoardSteps.minuteLongMedia();
        pick(device, "Stories");
        Activity player = tap(device, row(device, "Title: A trip to the city").findViewById(R.id.vboard_item_layout));
        assertEquals("A trip to the city (juan)", title(player));
        tap(device, R.id.nextChp);
        assertEquals("My first guide cane (reader2)", title(player));
        String server = Constant.Foreign_Country_URL_BASE;
        // Pointing the base address at an unreachable local port makes the next-page request fail.
        // The finally block restores the address so later taps and tests reach the real server.
        Constant.Foreign_Country_URL_BASE = "http://127.0.0.1:1";
        try {
            tap(device, R.id.nextChp);
        } finally {
            Constant.Foreign_Country_URL_BASE = server;
        }
        // A failed page fetch leaves the current post playing, and the following next tap tries
        // the fetch again.
        assertEquals("My first guide cane (reader2)", title(player));
        tap(device, R.id.nextChp);
        assertEquals("How I learned braille (maria)", title(player));
        tap(device, R.id.nextChp);
        // Past the last post, next only shows the end toast and keeps the same title.
        assertEquals(player.getString(R.string.listview_row_end), lastToast());
        assertEquals("How I learned braille (maria)", title(player));
        tap(device, R.id.prevChp);
        assertEquals("My first guide cane (reader2)", title(player));
        tap(device, R.id.prevChp);
        assertEquals("A trip to the city (juan)", title(player));
        // Sixty-two seconds is more than the one-minute post, so the post plays to its end. The
        // player then moves to the next post and is still playing, as the stop label on startBtn
        // shows.
        device.passTime(62_000);
        assertEquals("My first guide cane (reader2)", title(player));
        assertEquals(player.getString(R.string.player_stop), player.findViewById(R.id.startBtn).getContentDescription());
    }

    /** On a board whose posts fill whole pages, next on the last post finds no further page and stays there. */
    @Test
    public void nextAfterAFullLastPageStays() {
        Device device = AppStart.device();
        // Logs in with the select_country_in_btn choice instead of loggedIn, then dismisses the
        // popup that follows with cancel.
        AppStart.logIn(device, R.id.select_country_in_btn, "reader1", "pass1");
        tap(device, R.id.popup_cancel);
        pick(device, "Voice posts");
        BoardSteps.minuteLongMedia();
        pick(device, "Stories");
        // Deleting this post before the player opens is the step that makes the board's last page
        // full.
        tap(device, row(device, "Title: Grandfather's stories").findViewById(R.id.vboard_delete_btn));
        Activity player = tap(device, row(device, "Title: How I learned braille").findViewById(R.id.vboard_item_layout));
        tap(device, R.id.nextChp);
        assertEquals("How I learned braille (maria)", title(player));
        tap(device, R.id.prevChp);
        assertEquals("My first guide cane (reader2)", title(player));
    }

    /** The sleep timer turned off and on again counts its minutes anew; the player left, it does nothing. */
    @Test
    public void sleepTimerCountsFromItsLastStartAndEndsWithThePlayer() {
        Device device = loggedIn("reader1", "pass1");
        // Stores a timer value of 2 in the same "SILOARM" preferences the app reads, before the
        // board is opened.
        RuntimeEnvironment.getApplication().getSharedPreferences("SILOARM", Context.MODE_PRIVATE).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.setting_timer), 2).commit();
        pick(device, "Voice posts");
        BoardSteps.minuteLongMedia();
        pick(device, "Stories");
        tap(device, row(device, "Title: A trip to the city").findViewById(R.id.vboard_item_layout));
        tap(device, R.id.timerBtn);
        device.passTime(60_000);
        // Turning the timer off and on at the one-minute mark restarts its count. One more minute
        // leaves the player open; a second minute, three in total since the first start, closes it
        // to the menu.
        tap(device, R.id.timerBtn);
        tap(device, R.id.timerBtn);
        device.passTime(60_000);
        assertTrue(device.top() instanceof VboardPlayer);
        device.passTime(60_000);
        assertTrue(device.top() instanceof MenuList);

        pick(device, "Voice posts", "Stories");
        tap(device, row(device, "Title: A trip to the city").findViewById(R.id.vboard_item_layout));
        tap(device, R.id.timerBtn);
        // Leaves the player right after starting the timer. 130 seconds is more than the
        // two-minute timer, yet the board list stays on top.
        device.back();
        device.passTime(130_000);
        assertTrue(device.top() instanceof VboardDetailList);
    }

    /**
     * Reads the header title, which shows the post title and the poster's name in brackets.
     */
    private static String title(Activity player) {
        return text(player, R.id.tv_header_title);
    }
}
