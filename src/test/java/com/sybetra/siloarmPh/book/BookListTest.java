package com.sybetra.siloarmPh.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sybetra.siloarmPh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookListTest {

    /** J9: a menu's books in pages, in the order the settings ask for, and the title search inside the menu. */
    @Test
    public void menuListsItsBooksInPagesSortedAsSetAndSearchesTitles() {
        Reader reader = new Reader().setting(R.string.setting_sorten, "ABC").setting(R.string.setting_sorttype, "ASC")
                .logIn("reader1", "pass1");
        reader.rows("Audio library", "Novels");
        assertTrue(reader.top() instanceof BookList);
        assertEquals(20, reader.rowTexts().size());
        assertEquals(Arrays.asList("A House of Bamboo", "A Map of Small Islands"), reader.rowTexts().subList(0, 2));
        assertEquals("1/2", reader.text(R.id.pageNum));

        reader.tap(R.id.nextBtn);
        assertEquals(8, reader.rowTexts().size());
        assertEquals("Whispers in the Market", reader.rowTexts().get(7));
        assertEquals("2/2", reader.text(R.id.pageNum));

        reader.tap(R.id.book_search);
        assertTrue(reader.top() instanceof SingSearchActivity);
        reader.type(R.id.sing_editText, "kite");
        reader.tap(R.id.sing_search_btn);
        assertTrue(reader.top() instanceof BookList);
        assertEquals(Arrays.asList("Island of Kites"), reader.rowTexts());
        reader.rows("Island of Kites");
        assertTrue(reader.top() instanceof BookFileList);
        assertEquals("Island of Kites", reader.text(R.id.tv_header_title));
    }

    /** Paging stops at the first and the last page; an empty search word sends no search. */
    @Test
    public void pagingStopsAtBothEndsAndAnEmptySearchWordIsRefused() {
        Reader reader = new Reader().logIn("reader1", "pass1");
        reader.rows("Audio library", "Novels");
        String first = reader.rowTexts().get(0);
        reader.tap(R.id.beforeBtn);
        assertEquals("This is the first page.", reader.toast());
        assertEquals("1/2", reader.text(R.id.pageNum));
        assertEquals(first, reader.rowTexts().get(0));

        reader.tap(R.id.nextBtn);
        reader.tap(R.id.nextBtn);
        assertEquals("This is the last page.", reader.toast());
        assertEquals("2/2", reader.text(R.id.pageNum));
        assertEquals(8, reader.rowTexts().size());

        reader.tap(R.id.book_search);
        reader.tap(R.id.sing_search_btn);
        assertEquals("Please enter a search word.", reader.toast());
        assertTrue(reader.top() instanceof SingSearchActivity);
    }

    /** The newest books come in one page of the row count the menu gives; a series menu lists its own books. */
    @Test
    public void newestBooksAndSeriesListTheirOwnBooks() {
        Reader reader = new Reader().logIn("reader1", "pass1");
        reader.rows("My library", "Newest books");
        assertEquals(10, reader.rowTexts().size());
        assertEquals("Daily News 2025-06-12", reader.rowTexts().get(0));
        assertEquals("Walking Without Sight", reader.rowTexts().get(9));
        assertEquals(View.GONE, reader.top().findViewById(R.id.layout_pageBtn).getVisibility());

        reader.tap(R.id.bt_home);
        reader.rows("Audio library", "Series", "Tales of the Sea");
        assertEquals(Arrays.asList("Tales of the Sea 3", "Tales of the Sea 2", "Tales of the Sea 1"), reader.rowTexts());
    }
}
