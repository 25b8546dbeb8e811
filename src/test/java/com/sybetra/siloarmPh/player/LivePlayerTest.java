/*
 * Opens live channels from the "Live radio" menu and checks the LivePlayer that shows each one.
 * The checks cover the stream each channel plays, the server's live count, next and back wrapping
 * between two channels, play/stop and the headset key, volume steps, the sleep timer, and failures
 * of the stream, the count and the network. Each test logs in afresh through AppStart. The shared
 * helpers assertPlaying and player reach the player's MediaPlayer through the LivePlayer activity
 * on top of the device. count reads the server's counter by calling the count page itself.
 */
package com.sybetra.siloarmPh.player;

import static com.sybetra.siloarmPh.main.AppStart.lastToast;
import static com.sybetra.siloarmPh.main.AppStart.loggedIn;
import static com.sybetra.siloarmPh.main.AppStart.page;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.rows;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.main.AppStart;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.main.MenuList;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {

    /** J34: a live row plays its own stream and is counted; next after the last channel wraps to the first. */
    @Test
    public void liveRowPlaysItsStreamAndNextWrapsToTheFirst() {
        Device device = loggedIn("reader1", "pass1");
        // Reading the count also adds one, so one play plus the second read gives +2 at the later
        // check.
        int counted = count("live.25");
        pick(device, "Live radio", "Library Radio Two");
        assertTrue(device.top() instanceof LivePlayer);
        assertEquals("Library Radio Two", text(device.top(), R.id.tv_header_title));
        assertPlaying(device, "/Repository/OUTPUT/live/ch2.mp3");
        assertEquals(counted + 2, count("live.25"));

        // There are two channels, so next from Two wraps to One and back returns to Two.
        tap(device, R.id.live_chapterNextBtn);
        assertEquals("Library Radio One", text(device.top(), R.id.tv_header_title));
        assertPlaying(device, "/Repository/OUTPUT/live/ch1.mp3");
        tap(device, R.id.live_chapterBackBtn);
        assertEquals("Library Radio Two", text(device.top(), R.id.tv_header_title));
        assertPlaying(device, "/Repository/OUTPUT/live/ch2.mp3");
    }

    /**
     * Play/stop toggles the stream and says what it will do next, and so does the headset's play/pause key; the
     * volume keys step a tenth of the range.
     */
    @Test
    public void startButtonStopsAndStartsAndVolumeStepsATenth() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Live radio", "Library Radio One");
        // The content description names the action the button will take next: "Pause" while
        // playing, "Play" once stopped.
        assertEquals("Pause", device.top().findViewById(R.id.live_startBtn).getContentDescription());
        tap(device, R.id.live_startBtn);
        assertFalse(player(device).isPlaying());
        assertEquals("Play", device.top().findViewById(R.id.live_startBtn).getContentDescription());
        tap(device, R.id.live_startBtn);
        assertPlaying(device, "/Repository/OUTPUT/live/ch1.mp3");
        assertEquals("Pause", device.top().findViewById(R.id.live_startBtn).getContentDescription());
        // The headset's play/pause key is sent as a down and up broadcast and stops the stream in
        // the same way.
        PlayerSteps.mediaKey(device, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player(device).isPlaying());

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 7 so that one step up and two steps down can be told apart.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        tap(device, R.id.live_volUpBtn);
        // The step is a tenth of the maximum, using integer division; with a maximum of 15 it is
        // 1, so the expected volume is 8.
        assertEquals(7 + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(device, R.id.live_volDownBtn);
        tap(device, R.id.live_volDownBtn);
        // Two steps down from 7 plus one step must end below 7.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < 7);
    }

    /**
     * The sleep timer closes the player at the top menu after the set minutes; turned off, or with the player left,
     * it does not.
     */
    @Test
    public void sleepTimerClosesThePlayerAtTheTopMenu() {
        Device device = loggedIn("reader1", "pass1");
        // The timer's minutes are read from the "SILOARM" preferences under the key named by
        // R.string.setting_timer; 1 minute keeps the waits short.
        RuntimeEnvironment.getApplication().getSharedPreferences("SILOARM", Context.MODE_PRIVATE).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.setting_timer), 1).commit();
        pick(device, "Live radio", "Library Radio One");
        tap(device, R.id.timerBtn);
        assertEquals("Sleep timer on: playback stops in 1 minutes.", lastToast());
        tap(device, R.id.timerBtn);
        assertEquals("Sleep timer off.", lastToast());
        // 70 s is past the 1-minute timer, yet the player stays because the second tap turned the
        // timer off.
        device.passTime(70_000);
        assertTrue(device.top() instanceof LivePlayer);

        tap(device, R.id.timerBtn);
        device.passTime(70_000);
        // The timer returns to the top menu, which has 10 rows.
        assertTrue(device.top() instanceof MenuList);
        assertEquals(10, rows(device).size());

        pick(device, "Live radio", "Library Radio One");
        tap(device, R.id.timerBtn);
        // Leaving the player before the timer fires keeps the live list on top afterwards.
        device.back();
        device.passTime(70_000);
        assertEquals("Live radio", text(device.top(), R.id.tv_header_title));
    }

    /**
     * A channel whose stream can't be opened says so, and the buttons still work; a count that fails after the
     * player was left only says so.
     */
    @Test
    public void aFailedStartOrCountLeavesThePlayerUsable() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Live radio", "Library Radio One");
        String stream = AppStart.server().url() + "/Repository/OUTPUT/live/ch2.mp3";
        // Opening ch2 will now fail with an IOException, so the next button lands on a channel
        // that cannot start.
        ShadowMediaPlayer.addException(DataSource.toDataSource(stream), new IOException("unreachable"));
        tap(device, R.id.live_chapterNextBtn);
        // The failure shows the player error toast and leaves the button offering "Play".
        assertEquals(device.top().getString(R.string.player_is_error), lastToast());
        assertEquals("Play", device.top().findViewById(R.id.live_startBtn).getContentDescription());
        // From the failed ch2, next wraps to ch1, which plays normally.
        tap(device, R.id.live_chapterNextBtn);
        assertPlaying(device, "/Repository/OUTPUT/live/ch1.mp3");

        String server = Constant.Foreign_Country_URL_BASE;
        // The base URL is static, so it is restored in finally; otherwise later tests would
        // inherit the unreachable address.
        Constant.Foreign_Country_URL_BASE = "http://127.0.0.1:1";
        try {
            // The click goes straight to the view, without the tap helper, and back is tapped
            // while the count still points at the unreachable address.
            device.top().findViewById(R.id.live_chapterNextBtn).performClick();
            tap(device, R.id.bt_back);
        } finally {
            Constant.Foreign_Country_URL_BASE = server;
        }
        assertEquals("Live radio", text(device.top(), R.id.tv_header_title));
        // The count's failure arrives after the player has closed and only shows the network error
        // toast on the list.
        assertEquals(device.top().getString(R.string.error_string_network), lastToast());
    }

    /** Without a network the channel and play buttons only ask to try again. */
    @Test
    public void withoutNetworkTheButtonsAskToTryAgain() {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Live radio", "Library Radio One");
        // With the network lost, next shows the try-again toast and stays on channel One.
        AppStart.loseNetwork();
        tap(device, R.id.live_chapterNextBtn);
        assertEquals("Cannot reach the server. Please try again later.", lastToast());
        // The start button still leaves channel One playing.
        tap(device, R.id.live_startBtn);
        assertEquals("Library Radio One", text(device.top(), R.id.tv_header_title));
        assertPlaying(device, "/Repository/OUTPUT/live/ch1.mp3");
    }

    private static MediaPlayer player(Device device) {
        // Reaches the player's MediaPlayer through its fields; this works only while a LivePlayer
        // is the top activity.
        return ((LivePlayer) device.top()).mAudioPlayer.mp;
    }

    static void assertPlaying(Device device, String path) {
        MediaPlayer player = player(device);
        // A path starting with "/" is resolved against the test server, so callers can pass either
        // a path or a full URL.
        assertEquals(DataSource.toDataSource(path.startsWith("/") ? AppStart.server().url() + path : path),
                Shadows.shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    /** The live count the server keeps for a channel, read by counting once more. */
    private static int count(String menuName) {
        // The page's body is trimmed before parsing, because surrounding whitespace would make
        // parseInt fail.
        return Integer.parseInt(page("/ph/admin/livecount.php?menuname=" + menuName).trim());
    }
}
