package com.sybetra.siloarmPh.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sybetra.siloarmPh.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J31: songs found by title or by number from the song corner's rows. */
@RunWith(RobolectricTestRunner.class)
public class SingSearchTest {
    private final VboardSingSteps app = new VboardSingSteps();

    @BeforeClass
    public static void startServer() throws Exception {
        VboardSingSteps.startServer();
    }

    /** A part of a title finds every song holding it; a number finds its song. */
    @Test
    public void songsFoundByTitleAndByNumber() {
        assertTrue(app.openMenu("Song corner") instanceof VboardList);
        Activity search = app.pick("Find a song by title");
        assertTrue(search instanceof BoardSearchActivity);
        assertEquals(search.getString(R.string.sing_search_title), VboardSingSteps.text(search, R.id.tv_header_title));
        app.type(R.id.sing_editText, "sunrise");
        assertTrue(app.tap(R.id.sing_search_btn) instanceof SingSearchList);
        List<String> found = app.rows();
        assertEquals(2, found.size());
        assertEquals("Play | Lyrics | Sunrise Over Manila Bay | Singer: The Harbor Lights | Song number: 1001", found.get(0));
        assertTrue(found.get(1), found.get(1).contains("| Sunrise Again |"));

        app.device.back();
        app.device.back();
        app.pick("Find a song by number");
        app.type(R.id.sing_editText, "1002");
        app.tap(R.id.sing_search_btn);
        assertEquals(List.of("Play | Lyrics | Paper Boats | Singer: Ana Cruz | Song number: 1002"), app.rows());
    }

    /** A number search with letters in it is refused on the search screen. */
    @Test
    public void numberSearchWithLettersIsRefused() {
        app.openMenu("Song corner");
        app.pick("Find a song by number");
        app.type(R.id.sing_editText, "10a2");
        Activity search = app.tap(R.id.sing_search_btn);
        assertTrue(search instanceof BoardSearchActivity);
        assertEquals(search.getString(R.string.sing_toast_search_msg), VboardSingSteps.lastToast());
    }

    /** A search without results says so and returns to the search screen. */
    @Test
    public void searchWithoutResultsReturnsToTheSearch() {
        app.openMenu("Song corner");
        app.pick("Find a song by title");
        app.type(R.id.sing_editText, "no such song");
        Activity search = app.tap(R.id.sing_search_btn);
        assertTrue(search instanceof BoardSearchActivity);
        assertEquals(search.getString(R.string.sing_toast_msg), VboardSingSteps.lastToast());
    }
}
