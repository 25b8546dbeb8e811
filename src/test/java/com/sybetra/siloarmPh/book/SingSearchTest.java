package com.sybetra.siloarmPh.book;

import static com.sybetra.siloarmPh.main.AppStart.lastToast;
import static com.sybetra.siloarmPh.main.AppStart.loggedIn;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.rows;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.text;
import static com.sybetra.siloarmPh.main.AppStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sybetra.siloarmPh.R;

import host.Device;
import libraryserver.LibraryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J31: songs found by title or by number from the song corner's rows. */
@RunWith(RobolectricTestRunner.class)
public class SingSearchTest {
    /** A part of a title finds every song holding it; a number finds its song. */
    @Test
    public void songsFoundByTitleAndByNumber() {
        Device device = loggedIn("reader1", "pass1");
        assertTrue(pick(device, "Song corner") instanceof VboardList);
        Activity search = pick(device, "Find a song by title");
        assertTrue(search instanceof BoardSearchActivity);
        assertEquals(search.getString(R.string.sing_search_title), text(search, R.id.tv_header_title));
        type(device, R.id.sing_editText, "sunrise");
        assertTrue(tap(device, R.id.sing_search_btn) instanceof SingSearchList);
        List<String> found = rows(device);
        assertEquals(2, found.size());
        assertEquals("Play | Lyrics | Sunrise Over Manila Bay | Singer: The Harbor Lights | Song number: 1001", found.get(0));
        assertTrue(found.get(1), found.get(1).contains("| Sunrise Again |"));

        device.back();
        device.back();
        pick(device, "Find a song by number");
        type(device, R.id.sing_editText, "1002");
        tap(device, R.id.sing_search_btn);
        assertEquals(List.of("Play | Lyrics | Paper Boats | Singer: Ana Cruz | Song number: 1002"), rows(device));
    }

    /** A number search with letters in it is refused on the search screen. */
    @Test
    public void numberSearchWithLettersIsRefused() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Song corner", "Find a song by number");
        type(device, R.id.sing_editText, "10a2");
        Activity search = tap(device, R.id.sing_search_btn);
        assertTrue(search instanceof BoardSearchActivity);
        assertEquals(search.getString(R.string.sing_toast_search_msg), lastToast());
    }

    /** With the server gone (no network), a search finds nothing and returns to the search screen. */
    @Test
    public void searchWithTheServerGoneReturnsToTheSearch() throws Exception {
        LibraryServer own = LibraryServer.start(0);
        Device device = BoardSteps.loggedInTo(own);
        pick(device, "Song corner", "Find a song by title");
        own.stop();
        type(device, R.id.sing_editText, "sunrise");
        Activity search = tap(device, R.id.sing_search_btn);
        assertTrue(search instanceof BoardSearchActivity);
        assertEquals(search.getString(R.string.sing_toast_msg), lastToast());
    }

    /** A search without results says so and returns to the search screen. */
    @Test
    public void searchWithoutResultsReturnsToTheSearch() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Song corner", "Find a song by title");
        type(device, R.id.sing_editText, "no such song");
        Activity search = tap(device, R.id.sing_search_btn);
        assertTrue(search instanceof BoardSearchActivity);
        assertEquals(search.getString(R.string.sing_toast_msg), lastToast());
    }
}
