/*
 * Drives the My library screens on a Robolectric device logged in through AppStart, after seeding
 * the shared library server with listening and bookmark records through api. Because api sends
 * AppControl.member_key, each seeding call comes after loggedIn, so the records belong to that
 * member. Each test then picks rows by their shown text and checks the player intent's extras:
 * IDX, the book or file id, the mark position and the file list.
 */
package com.sybetra.siloarmPh.book;

import static com.sybetra.siloarmPh.main.AppStart.api;
import static com.sybetra.siloarmPh.main.AppStart.loggedIn;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.rows;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.player.RecPlayer;
import com.sybetra.siloarmPh.util.Popup_Message;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyLibraryTest {

    /** J13: a recently heard book plays the file last heard, also when that is the book's last file. */
    @Test
    public void recentlyHeardBookPlaysTheLastFileHeard() {
        Device device = loggedIn("reader2", "pass2");
        // Records a start of file 3 of book B2001, the last of its three files, so Recently heard
        // lists that book.
        api("/bookStreaming", "menuCode", "essay", "bookId", "B2001", "fileIdx", "3", "playerType", "START");
        pick(device, "My library", "Recently heard");
        assertTrue(device.top() instanceof RecentList);
        pick(device, "Small Joys");
        assertTrue(device.top() instanceof RecPlayer);
        Intent play = device.top().getIntent();
        // IDX is one less than the fileIdx the server was given: file 3 sits at position 2 of the
        // file list.
        assertEquals(2, play.getIntExtra("IDX", -1));
        assertEquals("B2001-3", play.getStringExtra("BOOKFILEID"));
        assertEquals(3, play.getParcelableArrayListExtra("FILELIST").size());
    }

    /** Without Wi-Fi and with mobile data refused, a yes to the question plays the bookmark and the recent book. */
    @Test
    public void yesToTheMobileDataQuestionPlaysTheMarkAndTheRecentBook() {
        Device device = loggedIn("reader2", "pass2");
        api("/bookStreaming", "menuCode", "essay", "bookId", "B2001", "fileIdx", "3", "playerType", "START");
        // A mark on file 2 of B2002 at position 1, which the Bookmarks list shows as Walking
        // Without Sight.
        api("/mylib/setBookmark", "bookId", "B2002", "fileIdx", "2", "bookPosition", "1");
        BookFileListTest.noWifiNoMobileData();
        pick(device, "My library", "Bookmarks", "Walking Without Sight");
        // With both networks refused, the popup here is the mobile-data question asked before
        // playing.
        assertTrue(device.top() instanceof Popup_Message);
        tap(device, R.id.popup_yes);
        assertTrue(device.top() instanceof RecPlayer);
        assertEquals("B2002", device.top().getIntent().getStringExtra("BOOKID"));

        // Two backs leave the player and the bookmark list, so the next pick finds Recently heard
        // among the My library rows.
        device.back();
        device.back();
        pick(device, "Recently heard", "Small Joys");
        assertTrue(device.top() instanceof Popup_Message);
        tap(device, R.id.popup_yes);
        assertTrue(device.top() instanceof RecPlayer);
        assertEquals("B2001", device.top().getIntent().getStringExtra("BOOKID"));
    }

    /** J14: a bookmark resumes its file at its place; edit mode deletes marks on the server. */
    @Test
    public void bookmarkResumesAtItsPlaceAndDeletedMarksLeaveTheServer() {
        Device device = loggedIn("admin", "pass3");
        api("/mylib/setBookmark", "bookId", "B2002", "fileIdx", "2", "bookPosition", "1");
        api("/mylib/setBookmark", "bookId", "B2003", "fileIdx", "1", "bookPosition", "0");
        pick(device, "My library", "Bookmarks");
        // Each row pairs the title with Part n, where n is the fileIdx sent: file 1 of B2003 and
        // file 2 of B2002.
        assertEquals(Arrays.asList("The Kindness of Strangers Part 1", "Walking Without Sight Part 2"), rows(device));

        tap(device, R.id.editBtn);
        pick(device, "The Kindness of Strangers");
        tap(device, R.id.delBtn);
        assertTrue(device.top() instanceof Popup_Message);
        tap(device, R.id.popup_yes);
        assertEquals(Arrays.asList("Walking Without Sight Part 2"), rows(device));
        // Reads the server's own list, so the deletion is checked at its source and not only on
        // screen.
        assertFalse(api("/mylib/bookmarkList").contains("B2003"));

        device.back();
        pick(device, "Walking Without Sight");
        assertTrue(device.top() instanceof RecPlayer);
        Intent play = device.top().getIntent();
        // fileIdx 2 becomes IDX 1, while bookPosition 1 arrives unchanged as MARKPOS.
        assertEquals(1, play.getIntExtra("IDX", -1));
        assertEquals(1, play.getIntExtra("MARKPOS", -1));
        assertEquals("B2002", play.getStringExtra("BOOKID"));
        assertEquals(3, play.getParcelableArrayListExtra("FILELIST").size());
    }
}
