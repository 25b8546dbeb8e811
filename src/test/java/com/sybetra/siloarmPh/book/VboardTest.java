/*
 * Exercises the voice post boards through the app's screens against the library server: listing a
 * group's boards, paging and searching a board, then posting, playing, retitling and deleting a
 * recording, plus the failure paths. Each step taps or picks on the top screen and lets the device
 * settle before checking it, so the steps run in the order a user would follow. Two tests start a
 * server of their own and stop it midway, leaving the shared server from AppStart running for the
 * other tests. BoardSteps supplies the repeated search, recording and login steps.
 */
package com.sybetra.siloarmPh.book;

import static com.sybetra.siloarmPh.main.AppStart.lastToast;
import static com.sybetra.siloarmPh.main.AppStart.loggedIn;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.row;
import static com.sybetra.siloarmPh.main.AppStart.rows;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.text;
import static com.sybetra.siloarmPh.main.AppStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.player.VboardPlayer;

import host.Device;
import libraryserver.LibraryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Voice posts (J28, J29): a group's boards, their posts by pages and search, posting, editing and deleting. */
@RunWith(RobolectricTestRunner.class)
public class VboardTest {
    /** J28: the Stories board pages by 20 posts, newest first; a search, even from an older page, narrows it. */
    @Test
    public void boardPagesAndSearchNarrowsIt() {
        Device device = loggedIn("reader1", "pass1");
        assertTrue(pick(device, "Voice posts") instanceof VboardList);
        assertEquals(List.of("Poems", "Stories", "Greetings"), rows(device));
        assertTrue(pick(device, "Stories") instanceof VboardDetailList);
        List<String> first = rows(device);
        // The first page holds 20 posts, newest first.
        assertEquals(20, first.size());
        assertTrue(first.get(0), first.get(0).contains("Grandfather's stories"));

        // Pages to older posts, and the next page holds only the one post left over.
        tap(device, R.id.vboard_back_btn);
        List<String> older = rows(device);
        assertEquals(1, older.size());
        assertTrue(older.get(0), older.get(0).contains("How I learned braille"));

        // Searching from the older page still returns a list narrowed to the single matching post.
        assertTrue(tap(device, R.id.vboard_search_btn) instanceof BoardSearchActivity);
        type(device, R.id.sing_editText, "guitar");
        assertTrue(tap(device, R.id.sing_search_btn) instanceof VboardDetailList);
        List<String> found = rows(device);
        assertEquals(1, found.size());
        assertTrue(found.get(0), found.get(0).contains("Learning the guitar"));
    }

    /** A search without hits shows the board's "no posts" toast and an empty list. */
    @Test
    public void searchWithoutHitsShowsNoPosts() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Voice posts", "Poems");
        Activity list = BoardSteps.search(device, "no such words");
        assertEquals(list.getString(R.string.vboard_list_toast_masg), lastToast());
        // The failed search leaves the list empty rather than showing the earlier posts.
        assertEquals(0, rows(device).size());
    }

    /** J29: a recording is posted, listed and played, then retitled through the edit screen and deleted. */
    @Test
    public void recordPostPlayEditDelete() throws Exception {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Voice posts", "Poems");
        // The post screen fills in the logged-in member's id.
        Activity register = tap(device, R.id.vboard_register_btn);
        assertEquals("reader1", text(register, R.id.vboard_user_id));
        // The record button starts the recording, and three device seconds later the same button
        // stops it.
        tap(device, R.id.vboard_record_btn);
        device.passTime(3000);
        tap(device, R.id.vboard_record_btn);
        type(device, R.id.vboard_title_editText, "Rain on the roof");
        // On the post screen the same button sends the recording and title, then returns to the
        // board.
        Activity list = tap(device, R.id.vboard_register_btn);
        assertTrue(list instanceof VboardDetailList);
        assertEquals(list.getString(R.string.vboard_upload_toast_msg), lastToast());
        String posted = rows(device).get(0);
        assertTrue(posted, posted.contains("Rain on the roof") && posted.contains("reader1"));

        // The last URL in the returned list is taken as the one the player opened.
        List<String> played = BoardSteps.minuteLongMedia();
        Activity player = tap(device, row(device, "Title: Rain on the roof").findViewById(R.id.vboard_item_layout));
        assertTrue(player instanceof VboardPlayer);
        assertEquals("Rain on the roof (reader1)", text(player, R.id.tv_header_title));
        // The start button reads as stop, so playback is running.
        assertEquals(player.getString(R.string.player_stop), player.findViewById(R.id.startBtn).getContentDescription());
        try (InputStream recording = new URL(played.get(played.size() - 1)).openStream()) {
            // The played file begins with the RIFF container tag, so the posted recording is real
            // audio data.
            assertEquals("RIFF", new String(recording.readNBytes(4), StandardCharsets.US_ASCII));
        }
        device.back();

        // The row's edit button opens the post screen with the current title filled in.
        Activity edit = tap(device, row(device, "Title: Rain on the roof").findViewById(R.id.vboard_update_btn));
        assertTrue(edit instanceof VboardRegister);
        assertEquals("Rain on the roof", text(edit, R.id.vboard_title_editText));
        type(device, R.id.vboard_title_editText, "Rain on the tin roof");
        tap(device, R.id.vboard_register_btn);
        assertTrue(rows(device).get(0).contains("Rain on the tin roof"));

        tap(device, row(device, "Title: Rain on the tin roof").findViewById(R.id.vboard_delete_btn));
        // No row keeps either title, so the post itself is gone.
        assertFalse(String.join("\n", rows(device)).contains("Rain on the"));
    }

    /** With the server gone (no network), paging says there are no posts, and the app stays up. */
    @Test
    public void pagingWithTheServerGoneSaysNoPosts() throws Exception {
        LibraryServer own = LibraryServer.start(0);
        Device device = BoardSteps.loggedInTo(own);
        pick(device, "Voice posts", "Stories");
        // The server is stopped only after the board is open, so just the paging request fails.
        own.stop();
        Activity list = tap(device, R.id.vboard_back_btn);
        assertEquals(list.getString(R.string.vboard_list_toast_masg), lastToast());
        assertEquals(0, rows(device).size());
    }

    /** Leaving the post screen while it records stops its recording clock. */
    @Test
    public void leavingWhileRecordingStopsTheClock() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Voice posts", "Poems");
        Activity register = BoardSteps.recordAndLeave(device);
        // The time shown after leaving must not change while three device seconds pass.
        String shown = text(register, R.id.vboard_time_record);
        device.passTime(3000);
        assertEquals(shown, text(register, R.id.vboard_time_record));
    }

    /** Posting before anything is recorded or picked only asks for a recording; nothing is sent. */
    @Test
    public void postWithNothingRecordedIsRefused() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Voice posts", "Poems");
        List<String> before = rows(device);
        tap(device, R.id.vboard_register_btn);
        type(device, R.id.vboard_title_editText, "Nothing said");
        // With a title but nothing recorded, the screen stays open and asks for a recording.
        Activity register = tap(device, R.id.vboard_register_btn);
        assertTrue(register instanceof VboardRegister);
        assertEquals(register.getString(R.string.vboard_register_toast_msg), lastToast());
        device.back();
        // Back on the board, the rows match those seen before, so nothing was posted.
        assertEquals(before, rows(device));
    }
}
