/*
 * Opens the fixed live channel list as a logged-in user and follows taps through it. Picking a row
 * replaces the top activity with a LivePlayer titled after the row and playing that row's stream.
 * device.back() returns to the list between picks. From the last of the eight rows, the player's
 * next button wraps to the first row.
 */
package com.sybetra.siloarmPh.player;

import static com.sybetra.siloarmPh.main.AppStart.loggedIn;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.rows;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.LiveListActivity;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveListTest {

    /** J35: the fixed list opens the player on the tapped channel; next from the last channel wraps to the first. */
    @Test
    public void fixedChannelOpensThePlayerAndNextWrapsToTheFirst() {
        Device device = loggedIn("reader1", "pass1");
        device.launch(LiveListActivity.class);
        assertEquals("Live broadcasts", text(device.top(), R.id.tv_header_title));
        List<String> channels = rows(device);
        // Eight fixed rows, so index 7 is the last channel.
        assertEquals(8, channels.size());
        assertEquals("SBS", channels.get(0));

        pick(device, "MBC");
        assertTrue(device.top() instanceof LivePlayer);
        assertEquals("MBC", text(device.top(), R.id.tv_header_title));
        // A full stream URL is compared as given, since assertPlaying prefixes the server URL only
        // to paths starting with "/".
        LivePlayerTest.assertPlaying(device, "rtsp://ebsonairandaod.ebs.co.kr/fmradiobandiaod/bandiappaac");
        device.back();

        pick(device, channels.get(7));
        assertEquals(channels.get(7), text(device.top(), R.id.tv_header_title));
        // Next from the last row wraps around, so the header shows the first row again.
        tap(device, R.id.live_chapterNextBtn);
        assertEquals("SBS", text(device.top(), R.id.tv_header_title));
        LivePlayerTest.assertPlaying(device, "rtsp://203.0.113.10:8082/test1");
    }
}
