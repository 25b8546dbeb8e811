/*
 * Runs book searches from the top menu's search field and checks the result screen: its count,
 * page label, page buttons and the toasts at either end. It then opens a found book and downloads
 * its files. The search helper acts as the keyboard's search key.
 */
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

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sybetra.siloarmPh.R;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SearchListTest {

    /**
     * Search results page with the page buttons, a new search starts at its first page, an empty word is
     * refused, and a found book's files download into its folder.
     */
    @Test
    public void resultsPageAndAFoundBookDownloads() {
        Device device = loggedIn("reader1", "pass1");
        search(device, "novel");
        assertTrue(device.top() instanceof SearchList);
        assertEquals("Results: 28", text(device.top(), R.id.searchResult));
        // 28 results make two pages, and the second shows the remaining 8, so a page holds 20.
        assertEquals("1/2", text(device.top(), R.id.pageNum));
        tap(device, R.id.nextBtn);
        assertEquals("2/2", text(device.top(), R.id.pageNum));
        assertEquals(8, rows(device).size());
        tap(device, R.id.nextBtn);
        assertEquals("This is the last page.", lastToast());

        // A new search resets the page label to 1/1 for its 4 results.
        search(device, "essay");
        assertEquals("Results: 4", text(device.top(), R.id.searchResult));
        assertEquals("1/1", text(device.top(), R.id.pageNum));
        assertEquals(4, rows(device).size());
        tap(device, R.id.beforeBtn);
        assertEquals("This is the first page.", lastToast());
        // The empty word is refused and the previous 4 rows stay on screen.
        search(device, "");
        assertEquals("Please enter a search word.", lastToast());
        assertEquals(4, rows(device).size());

        pick(device, "Small Joys");
        assertEquals("Small Joys", text(device.top(), R.id.tv_header_title));
        tap(device, R.id.downBtn);
        tap(device, R.id.detailBtn);
        tap(device, R.id.downBtn);
        assertEquals("Download complete: 3", lastToast());
        assertEquals(3, new File(device.top().getFilesDir(), "Small Joys").list().length);
    }

    /**
     * Types the word, fires IME_ACTION_SEARCH on the field as the keyboard's search key does, and
     * settles so the result screen is on top before any assertion.
     */
    private static void search(Device device, String word) {
        type(device, R.id.et_search, word);
        ((EditText) device.top().findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        device.settle();
    }
}
