package com.sybetra.siloarmPh.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.VboardSingSteps;
import com.sybetra.siloarmPh.main.AppControl;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J32: a found song plays through the SoundTouch stand-in, with its key and tempo changed and seeks. */
@RunWith(RobolectricTestRunner.class)
public class SingPlayerTest {
    private final VboardSingSteps app = new VboardSingSteps();

    @BeforeClass
    public static void startServer() throws Exception {
        VboardSingSteps.startServer();
    }

    @Test
    public void songPlaysWithKeyTempoAndSeek() {
        app.openMenu("Song corner");
        app.pick("Find a song by number");
        app.type(R.id.sing_editText, "1004");
        app.tap(R.id.sing_search_btn);
        List<String> played = VboardSingSteps.minuteLongMedia();
        SingPlayer player = (SingPlayer) app.tap(app.row("Rain Song").findViewById(R.id.sing_play_btn));
        assertEquals("Rain Song", VboardSingSteps.text(player, R.id.tv_header_title));
        assertTrue(played.get(0), played.get(0).endsWith("/Repository/OUTPUT/sing/1004.mp3"));
        assertEquals("00:01:00", VboardSingSteps.text(player, R.id.pTotalTime));
        assertFalse(player.mAudioPlayer.isPaused());

        app.press(R.id.sing_down_btn);
        assertEquals(-1f, player.mAudioPlayer.getPitchSemi(), 0);
        for (int i = 0; i < 14; i++) {
            app.press(R.id.sing_up_btn);
        }
        assertTrue(player.mAudioPlayer.getPitchSemi() <= AppControl.PITCHMAX);
        assertEquals(player.getString(R.string.sing_toast_pitch_up_msg), VboardSingSteps.lastToast());
        app.press(R.id.fastPlayBtn);
        assertEquals(1.2f, player.mAudioPlayer.getTempo(), 0.001f);
        app.press(R.id.slowPlayBtn);
        app.press(R.id.slowPlayBtn);
        assertEquals(1.0f, player.mAudioPlayer.getTempo(), 0.001f);

        app.press(R.id.sing_update_btn);
        assertTrue(player.mAudioPlayer.isPaused());
        app.press(R.id.chapterNextBtn);
        assertFalse(player.mAudioPlayer.isPaused());
        assertEquals(5, ((SeekBar) player.findViewById(R.id.audioSeekBar1)).getProgress());
        app.press(R.id.startBtn);
        assertTrue(player.mAudioPlayer.isPaused());
    }
}
