package com.sybetra.siloarmPh.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.player.RecPlayer;
import com.sybetra.siloarmPh.util.Popup_Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyLibraryTest {

    /** J13: a recently heard book plays the file last heard, also when that is the book's last file. */
    @Test
    public void recentlyHeardBookPlaysTheLastFileHeard() {
        Reader reader = new Reader().logIn("reader2", "pass2");
        Reader.api("/bookStreaming", "menuCode", "essay", "bookId", "B2001", "fileIdx", "3", "playerType", "START");
        reader.rows("My library", "Recently heard");
        assertTrue(reader.top() instanceof RecentList);
        reader.rows("Small Joys");
        assertTrue(reader.top() instanceof RecPlayer);
        Intent play = reader.top().getIntent();
        assertEquals(2, play.getIntExtra("IDX", -1));
        assertEquals("B2001-3", play.getStringExtra("BOOKFILEID"));
        assertEquals(3, play.getParcelableArrayListExtra("FILELIST").size());
    }

    /** J14: a bookmark resumes its file at its place; edit mode deletes marks on the server. */
    @Test
    public void bookmarkResumesAtItsPlaceAndDeletedMarksLeaveTheServer() {
        Reader reader = new Reader().logIn("admin", "pass3");
        Reader.api("/mylib/setBookmark", "bookId", "B2002", "fileIdx", "2", "bookPosition", "1");
        Reader.api("/mylib/setBookmark", "bookId", "B2003", "fileIdx", "1", "bookPosition", "0");
        reader.rows("My library", "Bookmarks");
        assertEquals(Arrays.asList("The Kindness of Strangers Part 1", "Walking Without Sight Part 2"), reader.rowTexts());

        reader.tap(R.id.editBtn);
        reader.rows("The Kindness of Strangers");
        reader.tap(R.id.delBtn);
        assertTrue(reader.top() instanceof Popup_Message);
        reader.tap(R.id.popup_yes);
        assertEquals(Arrays.asList("Walking Without Sight Part 2"), reader.rowTexts());
        assertFalse(Reader.api("/mylib/bookmarkList").contains("B2003"));

        reader.device.back();
        reader.rows("Walking Without Sight");
        assertTrue(reader.top() instanceof RecPlayer);
        Intent play = reader.top().getIntent();
        assertEquals(1, play.getIntExtra("IDX", -1));
        assertEquals(1, play.getIntExtra("MARKPOS", -1));
        assertEquals("B2002", play.getStringExtra("BOOKID"));
        assertEquals(3, play.getParcelableArrayListExtra("FILELIST").size());
    }
}
