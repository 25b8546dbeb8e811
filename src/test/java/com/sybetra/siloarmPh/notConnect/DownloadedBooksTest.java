package com.sybetra.siloarmPh.notConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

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
        older.setLastModified(System.currentTimeMillis() - 60_000);
        Offline.book("New Book", "10", "2", "1");
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "recording").createNewFile();
        Device device = Offline.start();
        Offline.pick(device, R.id.down_book_listView, 1);
        assertEquals("Downloaded books", Offline.text(device.top(), R.id.tv_header_title));
        assertEquals(List.of("New Book", "Old Book"), Offline.rows(device, R.id.down_listView));

        Offline.pick(device, R.id.down_listView, 0);
        assertTrue(device.top() instanceof DownFileListActivity);
        assertEquals("New Book", Offline.text(device.top(), R.id.tv_header_title));
        assertEquals(List.of("Part 1", "Part 2", "Part 10"), Offline.rows(device, R.id.fileListView));
        device.back();

        Offline.tap(device, R.id.editBtn);
        ListView list = device.top().findViewById(R.id.down_listView);
        list.getAdapter().getView(1, null, list).findViewById(R.id.down_CheckBox).performClick();
        Offline.tap(device, R.id.dirDelBtn);
        assertFalse(older.exists());
        assertEquals(List.of("New Book"), Offline.rows(device, R.id.down_listView));
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.editBtn).getVisibility());
        assertEquals(View.GONE, device.top().findViewById(R.id.dirDelBtn).getVisibility());
    }

    @Test
    public void withNoDownloadsYetBothListsAreEmptyAndEditSaysSo() {
        Device device = Offline.start();
        for (int row = 0; row < 2; row++) {
            Offline.pick(device, R.id.down_book_listView, row);
            assertTrue(device.top() instanceof NoNetworkActivity);
            assertEquals(List.of(), Offline.rows(device, R.id.down_listView));
            assertEquals("1/1", Offline.text(device.top(), R.id.down_pageNum));
            Offline.tap(device, R.id.editBtn);
            assertEquals("No items found.", Offline.lastToast());
            assertEquals(View.GONE, device.top().findViewById(R.id.dirDelBtn).getVisibility());
            device.back();
        }
    }
}
