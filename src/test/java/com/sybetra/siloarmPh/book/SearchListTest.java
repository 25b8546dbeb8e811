package com.sybetra.siloarmPh.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sybetra.siloarmPh.R;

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
        Reader reader = new Reader().logIn("reader1", "pass1");
        search(reader, "novel");
        assertTrue(reader.top() instanceof SearchList);
        assertEquals("Results: 28", reader.text(R.id.searchResult));
        assertEquals("1/2", reader.text(R.id.pageNum));
        reader.tap(R.id.nextBtn);
        assertEquals("2/2", reader.text(R.id.pageNum));
        assertEquals(8, reader.rowTexts().size());
        reader.tap(R.id.nextBtn);
        assertEquals("This is the last page.", reader.toast());

        search(reader, "essay");
        assertEquals("Results: 4", reader.text(R.id.searchResult));
        assertEquals("1/1", reader.text(R.id.pageNum));
        assertEquals(4, reader.rowTexts().size());
        reader.tap(R.id.beforeBtn);
        assertEquals("This is the first page.", reader.toast());
        search(reader, "");
        assertEquals("Please enter a search word.", reader.toast());
        assertEquals(4, reader.rowTexts().size());

        reader.rows("Small Joys");
        assertEquals("Small Joys", reader.text(R.id.tv_header_title));
        reader.tap(R.id.downBtn);
        reader.tap(R.id.detailBtn);
        reader.tap(R.id.downBtn);
        assertEquals("Download complete: 3", reader.toast());
        assertEquals(3, new File(reader.top().getFilesDir(), "Small Joys").list().length);
    }

    private static void search(Reader reader, String word) {
        reader.type(R.id.et_search, word);
        ((EditText) reader.top().findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        reader.device.settle();
    }
}
