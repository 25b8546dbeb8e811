package com.sybetra.siloarmPh.book;

import static com.sybetra.siloarmPh.main.AppStart.loggedIn;
import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.row;
import static com.sybetra.siloarmPh.main.AppStart.server;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.texts;
import static com.sybetra.siloarmPh.main.AppStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sybetra.siloarmPh.R;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** J33: a song's lyrics and credits, one line a view, from a search result's lyrics button. */
@RunWith(RobolectricTestRunner.class)
public class SingContentTest {
    @Test
    public void lyricsShowOneLineAView() {
        server();
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        assertEquals(List.of("Paper Boats\n\n", "Lyrics by: L. Reyes", "Music by: M. Bautista", "Singer: Ana Cruz\n\n",
                "We folded boats from yesterday's news", "And sent them down the rainy street",
                "Each one a wish we could not lose", "Paper boats beneath our feet"), lyrics("Paper"));
        // The screen's delayed focus comes on the main thread: it leaves no thread of its own behind (the
        // system's AsyncTask pool aside).
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertTrue(thread.getName(), before.contains(thread) || thread.isDaemon() || thread.getName().startsWith("AsyncTask #"));
        }
    }

    /** A song without lyrics shows its title and credits only. */
    @Test
    public void songWithoutLyricsShowsCreditsOnly() {
        assertEquals(List.of("Harbor at Dusk (instrumental)\n\n", "Lyrics by: ", "Music by: E. Flores",
                "Singer: The Harbor Lights\n\n"), lyrics("Harbor"));
    }

    private List<String> lyrics(String title) {
        Device device = loggedIn("reader1", "pass1");
        pick(device, "Song corner", "Find a song by title");
        type(device, R.id.sing_editText, title);
        tap(device, R.id.sing_search_btn);
        Activity content = tap(device, row(device, title).findViewById(R.id.sing_words_btn));
        assertTrue(content instanceof SingContentActivity);
        return texts(content.findViewById(R.id.sing_content_layout));
    }
}
