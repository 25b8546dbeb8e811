/*
 * Walks the Daily News screens of the audio library: the newest issue's file list, the older
 * issues reached from it, playing a file, failures that must leave the list usable, and
 * downloading an issue. Each test logs in through AppStart, picks rows by their shown text and
 * checks the top screen, its texts, the player intent or the saved files. One test changes two
 * static settings the app reads, AppControl.member_key and Constant.Foreign_Country_URL_BASE, and
 * puts each saved value back before going on.
 */
package com.sybetra.siloarmPh.book;

import static com.sybetra.siloarmPh.main.AppStart.lastToast;
import static com.sybetra.siloarmPh.main.AppStart.loggedIn;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.rows;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.player.RecPlayer;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewsRecListTest {

    /** J12: the newest issue's files, the old issues in a book list, and a file of an old issue played. */
    @Test
    public void dailyNewsOpensTheNewestIssueAndOldIssuesPlay() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Audio library", "Daily News");
        assertTrue(device.top() instanceof NewsRecList);
        assertEquals("Daily News 2025-06-12", text(device.top(), R.id.tv_header_title));
        assertEquals(Arrays.asList("Headlines", "Business", "Weather"), rows(device));

        // The old-issue list begins with the current issue and runs newest first.
        tap(device, R.id.oldBtn);
        assertTrue(device.top() instanceof BookList);
        assertEquals(Arrays.asList("Daily News 2025-06-12", "Daily News 2025-06-11", "Daily News 2025-06-10",
                "Daily News 2025-06-09"), rows(device));
        pick(device, "Daily News 2025-06-10");
        assertEquals("Daily News 2025-06-10", text(device.top(), R.id.tv_header_title));
        pick(device, "Weather");
        assertTrue(device.top() instanceof RecPlayer);
        Intent play = device.top().getIntent();
        // Weather is the third row of the issue, so IDX is 2; BOOKID is that older issue's id, not
        // the newest one's.
        assertEquals(2, play.getIntExtra("IDX", -1));
        assertEquals("D20250610", play.getStringExtra("BOOKID"));
        assertEquals(3, play.getParcelableArrayListExtra("FILELIST").size());
    }

    /** A refused play, or a resume request that can't reach its server, leaves the issue's files tappable. */
    @Test
    public void failedPlaysLeaveTheFilesTappable() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Audio library", "Daily News");
        String key = AppControl.member_key;
        // A key the server refuses; the original goes back before the next tap so that later plays
        // are accepted.
        AppControl.member_key = "expired";
        pick(device, "Business");
        assertEquals("The member key is not valid. Please log in again.", lastToast());
        AppControl.member_key = key;
        String pages = Constant.Foreign_Country_URL_BASE;
        // The resume request then cannot reach its server; the saved base is restored right after
        // the tap.
        Constant.Foreign_Country_URL_BASE = "http://127.0.0.1:1";
        pick(device, "Business");
        Constant.Foreign_Country_URL_BASE = pages;
        assertTrue(device.top() instanceof NewsRecList);
        // After both failures the row still reacts: a third tap opens the player.
        pick(device, "Business");
        assertTrue(device.top() instanceof RecPlayer);
    }

    /** A play reply that no longer lists the tapped file plays nothing; the files it lists stay tappable. */
    @Test
    public void aTappedFileThePlayReplyNoLongerListsPlaysNothing() throws Exception {
        BookFileListTest.lastFileGoneMeanwhilePlaysNothing("Audio library", "Daily News");
    }

    /** The issue's download mode saves every file once all are selected. */
    @Test
    public void downloadSavesTheIssueFiles() throws Exception {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Audio library", "Daily News");
        tap(device, R.id.downBtn);
        // Download mode, then select all, then download: the toast counts the three files saved.
        tap(device, R.id.detailBtn);
        tap(device, R.id.downBtn);
        assertEquals("Download complete: 3", lastToast());

        File issue = new File(device.top().getFilesDir(), "Daily News 2025-06-12");
        assertEquals(3, issue.list().length);
        // Business is the second row, served as 02.mp3, and is saved under its row title with .mp3
        // added.
        assertArrayEquals(BookFileListTest.served("/book/D20250612/02.mp3"),
                Files.readAllBytes(new File(issue, "Business.mp3").toPath()));
    }
}
