package com.sybetra.siloarmPh.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.player.VboardPlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Voice posts (J28, J29): a group's boards, their posts by pages and search, posting, editing and deleting. */
@RunWith(RobolectricTestRunner.class)
public class VboardTest {
    /** The rate the recorder asks the microphone for. */
    private static final int SAMPLE_RATE = 44100;
    private final VboardSingSteps app = new VboardSingSteps();

    @BeforeClass
    public static void startServer() throws Exception {
        VboardSingSteps.startServer();
    }

    /** J28: the Stories board pages by 20 posts, newest first; a search, even from an older page, narrows it. */
    @Test
    public void boardPagesAndSearchNarrowsIt() {
        assertTrue(app.openMenu("Voice posts") instanceof VboardList);
        assertEquals(List.of("Poems", "Stories", "Greetings"), app.rows());
        assertTrue(app.pick("Stories") instanceof VboardDetailList);
        List<String> first = app.rows();
        assertEquals(20, first.size());
        assertTrue(first.get(0), first.get(0).contains("Grandfather's stories"));

        app.tap(R.id.vboard_back_btn);
        List<String> older = app.rows();
        assertEquals(1, older.size());
        assertTrue(older.get(0), older.get(0).contains("How I learned braille"));

        assertTrue(app.tap(R.id.vboard_search_btn) instanceof BoardSearchActivity);
        app.type(R.id.sing_editText, "guitar");
        assertTrue(app.tap(R.id.sing_search_btn) instanceof VboardDetailList);
        List<String> found = app.rows();
        assertEquals(1, found.size());
        assertTrue(found.get(0), found.get(0).contains("Learning the guitar"));
    }

    /** A search without hits shows the board's "no posts" toast and an empty list. */
    @Test
    public void searchWithoutHitsShowsNoPosts() {
        app.openMenu("Voice posts");
        app.pick("Poems");
        app.tap(R.id.vboard_search_btn);
        app.type(R.id.sing_editText, "no such words");
        Activity list = app.tap(R.id.sing_search_btn);
        assertEquals(list.getString(R.string.vboard_list_toast_masg), VboardSingSteps.lastToast());
        assertEquals(0, app.rows().size());
    }

    /** J29: a recording is posted, listed and played, then retitled through the edit screen and deleted. */
    @Test
    public void recordPostPlayEditDelete() throws Exception {
        ShadowAudioRecord.setSource(new Microphone());
        app.openMenu("Voice posts");
        app.pick("Poems");
        Activity register = app.tap(R.id.vboard_register_btn);
        assertEquals("reader1", VboardSingSteps.text(register, R.id.vboard_user_id));
        app.tap(R.id.vboard_record_btn);
        app.device.passTime(3000);
        app.tap(R.id.vboard_record_btn);
        app.type(R.id.vboard_title_editText, "Rain on the roof");
        Activity list = app.tap(R.id.vboard_register_btn);
        assertTrue(list instanceof VboardDetailList);
        assertEquals(list.getString(R.string.vboard_upload_toast_msg), VboardSingSteps.lastToast());
        String posted = app.rows().get(0);
        assertTrue(posted, posted.contains("Rain on the roof") && posted.contains("reader1"));

        List<String> played = VboardSingSteps.minuteLongMedia();
        Activity player = app.tap(app.row("Rain on the roof").findViewById(R.id.vboard_item_layout));
        assertTrue(player instanceof VboardPlayer);
        assertEquals("Rain on the roof (reader1)", VboardSingSteps.text(player, R.id.tv_header_title));
        assertEquals(player.getString(R.string.player_stop), player.findViewById(R.id.startBtn).getContentDescription());
        try (InputStream recording = new URL(played.get(played.size() - 1)).openStream()) {
            assertEquals("RIFF", new String(recording.readNBytes(4), StandardCharsets.US_ASCII));
        }
        app.device.back();

        Activity edit = app.tap(app.row("Rain on the roof").findViewById(R.id.vboard_update_btn));
        assertTrue(edit instanceof VboardRegister);
        assertEquals("Rain on the roof", VboardSingSteps.text(edit, R.id.vboard_title_editText));
        app.type(R.id.vboard_title_editText, "Rain on the tin roof");
        app.tap(R.id.vboard_register_btn);
        assertTrue(app.rows().get(0).contains("Rain on the tin roof"));

        app.tap(app.row("Rain on the tin roof").findViewById(R.id.vboard_delete_btn));
        assertFalse(String.join("\n", app.rows()).contains("Rain on the"));
    }

    /** Posting before anything is recorded or picked only asks for a recording; nothing is sent. */
    @Test
    public void postWithNothingRecordedIsRefused() {
        app.openMenu("Voice posts");
        app.pick("Poems");
        List<String> before = app.rows();
        app.tap(R.id.vboard_register_btn);
        app.type(R.id.vboard_title_editText, "Nothing said");
        Activity register = app.tap(R.id.vboard_register_btn);
        assertTrue(register instanceof VboardRegister);
        assertEquals(register.getString(R.string.vboard_register_toast_msg), VboardSingSteps.lastToast());
        app.device.back();
        assertEquals(before, app.rows());
    }

    /** A microphone hearing a 440 Hz tone from its first read on, giving samples as device time passes. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private long start = -1;
        private long given;

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            if (start < 0) {
                start = SystemClock.uptimeMillis();
            }
            long due = (SystemClock.uptimeMillis() - start) * SAMPLE_RATE / 1000 - given;
            if (due <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            int count = (int) Math.max(0, Math.min(size, due));
            for (int i = 0; i < count; i++) {
                data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (given + i) / SAMPLE_RATE));
            }
            given += count;
            return count;
        }
    }
}
