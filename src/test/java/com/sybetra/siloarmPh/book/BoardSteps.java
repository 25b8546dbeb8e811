package com.sybetra.siloarmPh.book;

import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.texts;
import static com.sybetra.siloarmPh.main.AppStart.type;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.sybetra.siloarmPh.R;

import host.Device;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Test helper for the boards (voice board, voice posts, songs): their search, comments, clips and microphone. */
public final class BoardSteps {
    /** The rate the recorder asks the microphone for. */
    private static final int SAMPLE_RATE = 44100;

    private BoardSteps() {
    }

    /** Searches the board for the text through its search screen. */
    static Activity search(Device device, String text) {
        tap(device, R.id.vboard_search_btn);
        type(device, R.id.sing_editText, text);
        return tap(device, R.id.sing_search_btn);
    }

    /** The comments the post screen shows, each as writer | date | text. */
    static List<String> comments(Device device) {
        List<String> comments = new ArrayList<>();
        ViewGroup layout = device.top().findViewById(R.id.coment_layout);
        for (int i = 0; layout.getVisibility() == View.VISIBLE && i < layout.getChildCount(); i++) {
            comments.add(String.join(" | ", texts(layout.getChildAt(i))));
        }
        return comments;
    }

    /** The comment row of the post screen that shows the text. */
    static View comment(Device device, String text) {
        ViewGroup layout = device.top().findViewById(R.id.coment_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (texts(layout.getChildAt(i)).contains(text)) {
                return layout.getChildAt(i);
            }
        }
        throw new AssertionError("no comment " + text + " in " + comments(device));
    }

    /**
     * From now on every source plays for a minute, so that a settle (up to ten seconds of device time) doesn't
     * play the board's second-long clips through; returns the sources played, in order.
     */
    public static List<String> minuteLongMedia() {
        List<String> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(60_000, 0);
        });
        return played;
    }

    /** From now on the microphone hears a 440 Hz tone from its first read on, giving samples as device time passes. */
    static void microphoneHearsATone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long start = -1;
            private long given;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                if (start < 0) {
                    start = SystemClock.uptimeMillis();
                }
                long due = (SystemClock.uptimeMillis() - start) * SAMPLE_RATE / 1000 - given;
                if (due <= 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                int count = (int) Math.max(0, Math.min(size, due));
                for (int i = 0; i < count; i++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (given + i) / SAMPLE_RATE));
                }
                given += count;
                return count;
            }
        });
    }
}
