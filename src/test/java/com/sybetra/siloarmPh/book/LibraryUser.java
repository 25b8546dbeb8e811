package com.sybetra.siloarmPh.book;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.util.Popup_Message;

import host.Device;
import libraryserver.LibraryServer;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Test helper: a member using the app on the device stand-in, against one library server stand-in per JVM. */
public final class LibraryUser {
    private static LibraryServer server;

    public final Device device = new Device();

    /** A device with a network and the app's permissions, pointed at the server. */
    public LibraryUser() {
        if (server == null) {
            try {
                server = LibraryServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("siloarm.server", server.url());
        device.prepare();
    }

    /** Starts the app, picks the Philippines, logs in with the form and declines the push question. */
    public LibraryUser logIn(String id, String password) {
        device.launch();
        tap(R.id.select_country_ph_btn);
        ((EditText) top().findViewById(R.id.login_id)).setText(id);
        ((EditText) top().findViewById(R.id.login_pw)).setText(password);
        tap(R.id.login_btn);
        if (top() instanceof Popup_Message) {
            tap(R.id.popup_cancel);
        }
        return this;
    }

    public Activity top() {
        return device.top();
    }

    public void tap(int id) {
        top().findViewById(id).performClick();
        device.settle();
    }

    /** Taps, one after another, the rows of the shown list that read these texts. */
    public void rows(String... texts) {
        for (String text : texts) {
            ListView list = list(top().getWindow().getDecorView());
            int position = rowTexts().indexOf(text);
            if (position < 0) {
                throw new AssertionError("no row " + text + " in " + rowTexts());
            }
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            device.settle();
        }
    }

    /** The visible text of each row of the shown list. */
    public List<String> rowTexts() {
        ListView list = list(top().getWindow().getDecorView());
        List<String> rows = new ArrayList<>();
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
            rows.add(String.join(" ", texts(list.getAdapter().getView(position, null, list))));
        }
        return rows;
    }

    public String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /** The text of the last toast, plain or the app's own kind. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        View text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
        return text == null ? ShadowToast.getTextOfLatestToast() : ((TextView) text).getText().toString();
    }

    /** Gets a page of the server stand-in (/ph + path and query) as the app would. */
    public static String page(String pathAndQuery) {
        try {
            return new String(new URL(server.url() + "/ph" + pathAndQuery).openStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String url(String path) {
        return server.url() + path;
    }

    private static ListView list(View view) {
        if (view instanceof ListView && view.getVisibility() == View.VISIBLE) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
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
}
