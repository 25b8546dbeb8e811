/*
 * Robolectric tests of the local player for downloaded files. Before each test the play speed is
 * reset to 1.0, "My Book" is written with files 1, 2 and 10, the app starts offline, and the book
 * is opened. Each test then picks a part and drives the player's buttons. The player's
 * AudioStreamPlayerService is read from its private mAudioPlayer field so play state and pause can
 * be checked. Saved speed, sleep minutes and bookmarks all go through the "SILOARM" preferences,
 * and time moves with device.passTime or by idling the main looper.
 */
package com.sybetra.siloarmPh.notConnect;

import static com.sybetra.siloarmPh.main.AppStart.answer;
import static com.sybetra.siloarmPh.main.AppStart.lastToast;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.data.DownloadFile;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.player.AudioStreamPlayerService;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** J38 the local player: play/pause, skip, previous/next, speed, timer, save the place and exit. */
@RunWith(RobolectricTestRunner.class)
public class DownFilePlayerTest {
    private final SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("SILOARM", 0);
    private Device device;

    @Before
    public void openTheBook() throws Exception {
        // The speed is static on AppControl, so it is set here before the player reads it, and
        // every test starts at normal speed.
        AppControl.PlaySpeed_Info = 1.0f;
        // The file names 1, 2 and 10 are numbers out of string order. This lets the tests check
        // that next and previous follow numeric order.
        Offline.book("My Book", "1", "2", "10");
        device = Offline.start();
        pick(device, "Downloaded books", "My Book");
    }

    @Test
    public void playsTheChosenFileAndItsControlsWork() {
        pick(device, "Part 2");
        DownFilePlayer player = (DownFilePlayer) device.top();
        AudioStreamPlayerService service = ReflectionHelpers.getField(player, "mAudioPlayer");
        assertEquals("Part 02 ( My Book )", text(player, R.id.tv_header_title));
        // Each file holds 600 one-second units, which the player shows as 00:10:00; the header
        // pads the part number to two digits, as in "Part 02".
        assertEquals("00:10:00", text(player, R.id.pTotalTime));
        assertEquals(AudioStreamPlayerService.State.Playing, service.getState());

        tap(device, R.id.startBtn);
        assertTrue(service.isPause);
        tap(device, R.id.startBtn);
        assertFalse(service.isPause);
        SeekBar bar = player.findViewById(R.id.audioSeekBar1);
        int before = bar.getProgress();
        tap(device, R.id.chapterNextBtn);
        // The skip button moves the seek bar forward by at least 30 units from where it stood just
        // before the tap.
        assertTrue(bar.getProgress() >= before + 30);

        // Next goes by numeric order, 2 then 10. From 10 there is no next file, so the second tap
        // only shows the last-file toast, and previous returns to part 2 with play still running.
        tap(device, R.id.nextChp);
        assertEquals("Part 10 ( My Book )", text(player, R.id.tv_header_title));
        tap(device, R.id.nextChp);
        assertEquals("This is the last file.", lastToast());
        tap(device, R.id.prevChp);
        assertEquals("Part 02 ( My Book )", text(player, R.id.tv_header_title));
        assertEquals(AudioStreamPlayerService.State.Playing, service.getState());

        // Each speed tap changes the rate by 0.2, from 1.0 to 1.2 and back. The rate is stored
        // both in AppControl.PlaySpeed_Info and under "play_speed".
        tap(device, R.id.fastPlayBtn);
        assertEquals(1.2f, AppControl.PlaySpeed_Info, 0.01f);
        assertEquals(1.2f, pref.getFloat("play_speed", 0), 0.01f);
        tap(device, R.id.slowPlayBtn);
        assertEquals(1.0f, pref.getFloat("play_speed", 0), 0.01f);

        // After five seconds of play, the bookmark button pauses first and then asks. Yes saves
        // exactly one bookmark with title "My Book", file name "2" and the seek bar's position at
        // that moment, then returns to the file list.
        device.passTime(5_000);
        int heard = bar.getProgress();
        tap(device, R.id.recentBtn);
        assertTrue(service.isPause);
        answer(device, true);
        assertTrue(device.top() instanceof DownFileListActivity);
        List<DownloadFile> marks = Offline.savedMarks();
        assertEquals(1, marks.size());
        assertEquals("My Book", marks.get(0).getTitle());
        assertEquals("2", marks.get(0).getFileName());
        assertEquals(heard, marks.get(0).getTime());
    }

    @Test
    public void theSleepTimerStopsPlayAndClosesThePlayer() {
        // One minute is stored before the player opens, so the timer button starts a one-minute
        // timer. After 60 000 ms of device time, play is paused and the player has closed.
        pref.edit().putInt("sleep_minutes", 1).commit();
        pick(device, "Part 1");
        DownFilePlayer player = (DownFilePlayer) device.top();
        AudioStreamPlayerService service = ReflectionHelpers.getField(player, "mAudioPlayer");
        tap(device, R.id.timerBtn);
        assertEquals("Sleep timer on: playback stops in 1 minutes.", lastToast());
        device.passTime(60_000);
        assertTrue(service.isPause);
        assertTrue(device.top() instanceof DownFileListActivity);
    }

    /** A closed player lets go: its timer and a phone call reach it no more, and it keeps the phone awake no longer. */
    @Test
    public void aClosedPlayerKeepsNoTimerCallListenerOrLocks() {
        pref.edit().putInt("sleep_minutes", 1).commit();
        DownFilePlayer player = (DownFilePlayer) pick(device, "Part 1");
        NotificationManager notifications = player.getSystemService(NotificationManager.class);
        tap(device, R.id.timerBtn);
        // The player is closed before its timer fires. Then the timer's minute passes and a
        // ringing call arrives, and no notification is left afterwards.
        device.back();
        device.passTime(60_000);
        Shadows.shadowOf(player.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        device.settle();
        assertEquals(0, Shadows.shadowOf(notifications).size());

        pick(device, "Part 2");
        // A CLOSE command sent straight to the service ends the player, returns to the file list
        // and leaves the latest wake lock released.
        player.startService(new Intent(AudioStreamPlayerService.CommandActions.CLOSE).setClass(player, AudioStreamPlayerService.class));
        device.settle();
        assertTrue(device.top() instanceof DownFileListActivity);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Next, pressed as a file ends, plays the following file: the end goes on to it only once. */
    @Test
    public void nextAsAFileEndsSkipsNoFile() {
        DownFilePlayer player = (DownFilePlayer) pick(device, "Part 1");
        SeekBar bar = player.findViewById(R.id.audioSeekBar1);
        // To the file's end, and no further: the player goes on to the next file a second later.
        while (bar.getProgress() < bar.getMax()) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The bar is at its max but the automatic move to the next file has not run yet. Pressing
        // next now must land on part 02, not part 10.
        tap(device, R.id.nextChp);
        assertEquals("Part 02 ( My Book )", text(player, R.id.tv_header_title));
    }

    @Test
    public void previousAndNextWhilePausedPlayTheNeighbouringFile() {
        pick(device, "Part 1");
        DownFilePlayer player = (DownFilePlayer) device.top();
        AudioStreamPlayerService service = ReflectionHelpers.getField(player, "mAudioPlayer");
        // Play is paused before next and before previous. The neighbouring file still starts, and
        // the state is Playing again each time.
        tap(device, R.id.startBtn);
        tap(device, R.id.nextChp);
        assertEquals("Part 02 ( My Book )", text(player, R.id.tv_header_title));
        assertEquals(AudioStreamPlayerService.State.Playing, service.getState());
        tap(device, R.id.startBtn);
        tap(device, R.id.prevChp);
        assertEquals("Part 01 ( My Book )", text(player, R.id.tv_header_title));
        assertEquals(AudioStreamPlayerService.State.Playing, service.getState());
    }
}
