package com.sybetra.siloarmPh.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.player.RecPlayer;
import com.sybetra.siloarmPh.util.Popup_Message;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookFileListTest {

    /** J10: a book's files, its details, and a tap that asks about resuming and hands the file to the player. */
    @Test
    public void bookShowsItsFilesAndDetailsAndPlaysATappedFileFromTheSavedPlace() throws Exception {
        Reader reader = new Reader().logIn("reader1", "pass1");
        reader.rows("Audio library", "Essays", "Small Joys");
        assertEquals("Small Joys", reader.text(R.id.tv_header_title));
        assertEquals(Arrays.asList("Preface", "Part one", "Part two"), reader.rowTexts());

        reader.tap(R.id.detailBtn);
        assertTrue(reader.top() instanceof BookDetail);
        assertEquals("Small Joys", reader.text(R.id.bookTitle));
        assertEquals("Lito Fernandez", reader.text(R.id.bookWriter));
        assertEquals("Harbour Books", reader.text(R.id.bookPrinter));
        assertEquals("Essays by Lito Fernandez about everyday life.", reader.text(R.id.bookContent));
        reader.device.back();

        String fileId = new JSONObject(Reader.api("/bookInfo", "bookId", "B2001"))
                .getJSONArray("bookFileList").getJSONObject(1).getString("file_id");
        Reader.page("/continue.php?mode=insert&userid=reader1&bookid=B2001&fileid=" + fileId + "&rtime=1");
        reader.rows("Part one");
        assertTrue(reader.top() instanceof Popup_Message);
        reader.tap(R.id.popup_yes);
        assertTrue(reader.top() instanceof RecPlayer);
        Intent play = reader.top().getIntent();
        assertEquals(fileId, play.getStringExtra("ID"));
        assertEquals(1, play.getIntExtra("IDX", -1));
        assertEquals(1, play.getIntExtra("MARKPOS", -1));
        assertEquals("B2001", play.getStringExtra("BOOKID"));
        assertEquals(3, play.getParcelableArrayListExtra("FILELIST").size());
    }

    /** J11: the download mode saves the chosen files, and only those, into files/<book>/. */
    @Test
    public void downloadSavesTheChosenFilesIntoTheBooksFolder() throws Exception {
        Reader reader = new Reader().logIn("reader1", "pass1");
        reader.rows("Audio library", "Essays", "Small Joys");
        reader.tap(R.id.downBtn);
        reader.check("Preface");
        reader.check("Part two");
        reader.tap(R.id.downBtn);
        assertEquals("Download complete: 2", reader.toast());

        File book = new File(reader.top().getFilesDir(), "Small Joys");
        assertEquals(2, book.list().length);
        assertArrayEquals(served("/book/B2001/01.mp3"), Files.readAllBytes(new File(book, "Preface.mp3").toPath()));
        assertArrayEquals(served("/book/B2001/03.mp3"), Files.readAllBytes(new File(book, "Part two.mp3").toPath()));
    }

    /** A book with no files lists none, still shows its details, and a download saves nothing. */
    @Test
    public void bookWithNoFilesListsNoneAndDownloadsNothing() {
        Reader reader = new Reader().logIn("reader1", "pass1");
        reader.rows("Audio library", "Study books", "Sign Language Basics");
        assertEquals("Sign Language Basics", reader.text(R.id.tv_header_title));
        assertTrue(reader.rowTexts().isEmpty());

        reader.tap(R.id.downBtn);
        reader.tap(R.id.detailBtn);
        reader.tap(R.id.downBtn);
        assertEquals("Download complete: 0", reader.toast());
        assertFalse(new File(reader.top().getFilesDir(), "Sign Language Basics").exists());

        reader.tap(R.id.detailBtn);
        assertTrue(reader.top() instanceof BookDetail);
        assertEquals("A study book by Rosa Villanueva. Its lessons are still being recorded.", reader.text(R.id.bookContent));
    }

    static byte[] served(String path) throws Exception {
        try (InputStream in = BookFileListTest.class.getResourceAsStream("/serverdata/audio" + path)) {
            return in.readAllBytes();
        }
    }
}
