/*
 * Drives the book-list screens from a logged-in device: a menu's paged list, its title search
 * through SingSearchActivity, the newest-books list, a series list and a list launched straight
 * from an intent. The AppStart helpers tap rows and buttons and read back the visible row texts,
 * the page label and the last toast, so each assertion checks what a reader sees after one step.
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

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sybetra.siloarmPh.R;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookListTest {

    /** J9: a menu's books in pages, in the order the settings ask for, and the title search inside the menu. */
    @Test
    public void menuListsItsBooksInPagesSortedAsSetAndSearchesTitles() {
        Context app = RuntimeEnvironment.getApplication();
        // The sort settings go into the SILOARM preferences before login, since the list is
        // expected to read them when it opens. commit writes them synchronously, so they are in
        // place before the first screen starts.
        app.getSharedPreferences("SILOARM", 0).edit().putString(app.getString(R.string.setting_sorten), "ABC")
                .putString(app.getString(R.string.setting_sorttype), "ASC").commit();
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Audio library", "Novels");
        assertTrue(device.top() instanceof BookList);
        // The Novels menu holds 28 books: 20 on page 1 and 8 on page 2, hence the label 1/2.
        assertEquals(20, rows(device).size());
        assertEquals(Arrays.asList("A House of Bamboo", "A Map of Small Islands"), rows(device).subList(0, 2));
        assertEquals("1/2", text(device.top(), R.id.pageNum));

        tap(device, R.id.nextBtn);
        assertEquals(8, rows(device).size());
        assertEquals("Whispers in the Market", rows(device).get(7));
        assertEquals("2/2", text(device.top(), R.id.pageNum));

        // The search button opens a separate screen, and its result comes back as a BookList
        // holding only the hits.
        tap(device, R.id.book_search);
        assertTrue(device.top() instanceof SingSearchActivity);
        type(device, R.id.sing_editText, "kite");
        tap(device, R.id.sing_search_btn);
        assertTrue(device.top() instanceof BookList);
        // The lower-case word kite finds Island of Kites, so the title match is expected to ignore
        // case.
        assertEquals(Arrays.asList("Island of Kites"), rows(device));
        pick(device, "Island of Kites");
        assertTrue(device.top() instanceof BookFileList);
        assertEquals("Island of Kites", text(device.top(), R.id.tv_header_title));
    }

    /** Paging stops at the first and the last page; an empty search word sends no search. */
    @Test
    public void pagingStopsAtBothEndsAndAnEmptySearchWordIsRefused() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Audio library", "Novels");
        // Kept so the test can show that the refused step back leaves page 1's first row in place.
        String first = rows(device).get(0);
        tap(device, R.id.beforeBtn);
        assertEquals("This is the first page.", lastToast());
        assertEquals("1/2", text(device.top(), R.id.pageNum));
        assertEquals(first, rows(device).get(0));

        tap(device, R.id.nextBtn);
        // The second tap would go past page 2, so it is refused with a toast and the 8 rows stay.
        tap(device, R.id.nextBtn);
        assertEquals("This is the last page.", lastToast());
        assertEquals("2/2", text(device.top(), R.id.pageNum));
        assertEquals(8, rows(device).size());

        tap(device, R.id.book_search);
        // Nothing is typed before the search button, so the word is empty and the search screen
        // stays on top.
        tap(device, R.id.sing_search_btn);
        assertEquals("Please enter a search word.", lastToast());
        assertTrue(device.top() instanceof SingSearchActivity);
    }

    /** The newest books come in one page of the row count the menu gives; a series menu lists its own books. */
    @Test
    public void newestBooksAndSeriesListTheirOwnBooks() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "My library", "Newest books");
        assertEquals(10, rows(device).size());
        assertEquals("Daily News 2025-06-12", rows(device).get(0));
        assertEquals("Walking Without Sight", rows(device).get(9));
        // All 10 rows fit on one page, so the layout holding the paging buttons is GONE.
        assertEquals(View.GONE, device.top().findViewById(R.id.layout_pageBtn).getVisibility());

        // Home goes back to the top menu so that Audio library can be picked again.
        tap(device, R.id.bt_home);
        pick(device, "Audio library", "Series", "Tales of the Sea");
        // The series books are listed from the highest number down.
        assertEquals(Arrays.asList("Tales of the Sea 3", "Tales of the Sea 2", "Tales of the Sea 1"), rows(device));

        // Started without its SERIAL extra, as the host may start it, a menu still lists its books.
        device.launch(new Intent(RuntimeEnvironment.getApplication(), BookList.class).putExtra("MENU", "essay")
                .putExtra("MENUTYPE", "book").putExtra("TITLE", "Essays").putExtra("SECTION", "2"));
        // The essay menu is expected to list 4 books.
        assertEquals(4, rows(device).size());
    }
}
