package com.sybetra.siloarmPh.book;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import host.Device;
import libraryserver.LibraryServer;

/** The steps the voice post and song tests take through the app's screens, on one server stand-in per JVM. */
public final class VboardSingSteps {
    private static LibraryServer server;
    public final Device device = new Device();

    public static void startServer() throws IOException {
        if (server == null) {
            server = LibraryServer.start(0);
        }
        System.setProperty("siloarm.server", server.url());
    }

    /** From the launcher: the Philippines, log in as reader1, no push question, then the top menu row named. */
    public Activity openMenu(String row) {
        return openMenu(R.id.select_country_ph_btn, row);
    }

    /** The same in the country of the button given (each country's library keeps its own posts). */
    public Activity openMenu(int countryButton, String row) {
        device.prepare();
        device.launch();
        tap(countryButton);
        type(R.id.login_id, "reader1");
        type(R.id.login_pw, "pass1");
        tap(R.id.login_btn);
        tap(R.id.popup_cancel);
        return pick(row);
    }

    public Activity tap(int id) {
        return tap(device.top().findViewById(id));
    }

    public Activity tap(View view) {
        view.performClick();
        device.settle();
        return device.top();
    }

    /** Taps a button of the top screen and runs only what is due at once: no device time passes. */
    public void press(int id) {
        device.top().findViewById(id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public void type(int id, String text) {
        ((EditText) device.top().findViewById(id)).setText(text);
    }

    /** Taps the row of the top screen's list that shows the text, as the list's item. */
    public Activity pick(String text) {
        AdapterView<?> list = list();
        int position = position(list, text);
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        device.settle();
        return device.top();
    }

    /** The view of the row that shows the text (its own buttons take taps). */
    public View row(String text) {
        AdapterView<?> list = list();
        return row(list, position(list, text));
    }

    /** The text of every row of the top screen's list. */
    public List<String> rows() {
        List<String> rows = new ArrayList<>();
        AdapterView<?> list = list();
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
            rows.add(String.join(" | ", texts(row(list, position))));
        }
        return rows;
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

    /** The text of the latest toast, plain or drawn in the app's own toast layout. */
    public static String lastToast() {
        List<Toast> toasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.isEmpty()) {
            return null;
        }
        Toast toast = toasts.get(toasts.size() - 1);
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : String.join(" ", texts(toast.getView()));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private AdapterView<?> list() {
        return find(device.top().getWindow().getDecorView());
    }

    private static AdapterView<?> find(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int position(AdapterView<?> list, String text) {
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            for (String shown : texts(row(list, position))) {
                if (shown.contains(text)) {
                    return position;
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }
}
