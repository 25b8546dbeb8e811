package com.sybetra.siloarmPh.notConnect;

import com.google.gson.Gson;
import com.sybetra.siloarmPh.data.DownloadFile;
import com.sybetra.siloarmPh.main.AppStart;

import host.Device;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Test helper: the app started with no network, and books in filesDir/<book>/ as J11's download leaves them. */
final class Offline {
    private Offline() {
    }

    /** Starts the app as a phone with no network does: the Philippines picked, then Intro. */
    static Device start() {
        Device device = AppStart.device();
        AppStart.loseNetwork();
        AppStart.start(device);
        return device;
    }

    /**
     * Writes filesDir/title/name.mp3 for each name, each ten minutes long: the device stand-in reads the length
     * from a WAV header (one byte a second), which keeps the files small.
     */
    static File book(String title, String... names) throws IOException {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), title);
        folder.mkdirs();
        for (String name : names) {
            byte[] wav = new byte[44 + 600];
            System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, wav, 0, 4);
            System.arraycopy("WAVE".getBytes(StandardCharsets.US_ASCII), 0, wav, 8, 4);
            wav[28] = 1;
            Files.write(new File(folder, name + ".mp3").toPath(), wav);
        }
        return folder;
    }

    /** A bookmark as the player saves it. */
    static DownloadFile mark(String title, String fileName, int time) {
        DownloadFile mark = new DownloadFile();
        mark.setTitle(title);
        mark.setFileName(fileName);
        mark.setTime(time);
        return mark;
    }

    static void saveMarks(List<DownloadFile> marks) {
        RuntimeEnvironment.getApplication().getSharedPreferences("SILOARM", 0).edit()
                .putString("bookmark", new Gson().toJson(marks)).commit();
    }

    static List<DownloadFile> savedMarks() {
        String json = RuntimeEnvironment.getApplication().getSharedPreferences("SILOARM", 0).getString("bookmark", "");
        List<DownloadFile> marks = new ArrayList<>();
        if (!json.isEmpty()) {
            marks.addAll(List.of(new Gson().fromJson(json, DownloadFile[].class)));
        }
        return marks;
    }
}
