package com.sybetra.siloarmPh.notConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.SeekBar;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.data.DownloadFile;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J39 bookmarks saved offline: the list, resuming at the saved second, saving again, deleting; pages of 20. */
@RunWith(RobolectricTestRunner.class)
public class OfflineBookmarksTest {

    @Test
    public void aBookmarkResumesAtItsSecondIsSavedAgainAndDeleted() throws Exception {
        Offline.book("Alpha", "1", "2");
        Offline.book("Beta", "1", "2", "3");
        Offline.saveMarks(List.of(Offline.mark("Alpha", "2", 45), Offline.mark("Beta", "3", 100)));
        Device device = Offline.start();
        Offline.pick(device, R.id.down_book_listView, 0);
        assertEquals("Offline bookmarks", Offline.text(device.top(), R.id.tv_header_title));
        assertEquals(List.of("Alpha 2", "Beta 3"), Offline.rows(device, R.id.down_listView));

        Offline.pick(device, R.id.down_listView, 0);
        assertEquals("Part 02 ( Alpha )", Offline.text(device.top(), R.id.tv_header_title));
        assertAtSecond(device, 45);
        Offline.tap(device, R.id.prevChp);
        Offline.tap(device, R.id.recentBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        assertEquals(List.of("Alpha 1", "Beta 3"), Offline.rows(device, R.id.down_listView));

        Offline.tap(device, R.id.editBtn);
        ListView list = device.top().findViewById(R.id.down_listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.down_CheckBox).performClick();
        Offline.tap(device, R.id.dirDelBtn);
        assertEquals(List.of("Beta 3"), Offline.rows(device, R.id.down_listView));
        assertEquals(1, Offline.savedMarks().size());
        Offline.pick(device, R.id.down_listView, 0);
        assertEquals("Part 03 ( Beta )", Offline.text(device.top(), R.id.tv_header_title));
        assertAtSecond(device, 100);
    }

    @Test
    public void aRowOnTheSecondPageOpensItsOwnBookmark() throws Exception {
        List<DownloadFile> marks = new ArrayList<>();
        for (int book = 1; book <= 21; book++) {
            marks.add(Offline.mark(String.format("Book %02d", book), "1", 0));
        }
        Offline.saveMarks(marks);
        Offline.book("Book 21", "1");
        Device device = Offline.start();
        Offline.pick(device, R.id.down_book_listView, 0);
        assertEquals(20, Offline.rows(device, R.id.down_listView).size());
        Offline.tap(device, R.id.down_nextBtn);
        assertEquals("2/2", Offline.text(device.top(), R.id.down_pageNum));
        assertEquals(List.of("Book 21 1"), Offline.rows(device, R.id.down_listView));
        Offline.pick(device, R.id.down_listView, 0);
        assertEquals("Part 01 ( Book 21 )", Offline.text(device.top(), R.id.tv_header_title));
    }

    @Test
    public void aBookmarkWhoseFolderOrFileIsGoneOpensNothing() throws Exception {
        Offline.book("Alpha", "1", "2");
        Offline.saveMarks(List.of(Offline.mark("Deleted", "1", 0), Offline.mark("Alpha", "7", 30)));
        Device device = Offline.start();
        Offline.pick(device, R.id.down_book_listView, 0);
        Offline.pick(device, R.id.down_listView, 0);
        assertTrue(device.top() instanceof NoNetworkActivity);
        Offline.pick(device, R.id.down_listView, 1);
        assertTrue(device.top() instanceof NoNetworkActivity);
        assertEquals("There is no file to play.", Offline.lastToast());
    }

    private static void assertAtSecond(Device device, int second) {
        int progress = ((SeekBar) device.top().findViewById(R.id.audioSeekBar1)).getProgress();
        assertTrue(progress + " s", progress >= second && progress <= second + 12);
    }
}
