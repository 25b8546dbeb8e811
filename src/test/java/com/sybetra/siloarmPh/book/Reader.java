package com.sybetra.siloarmPh.book;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.util.Popup_Message;

import host.Device;
import libraryserver.LibraryServer;

import org.robolectric.RuntimeEnvironment;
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

/** A reader using the app on the device stand-in, against one library server stand-in per JVM. */
final class Reader {
    private static LibraryServer server;

    final Device device = new Device();

    /** Settings saved on the device before the app starts, as SettingMenu saves them. */
    Reader setting(int key, String value) {
        preferences().edit().putString(RuntimeEnvironment.getApplication().getString(key), value).commit();
        return this;
    }

    /** Starts the app, picks the Philippines, logs in with the form and declines the push question. */
    Reader logIn(String id, String password) {
        if (server == null) {
            try {
                server = LibraryServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("siloarm.server", server.url());
        device.prepare();
        device.launch();
        tap(R.id.select_country_ph_btn);
        type(R.id.login_id, id);
        type(R.id.login_pw, password);
        tap(R.id.login_btn);
        if (top() instanceof Popup_Message) {
            tap(R.id.popup_cancel);
        }
        return this;
    }

    Activity top() {
        return device.top();
    }

    void tap(int id) {
        top().findViewById(id).performClick();
        device.settle();
    }

    void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
    }

    /** Taps, one after another, the rows whose text starts with these texts. */
    void rows(String... texts) {
        for (String text : texts) {
            ListView list = list(top().getWindow().getDecorView());
            int position = row(text);
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            device.settle();
        }
    }

    private int row(String text) {
        List<String> rows = rowTexts();
        for (int position = 0; position < rows.size(); position++) {
            if (rows.get(position).startsWith(text)) {
                return position;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** The text each row of the shown list reads, its texts joined by spaces. */
    List<String> rowTexts() {
        ListView list = list(top().getWindow().getDecorView());
        List<String> rows = new ArrayList<>();
        for (int position = 0; list != null && list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
            rows.add(String.join(" ", texts(list.getAdapter().getView(position, null, list))));
        }
        return rows;
    }

    /** Ticks the check box of the row that shows this text. */
    void check(String text) {
        ListView list = list(top().getWindow().getDecorView());
        list.getAdapter().getView(row(text), null, list).findViewById(R.id.down_CheckBox).performClick();
    }

    String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Posts a form to the server stand-in's API as the logged-in member's app would; answers the reply. */
    static String api(String path, String... namesAndValues) {
        StringBuilder form = new StringBuilder("memberId=" + AppControl.member_key);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append('&').append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/sillib_ph" + path).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Gets a page of the server stand-in (continue.php ...) with the query given. */
    static String page(String pathAndQuery) {
        try {
            return new String(new URL(server.url() + "/ph" + pathAndQuery).openStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SILOARM", 0);
    }

    private static ListView list(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ListView) {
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
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
