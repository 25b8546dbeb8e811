package com.sybetra.siloarmPh.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;

import host.Device;
import libraryserver.LibraryServer;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/** Test helper: the library server stand-in (started once) and the app's start on the device stand-in. */
public final class AppStart {
    private static LibraryServer server;

    private AppStart() {
    }

    /**
     * The server, started on first use; the app reaches it through siloarm.server. Every start calls this first:
     * the app forms some addresses once per JVM (Constant.URL_DOWNZIP).
     */
    public static synchronized LibraryServer server() {
        if (server == null) {
            try {
                server = LibraryServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("siloarm.server", server.url());
        return server;
    }

    /** A device with the app's permissions and a network, pointed at the server. */
    public static Device device() throws IOException {
        server();
        Device device = new Device();
        device.prepare();
        return device;
    }

    /** From the launcher: picks the Philippines, lets Intro run, and returns the screen that follows. */
    public static Activity start(Device device) {
        device.launch();
        tap(device, R.id.select_country_ph_btn);
        return device.top();
    }

    /** From the app's start, logs in with the form; returns the screen the login leads to. */
    public static Activity logIn(Device device, String id, String password) {
        start(device);
        type(device, R.id.login_id, id);
        type(device, R.id.login_pw, password);
        tap(device, R.id.login_btn);
        return device.top();
    }

    public static void tap(Device device, int id) {
        device.top().findViewById(id).performClick();
        device.settle();
    }

    public static void type(Device device, int id, String text) {
        ((EditText) device.top().findViewById(id)).setText(text);
    }

    /** The first text each row of the list shows. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
            rows.add(firstText(list.getAdapter().getView(position, null, list)));
        }
        return rows;
    }

    /** Taps the row that shows text, as a finger on the list does, without letting the device go on. */
    public static void pick(ListView list, String text) {
        int position = rows(list).indexOf(text);
        if (position < 0) {
            throw new AssertionError("no row " + text + " in " + rows(list));
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String firstText(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** The text of the last toast, plain or the app's own kind. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        View text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
        return text == null ? ShadowToast.getTextOfLatestToast() : ((TextView) text).getText().toString();
    }
}
