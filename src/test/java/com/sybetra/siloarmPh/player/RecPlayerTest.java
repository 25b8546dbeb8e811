package com.sybetra.siloarmPh.player;

import static com.sybetra.siloarmPh.main.AppStart.answer;
import static com.sybetra.siloarmPh.main.AppStart.api;
import static com.sybetra.siloarmPh.main.AppStart.lastToast;
import static com.sybetra.siloarmPh.main.AppStart.loggedIn;
import static com.sybetra.siloarmPh.main.AppStart.page;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.text;
import static com.sybetra.siloarmPh.player.PlayerSteps.BOOK;
import static com.sybetra.siloarmPh.player.PlayerSteps.fileId;
import static com.sybetra.siloarmPh.player.PlayerSteps.leave;
import static com.sybetra.siloarmPh.player.PlayerSteps.mediaKey;
import static com.sybetra.siloarmPh.player.PlayerSteps.notificationTexts;
import static com.sybetra.siloarmPh.player.PlayerSteps.openFile;
import static com.sybetra.siloarmPh.player.PlayerSteps.playing;
import static com.sybetra.siloarmPh.player.PlayerSteps.second;
import static com.sybetra.siloarmPh.player.PlayerSteps.slide;
import static com.sybetra.siloarmPh.player.PlayerSteps.tapNotification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.BookFileList;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.main.MenuList;
import com.sybetra.siloarmPh.util.Popup_Message;

import host.Device;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/**
 * The book player reached from the book's file list. Book B2004's files last 6 min, 1 min and 2 s; every settle of
 * the device lets a playing file go on for up to 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class RecPlayerTest {
    private Device device;

    @After
    public void leavePlayer() {
        leave(device);
    }

    /** J15: a tapped file plays; pause, +30 s, -10 s, the seek bar, speed steps and volume act on it. */
    @Test
    public void aTappedFilePlaysAndItsControlsWork() throws Exception {
        device = loggedIn("reader1", "pass1");
        RecPlayer player = openFile(device, "Preface");
        assertEquals("Part 01 ( " + BOOK + " )", text(player, R.id.tv_header_title));
        assertEquals("00:06:00", text(player, R.id.pTotalTime));
        assertTrue(playing(player) && second(player) > 0);

        tap(device, R.id.startBtn);
        int at = second(player);
        device.passTime(5000);
        assertFalse(playing(player));
        assertEquals(at, second(player));

        tap(device, R.id.chapterNextBtn);
        assertTrue(playing(player));
        assertBetween(at + 30, at + 41, second(player));
        at = second(player);
        tap(device, R.id.chapterBackBtn);
        assertBetween(at - 10, at + 1, second(player));
        slide(device, 200);
        assertBetween(200, 211, second(player));
        assertTrue(playing(player));

        // The speed heard and the one kept for the next start step together.
        tap(device, R.id.fastPlayBtn);
        tap(device, R.id.fastPlayBtn);
        assertEquals(1.4f, AppControl.PlaySpeed_Info, 0.01f);
        assertEquals(1.4f, player.getSharedPreferences("SILOARM", Context.MODE_PRIVATE).getFloat("play_speed", 0), 0.01f);
        tap(device, R.id.slowPlayBtn);
        assertEquals(1.2f, AppControl.PlaySpeed_Info, 0.01f);
        assertEquals(1.2f, player.getSharedPreferences("SILOARM", Context.MODE_PRIVATE).getFloat("play_speed", 0), 0.01f);

        AudioManager audio = player.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        tap(device, R.id.volUpBtn);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(device, R.id.volDownBtn);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Dragged to its end, the file is done: the next one plays and no place is kept.
        slide(device, 360);
        assertPlaying(player, "Part 02");
        assertEquals("nodata", page("/ph/continue.php?mode=request&userid=reader1&bookid=B2004&fileid=" + fileId(player, 0)));
    }

    /** J15: previous and next play the other file, also from a pause; a file's end plays the next; plays count. */
    @Test
    public void filesFollowOneAnotherAndAreCounted() throws Exception {
        device = loggedIn("reader2", "pass2");
        int[] counted = {count(1), count(2), count(3)};
        RecPlayer player = openFile(device, "Preface");
        tap(device, R.id.startBtn);
        tap(device, R.id.nextChp);
        assertPlaying(player, "Part 02");
        tap(device, R.id.startBtn);
        tap(device, R.id.prevChp);
        assertPlaying(player, "Part 01");
        tap(device, R.id.nextChp);
        assertPlaying(player, "Part 02");

        device.passTime(60000);
        assertEquals("Part 03 ( " + BOOK + " )", text(player, R.id.tv_header_title));
        assertFalse(playing(player));
        assertEquals("This is the last file.", lastToast());
        // A file heard to its end keeps no place to resume from.
        assertEquals("nodata", page("/ph/continue.php?mode=request&userid=reader2&bookid=B2004&fileid=" + fileId(player, 1)));

        device.back();
        assertTrue(device.top() instanceof BookFileList);
        // Each file opened counts once (moves count after 3 s), each count here once more.
        assertEquals(counted[0] + 3, count(1));
        assertEquals(counted[1] + 3, count(2));
        assertEquals(counted[2] + 2, count(3));
        JSONObject heard = new JSONObject(api("/mylib/lastListenList"))
                .getJSONArray("list").getJSONObject(0);
        assertEquals("B2004", heard.getString("book_id"));
        assertEquals("3", heard.getString("log_file_idx"));
    }

    /** The first and last files say so when the user tries to go past them. */
    @Test
    public void theFirstAndLastFilesSaySo() throws Exception {
        device = loggedIn("reader2", "pass2");
        RecPlayer player = openFile(device, "Preface");
        tap(device, R.id.prevChp);
        assertEquals("This is the first file.", lastToast());
        assertPlaying(player, "Part 01");

        tap(device, R.id.nextChp);
        tap(device, R.id.nextChp);
        // Part 03 has played to its end, which tries the next file too.
        assertEquals("This is the last file.", lastToast());
        ShadowToast.reset();
        tap(device, R.id.nextChp);
        assertEquals("This is the last file.", lastToast());
        assertEquals("Part 03 ( " + BOOK + " )", text(player, R.id.tv_header_title));
        // With the last file ended nothing plays: rewind and speed leave the player as it is.
        tap(device, R.id.chapterBackBtn);
        tap(device, R.id.fastPlayBtn);
        assertEquals("Part 03 ( " + BOOK + " )", text(player, R.id.tv_header_title));
    }

    /** J15: a file whose stream can't be opened leaves the player stopped, not loading. */
    @Test
    public void aFileThatCannotBeOpened() throws Exception {
        device = loggedIn("reader2", "pass2");
        RecPlayer player = openFile(device, "Preface");
        ShadowMediaPlayer.addException(DataSource.toDataSource(Constant.getURLStreamOutPut(player) + "/book/B2004/02.mp3"),
                new IOException("unreachable"));
        tap(device, R.id.nextChp);
        if (device.top() instanceof Popup_Message) {
            tap(device, R.id.popup_cancel);
        }
        assertEquals("Part 02 ( " + BOOK + " )", text(player, R.id.tv_header_title));
        assertFalse(playing(player));
        assertNull(device.dialog());
    }

    /** J16: the place is saved every 30 s and on a skip; coming back asks once; yes resumes, no deletes the place. */
    @Test
    public void theResumeQuestion() throws Exception {
        device = loggedIn("reader1", "pass1");
        RecPlayer player = openFile(device, "Preface");
        String place = "/ph/continue.php?mode=request&userid=reader1&bookid=B2004&fileid=" + fileId(player, 0);
        assertEquals("nodata", page(place));
        device.passTime(30000);
        assertBetween(25, 35, Integer.parseInt(page(place)));

        int left = second(player);
        tap(device, R.id.nextChp);
        // Part 02 has no place: the server answers "nodata" and it plays from its start without a question.
        assertPlaying(player, "Part 02");
        assertBetween(0, 10, second(player));
        assertEquals(String.valueOf(left), page(place));

        tap(device, R.id.prevChp);
        assertTrue(device.top() instanceof Popup_Message);
        assertEquals(player.getString(R.string.contiue_message), text(device.top(), R.id.popup_message));
        // Asked once: a second question would replace the first, whose cancel deletes the place.
        assertEquals(String.valueOf(left), page(place));
        tap(device, R.id.popup_yes);
        assertEquals(player, device.top());
        assertPlaying(player, "Part 01");
        assertBetween(left, left + 10, second(player));

        tap(device, R.id.startBtn);
        tap(device, R.id.nextChp);
        tap(device, R.id.prevChp);
        tap(device, R.id.popup_cancel);
        assertPlaying(player, "Part 01");
        assertBetween(0, 10, second(player));
        assertEquals("nodata", page(place));
    }

    /** J17: "save place and quit" sets the bookmark where the player is and closes it. */
    @Test
    public void savePlaceAndQuit() throws Exception {
        device = loggedIn("admin", "pass3");
        RecPlayer player = openFile(device, "Preface");
        tap(device, R.id.recentBtn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.player_recentEnd_pre), Shadows.shadowOf(dialog).getMessage().toString());
        int at = second(player);
        answer(device, true);

        assertTrue(device.top() instanceof BookFileList);
        JSONObject bookmark = new JSONObject(api("/mylib/bookmarkList"))
                .getJSONArray("list").getJSONObject(0);
        assertEquals("B2004", bookmark.getString("book_id"));
        assertEquals("1", bookmark.getString("bookmark_file_idx"));
        assertEquals(String.valueOf(at), bookmark.getString("bookmark_position"));
        assertEquals(String.valueOf(at), page("/ph/continue.php?mode=request&userid=admin&bookid=B2004&fileid=" + fileId(player, 0)));
    }

    /** J18: the minutes chosen in the settings' sleep timer stop playback when they run out. */
    @Test
    public void theSleepTimerStopsPlaybackWhenItRunsOut() throws Exception {
        device = loggedIn("admin", "pass3");
        pick(device, "Help and settings");
        tap(device, R.id.goTimer);
        assertTrue(device.top() instanceof SleepSet);
        pick(device, "5 minutes");
        assertEquals(5, device.top().getSharedPreferences("SILOARM", Context.MODE_PRIVATE).getInt("sleep_minutes", 0));
        tap(device, R.id.bt_back);
        device.back();

        RecPlayer player = openFile(device, "Preface");
        int start = second(player);
        tap(device, R.id.timerBtn);
        assertEquals("Sleep timer on: playback stops in 5 minutes.", lastToast());
        device.passTime(4 * 60000);
        assertTrue(device.top() == player && playing(player));

        device.passTime(60000);
        // The player saved its place, closed and left the top menu; its notification is gone.
        assertTrue(device.top() instanceof MenuList);
        assertEquals("top", device.top().getIntent().getStringExtra("MENUCODE"));
        JSONObject bookmark = new JSONObject(api("/mylib/bookmarkList"))
                .getJSONArray("list").getJSONObject(0);
        assertBetween(start + 295, start + 305, bookmark.getInt("bookmark_position"));
        assertEquals(0, Shadows.shadowOf(player.getSystemService(NotificationManager.class)).size());
    }

    /** A timer left on when the player closes ends with it; the closed player hears no calls. */
    @Test
    public void aClosedPlayersTimerDoesNothing() throws Exception {
        device = loggedIn("reader2", "pass2");
        RecPlayer player = openFile(device, "Part one");
        tap(device, R.id.timerBtn);
        device.back();
        device.passTime(31 * 60000);
        assertTrue(device.top() instanceof BookFileList);
        assertEquals(PhoneStateListener.LISTEN_NONE,
                Shadows.shadowOf(player.getSystemService(TelephonyManager.class)).getEventFlags());
    }

    /** A player the system ends (not the back key) keeps the phone awake no longer and shuts its speech engine. */
    @Test
    public void aPlayerEndedByTheSystemReleasesWhatItHeld() throws Exception {
        device = loggedIn("reader2", "pass2");
        RecPlayer player = openFile(device, "Preface");
        player.finish();
        device.settle();
        assertTrue(device.top() instanceof BookFileList);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(Shadows.shadowOf(player.mTts).isShutdown());
    }

    /** J19: the notification's buttons, the headset's media keys and its unplugging control the player. */
    @Test
    public void notificationButtonsAndMediaKeys() throws Exception {
        device = loggedIn("reader2", "pass2");
        RecPlayer player = openFile(device, "Preface");
        assertEquals("Part 01 ( " + BOOK + " )", notificationTexts().get(0));
        tapNotification(device, R.id.btn_play_pause);
        assertFalse(playing(player));
        tapNotification(device, R.id.btn_play_pause);
        assertTrue(playing(player));
        tapNotification(device, R.id.btn_forward);
        assertPlaying(player, "Part 02");
        assertEquals("Part 02 ( " + BOOK + " )", notificationTexts().get(0));
        tapNotification(device, R.id.btn_rewind);
        assertPlaying(player, "Part 01");

        int at = second(player);
        mediaKey(device, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(playing(player) && second(player) > at);
        mediaKey(device, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(playing(player));
        mediaKey(device, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertPlaying(player, "Part 02");
        mediaKey(device, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertPlaying(player, "Part 01");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        device.settle();
        assertFalse(playing(player));

        tapNotification(device, R.id.btn_close);
        assertTrue(device.top() instanceof BookFileList);
        // Closed as by the back key: the player no longer keeps the phone awake.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** The playback service, bound but never started, ends without a crash. */
    @Test
    public void aServiceNeverStartedEnds() {
        Robolectric.buildService(AudioStreamPlayerService.class).create().destroy();
    }

    /** The plays count_detail.php has counted for the book's file num, read by counting once more. */
    private static int count(int num) throws Exception {
        return Integer.parseInt(page("/ph/count_detail.php?action=play&bookid=B2004&num=" + num).substring(3));
    }

    /** The player shows the part and plays it: its time goes on. */
    private static void assertPlaying(RecPlayer player, String part) {
        assertEquals(part + " ( " + BOOK + " )", text(player, R.id.tv_header_title));
        assertTrue(part + " plays", playing(player) && second(player) > 0);
    }

    private static void assertBetween(int low, int high, int value) {
        assertTrue(value + " not in " + low + ".." + high, value >= low && value <= high);
    }
}
