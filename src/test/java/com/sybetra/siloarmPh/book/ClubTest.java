/*
 * Walks the club screens as a signed-in reader: the all-clubs and my-clubs lists, joining and
 * leaving from a club's own menu, and a club board's paged files that open in RecPlayer.
 * Membership changes made on one screen are checked on the lists reached after going back. The
 * speech engine taken from ShadowTextToSpeech while a screen is on top is checked to be shut down
 * once that screen closes.
 */
package com.sybetra.siloarmPh.book;

import static com.sybetra.siloarmPh.main.AppStart.lastToast;
import static com.sybetra.siloarmPh.main.AppStart.loggedIn;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.rows;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.data.BookFile;
import com.sybetra.siloarmPh.player.RecPlayer;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ClubTest {

    /** J21: "All clubs" lists every club, "My clubs" the member's own. */
    @Test
    public void allClubsAndMyClubs() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Clubs", "All clubs");
        assertTrue(device.top() instanceof ClubList);
        // Captured while ClubList is on top and before going back, so the check below concerns
        // this list's engine and not one made by a later screen.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(Arrays.asList("Book Lovers Club", "Music Circle", "Walking Group"), rows(device));
        // Back returns to the Clubs menu, where My clubs is picked next.
        device.back();
        // The closed list's speech engine is shut down.
        assertTrue(Shadows.shadowOf(speech).isShutdown());
        pick(device, "My clubs");
        assertEquals(Arrays.asList("Book Lovers Club"), rows(device));
    }

    /** J22 from an empty "My clubs": joining a club puts it there, leaving takes it out again. */
    @Test
    public void joiningPutsTheClubInMyClubsAndLeavingTakesItOut() {
        Device device = loggedIn("reader2", "pass2");
        pick(device, "Clubs", "My clubs");
        // reader2 starts in no club, so the join and leave below are the only changes to this
        // list.
        assertEquals(Collections.emptyList(), rows(device));
        device.back();

        pick(device, "All clubs", "Music Circle");
        assertTrue(device.top() instanceof ClubMenuList);
        assertEquals("dongari_music.Music Circle", text(device.top(), R.id.tv_header_title));
        assertEquals(Arrays.asList("Club introduction", "Club talk", "Join this club"), rows(device));
        // Joining shows a toast and turns the third menu row into Leave this club on the same
        // screen.
        pick(device, "Join this club");
        assertEquals("You joined Music Circle.", lastToast());
        assertEquals(Arrays.asList("Club introduction", "Club talk", "Leave this club"), rows(device));
        // Two steps back: from the club's menu to All clubs, then to the Clubs menu.
        device.back();
        device.back();
        pick(device, "My clubs");
        assertEquals(Arrays.asList("Music Circle"), rows(device));

        // From My clubs the same club menu is reached, and it now offers Leave this club.
        pick(device, "Music Circle", "Leave this club");
        // Taken while the club menu is on top, so it is that screen's engine that must be shut
        // down after back.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("You left Music Circle.", lastToast());
        assertEquals("Join this club", rows(device).get(2));
        device.back();
        // The closed club's speech engine is shut down.
        assertTrue(Shadows.shadowOf(speech).isShutdown());
        // Back on My clubs, the list is expected to be empty again now that the club has been
        // left.
        assertEquals(Collections.emptyList(), rows(device));
    }

    /** J23: a board's files come a page at a time; a tap hands RecPlayer the file within that page's list. */
    @Test
    public void boardFilesPageAndPlayInRecPlayer() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Clubs", "All clubs", "Walking Group", "Club talk");
        assertTrue(device.top() instanceof ClubBoardList);
        assertEquals("Club talk", text(device.top(), R.id.tv_header_title));
        // The board holds 22 files: 20 on page 1 and 2 on page 2, hence 1/2.
        assertEquals("1/2", text(device.top(), R.id.pageNum));
        assertEquals(20, rows(device).size());
        assertEquals("Walk diary, day 1", rows(device).get(0));

        tap(device, R.id.nextBtn);
        assertEquals("2/2", text(device.top(), R.id.pageNum));
        assertEquals(Arrays.asList("Walk diary, day 21", "Walk diary, day 22"), rows(device));
        pick(device, "Walk diary, day 22");
        assertTrue(device.top() instanceof RecPlayer);
        Intent play = device.top().getIntent();
        assertEquals("Club talk", play.getStringExtra("TITLE"));
        // IDX is the file's number across the whole board, 22, while FILELIST holds only page 2's
        // two files. The tapped file sits at index 1 of that list, which is why ID matches
        // files.get(1).
        assertEquals(22, play.getIntExtra("IDX", -1));
        assertEquals("dongari", play.getStringExtra("LIBNAME"));
        assertEquals("CB33", play.getStringExtra("BOOKID"));
        assertEquals("CB33-22", play.getStringExtra("BOOKFILEID"));
        assertEquals("3", play.getStringExtra("BOOKSECTION"));
        assertEquals(0, play.getIntExtra("MARKPOS", -1));
        ArrayList<BookFile> files = play.getParcelableArrayListExtra("FILELIST");
        assertEquals(2, files.size());
        assertEquals(play.getStringExtra("ID"), files.get(1).getFileId());
    }

    /** Past the first or the last page the list stays where it is and says so. */
    @Test
    public void pagesStopAtTheFirstAndTheLast() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Clubs", "All clubs", "Walking Group", "Club talk");
        // On page 1 the back button only shows a toast, and both the page and the first row stay
        // as they were.
        tap(device, R.id.beforeBtn);
        assertEquals("This is the first page.", lastToast());
        assertEquals("1/2", text(device.top(), R.id.pageNum));
        assertEquals("Walk diary, day 1", rows(device).get(0));

        tap(device, R.id.nextBtn);
        tap(device, R.id.nextBtn);
        assertEquals("This is the last page.", lastToast());
        assertEquals("2/2", text(device.top(), R.id.pageNum));
        // From page 2, one step back gives page 1 again with its full 20 rows.
        tap(device, R.id.beforeBtn);
        assertEquals("1/2", text(device.top(), R.id.pageNum));
        assertEquals(20, rows(device).size());
    }
}
