// Stand-in for the Android device, which can't be had here: under Robolectric it gives the app what a phone
// would (a connected network, granted permissions, media that plays, services that start and bind), keeps the
// app's activity stack, follows the activities the app starts and finishes, and lets the main looper,
// AsyncTasks and the app's threads run until the screen settles. Shared by the console (host.Console) and the
// tests.
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class Device {
    /** Real time one settle waits at most for AsyncTasks and the app's threads (HTTP to the server). */
    private static final long BACKGROUND_LIMIT_MS = 15_000;
    /** Device time one settle lets pass at most, for delayed posts (the intro sound, a toast, a timer). */
    private static final long CLOCK_LIMIT_MS = 10_000;
    /** Length given to media whose size can't be read (a file descriptor, a live stream). */
    private static final int UNKNOWN_DURATION_MS = 60 * 60 * 1000;
    /** The package of the recorder the app records through. */
    private static final String RECORDER = "com.czt.mp3recorder.";

    private final List<Screen> stack = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();
    private final Background background = new Background();
    private final List<Start> starting = new ArrayList<>();
    private final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> microphones = new ConcurrentHashMap<>();
    private int startId;

    /** One activity of the stack, with the activity that started it for a result. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent request;
        final int requestCode;
        boolean resumed;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Activity caller, Intent request, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
            this.requestCode = requestCode;
        }
    }

    /** An activity the app asked for: the intent it passed and the copy the started activity gets. */
    private static final class Start {
        final Intent request;
        final Intent delivered;
        final int requestCode;

        Start(Intent request, Intent delivered, int requestCode) {
            this.request = request;
            this.delivered = delivered;
            this.requestCode = requestCode;
        }
    }

    /** The AsyncTask executor: one thread, as AsyncTask.execute has, that counts the tasks not yet done. */
    private static final class Background implements Executor {
        private final ExecutorService thread = Executors.newSingleThreadExecutor(runnable -> {
            Thread worker = new Thread(runnable, "AsyncTask");
            worker.setDaemon(true);
            return worker;
        });
        private final AtomicInteger pending = new AtomicInteger();
        private final AtomicReference<Throwable> failure = new AtomicReference<>();

        @Override
        public void execute(Runnable task) {
            pending.incrementAndGet();
            thread.execute(() -> {
                try {
                    task.run();
                } catch (Throwable t) {
                    failure.compareAndSet(null, t);
                } finally {
                    pending.decrementAndGet();
                }
            });
        }
    }

    /** Sets up what the device gives: media info for every source, a microphone, the app's permissions, a network. */
    public void prepare() {
        Application application = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(Device::mediaInfo);
        ShadowAudioRecord.setSourceProvider(this::microphone);
        try {
            String[] permissions = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permissions != null) {
                Shadows.shadowOf(application).grantPermissions(permissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ConnectivityManager connectivity = application.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // Bound services (the players' AudioStreamPlayerService) are created and bound as on a device.
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Shared storage as on a phone: the public folders (Download...) lie in the external storage directory.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Each test's device has its own folders: FileProvider reads its roots again instead of a former device's.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Starts the app's launcher activity, as a tap on its icon does. */
    public Activity launch() {
        Application application = RuntimeEnvironment.getApplication();
        return launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
    }

    public <T extends Activity> T launch(Class<T> activity) {
        return activity.cast(launch(new Intent(RuntimeEnvironment.getApplication(), activity)));
    }

    /** Starts the activity the intent names on top of the stack, then settles; returns the top activity. */
    public Activity launch(Intent intent) {
        start(intent, delivered(intent), -1);
        settle();
        return top();
    }

    /** The activity on top of the stack, null once the app has none. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** True once the app killed its process or has no activity left. */
    public boolean closed() {
        return ShadowProcess.wasKilled(Process.myPid()) || stack.isEmpty();
    }

    /** Intents the app sent to other apps (browser, dialer...) since the last call. */
    public List<Intent> takeOutside() {
        List<Intent> taken = new ArrayList<>(outside);
        outside.clear();
        return taken;
    }

    /** The dialog shown last over the top activity (or over no activity), null if none is showing. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Activity owner = activityOf(dialog.getContext());
            if (dialog.isShowing() && (owner == null || owner == top())) {
                return dialog;
            }
        }
        return null;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Presses the device's back key: on the dialog when one is showing, else on the top activity. */
    public void back() {
        Dialog dialog = dialog();
        Activity activity = top();
        if (dialog != null) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (activity != null) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** Lets device time pass (playback, timers), then settles. */
    public void passTime(long millis) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end && !closed()) {
            looper.idleFor(Duration.ofMillis(Math.min(500, end - SystemClock.uptimeMillis())));
            waitForBackground(System.currentTimeMillis() + BACKGROUND_LIMIT_MS);
            follow();
        }
        settle();
    }

    /**
     * Runs the main looper, waits for AsyncTasks and the app's threads, lets delayed posts come due and
     * follows started and finished activities, until nothing is left to do or the time bounds are reached.
     */
    public void settle() {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long realEnd = System.currentTimeMillis() + BACKGROUND_LIMIT_MS;
        long clockEnd = SystemClock.uptimeMillis() + CLOCK_LIMIT_MS;
        long quietSince = -1;
        while (!ShadowProcess.wasKilled(Process.myPid())) {
            boolean changed = follow();
            looper.idle();
            rethrowBackgroundFailure();
            long now = System.currentTimeMillis();
            if (now >= realEnd) {
                break;
            }
            if (changed || !looper.isIdle() || busy()) {
                quietSince = -1;
                pause();
                continue;
            }
            Duration next = looper.getNextScheduledTaskTime();
            if (!next.isZero() && next.toMillis() <= clockEnd && !recording()) {
                looper.idleFor(Duration.ofMillis(Math.max(0, next.toMillis() - SystemClock.uptimeMillis())));
                quietSince = -1;
                continue;
            }
            if (quietSince < 0) {
                quietSince = now;
            } else if (now - quietSince >= 60) {
                break;
            }
            pause();
        }
        follow();
    }

    /** A recording is running: then only passTime lets device time pass, so it lasts as long as the user lets it. */
    private boolean recording() {
        for (AudioRecord record : microphones.keySet()) {
            if (record.getState() == AudioRecord.STATE_UNINITIALIZED) {
                microphones.remove(record);
            } else if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                return true;
            }
        }
        return false;
    }

    private void waitForBackground(long realEnd) {
        while (busy() && System.currentTimeMillis() < realEnd) {
            pause();
        }
        rethrowBackgroundFailure();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void rethrowBackgroundFailure() {
        Throwable failure = background.failure.getAndSet(null);
        if (failure != null) {
            throw new IllegalStateException("AsyncTask failed", failure);
        }
    }

    /**
     * An AsyncTask is pending, or a thread other than the main one is running the app's code or its recorder's
     * (which opens the microphone after a Record tap).
     */
    private boolean busy() {
        if (background.pending.get() > 0) {
            return true;
        }
        String appPackage = RuntimeEnvironment.getApplication().getPackageName() + ".";
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread == Thread.currentThread() || thread.getState() != Thread.State.RUNNABLE) {
                continue;
            }
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(appPackage) || frame.getClassName().startsWith(RECORDER)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the activities the app asked for and removes the finished ones; true if the stack changed. */
    private boolean follow() {
        startServices();
        boolean changed = false;
        Activity top = top();
        if (top != null) {
            take(top);
        }
        while (!starting.isEmpty()) {
            Start next = starting.remove(0);
            start(next.request, next.delivered, next.requestCode);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).controller.get().isFinishing()) {
                remove(i, true);
                changed = true;
            }
        }
        return changed;
    }

    /** Takes the activities the activity asked for, their intents copied at once as the system does at the call. */
    private void take(Activity activity) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            shadow.getNextStartedActivity();
            starting.add(new Start(started.intent, delivered(started.intent), started.requestCode));
        }
    }

    private void start(Intent intent, Intent delivered, int requestCode) {
        Class<? extends Activity> activity = activityOf(intent);
        if (activity == null) {
            outside.add(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == activity) {
                    boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
                    while (stack.size() > (singleTop ? i + 1 : i)) {
                        remove(stack.size() - 1, false);
                    }
                    if (singleTop) {
                        Screen kept = stack.get(i);
                        kept.controller.newIntent(delivered);
                        bringUp(kept);
                        return;
                    }
                    break;
                }
            }
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        Screen screen = new Screen(Robolectric.buildActivity(activity, delivered),
                below == null ? null : below.controller.get(), intent, requestCode);
        stack.add(screen);
        // As setup(), but the services onCreate started get their start before the looper runs the binds after it.
        screen.controller.create();
        startServices();
        screen.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        screen.resumed = true;
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /**
     * Gives the services the app started their onStartCommand, as the device does before it delivers a bind that
     * came after the start: the instance is the one the app's bind creates (the app starts only services it also
     * binds), so the looper runs until that creation is done.
     */
    private void startServices() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = Shadows.shadowOf(application).getNextStartedService()) != null) {
            Object bound = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
            Map<ComponentName, Object> records = ReflectionHelpers.getField(bound, "records");
            Object record = intent.getComponent() == null ? null : records.get(intent.getComponent());
            if (record == null) {
                continue;
            }
            ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
            while (ReflectionHelpers.getField(record, "service") == null && !looper.isIdle()) {
                looper.runOneTask();
            }
            Service service = ReflectionHelpers.getField(record, "service");
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /**
     * The intent as the started activity gets it from the system: a copy made through a Parcel, so that its extras
     * are the caller's values at the call, not the caller's objects.
     */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(Device.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Ends the activity at index i. When it was on top and bringUp is set, the one below it comes on top:
     * restarted, given the result if it asked for one, and resumed.
     */
    private void remove(int i, boolean bringUp) {
        Screen screen = stack.remove(i);
        Activity activity = screen.controller.get();
        if (screen.resumed) {
            screen.controller.pause();
            screen.resumed = false;
        }
        Screen now = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        boolean cameOnTop = bringUp && i == stack.size() && now != null;
        if (cameOnTop && now.stopped) {
            now.controller.restart();
            now.stopped = false;
        }
        if (screen.requestCode >= 0 && screen.caller != null && contains(screen.caller)) {
            ShadowActivity result = Shadows.shadowOf(activity);
            Shadows.shadowOf(screen.caller)
                    .receiveResult(screen.request, result.getResultCode(), result.getResultIntent());
            take(screen.caller);
        }
        if (cameOnTop) {
            bringUp(now);
        }
        if (!screen.stopped) {
            screen.controller.stop();
        }
        screen.controller.destroy();
    }

    private static void bringUp(Screen screen) {
        if (screen.stopped) {
            screen.controller.restart();
            screen.stopped = false;
        }
        if (!screen.resumed && !screen.controller.get().isFinishing()) {
            screen.controller.resume();
            screen.resumed = true;
        }
    }

    private boolean contains(Activity activity) {
        for (Screen screen : stack) {
            if (screen.controller.get() == activity) {
                return true;
            }
        }
        return false;
    }

    /** The app's activity class the intent resolves to, null for another app's. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityOf(Intent intent) {
        Application application = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        String name = null;
        if (component != null && component.getPackageName().equals(application.getPackageName())) {
            name = component.getClassName();
        } else if (component == null) {
            android.content.pm.ResolveInfo resolved = application.getPackageManager().resolveActivity(intent, 0);
            ActivityInfo info = resolved == null ? null : resolved.activityInfo;
            if (info != null && info.packageName.equals(application.getPackageName())) {
                name = info.name;
            }
        }
        if (name == null) {
            return null;
        }
        try {
            Class<?> found = Class.forName(name, true, Device.class.getClassLoader());
            return Activity.class.isAssignableFrom(found) ? (Class<? extends Activity>) found : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The microphone of a recording (asked for at each read): from the first read on it hears a steady 440 Hz tone
     * and gives the samples as device time passes, at the recording's rate.
     */
    private ShadowAudioRecord.AudioRecordSource microphone(AudioRecord record) {
        return microphones.computeIfAbsent(record, Device::tone);
    }

    private static ShadowAudioRecord.AudioRecordSource tone(AudioRecord record) {
        int rate = record.getSampleRate();
        long start = SystemClock.uptimeMillis();
        return new ShadowAudioRecord.AudioRecordSource() {
            private long given;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                long due = (SystemClock.uptimeMillis() - start) * rate / 1000 - given;
                if (due <= 0) {
                    pause();
                }
                int count = (int) Math.max(0, Math.min(size, due));
                for (int i = 0; i < count; i++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (given + i) / rate));
                }
                given += count;
                return count;
            }
        };
    }

    /**
     * Every source plays, for a length read from the file (WAV header, MP3 frame header, else 128 kbit/s) or
     * an hour when it has none; a source that can't be read reports an I/O error once it plays.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String where = ReflectionHelpers.getField(source, "dataSource");
        int duration = UNKNOWN_DURATION_MS;
        boolean readable = true;
        try {
            if (where.startsWith("http://") || where.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(where).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try {
                    readable = connection.getResponseCode() < 400;
                    if (readable) {
                        duration = duration(connection.getInputStream(), connection.getContentLengthLong());
                    }
                } finally {
                    connection.disconnect();
                }
            } else if (where.startsWith("android.resource://")) {
                int id = Integer.parseInt(Uri.parse(where).getLastPathSegment());
                try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
                    byte[] bytes = in.readAllBytes();
                    duration = duration(new ByteArrayInputStream(bytes), bytes.length);
                }
            } else {
                File file = new File(where.startsWith("file://") ? Uri.parse(where).getPath() : where);
                if (file.isFile()) {
                    try (InputStream in = new FileInputStream(file)) {
                        duration = duration(in, file.length());
                    }
                } else {
                    readable = !where.startsWith("/");
                }
            }
        } catch (IOException | RuntimeException e) {
            readable = false;
        }
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
        if (!readable) {
            info.scheduleErrorAtOffset(0, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
        return info;
    }

    private static int duration(InputStream in, long length) throws IOException {
        if (length < 0) {
            return UNKNOWN_DURATION_MS;
        }
        byte[] header = in.readNBytes(44);
        long millis;
        if (header.length == 44 && new String(header, 0, 4, "ISO-8859-1").equals("RIFF")
                && new String(header, 8, 4, "ISO-8859-1").equals("WAVE")) {
            millis = (length - 44) * 1000 / Math.max(1, littleEndian(header, 28));
        } else {
            millis = length * 8 / mp3Kbps(header);
        }
        return (int) Math.max(1000, Math.min(millis, Integer.MAX_VALUE));
    }

    private static long littleEndian(byte[] bytes, int at) {
        return (bytes[at] & 0xff) | (bytes[at + 1] & 0xff) << 8 | (bytes[at + 2] & 0xff) << 16
                | (long) (bytes[at + 3] & 0xff) << 24;
    }

    /** The bit rate in the first MPEG audio layer III frame header, 128 when there is none. */
    private static int mp3Kbps(byte[] header) {
        int[] mpeg1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
        int[] mpeg2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
        if (header.length < 3 || (header[0] & 0xff) != 0xff || (header[1] & 0xe6) != 0xe2) {
            return 128;
        }
        int kbps = ((header[1] >> 3) & 3) == 3 ? mpeg1[(header[2] >> 4) & 15] : mpeg2[(header[2] >> 4) & 15];
        return kbps == 0 ? 128 : kbps;
    }
}
