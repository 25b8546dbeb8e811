package com.sybetra.siloarmPh.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import host.Device;
import libraryserver.LibraryServer;

/** The steps the voice board tests take through the app's screens, on one server stand-in per JVM. */
final class MboardSteps {
    private static LibraryServer server;
    final Device device = new Device();

    static void startServer() throws IOException {
        if (server == null) {
            server = LibraryServer.start(0);
        }
        System.setProperty("siloarm.server", server.url());
    }

    /** From the launcher: the Philippines, log in as reader1, no push question, then the Voice board menu row. */
    Activity openBoard() {
        device.prepare();
        device.launch();
        tap(R.id.select_country_ph_btn);
        type(R.id.login_id, "reader1");
        type(R.id.login_pw, "pass1");
        tap(R.id.login_btn);
        tap(R.id.popup_cancel);
        ListView menu = list();
        for (int position = 0; position < menu.getAdapter().getCount(); position++) {
            if (texts(menu.getAdapter().getView(position, null, menu)).contains("Voice board")) {
                menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
                device.settle();
                return device.top();
            }
        }
        throw new AssertionError("no Voice board row");
    }

    Activity top() {
        return device.top();
    }

    Activity tap(int id) {
        return tap(top().findViewById(id));
    }

    Activity tap(View view) {
        view.performClick();
        device.settle();
        return top();
    }

    void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /** Answers the dialog shown last with its positive or negative button. */
    Activity answer(boolean positive) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return tap(dialog.getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE));
    }

    /** Searches the board for the text through its search screen. */
    Activity search(String text) {
        tap(R.id.vboard_search_btn);
        type(R.id.sing_editText, text);
        return tap(R.id.sing_search_btn);
    }

    /** The texts of every post row of the list, joined by " | ". */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListView list = list();
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
            rows.add(String.join(" | ", texts(list.getAdapter().getView(position, null, list))));
        }
        return rows;
    }

    /** The row of the post list that shows the text; a tap on it (or on its buttons) acts as a finger does. */
    View row(String text) {
        ListView list = list();
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows());
    }

    /** The comments the post screen shows, each as writer | date | text. */
    List<String> comments() {
        List<String> comments = new ArrayList<>();
        ViewGroup layout = top().findViewById(R.id.coment_layout);
        for (int i = 0; layout.getVisibility() == View.VISIBLE && i < layout.getChildCount(); i++) {
            comments.add(String.join(" | ", texts(layout.getChildAt(i))));
        }
        return comments;
    }

    /** The comment row of the post screen that shows the text. */
    View comment(String text) {
        ViewGroup layout = top().findViewById(R.id.coment_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (texts(layout.getChildAt(i)).contains(text)) {
                return layout.getChildAt(i);
            }
        }
        throw new AssertionError("no comment " + text + " in " + comments());
    }

    /** The text of the latest toast, plain or drawn in the app's own toast layout. */
    static String lastToast() {
        List<Toast> toasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.isEmpty()) {
            return null;
        }
        Toast toast = toasts.get(toasts.size() - 1);
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : String.join(" ", texts(toast.getView()));
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            if (((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private ListView list() {
        return find(top().getWindow().getDecorView());
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
