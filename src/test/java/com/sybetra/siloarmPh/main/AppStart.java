package com.sybetra.siloarmPh.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;

import host.Device;
import libraryserver.LibraryServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Test helper: the library server stand-in (started once per JVM) and the steps of a user on the device stand-in. */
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
    public static Device device() {
        server();
        Device device = new Device();
        device.prepare();
        return device;
    }

    /** Takes the device's network away, as when the phone has no signal. */
    public static void loseNetwork() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
    }

    /** From the launcher: picks the Philippines, lets Intro run, and returns the screen that follows. */
    public static Activity start(Device device) {
        return start(device, R.id.select_country_ph_btn);
    }

    /** The same in the country of the button given (each country's library keeps its own posts). */
    private static Activity start(Device device, int countryButton) {
        device.launch();
        return tap(device, countryButton);
    }

    /** From the app's start, logs in with the form; returns the screen the login leads to (the push question). */
    public static Activity logIn(Device device, String id, String password) {
        return logIn(device, R.id.select_country_ph_btn, id, password);
    }

    public static Activity logIn(Device device, int countryButton, String id, String password) {
        start(device, countryButton);
        type(device, R.id.login_id, id);
        type(device, R.id.login_pw, password);
        return tap(device, R.id.login_btn);
    }

    /** A new device, logged in as the member with the push question declined: on the top menu. */
    public static Device loggedIn(String id, String password) {
        Device device = device();
        logIn(device, id, password);
        tap(device, R.id.popup_cancel);
        return device;
    }

    /** Taps the view of the top screen and lets the device go on; returns the screen then on top. */
    public static Activity tap(Device device, int id) {
        return tap(device, device.top().findViewById(id));
    }

    public static Activity tap(Device device, View view) {
        view.performClick();
        device.settle();
        return device.top();
    }

    public static void type(Device device, int id, String text) {
        ((EditText) device.top().findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers the dialog shown last with its positive or negative button; returns the screen then on top. */
    public static Activity answer(Device device, boolean positive) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return tap(device, dialog.getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE));
    }

    /** The visible texts of each row of the top screen's list, joined by " | ". */
    public static List<String> rows(Device device) {
        return rows(list(device));
    }

    /** The row of the top screen's list with a text that starts with text; its own buttons take taps. */
    public static View row(Device device, String text) {
        ListView list = list(device);
        return list.getAdapter().getView(position(list, text), null, list);
    }

    /** Taps, one after another, the rows of the top screen's list that show these texts, as a finger does. */
    public static Activity pick(Device device, String... texts) {
        for (String text : texts) {
            ListView list = list(device);
            int position = position(list, text);
            list.performItemClick(list.getAdapter().getView(position, null, list), position,
                    list.getAdapter().getItemId(position));
            device.settle();
        }
        return device.top();
    }

    /** The texts the view and the views in it show, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The text of the last toast, plain or the app's own kind. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        View text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
        return text == null ? ShadowToast.getTextOfLatestToast() : ((TextView) text).getText().toString();
    }

    /** A GET of the server's page, e.g. "/ph/continue.php?mode=request&...", as any client sends it. */
    public static String page(String pathAndQuery) {
        try {
            return new String(new URL(server().url() + pathAndQuery).openStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Posts a form to the server's API (/sillib_ph + path) as the logged-in member's app does; returns the reply. */
    public static String api(String path, String... namesAndValues) {
        return api(server(), path, namesAndValues);
    }

    /** The same, posted to the server given. */
    public static String api(LibraryServer to, String path, String... namesAndValues) {
        StringBuilder form = new StringBuilder("memberId=" + AppControl.member_key);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append('&').append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(to.url() + "/sillib_ph" + path).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int position = 0; list != null && list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
            rows.add(String.join(" | ", texts(list.getAdapter().getView(position, null, list))));
        }
        return rows;
    }

    /** The first list the top screen shows. */
    private static ListView list(Device device) {
        return find(device.top().getWindow().getDecorView());
    }

    private static ListView find(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static int position(ListView list, String text) {
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            for (String shown : texts(list.getAdapter().getView(position, null, list))) {
                if (shown.startsWith(text)) {
                    return position;
                }
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }
}
