package com.sybetra.siloarmPh.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sybetra.siloarmPh.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J33: a song's lyrics and credits, one line a view, from a search result's lyrics button. */
@RunWith(RobolectricTestRunner.class)
public class SingContentTest {
    private final VboardSingSteps app = new VboardSingSteps();

    @BeforeClass
    public static void startServer() throws Exception {
        VboardSingSteps.startServer();
    }

    @Test
    public void lyricsShowOneLineAView() {
        assertEquals(List.of("Paper Boats\n\n", "Lyrics by: L. Reyes", "Music by: M. Bautista", "Singer: Ana Cruz\n\n",
                "We folded boats from yesterday's news", "And sent them down the rainy street",
                "Each one a wish we could not lose", "Paper boats beneath our feet"), lyrics("Paper"));
    }

    /** A song without lyrics shows its title and credits only. */
    @Test
    public void songWithoutLyricsShowsCreditsOnly() {
        assertEquals(List.of("Harbor at Dusk (instrumental)\n\n", "Lyrics by: ", "Music by: E. Flores",
                "Singer: The Harbor Lights\n\n"), lyrics("Harbor"));
    }

    private List<String> lyrics(String title) {
        app.openMenu("Song corner");
        app.pick("Find a song by title");
        app.type(R.id.sing_editText, title);
        app.tap(R.id.sing_search_btn);
        Activity content = app.tap(app.row(title).findViewById(R.id.sing_words_btn));
        assertTrue(content instanceof SingContentActivity);
        return VboardSingSteps.texts(content.findViewById(R.id.sing_content_layout));
    }
}
