/*
 * Tests of the downloaded-books list and a book's file list when offline, with folders written
 * into filesDir by Offline.book before the app starts. One test checks the list's order, opening a
 * book and deleting a folder from disk. The other checks both offline lists when nothing is saved.
 * Deleting follows a fixed order: editBtn, then a row's checkbox, then dirDelBtn.
 */
package com.sybetra.siloarmPh.notConnect;

import static com.sybetra.siloarmPh.main.AppStart.lastToast;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.row;
import static com.sybetra.siloarmPh.main.AppStart.rows;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sybetra.siloarmPh.R;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** J37 downloaded books: the list, a book's files in order, deleting a book's folder; and no downloads yet. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedBooksTest {

    @Test
    public void booksListNewestFirstOpenInFileOrderAndDeleteWithTheirFiles() throws Exception {
        File older = Offline.book("Old Book", "1", "2");
        // Moving the older folder's modified time back one minute makes the list show "New Book"
        // first.
        older.setLastModified(System.currentTimeMillis() - 60_000);
        Offline.book("New Book", "10", "2", "1");
        // A plain file named "recording" sits in filesDir too, and only the two folders appear as
        // books.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "recording").createNewFile();
        Device device = Offline.start();
        pick(device, "Downloaded books");
        assertEquals("Downloaded books", text(device.top(), R.id.tv_header_title));
        assertEquals(List.of("New Book", "Old Book"), rows(device));

        pick(device, "New Book");
        assertTrue(device.top() instanceof DownFileListActivity);
        assertEquals("New Book", text(device.top(), R.id.tv_header_title));
        // The files were written as 10, 2, 1 and are listed as 1, 2, 10, ordered by number.
        assertEquals(List.of("Part 1", "Part 2", "Part 10"), rows(device));
        device.back();

        tap(device, R.id.editBtn);
        row(device, "Old Book").findViewById(R.id.down_CheckBox).performClick();
        tap(device, R.id.dirDelBtn);
        // The folder is gone from disk along with its files, and edit mode then ends: the edit
        // button shows again and the delete button is hidden.
        assertFalse(older.exists());
        assertEquals(List.of("New Book"), rows(device));
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.editBtn).getVisibility());
        assertEquals(View.GONE, device.top().findViewById(R.id.dirDelBtn).getVisibility());
    }

    @Test
    public void withNoDownloadsYetBothListsAreEmptyAndEditSaysSo() {
        Device device = Offline.start();
        // Both rows open NoNetworkActivity. With nothing saved, each shows no rows and page "1/1",
        // and edit only shows a toast while the delete button stays hidden.
        for (String menu : List.of("Offline bookmarks", "Downloaded books")) {
            pick(device, menu);
            assertTrue(device.top() instanceof NoNetworkActivity);
            assertEquals(List.of(), rows(device));
            assertEquals("1/1", text(device.top(), R.id.down_pageNum));
            tap(device, R.id.editBtn);
            assertEquals("No items found.", lastToast());
            assertEquals(View.GONE, device.top().findViewById(R.id.dirDelBtn).getVisibility());
            device.back();
        }
    }
}
