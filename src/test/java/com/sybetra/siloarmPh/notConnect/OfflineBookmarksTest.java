/*
 * Tests of the offline bookmark list. Offline.saveMarks stores the marks as JSON in the "SILOARM"
 * preferences, and each mark shows as "title fileName". Picking one opens the player on that file
 * near its saved second, and saving from the player replaces that book's mark. Deleting goes
 * through editBtn, the row's checkbox and dirDelBtn, and the list shows 20 rows a page, moved with
 * down_nextBtn and counted in down_pageNum.
 */
package com.sybetra.siloarmPh.notConnect;

import static com.sybetra.siloarmPh.main.AppStart.answer;
import static com.sybetra.siloarmPh.main.AppStart.lastToast;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.row;
import static com.sybetra.siloarmPh.main.AppStart.rows;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.data.DownloadFile;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        pick(device, "Offline bookmarks");
        assertEquals("Offline bookmarks", text(device.top(), R.id.tv_header_title));
        // Rows keep the order the marks were saved in.
        assertEquals(List.of("Alpha 2", "Beta 3"), rows(device));

        pick(device, "Alpha 2");
        assertEquals("Part 02 ( Alpha )", text(device.top(), R.id.tv_header_title));
        assertAtSecond(device, 45);
        // Previous moves to Alpha's file 1. Saving there replaces Alpha's mark, so the list still
        // has two rows, with "Alpha 1" in first place.
        tap(device, R.id.prevChp);
        tap(device, R.id.recentBtn);
        answer(device, true);
        assertEquals(List.of("Alpha 1", "Beta 3"), rows(device));

        tap(device, R.id.editBtn);
        row(device, "Alpha 1").findViewById(R.id.down_CheckBox).performClick();
        tap(device, R.id.dirDelBtn);
        assertEquals(List.of("Beta 3"), rows(device));
        // The delete rewrites the saved JSON too, leaving one mark.
        assertEquals(1, Offline.savedMarks().size());
        pick(device, "Beta 3");
        assertEquals("Part 03 ( Beta )", text(device.top(), R.id.tv_header_title));
        assertAtSecond(device, 100);
    }

    @Test
    public void aRowOnTheSecondPageOpensItsOwnBookmark() throws Exception {
        // Twenty-one marks fill one page of 20 and leave "Book 21" alone on page 2. Only Book 21's
        // folder exists, since that is the row opened.
        saveMarksOfBooks(21);
        Offline.book("Book 21", "1");
        Device device = Offline.start();
        pick(device, "Offline bookmarks");
        assertEquals(20, rows(device).size());
        tap(device, R.id.down_nextBtn);
        assertEquals("2/2", text(device.top(), R.id.down_pageNum));
        assertEquals(List.of("Book 21 1"), rows(device));
        pick(device, "Book 21 1");
        assertEquals("Part 01 ( Book 21 )", text(device.top(), R.id.tv_header_title));
    }

    /** Deleting the second page's only row leaves one page, whose rows open their own bookmarks. */
    @Test
    public void deletingTheLastPagesRowsShowsThePagesLeft() throws Exception {
        saveMarksOfBooks(21);
        Offline.book("Book 20", "1");
        Device device = Offline.start();
        pick(device, "Offline bookmarks");
        tap(device, R.id.down_nextBtn);
        tap(device, R.id.editBtn);
        row(device, "Book 21 1").findViewById(R.id.down_CheckBox).performClick();
        tap(device, R.id.dirDelBtn);
        // With its only row gone, page 2 disappears. The counter reads "1/1" and the first page's
        // 20 rows show again.
        assertEquals("1/1", text(device.top(), R.id.down_pageNum));
        assertEquals(20, rows(device).size());
        pick(device, "Book 20 1");
        assertEquals("Part 01 ( Book 20 )", text(device.top(), R.id.tv_header_title));
    }

    @Test
    public void aBookmarkWhoseFolderOrFileIsGoneOpensNothing() throws Exception {
        Offline.book("Alpha", "1", "2");
        // "Deleted" has no folder, and "Alpha" has no file 7. Picking either leaves the list on
        // top, and the missing file shows the no-file toast.
        Offline.saveMarks(List.of(Offline.mark("Deleted", "1", 0), Offline.mark("Alpha", "7", 30)));
        Device device = Offline.start();
        pick(device, "Offline bookmarks", "Deleted 1");
        assertTrue(device.top() instanceof NoNetworkActivity);
        pick(device, "Alpha 7");
        assertTrue(device.top() instanceof NoNetworkActivity);
        assertEquals("There is no file to play.", lastToast());
    }

    private static void saveMarksOfBooks(int count) {
        List<DownloadFile> marks = new ArrayList<>();
        for (int book = 1; book <= count; book++) {
            // %02d pads the numbers, from "Book 01" to "Book 21", so the names match folders
            // written as "Book 20" or "Book 21".
            marks.add(Offline.mark(String.format("Book %02d", book), "1", 0));
        }
        Offline.saveMarks(marks);
    }

    private static void assertAtSecond(Device device, int second) {
        int progress = ((SeekBar) device.top().findViewById(R.id.audioSeekBar1)).getProgress();
        // The range allows up to 12 units past the saved second, leaving room for play that runs
        // between opening and reading the bar. The failure message shows the actual progress.
        assertTrue(progress + " s", progress >= second && progress <= second + 12);
    }
}
