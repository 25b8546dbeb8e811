package com.sybetra.siloarmPh.book;

import static com.sybetra.siloarmPh.main.AppStart.logIn;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.texts;
import static com.sybetra.siloarmPh.main.AppStart.type;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.main.AppStart;
import com.sybetra.siloarmPh.main.Constant;

import host.Device;
import libraryserver.LibraryServer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Test helper for the boards (voice board, voice posts, songs): their search, comments, clips and a server of a
 * test's own.
 */
public final class BoardSteps {
    private BoardSteps() {
    }

    /**
     * A new device logged in as reader1 to a server of the test's own, which the test may change or stop (as
     * when the phone loses its connection); the next device() points the app at the shared server again.
     */
    static Device loggedInTo(LibraryServer own) {
        Device device = AppStart.device();
        // The app forms its zip address once per JVM: from the shared server, before this one takes over.
        Objects.requireNonNull(Constant.URL_DOWNZIP);
        System.setProperty("siloarm.server", own.url());
        logIn(device, "reader1", "pass1");
        tap(device, R.id.popup_cancel);
        return device;
    }

    /** On a board's list: opens the post screen, records for two seconds and leaves it; returns the screen left. */
    static Activity recordAndLeave(Device device) {
        Activity register = tap(device, R.id.vboard_register_btn);
        tap(device, R.id.vboard_record_btn);
        device.passTime(2000);
        device.back();
        return register;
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
}
