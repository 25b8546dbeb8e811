package com.sybetra.siloarmPh.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.LibraryUser;
import com.sybetra.siloarmPh.book.LiveListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveListTest {

    /** J35: the fixed list opens the player on the tapped channel; next from the last channel wraps to the first. */
    @Test
    public void fixedChannelOpensThePlayerAndNextWrapsToTheFirst() {
        LibraryUser user = new LibraryUser().logIn("reader1", "pass1");
        user.device.launch(LiveListActivity.class);
        assertEquals("Live broadcasts", user.text(R.id.tv_header_title));
        List<String> channels = user.rowTexts();
        assertEquals(8, channels.size());
        assertEquals("SBS", channels.get(0));

        user.rows("MBC");
        assertTrue(user.top() instanceof LivePlayer);
        assertEquals("MBC", user.text(R.id.tv_header_title));
        LivePlayerTest.assertPlaying(user, "rtsp://ebsonairandaod.ebs.co.kr/fmradiobandiaod/bandiappaac");
        user.device.back();

        user.rows(channels.get(7));
        assertEquals(channels.get(7), user.text(R.id.tv_header_title));
        user.tap(R.id.live_chapterNextBtn);
        assertEquals("SBS", user.text(R.id.tv_header_title));
        LivePlayerTest.assertPlaying(user, "rtsp://203.0.113.10:8082/test1");
    }
}
