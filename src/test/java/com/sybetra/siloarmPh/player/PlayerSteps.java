package com.sybetra.siloarmPh.player;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.data.BookFile;
import com.sybetra.siloarmPh.main.AppStart;
import com.sybetra.siloarmPh.util.Popup_Message;

import host.Device;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Test helper: the taps from the app's start (main.AppStart) that reach the players, and what they show. */
final class PlayerSteps {
    static final String BOOK = "Notes from a Braille Teacher";

    private PlayerSteps() {
    }

    /** A device from the app's start, logged in as member, on the top menu. */
    static Device logIn(String member, String password) throws IOException {
        Device device = AppStart.device();
        AppStart.logIn(device, member, password);
        // The question about push messages.
        tap(device, R.id.popup_cancel);
        return device;
    }

    /** Opens the file of the book from the top menu; a resume question is answered "start over". */
    static RecPlayer openFile(Device device, String file) {
        row(device, "Audio library");
        row(device, "Essays");
        row(device, BOOK);
        row(device, file);
        if (device.top() instanceof Popup_Message) {
            tap(device, R.id.popup_cancel);
        }
        return (RecPlayer) device.top();
    }

    /**
     * Closes the players as the user does with the back key, so that nothing of them runs on into the next test
     * (the main thread and the server outlive a test).
     */
    static void leave(Device device) {
        while (device != null && (device.top() instanceof RecBaseActivity || device.top() instanceof Popup_Message)) {
            device.back();
        }
    }

    static void tap(Device device, int id) {
        AppStart.tap(device, id);
    }

    /** Taps the row of the top screen's list that shows text. */
    static void row(Device device, String text) {
        AppStart.pick(list(device.top().getWindow().getDecorView()), text);
        device.settle();
    }

    /** Slides a finger to the second on the player's seek bar and lifts it there. */
    static void slide(Device device, int second) {
        SeekBar bar = device.top().findViewById(R.id.audioSeekBar1);
        float x = bar.getPaddingLeft()
                + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * second / (float) bar.getMax();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        device.settle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The second the player's seek bar shows. */
    static int second(Activity activity) {
        return ((SeekBar) activity.findViewById(R.id.audioSeekBar1)).getProgress();
    }

    /** True while the play button offers a pause. */
    static boolean playing(Activity activity) {
        return activity.getString(R.string.player_stop).equals(activity.findViewById(R.id.startBtn).getContentDescription());
    }

    static String toast() {
        return AppStart.lastToast();
    }

    /** The file id the server gave to the player's file at index. */
    static String fileId(RecPlayer player, int index) {
        @SuppressWarnings("unchecked")
        List<BookFile> files = (List<BookFile>) player.getIntent().getSerializableExtra("FILELIST");
        return files.get(index).getFileId();
    }

    /** Taps a button of the player's notification, as the status bar does: it sends the button's PendingIntent. */
    static void tapNotification(Device device, int button) {
        Application application = RuntimeEnvironment.getApplication();
        View bar = Shadows.shadowOf(application.getSystemService(NotificationManager.class)).getNotification(2001)
                .contentView.apply(application, null, (view, pendingIntent, response) -> {
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        throw new IllegalStateException(e);
                    }
                    return true;
                });
        bar.findViewById(button).performClick();
        device.settle();
    }

    /** The texts the player's notification shows. */
    static List<String> notificationTexts() {
        Application application = RuntimeEnvironment.getApplication();
        return texts(Shadows.shadowOf(application.getSystemService(NotificationManager.class)).getNotification(2001)
                .contentView.apply(application, null));
    }

    /** Presses and releases a media key of a headset, which the device hands to the app's media button receiver. */
    static void mediaKey(Device device, int keyCode) {
        Application application = RuntimeEnvironment.getApplication();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            application.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(application.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
        device.settle();
    }

    /** A GET of the server's page, e.g. "/ph/continue.php?mode=request&...", as any client sends it. */
    static String get(String pathAndQuery) throws IOException {
        return answer((HttpURLConnection) new URL(AppStart.server().url() + pathAndQuery).openConnection());
    }

    /** A form POST to the server's API, e.g. "/sillib_ph/mylib/bookmarkList", "memberId=...". */
    static String post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppStart.server().url() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return answer(connection);
    }

    private static String answer(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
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
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
