/*
 * Exercises MiniRecPlayer, the small player for a single item. One test opens it from a "play" row
 * of the menu and follows it through screen-off, +30 s, pause, a speed step and its closing at the
 * item's end. The other launches it directly with URL and TITLE extras for an item whose stream
 * cannot open. The device is kept in a field so that @After can back out of any player left open.
 */
package com.sybetra.siloarmPh.player;

import static com.sybetra.siloarmPh.main.AppStart.api;
import static com.sybetra.siloarmPh.main.AppStart.loggedIn;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.text;
import static com.sybetra.siloarmPh.player.PlayerSteps.leave;
import static com.sybetra.siloarmPh.player.PlayerSteps.playing;
import static com.sybetra.siloarmPh.player.PlayerSteps.second;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.main.MenuList;

import host.Device;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MiniRecPlayerTest {
    /**
     * Set by each test so that leavePlayer can reach it; leave does nothing while it is still
     * null.
     */
    private Device device;

    @After
    public void leavePlayer() {
        leave(device);
    }

    /** J20: a "play" row of the menu plays its one-minute item in the small player, which closes at the item's end. */
    @Test
    public void aPlayMenuRowPlaysItsItem() throws Exception {
        device = loggedIn("reader1", "pass1");
        pick(device, "Greeting from the library");
        MiniRecPlayer player = (MiniRecPlayer) device.top();
        assertEquals("Greeting from the library", text(player, R.id.tv_header_title));
        // The item is one minute long, which is why the later wait of 5 s can reach its end.
        assertEquals("00:01:00", text(player, R.id.pTotalTime));
        assertTrue(playing(player));
        int at = second(player);
        // It plays on with the screen off.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        device.settle();
        assertTrue(playing(player) && second(player) > at);
        at = second(player);
        // +30 s, then a settle lets it play on for up to 10 s.
        tap(device, R.id.chapterNextBtn);
        // The lower bound is the 30 s jump. The upper bound allows up to 10 s of play during the
        // settle plus 1 s of rounding.
        assertTrue(second(player) >= at + 30 && second(player) <= at + 41);

        tap(device, R.id.startBtn);
        at = second(player);
        // The speed step is taken while paused: it neither resumes nor moves the position, but it
        // stores 1.2 in the preferences.
        tap(device, R.id.fastPlayBtn);
        assertFalse(playing(player));
        assertEquals(at, second(player));
        assertEquals(1.2f, player.getSharedPreferences("SILOARM", Context.MODE_PRIVATE).getFloat("play_speed", 0), 0.01f);

        tap(device, R.id.startBtn);
        device.passTime(5000);
        // At the item's end the player closes itself and the menu is on top again.
        assertTrue(device.top() instanceof MenuList);
        // Closed, it no longer hears calls.
        assertEquals(PhoneStateListener.LISTEN_NONE,
                Shadows.shadowOf(player.getSystemService(TelephonyManager.class)).getEventFlags());
    }

    /** J20: an item given as a file view whose stream can't be opened leaves the player stopped, its buttons safe. */
    @Test
    public void anItemThatCannotBeOpened() throws Exception {
        device = loggedIn("reader1", "pass1");
        Context context = device.top();
        // The failure is registered before launch so that the very first open of file 01 throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Constant.getURLStreamOutPut(context) + "/book/B2004/01.mp3"),
                new IOException("unreachable"));
        // The item's id is taken from the first file of the book's info from the API, so the view
        // URL matches what the server serves.
        String preface = new JSONObject(api("/bookInfo", "bookId", "B2004")).getJSONArray("bookFileList")
                .getJSONObject(0).getString("file_id");
        MiniRecPlayer player = (MiniRecPlayer) device.launch(new Intent(context, MiniRecPlayer.class)
                .putExtra("URL", Constant.getURLStreamView(context) + preface).putExtra("TITLE", "Preface"));
        // No dialog remains after the failed open.
        assertNull(device.dialog());
        assertFalse(playing(player));
        // Speed and rewind on a player that never started must keep it open on top.
        tap(device, R.id.fastPlayBtn);
        tap(device, R.id.chapterBackBtn);
        assertEquals(player, device.top());
    }
}
