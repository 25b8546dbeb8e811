package com.sybetra.siloarmPh.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.data.BookFile;
import com.sybetra.siloarmPh.player.RecPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ClubTest {

    /** J21: "All clubs" lists every club, "My clubs" the member's own. */
    @Test
    public void allClubsAndMyClubs() {
        LibraryUser user = new LibraryUser().logIn("reader1", "pass1");
        user.rows("Clubs", "All clubs");
        assertTrue(user.top() instanceof ClubList);
        assertEquals(Arrays.asList("Book Lovers Club", "Music Circle", "Walking Group"), user.rowTexts());
        user.device.back();
        user.rows("My clubs");
        assertEquals(Arrays.asList("Book Lovers Club"), user.rowTexts());
    }

    /** J22 from an empty "My clubs": joining a club puts it there, leaving takes it out again. */
    @Test
    public void joiningPutsTheClubInMyClubsAndLeavingTakesItOut() {
        LibraryUser user = new LibraryUser().logIn("reader2", "pass2");
        user.rows("Clubs", "My clubs");
        assertEquals(Collections.emptyList(), user.rowTexts());
        user.device.back();

        user.rows("All clubs", "Music Circle");
        assertTrue(user.top() instanceof ClubMenuList);
        assertEquals("dongari_music.Music Circle", user.text(R.id.tv_header_title));
        assertEquals(Arrays.asList("Club introduction", "Club talk", "Join this club"), user.rowTexts());
        user.rows("Join this club");
        assertEquals("You joined Music Circle.", LibraryUser.toast());
        assertEquals(Arrays.asList("Club introduction", "Club talk", "Leave this club"), user.rowTexts());
        user.device.back();
        user.device.back();
        user.rows("My clubs");
        assertEquals(Arrays.asList("Music Circle"), user.rowTexts());

        user.rows("Music Circle", "Leave this club");
        assertEquals("You left Music Circle.", LibraryUser.toast());
        assertEquals("Join this club", user.rowTexts().get(2));
        user.device.back();
        assertEquals(Collections.emptyList(), user.rowTexts());
    }

    /** J23: a board's files come a page at a time; a tap hands RecPlayer the file within that page's list. */
    @Test
    public void boardFilesPageAndPlayInRecPlayer() {
        LibraryUser user = new LibraryUser().logIn("reader1", "pass1");
        user.rows("Clubs", "All clubs", "Walking Group", "Club talk");
        assertTrue(user.top() instanceof ClubBoardList);
        assertEquals("Club talk", user.text(R.id.tv_header_title));
        assertEquals("1/2", user.text(R.id.pageNum));
        assertEquals(20, user.rowTexts().size());
        assertEquals("Walk diary, day 1", user.rowTexts().get(0));

        user.tap(R.id.nextBtn);
        assertEquals("2/2", user.text(R.id.pageNum));
        assertEquals(Arrays.asList("Walk diary, day 21", "Walk diary, day 22"), user.rowTexts());
        user.rows("Walk diary, day 22");
        assertTrue(user.top() instanceof RecPlayer);
        Intent play = user.top().getIntent();
        assertEquals("Club talk", play.getStringExtra("TITLE"));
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
        LibraryUser user = new LibraryUser().logIn("reader1", "pass1");
        user.rows("Clubs", "All clubs", "Walking Group", "Club talk");
        user.tap(R.id.beforeBtn);
        assertEquals("This is the first page.", LibraryUser.toast());
        assertEquals("1/2", user.text(R.id.pageNum));
        assertEquals("Walk diary, day 1", user.rowTexts().get(0));

        user.tap(R.id.nextBtn);
        user.tap(R.id.nextBtn);
        assertEquals("This is the last page.", LibraryUser.toast());
        assertEquals("2/2", user.text(R.id.pageNum));
        user.tap(R.id.beforeBtn);
        assertEquals("1/2", user.text(R.id.pageNum));
        assertEquals(20, user.rowTexts().size());
    }
}
