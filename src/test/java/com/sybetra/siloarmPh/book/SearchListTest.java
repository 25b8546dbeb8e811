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

    /** Search results page with the page buttons; a found book's files download into its folder. */
    @Test
    public void resultsPageAndAFoundBookDownloads() {
        Reader reader = new Reader().logIn("reader1", "pass1");
        reader.type(R.id.et_search, "novel");
        ((EditText) reader.top().findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        reader.device.settle();
        assertTrue(reader.top() instanceof SearchList);
        assertEquals("Results: 28", reader.text(R.id.searchResult));
        assertEquals("1/2", reader.text(R.id.pageNum));

        reader.tap(R.id.nextBtn);
        assertEquals("2/2", reader.text(R.id.pageNum));
        assertEquals(8, reader.rowTexts().size());
        reader.tap(R.id.nextBtn);
        assertEquals("This is the last page.", reader.toast());
        reader.tap(R.id.beforeBtn);
        assertEquals("1/2", reader.text(R.id.pageNum));
        assertEquals(20, reader.rowTexts().size());
        reader.tap(R.id.beforeBtn);
        assertEquals("This is the first page.", reader.toast());

        String title = reader.rowTexts().get(0);
        reader.rows(title);
        assertEquals(title, reader.text(R.id.tv_header_title));
        reader.tap(R.id.downBtn);
        reader.tap(R.id.detailBtn);
        reader.tap(R.id.downBtn);
        assertEquals("Download complete: 2", reader.toast());
        assertEquals(2, new File(reader.top().getFilesDir(), title).list().length);
    }

    /** An empty search word gets a toast and no search. */
    @Test
    public void emptySearchWordIsRefused() {
        Reader reader = new Reader().logIn("reader1", "pass1");
        reader.type(R.id.et_search, "essay");
        ((EditText) reader.top().findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        reader.device.settle();
        assertEquals("Results: 4", reader.text(R.id.searchResult));

        reader.type(R.id.et_search, "");
        reader.tap(R.id.bt_search);
        assertEquals("Please enter a search word.", reader.toast());
        assertEquals("Results: 4", reader.text(R.id.searchResult));
    }
}
