package com.sybetra.siloarmPh.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.player.MiniRecPlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The voice board (J24-J27) through the app's own screens, from the top menu's Voice board row. */
@RunWith(RobolectricTestRunner.class)
public class MboardTest {
    private final MboardSteps app = new MboardSteps();

    @BeforeClass
    public static void server() throws Exception {
        MboardSteps.startServer();
    }

    /** J24: 23 posts make two pages of 20; a search shows the hits from page 1, a blank search ends it. */
    @Test
    public void postsListPagesAndSearch() {
        assertTrue(app.openBoard() instanceof MboardDetailList);
        assertEquals("Voice board", app.text(R.id.tv_header_title));
        assertEquals("1/2", app.text(R.id.vboard_page));
        List<String> rows = app.rows();
        assertEquals(20, rows.size());
        assertEquals("No. 23 | Title: Library opening hours | Writer: admin | 2025-03-09 08:00:00", rows.get(0));
        assertTrue(rows.get(3), rows.get(3).endsWith("Writer: reader1 | 2025-03-03 08:30:00 | Play | Delete"));

        app.tap(R.id.vboard_next_btn);
        assertEquals("2/2", app.text(R.id.vboard_page));
        assertEquals(Arrays.asList("No. 3 | Title: Sound quality survey | Writer: juan | 2025-01-09 10:00:00",
                "No. 2 | Title: Music corner is open | Writer: ana | 2025-01-06 10:00:00",
                "No. 1 | Title: Board rules | Writer: reader2 | 2025-01-03 10:00:00"), app.rows());
        app.tap(R.id.vboard_next_btn);
        assertEquals("There are no more pages.", MboardSteps.lastToast());

        // Searched from page 2, the hits (fewer than a page) are shown from page 1.
        app.search("poetry");
        assertEquals("1/1", app.text(R.id.vboard_page));
        assertEquals("Search(poetry)", app.text(R.id.vboard_search_btn));
        assertEquals(Arrays.asList("No. 1 | Title: Reading circle: poetry week | Writer: juan | 2025-02-06 10:00:00"),
                app.rows());

        app.search("");
        assertEquals("Search", app.text(R.id.vboard_search_btn));
        assertEquals("1/2", app.text(R.id.vboard_page));
        assertEquals(20, app.rows().size());
    }

    /** A search with no hits says so and empties the list; a blank search after it shows the board again. */
    @Test
    public void searchWithNoHitsEmptiesTheList() {
        app.openBoard();
        app.search("submarine");
        assertEquals("There are no posts to show.", MboardSteps.lastToast());
        assertTrue(app.rows().isEmpty());
        app.search("");
        assertEquals(20, app.rows().size());
    }

    /** J25: a post with its comments; its attachment plays in MiniRecPlayer and downloads to open in another app. */
    @Test
    public void readPostPlayAndDownloadAttachment() throws Exception {
        app.openBoard();
        // The clip plays for a minute, so that the player is still up once the screen settles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Activity post = app.tap(app.row("Title: Morning reading group").findViewById(R.id.vboard_item_layout));
        assertTrue(post instanceof MboardDetailInfo);
        assertEquals("reader1", app.text(R.id.info_writer));
        assertEquals("Here is the recording of our first reading session.\nNext meeting is on Saturday at nine.",
                app.text(R.id.info_contents));
        assertEquals("morning-reading.mp3", app.text(R.id.mboard_file_text));
        assertEquals(Arrays.asList("juan | 2025-03-03 09:35:00 | I will join next Saturday.",
                "ana | 2025-03-04 08:10:00 | The sound is clear, thanks.",
                "reader1 | 2025-03-04 11:20:00 | See you all there. | Edit | Delete"), app.comments());

        Activity player = app.tap(R.id.mboard_play_btn);
        assertTrue(player instanceof MiniRecPlayer);
        assertTrue(player.getIntent().getStringExtra("URL").endsWith("/morning-reading.mp3"));
        assertEquals("Morning reading group", player.getIntent().getStringExtra("TITLE"));
        app.device.back();

        app.device.takeOutside();
        app.tap(R.id.mboard_file_btn);
        Intent view = app.device.takeOutside().get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "morning-reading.mp3");
        assertEquals(FileProvider.getUriForFile(post, "com.sybetra.siloarmPh.fileprovider", saved), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream opened = post.getContentResolver().openInputStream(view.getData());
                InputStream served = getClass().getClassLoader().getResourceAsStream("serverdata/boards/audio/clip5.mp3")) {
            assertArrayEquals(served.readAllBytes(), opened.readAllBytes());
        }
    }

    /** J26: an empty comment is refused; a comment is added, sorted, replaced by its edit, and deleted. */
    @Test
    public void commentsAddSortEditDelete() {
        app.openBoard();
        app.tap(app.row("Title: Welcome to the voice board").findViewById(R.id.vboard_item_layout));
        assertEquals(2, app.comments().size());

        assertTrue(app.tap(R.id.mboard_coment_btn) instanceof MboardComentRegister);
        app.type(R.id.vboard_content_editText, "   ");
        app.tap(R.id.vboard_register_btn);
        assertTrue(app.top() instanceof MboardComentRegister);
        assertEquals("Please write a comment first.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        app.answer(true);

        app.type(R.id.vboard_content_editText, "Happy to join this board.");
        assertTrue(app.tap(R.id.vboard_register_btn) instanceof MboardDetailInfo);
        List<String> comments = app.comments();
        assertEquals(3, comments.size());
        assertTrue(comments.get(0), comments.get(0).startsWith("reader1 | 2025-03-01 09:10:00"));
        assertTrue(comments.get(2), comments.get(2).startsWith("reader1 | ")
                && comments.get(2).endsWith(" | Happy to join this board. | Edit | Delete"));

        app.tap(R.id.coment_sort_btn);
        app.answer(true);
        assertEquals("Newest first", app.text(R.id.coment_sort_btn));
        assertEquals(comments.get(2), app.comments().get(0));
        assertEquals(comments.get(0), app.comments().get(2));

        View added = app.comment("Happy to join this board.");
        assertTrue(app.tap(added.findViewById(R.id.mboard_coment_modfiy_btn)) instanceof MboardComentRegister);
        assertEquals("Happy to join this board.", app.text(R.id.vboard_content_editText));
        app.type(R.id.vboard_content_editText, "Glad to join this board.");
        app.tap(R.id.vboard_register_btn);
        comments = app.comments();
        assertEquals(3, comments.size());
        assertTrue(comments.get(0), comments.get(0).endsWith(" | Glad to join this board. | Edit | Delete"));
        assertFalse(comments.toString().contains("Happy"));

        app.tap(app.comment("Glad to join this board.").findViewById(R.id.mboard_coment_del_btn));
        assertEquals(Arrays.asList("juan | 2025-03-02 08:12:00 | Glad to be here.",
                "reader1 | 2025-03-01 09:10:00 | Thank you for opening this board. | Edit | Delete"), app.comments());
    }

    /**
     * J27: a post with a recording goes up and shows in the list with its file; an edit replaces the file with a
     * picked one, the next edit drops it, and the post is deleted from its own screen.
     */
    @Test
    public void writeRecordedPostEditItAndDeleteIt() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long samples;

            /** A 440 Hz tone that comes as fast as a microphone gives it (44.1 kHz). */
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                try {
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++, samples++) {
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / 44100));
                }
                return size;
            }
        });
        app.openBoard();
        Activity register = app.tap(R.id.vboard_register_btn);
        assertTrue(register instanceof MboardRegister);
        assertEquals("reader1", app.text(R.id.vboard_user_id));
        app.type(R.id.vboard_title_editText, "Saturday meeting");
        app.type(R.id.vboard_content_editText, "A spoken reminder.");
        app.tap(R.id.vboard_record_btn);
        assertEquals("Stop", app.text(R.id.vboard_record_btn));
        app.device.passTime(2000);
        Thread.sleep(300);
        app.tap(R.id.vboard_record_btn);
        assertFalse(app.text(R.id.vboard_time_record).equals("0 min 0 sec"));
        byte[] recording = Files.readAllBytes(new File(register.getFilesDir(), "0.mp3").toPath());
        assertTrue(app.tap(R.id.vboard_register_btn) instanceof MboardDetailList);
        assertEquals("Upload complete.", MboardSteps.lastToast());
        String row = app.rows().get(0);
        assertTrue(row, row.matches("No. [0-9]+ \\| Title: Saturday meeting \\| Writer: reader1 \\| [-0-9: ]+ \\| Play \\| Delete"));

        Activity post = app.tap(app.row("Title: Saturday meeting").findViewById(R.id.vboard_item_layout));
        assertTrue(app.text(R.id.mboard_file_text), app.text(R.id.mboard_file_text).matches("[0-9]{14}\\.mp3"));
        app.tap(R.id.mboard_file_btn);
        try (InputStream opened = post.getContentResolver().openInputStream(app.device.takeOutside().get(0).getData())) {
            assertArrayEquals(recording, opened.readAllBytes());
        }

        // Edit: a picked file replaces the recording.
        assertTrue(app.tap(R.id.mboard_modify_btn) instanceof MboardRegister);
        assertEquals("Saturday meeting", app.text(R.id.vboard_title_editText));
        app.type(R.id.vboard_title_editText, "Saturday meeting moved");
        pick("reminder.mp3", "serverdata/boards/audio/clip3.mp3");
        assertEquals("File attached:\nreminder.mp3", app.text(R.id.vboard_file_register_text));
        app.tap(R.id.vboard_register_btn);
        assertEquals("This post already has a file. Keep it, or replace it with the new one?",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(app.answer(false) instanceof MboardDetailInfo);
        assertEquals("Saturday meeting moved", app.text(R.id.info_subject));
        assertEquals("reminder.mp3", app.text(R.id.mboard_file_text));

        // Edit: no new file, and the old one is dropped.
        app.tap(R.id.mboard_modify_btn);
        app.tap(R.id.vboard_register_btn);
        assertEquals("This post has a file. Keep it, or delete it?",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        app.answer(false);
        assertEquals(View.GONE, app.top().findViewById(R.id.mboard_file_layout).getVisibility());

        app.tap(R.id.mboard_del_btn);
        assertTrue(app.answer(true) instanceof MboardDetailList);
        assertFalse(app.rows().toString().contains("Saturday meeting"));
    }

    /** A post written with a blank title goes up as Untitled; deleting it from the list asks first. */
    @Test
    public void untitledPostDeletedFromTheList() {
        app.openBoard();
        app.tap(R.id.vboard_register_btn);
        app.type(R.id.vboard_title_editText, "  ");
        app.type(R.id.vboard_content_editText, "Who has the large-print catalogue?");
        app.tap(R.id.vboard_register_btn);
        String row = app.rows().get(0);
        assertTrue(row, row.contains(" | Title: Untitled | Writer: reader1 | ") && row.endsWith(" | Delete"));
        assertFalse(row.contains("Play"));

        app.tap(app.row("Title: Untitled").findViewById(R.id.vboard_delete_btn));
        app.answer(false);
        assertEquals(row, app.rows().get(0));
        app.tap(app.row("Title: Untitled").findViewById(R.id.vboard_delete_btn));
        assertEquals("Delete this post?", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        app.answer(true);
        assertFalse(app.rows().toString().contains("Untitled"));
        assertTrue(app.rows().get(0).startsWith("No. 23 | Title: Library opening hours"));
    }

    /** Picks a file in another app, as ACTION_GET_CONTENT does: the content of a class path file under this name. */
    private void pick(String name, String resource) throws Exception {
        app.device.takeOutside();
        app.tap(R.id.vboard_file_register_btn);
        Intent chooser = app.device.takeOutside().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.sybetra.siloarmPh.fileprovider", file);
        Shadows.shadowOf(app.top()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        app.device.settle();
    }
}
