/*
 * Tests the screen listing a book's audio files, reached from the Audio library menu, against the
 * shared test library server. It checks the list and details, the resume question and the extras
 * handed to RecPlayer, the download mode, an empty book, plays refused by the server or held back
 * by the mobile data question, and a play reply that has lost files. Some steps set static
 * AppControl fields (LTE_YN, member_key) or the connectivity shadow directly, so those values hold
 * for the rest of the test. The static helpers are package-visible so that other tests in the
 * package can run the same scenarios.
 */
package com.sybetra.siloarmPh.book;

import static com.sybetra.siloarmPh.main.AppStart.api;
import static com.sybetra.siloarmPh.main.AppStart.lastToast;
import static com.sybetra.siloarmPh.main.AppStart.loggedIn;
import static com.sybetra.siloarmPh.main.AppStart.page;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.row;
import static com.sybetra.siloarmPh.main.AppStart.rows;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.player.RecPlayer;
import com.sybetra.siloarmPh.util.Popup_Message;

import org.json.JSONArray;
import org.json.JSONObject;
import host.Device;
import libraryserver.LibraryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookFileListTest {

    /** J10: a book's files, its details, and a tap that asks about resuming and hands the file to the player. */
    @Test
    public void bookShowsItsFilesAndDetailsAndPlaysATappedFileFromTheSavedPlace() throws Exception {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Audio library", "Essays", "Small Joys");
        assertEquals("Small Joys", text(device.top(), R.id.tv_header_title));
        assertEquals(Arrays.asList("Preface", "Part one", "Part two"), rows(device));

        tap(device, R.id.detailBtn);
        assertTrue(device.top() instanceof BookDetail);
        assertEquals("Small Joys", text(device.top(), R.id.bookTitle));
        assertEquals("Lito Fernandez", text(device.top(), R.id.bookWriter));
        assertEquals("Harbour Books", text(device.top(), R.id.bookPrinter));
        assertEquals("Essays by Lito Fernandez about everyday life.", text(device.top(), R.id.bookContent));
        device.back();

        // Reads the second file's server id (index 1 of bookFileList is Part one) instead of
        // hard-coding it, since the player must receive exactly this id.
        String fileId = new JSONObject(api("/bookInfo", "bookId", "B2001"))
                .getJSONArray("bookFileList").getJSONObject(1).getString("file_id");
        // Stores a resume point of one second for that file on the server; this is what makes the
        // tap ask the resume question, and the value comes back as MARKPOS after yes.
        page("/ph/continue.php?mode=insert&userid=reader1&bookid=B2001&fileid=" + fileId + "&rtime=1");
        pick(device, "Part one");
        assertTrue(device.top() instanceof Popup_Message);
        tap(device, R.id.popup_yes);
        assertTrue(device.top() instanceof RecPlayer);
        Intent play = device.top().getIntent();
        assertEquals(fileId, play.getStringExtra("ID"));
        // IDX is the zero-based row: Part one comes second, after Preface, and FILELIST carries
        // all three files of the book.
        assertEquals(1, play.getIntExtra("IDX", -1));
        assertEquals(1, play.getIntExtra("MARKPOS", -1));
        assertEquals("B2001", play.getStringExtra("BOOKID"));
        assertEquals(3, play.getParcelableArrayListExtra("FILELIST").size());
    }

    /** J10 on a Wi-Fi tablet (no mobile data) with mobile data use off: a tapped file plays without the question. */
    @Test
    public void onAWifiTabletATappedFilePlaysWithoutAskingAboutMobileData() {
        Device device = loggedIn("reader1", "pass1");
        // LTE_YN false is the settings' mobile data switch turned off; with no mobile network at
        // all and Wi-Fi connected, the data question must not appear.
        AppControl.LTE_YN = false;
        ShadowConnectivityManager connectivity = Shadows.shadowOf(device.top().getSystemService(ConnectivityManager.class));
        // A null TYPE_MOBILE info models a tablet without a mobile radio.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        pick(device, "Audio library", "Essays", "Small Joys", "Preface");
        assertTrue(device.top() instanceof RecPlayer);
    }

    /** J11: the download mode saves the chosen files, and only those, into files/<book>/. */
    @Test
    public void downloadSavesTheChosenFilesIntoTheBooksFolder() throws Exception {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Audio library", "Essays", "Small Joys");
        // The first downBtn tap switches the rows to check boxes; the second downloads the checked
        // ones and toasts their count.
        tap(device, R.id.downBtn);
        row(device, "Preface").findViewById(R.id.down_CheckBox).performClick();
        row(device, "Part two").findViewById(R.id.down_CheckBox).performClick();
        tap(device, R.id.downBtn);
        assertEquals("Download complete: 2", lastToast());

        // Files land under files/<book title>/, each named by its row title plus .mp3.
        File book = new File(device.top().getFilesDir(), "Small Joys");
        assertEquals(2, book.list().length);
        // Compared byte for byte with the test resources the server serves: 01.mp3 is the first
        // file and 03.mp3 the third.
        assertArrayEquals(served("/book/B2001/01.mp3"), Files.readAllBytes(new File(book, "Preface.mp3").toPath()));
        assertArrayEquals(served("/book/B2001/03.mp3"), Files.readAllBytes(new File(book, "Part two.mp3").toPath()));
    }

    /** A book with no files lists none, still shows its details, and a download saves nothing. */
    @Test
    public void bookWithNoFilesListsNoneAndDownloadsNothing() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Audio library", "Study books", "Sign Language Basics");
        assertEquals("Sign Language Basics", text(device.top(), R.id.tv_header_title));
        assertTrue(rows(device).isEmpty());

        // A detail tap while in download mode must not leave it: the next downBtn tap still
        // completes a download, of zero files.
        tap(device, R.id.downBtn);
        tap(device, R.id.detailBtn);
        tap(device, R.id.downBtn);
        assertEquals("Download complete: 0", lastToast());
        // Downloading zero files creates no book folder.
        assertFalse(new File(device.top().getFilesDir(), "Sign Language Basics").exists());

        tap(device, R.id.detailBtn);
        assertTrue(device.top() instanceof BookDetail);
        assertEquals("A study book by Rosa Villanueva. Its lessons are still being recorded.", text(device.top(), R.id.bookContent));
    }

    /** A refused play, or a cancelled question about mobile data, leaves the files tappable. */
    @Test
    public void refusedPlayOrCancelledDataQuestionLeavesTheFilesTappable() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Audio library", "Essays", "Small Joys");
        String key = AppControl.member_key;
        // An expired key makes the server refuse the play, and the screen shows the server's
        // message; the key is put back afterwards because AppControl is static and the later plays
        // need a valid one.
        AppControl.member_key = "expired";
        pick(device, "Part one");
        assertEquals("The member key is not valid. Please log in again.", lastToast());
        AppControl.member_key = key;

        // Without Wi-Fi and with mobile data off, every tap asks first; a cancel must not block
        // the next tap, which asks again.
        noWifiNoMobileData();
        pick(device, "Part one");
        assertTrue(device.top() instanceof Popup_Message);
        tap(device, R.id.popup_cancel);
        pick(device, "Part one");
        assertTrue(device.top() instanceof Popup_Message);
        tap(device, R.id.popup_yes);
        assertTrue(device.top() instanceof RecPlayer);
    }

    /** A play reply that no longer lists the tapped file (the book lost files after its list was shown) plays nothing. */
    @Test
    public void aTappedFileThePlayReplyNoLongerListsPlaysNothing() throws Exception {
        // Runs the shared scenario on the Essays book reached through the library menu.
        lastFileGoneMeanwhilePlaysNothing("Audio library", "Essays", "Small Joys");
    }

    /**
     * Opens the files the rows lead to on a server whose play replies then list only the first file, as when the
     * others were taken out: the last file, tapped, plays nothing; the list shows the first file alone, and it plays.
     */
    static void lastFileGoneMeanwhilePlaysNothing(String... rows) throws Exception {
        // A server of the test's own, because the route below is changed for it alone; the finally
        // block stops it even when an assertion fails.
        LibraryServer own = LibraryServer.start(0);
        try {
            Device device = BoardSteps.loggedInTo(own);
            Activity files = pick(device, rows);
            List<String> shown = rows(device);
            // Installed only after the list is shown, so the list still has every file; each later
            // play reply is the book's real info cut down to its first file.
            own.routes().api("/bookStreaming", request -> {
                JSONObject reply = new JSONObject(api(own, "/bookInfo", "bookId", request.param("bookId")));
                reply.put("bookFileList", new JSONArray().put(reply.getJSONArray("bookFileList").get(0)));
                return reply.toString();
            });
            // The reply for the last shown row no longer holds it: the same list screen stays on
            // top and reloads to show only the first file.
            pick(device, shown.get(shown.size() - 1));
            assertSame(files, device.top());
            assertEquals(shown.subList(0, 1), rows(device));
            // The remaining file still plays, so the shorter reply leaves the list usable.
            pick(device, shown.get(0));
            assertTrue(device.top() instanceof RecPlayer);
        } finally {
            own.stop();
        }
    }

    /** The phone has no Wi-Fi, and the settings allow no mobile data (as their switch sets it): a play asks first. */
    static void noWifiNoMobileData() {
        // LTE_YN and the connectivity shadow both outlive this call, so every later file tap in
        // the test asks the data question.
        AppControl.LTE_YN = false;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Reads the bytes the test server serves for the path from the test resources under
     * /serverdata/audio; a missing resource leaves in null and the read throws.
     */
    static byte[] served(String path) throws Exception {
        try (InputStream in = BookFileListTest.class.getResourceAsStream("/serverdata/audio" + path)) {
            return in.readAllBytes();
        }
    }
}
