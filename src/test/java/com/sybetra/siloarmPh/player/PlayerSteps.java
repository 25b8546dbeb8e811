package com.sybetra.siloarmPh.player;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.data.BookFile;
import com.sybetra.siloarmPh.main.AppStart;
import com.sybetra.siloarmPh.util.Popup_Message;

import host.Device;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/** Test helper: the taps from the app's start (main.AppStart) that reach the players, and what they show. */
final class PlayerSteps {
    static final String BOOK = "Notes from a Braille Teacher";

    private PlayerSteps() {
    }

    /** Opens the file of the book from the top menu; a resume question is answered "start over". */
    static RecPlayer openFile(Device device, String file) {
        AppStart.pick(device, "Audio library", "Essays", BOOK, file);
        if (device.top() instanceof Popup_Message) {
            AppStart.tap(device, R.id.popup_cancel);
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

    /** The second the player's seek bar shows. */
    static int second(Activity activity) {
        return ((SeekBar) activity.findViewById(R.id.audioSeekBar1)).getProgress();
    }

    /** True while the play button offers a pause. */
    static boolean playing(Activity activity) {
        return activity.getString(R.string.player_stop).equals(activity.findViewById(R.id.startBtn).getContentDescription());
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
        return AppStart.texts(Shadows.shadowOf(application.getSystemService(NotificationManager.class)).getNotification(2001)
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
}
