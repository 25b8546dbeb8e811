/*
 * Exercises the voice board through its own screens: the paged post list and its search, a post
 * with its comments and attachment, writing, editing and deleting posts and comments, and failures
 * reported by the server. The steps come from AppStart and BoardSteps. tap returns the activity
 * left on top, rows and comments read back the visible texts, and answer replies to the latest
 * dialog. Every test but attachmentSentWithoutLengthOpens signs in with loggedIn; that one starts
 * its own LibraryServer, and another changes Constant.Foreign_Country_URL_BASE so that the server
 * answers not found.
 */
package com.sybetra.siloarmPh.book;

import static com.sybetra.siloarmPh.book.BoardSteps.comment;
import static com.sybetra.siloarmPh.book.BoardSteps.comments;
import static com.sybetra.siloarmPh.book.BoardSteps.search;
import static com.sybetra.siloarmPh.main.AppStart.answer;
import static com.sybetra.siloarmPh.main.AppStart.lastToast;
import static com.sybetra.siloarmPh.main.AppStart.loggedIn;
import static com.sybetra.siloarmPh.main.AppStart.page;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.row;
import static com.sybetra.siloarmPh.main.AppStart.rows;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.text;
import static com.sybetra.siloarmPh.main.AppStart.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.data.Mboard;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.player.MiniRecPlayer;

import host.Device;
import libraryserver.LibraryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The voice board (J24-J27) through the app's own screens, from the top menu's Voice board row. */
@RunWith(RobolectricTestRunner.class)
public class MboardTest {
    /** J24: 23 posts make two pages of 20; a search shows the hits from page 1, a blank search ends it. */
    @Test
    public void postsListPagesAndSearch() {
        Device device = loggedIn("reader1", "pass1");
        // pick returns the screen on top, which must be the post list. The 23 posts give 20 on
        // page 1 and 3 on page 2, so the label reads 1/2.
        assertTrue(pick(device, "Voice board") instanceof MboardDetailList);
        assertEquals("Voice board", text(device.top(), R.id.tv_header_title));
        assertEquals("1/2", text(device.top(), R.id.vboard_page));
        List<String> rows = rows(device);
        assertEquals(20, rows.size());
        // Posts are listed from the highest number down, so No. 23 comes first.
        assertEquals("No. 23 | Title: Library opening hours | Writer: admin | 2025-03-09 08:00:00", rows.get(0));
        // The fourth row is reader1's own post and ends with Play and Delete; the untitled-post
        // test shows that a post with no file gets Delete without Play.
        assertTrue(rows.get(3), rows.get(3).endsWith("Writer: reader1 | 2025-03-03 08:30:00 | Play | Delete"));

        tap(device, R.id.vboard_next_btn);
        assertEquals("2/2", text(device.top(), R.id.vboard_page));
        assertEquals(Arrays.asList("No. 3 | Title: Sound quality survey | Writer: juan | 2025-01-09 10:00:00",
                "No. 2 | Title: Music corner is open | Writer: ana | 2025-01-06 10:00:00",
                "No. 1 | Title: Board rules | Writer: reader2 | 2025-01-03 10:00:00"), rows(device));
        // There is no third page, so the next button only shows the toast.
        tap(device, R.id.vboard_next_btn);
        assertEquals("There are no more pages.", lastToast());

        // Searched from page 2, the hits (fewer than a page) are shown from page 1.
        search(device, "poetry");
        assertEquals("1/1", text(device.top(), R.id.vboard_page));
        // While a search is in force the search button shows the word in brackets. A blank search
        // puts back the plain label and the full two-page list.
        assertEquals("Search(poetry)", text(device.top(), R.id.vboard_search_btn));
        assertEquals(Arrays.asList("No. 1 | Title: Reading circle: poetry week | Writer: juan | 2025-02-06 10:00:00"),
                rows(device));

        search(device, "");
        assertEquals("Search", text(device.top(), R.id.vboard_search_btn));
        assertEquals("1/2", text(device.top(), R.id.vboard_page));
        assertEquals(20, rows(device).size());
    }

    /** A search with no hits says so and empties the list; a blank search after it shows the board again. */
    @Test
    public void searchWithNoHitsEmptiesTheList() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Voice board");
        // No post matches, so a toast says so and the list is emptied rather than keeping the old
        // rows.
        search(device, "submarine");
        assertEquals("There are no posts to show.", lastToast());
        assertTrue(rows(device).isEmpty());
        search(device, "");
        assertEquals(20, rows(device).size());
    }

    /** J25: a post with its comments; its attachment plays in MiniRecPlayer and downloads to open in another app. */
    @Test
    public void readPostPlayAndDownloadAttachment() throws Exception {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Voice board");
        // The clip plays for a minute, so that the player is still up once the screen settles.
        BoardSteps.minuteLongMedia();
        // The tap goes to the row's vboard_item_layout, which opens the post, and tap returns the
        // new top screen.
        Activity post = tap(device, row(device, "Title: Morning reading group").findViewById(R.id.vboard_item_layout));
        assertTrue(post instanceof MboardDetailInfo);
        assertEquals("reader1", text(device.top(), R.id.info_writer));
        assertEquals("Here is the recording of our first reading session.\nNext meeting is on Saturday at nine.",
                text(device.top(), R.id.info_contents));
        assertEquals("morning-reading.mp3", text(device.top(), R.id.mboard_file_text));
        // Comments come oldest first, and only reader1's own comment carries Edit and Delete.
        assertEquals(Arrays.asList("juan | 2025-03-03 09:35:00 | I will join next Saturday.",
                "ana | 2025-03-04 08:10:00 | The sound is clear, thanks.",
                "reader1 | 2025-03-04 11:20:00 | See you all there. | Edit | Delete"), comments(device));

        Activity player = tap(device, R.id.mboard_play_btn);
        assertTrue(player instanceof MiniRecPlayer);
        // The player gets the attachment's URL and the post title as extras.
        assertTrue(player.getIntent().getStringExtra("URL").endsWith("/morning-reading.mp3"));
        assertEquals("Morning reading group", player.getIntent().getStringExtra("TITLE"));
        device.back();

        // The intents sent out so far are taken and dropped, so that the next takeOutside holds
        // only the view intent from the file button.
        device.takeOutside();
        tap(device, R.id.mboard_file_btn);
        Intent view = device.takeOutside().get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The download is expected in the public Downloads folder under the attachment's name. The
        // view intent carries its FileProvider URI with read permission granted, so that another
        // app can open it.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "morning-reading.mp3");
        assertEquals(FileProvider.getUriForFile(post, "com.sybetra.siloarmPh.fileprovider", saved), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream opened = post.getContentResolver().openInputStream(view.getData());
                InputStream served = getClass().getClassLoader().getResourceAsStream("serverdata/boards/audio/clip5.mp3")) {
            // Reading through the content resolver shows the saved file equals the clip the server
            // serves, byte for byte.
            assertArrayEquals(served.readAllBytes(), opened.readAllBytes());
        }
    }

    /** An attachment that the server sends without its length (chunked) downloads and opens all the same. */
    @Test
    public void attachmentSentWithoutLengthOpens() throws Exception {
        // This test has a server of its own, so the media and route added below apply to it alone;
        // the finally block stops the server even when an assertion fails.
        LibraryServer own = LibraryServer.start(0);
        try {
            Device device = BoardSteps.loggedInTo(own);
            byte[] clip;
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("serverdata/boards/audio/clip3.mp3")) {
                clip = in.readAllBytes();
            }
            // The stand-in sends what lies under /live/ chunked, as a stream.
            own.media().add("/live/notice.mp3", clip);
            // The down-file page answers with the URL of the /live/ clip, so the file button
            // downloads the chunked copy.
            own.routes().php("/mboard/mboard_down_file_move.php", request -> own.url() + "/Repository/OUTPUT/live/notice.mp3");
            pick(device, "Voice board");
            Activity post = tap(device, row(device, "Title: Morning reading group").findViewById(R.id.vboard_item_layout));
            device.takeOutside();
            tap(device, R.id.mboard_file_btn);
            List<Intent> sent = device.takeOutside();
            // Exactly one intent goes out, and the file opened from its URI must equal the served
            // clip in full, which shows that a body sent with no length is read to its end.
            assertEquals(1, sent.size());
            try (InputStream opened = post.getContentResolver().openInputStream(sent.get(0).getData())) {
                assertArrayEquals(clip, opened.readAllBytes());
            }
        } finally {
            own.stop();
        }
    }

    /** J26: an empty comment is refused; a comment is added, sorted, replaced by its edit, and deleted. */
    @Test
    public void commentsAddSortEditDelete() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Voice board");
        tap(device, row(device, "Title: Welcome to the voice board").findViewById(R.id.vboard_item_layout));
        assertEquals(2, comments(device).size());

        assertTrue(tap(device, R.id.mboard_coment_btn) instanceof MboardComentRegister);
        // Spaces alone count as empty: the register screen stays on top and shows an alert, which
        // answer dismisses.
        type(device, R.id.vboard_content_editText, "   ");
        tap(device, R.id.vboard_register_btn);
        assertTrue(device.top() instanceof MboardComentRegister);
        assertEquals("Please write a comment first.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(device, true);

        type(device, R.id.vboard_content_editText, "Happy to join this board.");
        assertTrue(tap(device, R.id.vboard_register_btn) instanceof MboardDetailInfo);
        List<String> comments = comments(device);
        assertEquals(3, comments.size());
        // Oldest first: reader1's earlier comment stays on top and the new one goes last, at index
        // 2.
        assertTrue(comments.get(0), comments.get(0).startsWith("reader1 | 2025-03-01 09:10:00"));
        assertTrue(comments.get(2), comments.get(2).startsWith("reader1 | ")
                && comments.get(2).endsWith(" | Happy to join this board. | Edit | Delete"));

        // The sort button asks first. After yes its label reads Newest first and the order is
        // reversed, so the new comment moves to index 0.
        tap(device, R.id.coment_sort_btn);
        answer(device, true);
        assertEquals("Newest first", text(device.top(), R.id.coment_sort_btn));
        assertEquals(comments.get(2), comments(device).get(0));
        assertEquals(comments.get(0), comments(device).get(2));

        View added = comment(device, "Happy to join this board.");
        // Edit opens the register screen with the old text filled in. Saving replaces that comment
        // instead of adding one, so the count stays at 3.
        assertTrue(tap(device, added.findViewById(R.id.mboard_coment_modfiy_btn)) instanceof MboardComentRegister);
        assertEquals("Happy to join this board.", text(device.top(), R.id.vboard_content_editText));
        type(device, R.id.vboard_content_editText, "Glad to join this board.");
        tap(device, R.id.vboard_register_btn);
        comments = comments(device);
        assertEquals(3, comments.size());
        // Newest first is still in force after the edit, so the edited comment stays at index 0.
        assertTrue(comments.get(0), comments.get(0).endsWith(" | Glad to join this board. | Edit | Delete"));
        assertFalse(comments.toString().contains("Happy"));

        tap(device, comment(device, "Glad to join this board.").findViewById(R.id.mboard_coment_del_btn));
        // After the delete the two earlier comments remain, still newest first.
        assertEquals(Arrays.asList("juan | 2025-03-02 08:12:00 | Glad to be here.",
                "reader1 | 2025-03-01 09:10:00 | Thank you for opening this board. | Edit | Delete"), comments(device));
    }

    /**
     * J27: a post with a recording goes up and shows in the list with its file; an edit replaces the file with a
     * picked one, the next edit drops it, and the post is deleted from its own screen.
     */
    @Test
    public void writeRecordedPostEditItAndDeleteIt() throws Exception {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Voice board");
        Activity register = tap(device, R.id.vboard_register_btn);
        assertTrue(register instanceof MboardRegister);
        assertEquals("reader1", text(device.top(), R.id.vboard_user_id));
        type(device, R.id.vboard_title_editText, "Saturday meeting");
        type(device, R.id.vboard_content_editText, "A spoken reminder.");
        // The record button toggles: it reads Stop while recording, and a second tap stops it.
        tap(device, R.id.vboard_record_btn);
        assertEquals("Stop", text(device.top(), R.id.vboard_record_btn));
        // The device's clock moves on two seconds, and the thread also waits a short real time
        // before recording is stopped.
        device.passTime(2000);
        Thread.sleep(300);
        tap(device, R.id.vboard_record_btn);
        assertFalse(text(device.top(), R.id.vboard_time_record).equals("0 min 0 sec"));
        byte[] recording = Files.readAllBytes(new File(register.getFilesDir(), "0.mp3").toPath());
        // The device's microphone gave the two seconds of sound (16-bit mono at 44.1 kHz after the 44-byte header).
        assertTrue(recording.length >= 44 + 2 * 2 * 44100);
        // Registering uploads the post and returns to the list with a toast, and the new post
        // heads the list with Play and Delete.
        assertTrue(tap(device, R.id.vboard_register_btn) instanceof MboardDetailList);
        assertEquals("Upload complete.", lastToast());
        String row = rows(device).get(0);
        assertTrue(row, row.matches("No. [0-9]+ \\| Title: Saturday meeting \\| Writer: reader1 \\| [-0-9: ]+ \\| Play \\| Delete"));

        Activity post = tap(device, row(device, "Title: Saturday meeting").findViewById(R.id.vboard_item_layout));
        // The attachment is expected under a 14-digit name ending in .mp3, not under the local
        // name 0.mp3.
        assertTrue(text(device.top(), R.id.mboard_file_text), text(device.top(), R.id.mboard_file_text).matches("[0-9]{14}\\.mp3"));
        tap(device, R.id.mboard_file_btn);
        try (InputStream opened = post.getContentResolver().openInputStream(device.takeOutside().get(0).getData())) {
            assertArrayEquals(recording, opened.readAllBytes());
        }

        // Edit: a picked file replaces the recording.
        assertTrue(tap(device, R.id.mboard_modify_btn) instanceof MboardRegister);
        assertEquals("Saturday meeting", text(device.top(), R.id.vboard_title_editText));
        type(device, R.id.vboard_title_editText, "Saturday meeting moved");
        // Attaches the clip3 resource as reminder.mp3 through the system chooser.
        pickFile(device, "reminder.mp3", "serverdata/boards/audio/clip3.mp3");
        assertEquals("File attached:\nreminder.mp3", text(device.top(), R.id.vboard_file_register_text));
        tap(device, R.id.vboard_register_btn);
        // With a file already on the post and a new one picked, saving asks whether to keep or
        // replace. answer false takes the replace path and returns to the post, which then shows
        // reminder.mp3.
        assertEquals("This post already has a file. Keep it, or replace it with the new one?",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(answer(device, false) instanceof MboardDetailInfo);
        assertEquals("Saturday meeting moved", text(device.top(), R.id.info_subject));
        assertEquals("reminder.mp3", text(device.top(), R.id.mboard_file_text));

        // Edit: no new file, and the old one is dropped.
        tap(device, R.id.mboard_modify_btn);
        tap(device, R.id.vboard_register_btn);
        // With no new file picked, the question is keep or delete. answer false drops the file, so
        // the post's file layout is GONE.
        assertEquals("This post has a file. Keep it, or delete it?",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(device, false);
        assertEquals(View.GONE, device.top().findViewById(R.id.mboard_file_layout).getVisibility());

        // Delete asks first, and yes returns to the list without the post.
        tap(device, R.id.mboard_del_btn);
        assertTrue(answer(device, true) instanceof MboardDetailList);
        assertFalse(rows(device).toString().contains("Saturday meeting"));
    }

    /** A post written with a blank title goes up as Untitled; deleting it from the list asks first. */
    @Test
    public void untitledPostDeletedFromTheList() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Voice board");
        tap(device, R.id.vboard_register_btn);
        // A title of spaces counts as blank, so the post goes up as Untitled.
        type(device, R.id.vboard_title_editText, "  ");
        type(device, R.id.vboard_content_editText, "Who has the large-print catalogue?");
        tap(device, R.id.vboard_register_btn);
        String row = rows(device).get(0);
        assertTrue(row, row.contains(" | Title: Untitled | Writer: reader1 | ") && row.endsWith(" | Delete"));
        assertFalse(row.contains("Play"));

        tap(device, row(device, "Title: Untitled").findViewById(R.id.vboard_delete_btn));
        // Answering no keeps the post, so the top row is unchanged.
        answer(device, false);
        assertEquals(row, rows(device).get(0));
        tap(device, row(device, "Title: Untitled").findViewById(R.id.vboard_delete_btn));
        assertEquals("Delete this post?", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(device, true);
        assertFalse(rows(device).toString().contains("Untitled"));
        // With the untitled post gone, No. 23 heads the list again.
        assertTrue(rows(device).get(0).startsWith("No. 23 | Title: Library opening hours"));
    }

    /** An upload that the server answers with an error status says it failed. */
    @Test
    public void postTheServerAnswersWithAnErrorFails() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Voice board");
        tap(device, R.id.vboard_register_btn);
        type(device, R.id.vboard_title_editText, "Saturday meeting");
        // The board's pages have moved away from this address: the server answers "not found".
        Constant.Foreign_Country_URL_BASE += "/moved";
        tap(device, R.id.vboard_register_btn);
        // The failure is shown as a custom toast, matched by the text in its R.id.text view.
        assertTrue(ShadowToast.showedCustomToast("Upload failed.", R.id.text));
    }

    /**
     * A comment on a post deleted meanwhile (from the writer's other phone) is refused and stays on its screen;
     * the post's screen, which then finds no post, stays as it was.
     */
    @Test
    public void commentOnAPostDeletedMeanwhileIsKept() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Voice board");
        tap(device, R.id.vboard_register_btn);
        type(device, R.id.vboard_title_editText, "Lost umbrella");
        tap(device, R.id.vboard_register_btn);
        Activity post = tap(device, row(device, "Title: Lost umbrella").findViewById(R.id.vboard_item_layout));
        // The post's bookid and id are taken from its screen's info extra to build the delete
        // request below.
        Mboard shown = (Mboard) post.getIntent().getSerializableExtra("info");
        tap(device, R.id.mboard_coment_btn);
        type(device, R.id.vboard_content_editText, "It is at the front desk.");
        // page fetches the delete page directly, as the other phone would, and its answer 1 is
        // expected.
        assertEquals("1", page("/ph/mboard/mbdelete.php?bookid=" + shown.getBookid() + "&id=" + shown.getId() + "&writer=reader1"));

        // The comment upload fails, so the comment screen stays on top and keeps the typed text.
        assertTrue(tap(device, R.id.vboard_register_btn) instanceof MboardComentRegister);
        assertEquals("Upload failed.", lastToast());
        assertEquals("It is at the front desk.", text(device.top(), R.id.vboard_content_editText));
        device.back();
        // Back returns to the very same post screen instance, which still shows the deleted post's
        // subject.
        assertSame(post, device.top());
        assertEquals("Lost umbrella", text(post, R.id.info_subject));
    }

    /** Leaving the post screen while it records stops its recording clock. */
    @Test
    public void leavingWhileRecordingStopsTheClock() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Voice board");
        // recordAndLeave returns the register screen that was left while it was recording.
        Activity register = BoardSteps.recordAndLeave(device);
        String shown = text(register, R.id.vboard_time_record);
        device.passTime(3000);
        // Three seconds later the time label is unchanged, so the clock stopped when the screen
        // was left.
        assertEquals(shown, text(register, R.id.vboard_time_record));
    }

    /** Picks a file in another app, as ACTION_GET_CONTENT does: the content of a class path file under this name. */
    private void pickFile(Device device, String name, String resource) throws Exception {
        // Drops the intents sent so far, so that the chooser is the first intent taken below.
        device.takeOutside();
        tap(device, R.id.vboard_file_register_btn);
        Intent chooser = device.takeOutside().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // Writes the class path resource into Downloads under the given name, so the URI points at
        // real content.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.sybetra.siloarmPh.fileprovider", file);
        // Delivers the picked URI to the top screen as the chooser's RESULT_OK result; settle then
        // lets the screen handle it before the caller checks the label.
        Shadows.shadowOf(device.top()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        device.settle();
    }
}
