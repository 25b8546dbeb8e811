package com.sybetra.siloarmPh.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.LibraryUser;
import com.sybetra.siloarmPh.main.MenuList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {

    /** J34: a live row plays its own stream and is counted; next after the last channel wraps to the first. */
    @Test
    public void liveRowPlaysItsStreamAndNextWrapsToTheFirst() {
        LibraryUser user = new LibraryUser().logIn("reader1", "pass1");
        int counted = count("live.25");
        user.rows("Live radio", "Library Radio Two");
        assertTrue(user.top() instanceof LivePlayer);
        assertEquals("Library Radio Two", user.text(R.id.tv_header_title));
        assertPlaying(user, "/Repository/OUTPUT/live/ch2.mp3");
        assertEquals(counted + 2, count("live.25"));

        user.tap(R.id.live_chapterNextBtn);
        assertEquals("Library Radio One", user.text(R.id.tv_header_title));
        assertPlaying(user, "/Repository/OUTPUT/live/ch1.mp3");
        user.tap(R.id.live_chapterBackBtn);
        assertEquals("Library Radio Two", user.text(R.id.tv_header_title));
        assertPlaying(user, "/Repository/OUTPUT/live/ch2.mp3");
    }

    /** Play/stop toggles the stream and says what it will do next; the volume keys step a tenth of the range. */
    @Test
    public void startButtonStopsAndStartsAndVolumeStepsATenth() {
        LibraryUser user = new LibraryUser().logIn("reader1", "pass1");
        user.rows("Live radio", "Library Radio One");
        assertEquals("Pause", user.top().findViewById(R.id.live_startBtn).getContentDescription());
        user.tap(R.id.live_startBtn);
        assertFalse(player(user).isPlaying());
        assertEquals("Play", user.top().findViewById(R.id.live_startBtn).getContentDescription());
        user.tap(R.id.live_startBtn);
        assertPlaying(user, "/Repository/OUTPUT/live/ch1.mp3");
        assertEquals("Pause", user.top().findViewById(R.id.live_startBtn).getContentDescription());

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        user.tap(R.id.live_volUpBtn);
        assertEquals(7 + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        user.tap(R.id.live_volDownBtn);
        user.tap(R.id.live_volDownBtn);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < 7);
    }

    /** The sleep timer closes the player at the top menu after the set minutes; turned off, it does not. */
    @Test
    public void sleepTimerClosesThePlayerAtTheTopMenu() {
        LibraryUser user = new LibraryUser().logIn("reader1", "pass1");
        RuntimeEnvironment.getApplication().getSharedPreferences("SILOARM", Context.MODE_PRIVATE).edit()
                .putInt(RuntimeEnvironment.getApplication().getString(R.string.setting_timer), 1).commit();
        user.rows("Live radio", "Library Radio One");
        user.tap(R.id.timerBtn);
        assertEquals("Sleep timer on: playback stops in 1 minutes.", LibraryUser.toast());
        user.tap(R.id.timerBtn);
        assertEquals("Sleep timer off.", LibraryUser.toast());
        user.device.passTime(70_000);
        assertTrue(user.top() instanceof LivePlayer);

        user.tap(R.id.timerBtn);
        user.device.passTime(70_000);
        assertTrue(user.top() instanceof MenuList);
        assertEquals(10, user.rowTexts().size());
    }

    /** Without a network the channel and play buttons only ask to try again. */
    @Test
    public void withoutNetworkTheButtonsAskToTryAgain() {
        LibraryUser user = new LibraryUser().logIn("reader1", "pass1");
        user.rows("Live radio", "Library Radio One");
        Shadows.shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        user.tap(R.id.live_chapterNextBtn);
        assertEquals("Cannot reach the server. Please try again later.", LibraryUser.toast());
        user.tap(R.id.live_startBtn);
        assertEquals("Library Radio One", user.text(R.id.tv_header_title));
        assertPlaying(user, "/Repository/OUTPUT/live/ch1.mp3");
    }

    private static MediaPlayer player(LibraryUser user) {
        return ((LivePlayer) user.top()).mAudioPlayer.mp;
    }

    static void assertPlaying(LibraryUser user, String path) {
        MediaPlayer player = player(user);
        assertEquals(DataSource.toDataSource(path.startsWith("/") ? LibraryUser.url(path) : path),
                Shadows.shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    /** The live count the server keeps for a channel, read by counting once more. */
    private static int count(String menuName) {
        return Integer.parseInt(LibraryUser.page("/admin/livecount.php?menuname=" + menuName).trim());
    }
}
