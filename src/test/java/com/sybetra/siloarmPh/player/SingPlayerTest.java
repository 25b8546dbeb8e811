/*
 * Robolectric tests drive the song player from a search by song number through playback, so no
 * real device or audio output is needed. The first test opens a found song, then changes its pitch
 * and tempo, pauses, seeks and resumes, and checks what happens when the screen is recreated. The
 * second test makes the song's stream fail to open and checks that the user stays on the search
 * list. The press helper runs each tap only as far as tasks that are due right away.
 */
package com.sybetra.siloarmPh.player;

import static com.sybetra.siloarmPh.main.AppStart.lastToast;
import static com.sybetra.siloarmPh.main.AppStart.loggedIn;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.row;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.text;
import static com.sybetra.siloarmPh.main.AppStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.SeekBar;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.BoardSteps;
import com.sybetra.siloarmPh.book.SingSearchList;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.AppStart;
import com.smp.soundtouchandroid.SoundStreamAudioPlayer;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;

/**
 * J32: a found song plays through the SoundTouch stand-in, with its key and tempo changed and seeks; it ends with its
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SingPlayerTest {
    /**
     * Set by each test when it logs in; press reads the top screen from it, so it must be set
     * before press is called.
     */
    private Device device;

    @Test
    public void songPlaysWithKeyTempoAndSeek() {
        device = loggedIn("reader1", "pass1");
        pick(device, "Song corner", "Find a song by number");
        type(device, R.id.sing_editText, "1004");
        tap(device, R.id.sing_search_btn);
        // The list is read after the tap to find the address the player opened; the "00:01:00"
        // total below relies on the media this step sets up.
        List<String> played = BoardSteps.minuteLongMedia();
        SingPlayer player = (SingPlayer) tap(device, row(device, "Rain Song").findViewById(R.id.sing_play_btn));
        assertEquals("Rain Song", text(player, R.id.tv_header_title));
        assertTrue(played.get(0), played.get(0).endsWith("/Repository/OUTPUT/sing/1004.mp3"));
        assertEquals("00:01:00", text(player, R.id.pTotalTime));
        assertFalse(player.mAudioPlayer.isPaused());

        // One step down from the starting key reads as -1 semitone.
        press(R.id.sing_down_btn);
        assertEquals(-1f, player.mAudioPlayer.getPitchSemi(), 0);
        // Without a cap, fourteen steps up from -1 would reach +13. The test only requires the
        // pitch to stay at or below AppControl.PITCHMAX, and the last press to leave the pitch-up
        // toast.
        for (int i = 0; i < 14; i++) {
            press(R.id.sing_up_btn);
        }
        assertTrue(player.mAudioPlayer.getPitchSemi() <= AppControl.PITCHMAX);
        assertEquals(player.getString(R.string.sing_toast_pitch_up_msg), lastToast());
        press(R.id.fastPlayBtn);
        assertEquals(1.2f, player.mAudioPlayer.getTempo(), 0.001f);
        // Two slow presses bring the tempo from 1.2 to 1.0, so each slow step is 0.1 in this
        // trace.
        press(R.id.slowPlayBtn);
        press(R.id.slowPlayBtn);
        assertEquals(1.0f, player.mAudioPlayer.getTempo(), 0.001f);

        press(R.id.sing_update_btn);
        assertTrue(player.mAudioPlayer.isPaused());
        // Skipping forward resumes a paused song and moves the seek bar to 5.
        press(R.id.chapterNextBtn);
        assertFalse(player.mAudioPlayer.isPaused());
        assertEquals(5, ((SeekBar) player.findViewById(R.id.audioSeekBar1)).getProgress());
        press(R.id.startBtn);
        assertTrue(player.mAudioPlayer.isPaused());

        // The second startBtn press resumes the song, so the check after recreate is not just
        // reading a pause left over from before.
        press(R.id.startBtn);
        // Keeps the old screen's audio player, because after recreate the playing screen is a new
        // SingPlayer object.
        SoundStreamAudioPlayer song = player.mAudioPlayer;
        player.recreate();
        device.settle();
        assertTrue(song.isPaused());
        assertFalse(((SingPlayer) device.top()).mAudioPlayer.isPaused());
    }

    /** A song whose stream can't be opened says so and leaves the player. */
    @Test
    public void aSongThatCannotBeOpenedSaysSoAndLeaves() {
        device = loggedIn("reader1", "pass1");
        pick(device, "Song corner", "Find a song by number");
        type(device, R.id.sing_editText, "1004");
        tap(device, R.id.sing_search_btn);
        String song = AppStart.server().url() + "/Repository/OUTPUT/sing/1004.mp3";
        // Registers an IOException with Robolectric's media player shadow for exactly this
        // address, so only opening this song fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(song), new IOException("unreachable"));
        tap(device, row(device, "Rain Song").findViewById(R.id.sing_play_btn));
        assertEquals(device.top().getString(R.string.error_string_network_try_again), lastToast());
        assertTrue(device.top() instanceof SingSearchList);
        assertNull(device.dialog());
    }

    /** Taps a button of the top screen and runs only what is due at once: no device time passes. */
    private void press(int id) {
        device.top().findViewById(id).performClick();
        // Idling the main looper runs tasks the click posted for now, but leaves delayed tasks
        // such as timers waiting.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
