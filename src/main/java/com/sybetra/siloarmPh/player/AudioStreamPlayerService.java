/*
 * Runs audio playback as a bound foreground service. A SoundStreamAudioPlayer decodes the file or
 * stream at mMediaPath at an adjustable tempo, and an ongoing notification with play/pause,
 * forward, rewind and close buttons mirrors its state. The first start whose intent carries extras
 * builds the notification channel, RemoteViews and builder, then calls startForeground; later
 * starts without extras are button taps, which onStartCommand passes straight to the registered
 * ICallback. A client binds, takes the instance from BindServiceBinder, registers an ICallback,
 * sets the path with setTitleUrlString and calls play; duration, progress, errors and track end
 * then come back through DelegateHandler. mState, isPause and the play/pause icon are updated
 * together by play, pause, pauseToPlay and the track-end handler, and each change re-posts the
 * notification under NOTI_ID.
 */
package com.sybetra.siloarmPh.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.notConnect.DownFilePlayer;
import com.sybetra.siloarmPh.util.NeoUtils;
import com.smp.soundtouchandroid.SoundStreamAudioPlayer;
import com.smp.soundtouchandroid.SoundStreamFileWriter;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class AudioStreamPlayerService extends Service {
    private static final String TAG = "AudioStreamPlayerService";
    public static final String CHANNEL_ID = "siloarmPh";
    public static final String CHANNEL_NAME = "siloarmPh.player";
    /**
     * Public and read by clients. It becomes true after pause, after a toggle into pause or at the
     * end of a track, and false once play or a toggle resumes.
     */
    public boolean isPause = false;
    private SoundStreamAudioPlayer mAudioPlayer;
    /**
     * Read from AppControl.PlaySpeed_Info when the service is created, and written back by each
     * speed step, so a new service instance starts at the last chosen tempo.
     */
    private float mCurrentSpeed = AppControl.PlaySpeed_Info;
    /**
     * Assigned only by setTitleUrlString; decodeLoop opens whatever path is held when play runs.
     */
    private String mMediaPath;
    private BroadcastReceiver receiver = new IdleReceiver();
    public RemoteViews mRemoteViews;
    /**
     * Used only in mediaPlayerType mode. This class never creates it, so a client must assign it
     * before calling play with that mode; releaseResources releases it and sets it back to null.
     */
    public MediaPlayer mp;
    private final IBinder mBinder = new BindServiceBinder();
    /**
     * A single listener; registerCallback replaces any earlier one.
     */
    private ICallback mCallback = null;
    /**
     * Set by the first start with extras and never cleared, so the notification and receiver are
     * set up once per service instance; onDestroy reads it to decide whether to unregister.
     */
    private boolean isRunning = false;
    State mState = State.Stopped;
    private NotificationManager mNotificationManager = null;
    private Notification.Builder builder = null;
    /**
     * Created together with the service, so its Handler binds to the looper of the thread that
     * constructs the service.
     */
    private DelegateHandler mAudioPlayerHandler = new DelegateHandler();
    /**
     * startForeground and every notify use this same id, so each update replaces the foreground
     * notification instead of adding another one.
     */
    private static final int NOTI_ID = 2001;
    /**
     * Implemented by the client that binds. The first seven methods are driven by playback through
     * DelegateHandler. The three onClickNoti methods and recPlayerFinishCall are driven by
     * notification buttons, and contiThread calls recPlayerHandlerCall.
     */
    public interface ICallback {
        void onAudioPlayerStart(AudioStreamPlayerService abs);
        void onAudioPlayerStop(AudioStreamPlayerService abs);
        void onAudioPlayerError(AudioStreamPlayerService abs);
        void onAudioPlayerBuffering(AudioStreamPlayerService abs);
        void onAudioPlayerDuration(int seconds);
        void onAudioPlayerCurrentTime(int seconds);
        void onAudioPlayerPause(AudioStreamPlayerService abs);
        void onClickNotiTogglePlay();
        void onClickNotiReWind();
        void onClickNotiForwoard();
        void remoteCall();
        void recPlayerFinishCall();
        void recPlayerHandlerCall(int what);
    }

    Thread time_thread;
    /**
     * Last progress position reported by the player, in microseconds; reset to 0 when a track
     * starts.
     */
    long time_cutt;

    @Override
    public IBinder onBind(Intent i) {
        return mBinder;
    }
    /**
     * Action strings shared by createRemoteView, which puts them into the button intents, and
     * onStartCommand, which matches them.
     */
    public class CommandActions {
        public static final String TOGGLE_PLAY = "com.sybetra.siloarmPh.TOGGLE_PLAY";
        public static final String FORWARD = "com.sybetra.siloarmPh.FORWARD";
        public static final String REWIND = "com.sybetra.siloarmPh.REWIND";
        public static final String CLOSE = "com.sybetra.siloarmPh.CLOSE";
    }
    /**
     * Two kinds of start arrive here. One comes from a player screen with extras and sets up the
     * foreground notification; the other comes from a notification button without extras and is
     * dispatched by its action.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getExtras();
        // Button intents are built with only an action, so getExtras returns null for them and
        // they take the dispatch branch.
        if(bundle != null) {
            // A second start with extras while the service is running skips setup, so the
            // notification keeps the activity target chosen by the first caller.
            if(!isRunning) {
                isRunning = true;
                mState = State.Stopped;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    registerReceiver(receiver, IdleReceiver.Filter);
                }

                Intent moveActivity = null;
                if (bundle != null) {
                    // The caller extra decides which screen a tap on the notification reopens. It
                    // must be present and be one of the three names; any other value leaves
                    // moveActivity null, and the following addFlags throws NullPointerException.
                    if (bundle.getString("caller").equals("RecPlayer.java")) {
                        moveActivity = new Intent(this, com.sybetra.siloarmPh.player.RecPlayer.class);
                    } else if (bundle.getString("caller").equals("LivePlayer.java")) {
                        moveActivity = new Intent(this, com.sybetra.siloarmPh.player.LivePlayer.class);
                    } else if (bundle.getString("caller").equals("DownFilePlayer.java")) {
                        moveActivity = new Intent(this, com.sybetra.siloarmPh.notConnect.DownFilePlayer.class);
                    }
                    // SINGLE_TOP brings back an activity that is already on top instead of
                    // stacking a new copy.
                    moveActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, moveActivity, PendingIntent.FLAG_UPDATE_CURRENT);

                    // From Android O a notification must name a channel. The channel's sound is
                    // set to null so that icon and title updates post without sound.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        String name = CHANNEL_NAME;
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                        mChannel.setSound(null,null);

                        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                        mNotificationManager.createNotificationChannel(mChannel);
                        builder = new Notification.Builder(this ,CHANNEL_ID);
                    }else{
                        builder = new Notification.Builder(this);
                        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                    }

                    mRemoteViews = createRemoteView(R.layout.notification_player);

                    // setCustomContentView exists from Android N; older versions take the same
                    // RemoteViews through setContent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setSmallIcon(R.drawable.ic_no_icon)
                                .setOngoing(true)
                                .setAutoCancel(false)
                                .setSound(null)
                                .setContentIntent(pendingIntent)
                                .setCustomContentView(mRemoteViews);
                    }else{
                        builder.setSmallIcon(R.drawable.ic_no_icon)
                                .setOngoing(true)
                                .setAutoCancel(false)
                                .setSound(null)
                                .setContentIntent(pendingIntent)
                                .setContent(mRemoteViews);
                    }

                    // Posts the notification and keeps the service in the foreground.
                    startForeground(NOTI_ID, builder.build());


                }
            }
            NeoUtils.setBadge(getApplicationContext(),0);
        }else{
            String action = intent.getAction();
            Log.i("-----", action);
            // These branches call mCallback directly, so a callback must be registered before any
            // notification button is pressed.
            if(AudioStreamPlayerService.CommandActions.TOGGLE_PLAY.equals(action)){
                mCallback.onClickNotiTogglePlay();
            }else if(AudioStreamPlayerService.CommandActions.REWIND.equals(action)){
                mCallback.onClickNotiReWind();
            }else if(AudioStreamPlayerService.CommandActions.FORWARD.equals(action)){
                mCallback.onClickNotiForwoard();
            }else if(AudioStreamPlayerService.CommandActions.CLOSE.equals(action)){
                mCallback.recPlayerFinishCall();
            }
        }
        // Not sticky: a restart after the system has ended the service would bring a null intent
        // and no player to serve.
        return START_NOT_STICKY;
    }
    /**
     * All four intents target this service with request code 0. They still yield separate
     * PendingIntents because their actions differ, and a tap comes back into onStartCommand
     * without extras.
     */
    private RemoteViews createRemoteView(int layoutId) {
        RemoteViews remoteView = new RemoteViews(this.getPackageName(), layoutId);

        Intent toggleIntent = new Intent(CommandActions.TOGGLE_PLAY).setClass(this, AudioStreamPlayerService.class);
        Intent fastForwardIntent = new Intent(CommandActions.FORWARD).setClass(this, AudioStreamPlayerService.class);
        Intent rewindIntent = new Intent(CommandActions.REWIND).setClass(this, AudioStreamPlayerService.class);
        Intent closeIntent = new Intent(CommandActions.CLOSE).setClass(this, AudioStreamPlayerService.class);
        PendingIntent togglePlayPendingintent = PendingIntent.getService(this, 0, toggleIntent, 0);
        PendingIntent fastForwardPendingintent = PendingIntent.getService(this, 0, fastForwardIntent, 0);
        PendingIntent rewindPendingintent = PendingIntent.getService(this, 0, rewindIntent, 0);
        PendingIntent closePendingintent = PendingIntent.getService(this, 0, closeIntent, 0);

        remoteView.setOnClickPendingIntent(R.id.btn_play_pause, togglePlayPendingintent);
        remoteView.setOnClickPendingIntent(R.id.btn_forward, fastForwardPendingintent);
        remoteView.setOnClickPendingIntent(R.id.btn_rewind, rewindPendingintent);
        remoteView.setOnClickPendingIntent(R.id.btn_close, closePendingintent);

        return remoteView;
    }
    /**
     * handleMessage is empty because the methods below are called directly rather than posted.
     * Each one runs on the caller's thread, including inside the player's listener callbacks, and
     * each checks for a registered callback first.
     */
    class DelegateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

        }

        public DelegateHandler() {
            super();
        }

        public void onAudioPlayerPlayerStart(AudioStreamPlayerService player) {
            if (mCallback != null) {
                mCallback.onAudioPlayerStart(player);
            }
        }

        public void onAudioPlayerStop(AudioStreamPlayerService player) {
            if (mCallback != null) {
                mCallback.onAudioPlayerStop(player);
            }
        }

        public void onAudioPlayerError(AudioStreamPlayerService player) {
            if (mCallback != null) {
                mCallback.onAudioPlayerError(player);
            }
        }

        public void onAudioPlayerBuffering(AudioStreamPlayerService player) {
            if (mCallback != null) {
                mCallback.onAudioPlayerBuffering(player);
            }
        }

        public void onAudioPlayerDuration(int seconds) {
            if (mCallback != null) {
                mCallback.onAudioPlayerDuration(seconds);
            }
        }

        public void onAudioPlayerCurrentTime(int seconds) {
            if (mCallback != null) {
                mCallback.onAudioPlayerCurrentTime(seconds);
            }
        }

        public void onAudioPlayerPause() {
            if (mCallback != null) {
                mCallback.onAudioPlayerPause(AudioStreamPlayerService.this);
            }
        }
    }



    /**
     * Local binder: a client in the same process casts the IBinder returned by onBind and calls
     * getService to use this instance directly.
     */
    public class BindServiceBinder extends Binder {
        public AudioStreamPlayerService getService() {
            return AudioStreamPlayerService.this;
        }
    }

    @Override
    public void onDestroy() {

        NeoUtils.logging("AudioStreamPlayerService the onDestroy call");
        // The argument true also removes the notification.
        stopForeground(true);

        // The receiver is registered only by the first start with extras (isRunning).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isRunning){
            unregisterReceiver(receiver);
        }
    }

    /**
     * DelegateHandler tolerates null here, but the button dispatch in onStartCommand and
     * contiThread call the callback without a check.
     */
    public void registerCallback(ICallback cb) {
        mCallback = cb;
    }

    /**
     * Sends the same request as contiThreadWork on an AsyncTask, but no callback follows from its
     * reply.
     */
    public void continueThreadWork(List<NameValuePair> pair) {
        new continueThread().execute(pair);
    }

    private class continueThread extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            // The params array holds the one list passed to execute; RecPlayer.mContext is the
            // context handed to the HTTP helper.
            return HttpConnPost.httpConnGet(params[0], "/continue.php", RecPlayer.mContext);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(String strJson) {
            if (strJson != null) {
                "NETWORK".equalsIgnoreCase(strJson);
            }

            return;
        }
    }

    public void contiThreadWork(List<NameValuePair> pair) {
        new contiThread().execute(pair);
    }

    /**
     * Unlike continueThread, this task turns the reply into a callback. Any non-null result other
     * than the string NETWORK (case ignored) calls recPlayerHandlerCall(3), on the main thread
     * where onPostExecute runs.
     */
    private class contiThread extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return HttpConnPost.httpConnGet(params[0], "/continue.php", RecPlayer.mContext);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(String strJson) {
            if (strJson != null) {
                if (!"NETWORK".equalsIgnoreCase(strJson)) {
                    mCallback.recPlayerHandlerCall(3);

                }
            }

            return;
        }
    }

    public State getState() {
        return mState;
    }

    /**
     * Stores the path for the next play and sets the title. Both this and setTitleString need the
     * RemoteViews built by a start with extras; notify re-renders from builder, which holds those
     * views.
     */
    public void setTitleUrlString(String s, String url) {
        mMediaPath = url;

        mRemoteViews.setTextViewText(R.id.txt_title, s);
        if (null != mNotificationManager) {
            mNotificationManager.notify(NOTI_ID, builder.build());
        }
    }

    public void setTitleString(String s) {
        mRemoteViews.setTextViewText(R.id.txt_title, s);
        if (null != mNotificationManager) {
            mNotificationManager.notify(NOTI_ID, builder.build());
        }
    }

    public enum State {
        Stopped,
        Prepare,
        Buffering,
        Playing,
        Pause
    }

    int current=0;
    /**
     * In audioTrackType mode the state goes to Prepare and clients get a buffering callback.
     * decodeLoop then runs on the calling thread and leaves the state at Playing, or at Stopped if
     * opening fails. In mediaPlayerType mode only mp is started, and mState, isPause and the
     * notification stay unchanged.
     */
    public void play(playerMode playMode) throws IOException {
        if (playMode == playerMode.audioTrackType) {
            mState = State.Prepare;
            isPause = false;
            mAudioPlayerHandler.onAudioPlayerBuffering(this);
            decodeLoop();
        }else{
            mp.start();
        }
    }
    private void decodeLoop() {
        try {
            // A new player is built on each play and opened with mCurrentSpeed, so speed steps
            // taken while idle apply to it.
            mAudioPlayer = new SoundStreamAudioPlayer(0, mMediaPath, mCurrentSpeed, 0.0f);

            // The duration is divided by 1000 twice, the same microsecond scale as progress, and
            // truncated to whole seconds: 185,400,000 becomes 185. The string round trip turns the
            // long into an int.
            mAudioPlayerHandler.onAudioPlayerDuration(Integer.parseInt(String.valueOf(mAudioPlayer.getDuration()/1000/1000)));
            mAudioPlayerHandler.onAudioPlayerPlayerStart(this);
            // The player is a Runnable: its own thread runs the decoding, and start() then begins
            // output. Duration and start have already been reported by this point.
            new Thread(mAudioPlayer).start();
            mAudioPlayer.start();

            // Both counters restart so the new track is measured from zero. Because current starts
            // at 0, second 0 is never reported; the first call comes at 1.
            time_cutt = 0;
            current = 0;
            mState = State.Playing;
            mRemoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.pause);
            mRemoteViews.setContentDescription(R.id.btn_play_pause, getString(R.string.player_stop));
            if (null != mNotificationManager) {
                mNotificationManager.notify(NOTI_ID, builder.build());
            }
            mAudioPlayer.setOnProgressChangedListener(new SoundStreamFileWriter.FileWritingListener() {
                @Override
                public void onFinishedWriting(boolean success) {
                    NeoUtils.logging("onFinishedWriting");
                }

                @Override
                public void onProgressChanged(int track, double progress, long time_micros) {
                    time_cutt = time_micros;
                    // Seconds are floored, and a callback fires only when the whole second
                    // changes: 2,500,000 µs gives 2, and a later 2,900,000 µs gives 2 again with
                    // no call.
                    if(current != (int) Math.floor((float)time_cutt/1000/1000)){
                        current = (int)Math.floor((float)time_cutt/1000/1000);
                        mAudioPlayerHandler.onAudioPlayerCurrentTime(current);
                    }
                }

                @Override
                public void onTrackEnd(int track) {
                    NeoUtils.logging("onTrackEnd");

                    // new Handler() binds to the looper of the thread running onTrackEnd. Release
                    // and the stop report happen 1000 ms later, unless another file has been opened
                    // meanwhile.
                    final SoundStreamAudioPlayer ended = mAudioPlayer;
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ended != mAudioPlayer)
                                return;
                            releaseResources(true);
                            // The state becomes Stopped with isPause true and the player reference
                            // cleared, so pause, pauseToPlay and seekTo do nothing until play
                            // opens the file again; releaseResources(true) also releases mp.
                            mState = State.Stopped;
                            isPause = true;
                            mAudioPlayerHandler.onAudioPlayerStop(AudioStreamPlayerService.this);
                        }
                    }, 1000);

                }

                @Override
                public void onExceptionThrown(String err) {
                    // The error is only reported; mState and the notification stay as they were.
                    mAudioPlayerHandler.onAudioPlayerError(AudioStreamPlayerService.this);
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            // The stream could not be opened: the caller is told instead of waiting in Prepare.
            mState = State.Stopped;
            mAudioPlayerHandler.onAudioPlayerError(this);
        }
    }

    public enum playerMode{
        audioTrackType,
        mediaPlayerType
    }

    /**
     * stop already halts the SoundStream player, so false keeps its reference and releases only
     * mp. Afterwards pause, seekTo and pauseToPlay still reach the stopped player.
     */
    public void release() {
        stop();
        releaseResources(false);
    }
    /**
     * releasePlayer decides whether the SoundStream player is stopped and dropped. mp is released
     * either way.
     */
    private void releaseResources(Boolean releasePlayer) {
        if (mAudioPlayer != null && releasePlayer) {
            mAudioPlayer.stop();
            mAudioPlayer = null;
            if(time_thread != null){
                time_thread.interrupt();
                time_thread = null;
            }
        }
        if(mp != null){
            mp.release();
            mp = null;

        }
    }
    /**
     * Always pauses rather than toggling, and unlike pauseToPlay it also reports
     * onAudioPlayerPause. With no player, nothing happens.
     */
    public void pause() {
        if (null != mAudioPlayer) {
            mAudioPlayer.pause();
            isPause = true;
            mState = State.Pause;
            mAudioPlayerHandler.onAudioPlayerPause();
            mRemoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.play);
            mRemoteViews.setContentDescription(R.id.btn_play_pause, getString(R.string.player_start));

            if (null != mNotificationManager) {
                mNotificationManager.notify(NOTI_ID, builder.build());
            }
        }
    }
    /**
     * Stops output and sets Stopped but keeps the reference. It reports nothing and leaves the
     * notification icon as it was.
     */
    public void stop() {
        if (null != mAudioPlayer) {
            mAudioPlayer.stop();
            mState = State.Stopped;
        }
    }
    /**
     * Toggles on isPause: resuming sets Playing and the pause icon, and pausing sets Pause and the
     * play icon. Neither branch calls the client.
     */
    public void pauseToPlay() {
        if (null != mAudioPlayer) {
            if(isPause){
                mAudioPlayer.start();
                isPause = false;
                mState = State.Playing;
                mRemoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.pause);
                mRemoteViews.setContentDescription(R.id.btn_play_pause, getString(R.string.player_stop));
                if (null != mNotificationManager) {
                    mNotificationManager.notify(NOTI_ID, builder.build());
                }
            }else{
                mAudioPlayer.pause();
                isPause = true;
                mState = State.Pause;
                mRemoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.play);
                mRemoteViews.setContentDescription(R.id.btn_play_pause, getString(R.string.player_start));
                if (null != mNotificationManager) {
                    mNotificationManager.notify(NOTI_ID, builder.build());
                }
            }
        }
    }
    /**
     * Only the notification changes: true shows the pause icon, as during playback, and false
     * shows the play icon. The player and mState are untouched.
     */
    public void pauseToPlayNotiSet(boolean flag) {
        if(flag){
            mRemoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.pause);
            mRemoteViews.setContentDescription(R.id.btn_play_pause, getString(R.string.player_stop));
            if (null != mNotificationManager) {
                mNotificationManager.notify(NOTI_ID, builder.build());
            }
        }else{
            mRemoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.play);
            mRemoteViews.setContentDescription(R.id.btn_play_pause, getString(R.string.player_start));
            if (null != mNotificationManager) {
                mNotificationManager.notify(NOTI_ID, builder.build());
            }
        }
    }

    /**
     * The argument is in seconds. Long arithmetic matters here: an int product
     * would overflow past 2147 seconds. For example, 90 becomes 90,000,000 µs. Does nothing when
     * no SoundStream player exists (before the first play, after a track's end).
     */
    public void  seekTo(int seconds){
        // seconds to microseconds
        if (null != mAudioPlayer) {
            mAudioPlayer.seekTo(seconds*1000L*1000L);
        }

    }

    /**
     * Steps of 0.2, checked before the step, so from 2.0 one more step gives 2.2. Float rounding
     * of the accumulated value decides whether 2.2 allows another step. Without a SoundStream
     * player the speed is kept for the next one.
     */
    public void setSpeedUp() {
        if (mCurrentSpeed < 2.2f) {
            mCurrentSpeed = mCurrentSpeed + 0.2f;
            AppControl.PlaySpeed_Info = mCurrentSpeed;
            if (null != mAudioPlayer) {
                mAudioPlayer.setTempo(mCurrentSpeed);
            }
        }

    }

    /**
     * Steps down by 0.2 while above 1.0, with the check made before the step. From 1.4 it goes to
     * about 1.2 and then about 1.0, where float rounding decides whether one more step passes the
     * check. The new value is saved in AppControl.PlaySpeed_Info and, when a player exists,
     * applied at once.
     */
    public void setSpeedDown() {
        if (mCurrentSpeed > 1.0f) {
            mCurrentSpeed = mCurrentSpeed - 0.2f;
            AppControl.PlaySpeed_Info = mCurrentSpeed;
            if (null != mAudioPlayer) {
                mAudioPlayer.setTempo(mCurrentSpeed);
            }
        }
    }

    /**
     * Registered with the inherited Filter on Android M and later while the service runs;
     * onReceive asks the PowerManager whether the device is in idle mode.
     */
    public static class IdleReceiver extends IdleChangeReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            pm.isDeviceIdleMode();
        }
    }
}
