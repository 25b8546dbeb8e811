/*
 * Drives the RECENTLY rows of the app's content provider through the application's ContentResolver
 * under Robolectric, covering insert, getType, query, update, delete and the cases that give null.
 * row() builds a complete set of column values, and rows() reads four columns back, newest first,
 * as one string per row, so each assertion compares the whole table at once. The assertions expect
 * an empty table when each test begins.
 */
package com.sybetra.siloarmPh.playdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sybetra.siloarmPh.playdata.DB.RECENTLY.INDEX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J44 the RECENTLY rows of SILProvider, through the content resolver as another component would reach them. */
@RunWith(RobolectricTestRunner.class)
public class RecentlyProviderTest {
    /**
     * Only this path is expected to reach the RECENTLY rows; another path under the same authority
     * gives a null cursor.
     */
    private static final Uri RECENTLY = Uri.parse("content://com.sybetra.siloarm/recently");
    /**
     * The resolver's shadow records change notifications, which the first test reads back.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void rowsAreInsertedQueriedUpdatedAndDeleted() {
        // The id 1 in the returned URI holds only because the table starts empty.
        Uri first = resolver.insert(RECENTLY, row("B1001", "The Long Road", 3, 1000L));
        resolver.insert(RECENTLY, row("B1002", "Tales of the Sea 1", 7, 2000L));
        assertEquals(RECENTLY + "/1", first.toString());
        // The insert notifies the new row's own URI, and it is the first notification recorded.
        assertEquals(first, shadowOf(resolver).getNotifiedUris().get(0).uri);
        assertEquals("vnd.sillibrary.cursor/recently", resolver.getType(RECENTLY));
        // B1002 (date 2000) comes before B1001 (date 1000) because rows() sorts by date
        // descending. R_CHARSET is never put by row(), so "EUC-KR" is a value the provider side
        // supplies.
        assertEquals(List.of("B1002 Tales of the Sea 1 7 EUC-KR", "B1001 The Long Road 3 EUC-KR"), rows());

        ContentValues page = new ContentValues();
        page.put(INDEX.R_PAGE.name(), 12);
        // Only R_PAGE is set, on the row chosen by book id, and the count of changed rows is 1;
        // page 3 becomes 12.
        assertEquals(1, resolver.update(RECENTLY, page, INDEX.B_ID + "=?", new String[] {"B1001"}));
        assertEquals(1, resolver.delete(RECENTLY, INDEX.B_ID + "=?", new String[] {"B1002"}));
        assertEquals(List.of("B1001 The Long Road 12 EUC-KR"), rows());
    }

    @Test
    public void aRowMissingARequiredColumnOrAnotherAddressGivesNothing() {
        ContentValues noText = row("B1001", "The Long Road", 3, 1000L);
        // R_TEXT is required: without it the insert returns null and stores nothing.
        noText.remove(INDEX.R_TEXT.name());
        assertNull(resolver.insert(RECENTLY, noText));
        // An unknown path gives a null cursor rather than an exception.
        assertNull(resolver.query(Uri.parse("content://com.sybetra.siloarm/bookmarks"), null, null, null, null));
        assertEquals(List.of(), rows());
    }

    /**
     * Sets every column the insert needs except R_CHARSET. Category, text and file name are the
     * same for all rows.
     */
    private static ContentValues row(String bookId, String title, int page, long date) {
        ContentValues values = new ContentValues();
        values.put(INDEX.B_ID.name(), bookId);
        values.put(INDEX.R_TITLE.name(), title);
        values.put(INDEX.R_CATEGORY.name(), "novel");
        values.put(INDEX.R_PAGE.name(), page);
        values.put(INDEX.R_TEXT.name(), "Chapter one");
        values.put(INDEX.R_FILENAME.name(), "01.mp3");
        values.put(INDEX.R_DATE.name(), date);
        return values;
    }

    /** Every row, newest first: book id, title, page and charset. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // The projection order fixes the cursor indexes 0 to 3 read below. A null cursor would
        // throw here, so this helper only serves the RECENTLY path.
        try (Cursor cursor = resolver.query(RECENTLY, new String[] {INDEX.B_ID.name(), INDEX.R_TITLE.name(),
                INDEX.R_PAGE.name(), INDEX.R_CHARSET.name()}, null, null, INDEX.R_DATE + " DESC")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getInt(2) + " " + cursor.getString(3));
            }
        }
        return rows;
    }
}
