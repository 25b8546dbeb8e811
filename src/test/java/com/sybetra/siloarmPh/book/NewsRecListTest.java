package com.sybetra.siloarmPh.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.player.RecPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewsRecListTest {

    /** J12: the newest issue's files, the old issues in a book list, and a file of an old issue played. */
    @Test
    public void dailyNewsOpensTheNewestIssueAndOldIssuesPlay() {
        Reader reader = new Reader().logIn("reader1", "pass1");
        reader.rows("Audio library", "Daily News");
        assertTrue(reader.top() instanceof NewsRecList);
        assertEquals("Daily News 2025-06-12", reader.text(R.id.tv_header_title));
        assertEquals(Arrays.asList("Headlines", "Business", "Weather"), reader.rowTexts());

        reader.tap(R.id.oldBtn);
        assertTrue(reader.top() instanceof BookList);
        assertEquals(Arrays.asList("Daily News 2025-06-12", "Daily News 2025-06-11", "Daily News 2025-06-10",
                "Daily News 2025-06-09"), reader.rowTexts());
        reader.rows("Daily News 2025-06-10");
        assertEquals("Daily News 2025-06-10", reader.text(R.id.tv_header_title));
        reader.rows("Weather");
        assertTrue(reader.top() instanceof RecPlayer);
        Intent play = reader.top().getIntent();
        assertEquals(2, play.getIntExtra("IDX", -1));
        assertEquals("D20250610", play.getStringExtra("BOOKID"));
        assertEquals(3, play.getParcelableArrayListExtra("FILELIST").size());
    }

    /** The issue's download mode saves every file once all are selected. */
    @Test
    public void downloadSavesTheIssueFiles() throws Exception {
        Reader reader = new Reader().logIn("reader1", "pass1");
        reader.rows("Audio library", "Daily News");
        reader.tap(R.id.downBtn);
        reader.tap(R.id.detailBtn);
        reader.tap(R.id.downBtn);
        assertEquals("Download complete: 3", reader.toast());

        File issue = new File(reader.top().getFilesDir(), "Daily News 2025-06-12");
        assertEquals(3, issue.list().length);
        assertArrayEquals(BookFileListTest.served("/book/D20250612/02.mp3"),
                Files.readAllBytes(new File(issue, "Business.mp3").toPath()));
    }
}
