/*
 * Plays a list of downloaded mp3 files from one directory through the bound
 * AudioStreamPlayerService, and keeps the player screen in step with it. onCreate reads the
 * directory, the file names, the start index and an optional bookmark position from the intent,
 * then starts and binds the service. When the service connects, the activity registers mCallback
 * and posts message 1, which calls chapterMove to build dirPath/name.mp3 and hand it to playStart.
 * Service callbacks drive the seek bar, the time labels and the play button, and getFile moves
 * mPage between files. The phone listener, the screen receiver, the buttons and the sleep timer
 * share the flags auplayYn and callYn, and setBookmark saves the title, file and seekTime as a
 * JSON list in SharedPreferences.
 */
package com.sybetra.siloarmPh.notConnect;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.data.DownloadFile;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.player.AudioStreamPlayerService;
import com.sybetra.siloarmPh.player.AudioStreamPlayerService.ICallback;
import com.sybetra.siloarmPh.player.AudioStreamPlayerService.State;
import com.sybetra.siloarmPh.player.RecBaseActivity;
import com.sybetra.siloarmPh.util.BroadCast;
import com.sybetra.siloarmPh.util.NeoUtils;
import com.sybetra.siloarmPh.util.cProgress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class DownFilePlayer extends RecBaseActivity implements
        View.OnClickListener {
    /**
     * Set to this activity in onCreate and cleared in onDestroy; it is the context used for
     * preferences, the Wi-Fi service, toasts and the volume key helpers.
     */
    public static Context mContext;

    private SeekBar mProgress;

    private SharedPreferences pref;

    private ImageButton mStartBtn;

    private PowerManager pm;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    /**
     * Built in chapterMove from dirPath and the current list entry, and passed to the service in
     * playStart.
     */
    private String fileUrl = "";
    /**
     * The raw entry from downFiles; unless newsFlag is set, playStart parses it as an integer for
     * the header text.
     */
    private String displayFileName = "";
    private String title;
    private String dirPath;
    private TextView sTitle;
    /**
     * File names without the ".mp3" extension, taken from the "downFiles" intent extra; mPage
     * indexes this list.
     */
    private ArrayList<String> downFiles;

    /**
     * Set by getFile when it pauses a file that is playing, so that onAudioPlayerPause, rather
     * than getFile, loads the next file once the pause has gone through.
     */
    private boolean isContinuePlayForPause = false;

    private String TAG = getClass().getName();

    private Handler mHandler;

    /**
     * The user's choice to play; togglePlay and the sleep timer write it, and the call, screen and
     * activity-result paths resume playback only while it is true.
     */
    private boolean auplayYn = true;
    /**
     * True only while a call has paused playback that was running, so the idle state resumes only
     * what the call interrupted.
     */
    private boolean callYn = false;
    private boolean mIsPaused = false;
    /**
     * While true, position callbacks leave the seek bar and the time label alone.
     */
    private boolean isSeekBarTouch = false;

    private boolean newsFlag;

    /**
     * firstClick and lastClick gate the previous and next buttons: getFile clears one at the
     * matching end of the list and sets both again on a valid move, so a repeated press at an end
     * only shows the toast.
     */
    private boolean firstClick = true;
    private boolean lastClick = true;

    /**
     * Playback position, in the same unit as the seek bar; position callbacks, a user drag, the
     * bookmark extra and getFile (which resets it to 0) all write it, and setBookmark stores it.
     */
    private int seekTime = 0;
    private int mPage = 0;
    private int mTotalNo = 1;
    /**
     * 0 sends the home button to NoNetworkActivity; any other value goes to the top menu.
     */
    private int networkFlag;
    /**
     * True when the activity was opened from a bookmark: the "seektime" extra is read, playStart
     * seeks to it, and setBookmark returns result code 90001.
     */
    private boolean bookmarkFlag;
    private TextView pTotalTime;
    private TextView pCurrentTime;

    private cProgress cProgressbar;

    /**
     * Minutes of the armed sleep timer, or 0 when it is off; the timer runnable acts only while
     * this is non-zero.
     */
    private int sleepT = 0;
    private boolean timerOn = false;
    private ImageButton mTimerBtn;

    private AudioStreamPlayerService mAudioPlayer;

    private Handler mPlayStartHandler;
    private Runnable mDelayRunnable;
    private Runnable mRunnalbe;
    private Runnable mSeekRunnable;
    private Handler mSleepTimer;

    // PHONE STATE
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // Ringing or off-hook pauses only playback that the user wants and that is running, and
        // marks callYn; idle resumes only when callYn shows the call caused the pause.
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            try {
                if (state == TelephonyManager.CALL_STATE_RINGING
                        || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (auplayYn && mAudioPlayer != null && !mAudioPlayer.isPause) {
                        setMediaPause();
                        callYn = true;
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (auplayYn && callYn && mAudioPlayer != null) {
                        setMediaPlay();
                        callYn = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            NeoUtils.logging("onServiceConnected");
            // The service runs in our own process, so its IBinder can be
            // cast to the concrete binder class and accessed directly.
            AudioStreamPlayerService.BindServiceBinder binder = (AudioStreamPlayerService.BindServiceBinder)service;
            // The service runs in the same process, so the binder hands back the service object
            // itself.
            mAudioPlayer = binder.getService();
            mAudioPlayer.registerCallback(mCallback); // 콜백 등록
            // The first file starts only after the callback is registered, so the service's start
            // and duration events reach this activity; message 1 is handled by mPlayStartHandler
            // on the main thread.
            mPlayStartHandler.sendEmptyMessage(1);
        }

        public void onServiceDisconnected(ComponentName className) {
            NeoUtils.logging("onServiceDisconnected");
            // Called when the connection with the service has been
            // unexpectedly disconnected.
            mAudioPlayer = null;
        }
    };

    // 콜백
    private ICallback mCallback = new ICallback() {

        // 액티비티 종료
        @Override
        public void recPlayerFinishCall() {
            finish();
        }

        @Override
        public void remoteCall() {
            NeoUtils.logging("called by service");
        }

        @Override
        public void onAudioPlayerStart(AudioStreamPlayerService audioPlayService) {
            NeoUtils.logging("onAudioPlayerStart call ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closes the progress dialog if one was created by showDialog, then shows the
                    // pause image.
                    dismissDialog();
                    updatePlayer(State.Playing);
                }
            });
        }

        @Override
        public void onAudioPlayerStop(AudioStreamPlayerService audioPlayService) {
            NeoUtils.logging("onAudioPlayerStop call");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePlayer(State.Stopped);
                    // The maximum read here is the one updatePlayer(State.Stopped) has just set to
                    // 0. When seekTime is at or past it, the player is paused and getFile(true)
                    // moves to the next entry.
                    if(seekTime>=mProgress.getMax()){
                        mAudioPlayer.pause();
                        getFile(true);
                    }
                }
            });
        }

        @Override
        public void onAudioPlayerError(AudioStreamPlayerService audioPlayService) {
            NeoUtils.logging("onAudioPlayerError = " + audioPlayService.getState());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A file that failed to open never starts, so the loading dialog ends here.
                    dismissDialog();
                    updatePlayer(State.Stopped);
                }
            });
        }
        
        @Override
        public void onAudioPlayerBuffering(AudioStreamPlayerService audioPlayService) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePlayer(State.Buffering);
                }
            });
        }

        @Override
        public void onAudioPlayerDuration(final int duration) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A duration of zero or less leaves the labels and the bar maximum as they
                    // were. For 125 the bar runs from 0 to 125 and both labels are filled from
                    // calTime and calTextTime.
                    if (duration > 0) {
                        pTotalTime.setText(calTime(duration)); // 총시간 세팅
                        pTotalTime.setContentDescription(getString(R.string.player_ctotal_time) + "." + calTextTime(duration));
                        mProgress.setMax(duration);
                    }
                }
            });
        }

        @Override
        public void onAudioPlayerCurrentTime(final int sec) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isSeekBarTouch) {
                        // For non-negative sec this is true on every fifth value (0, 5, 10 ...),
                        // so the spoken description changes less often than the visible text,
                        // which updates on every tick.
                        if (sec % 60 % 5 == 0) {
                            pCurrentTime.setContentDescription(getString(R.string.player_current_time) + "." + calTextTime(sec));
                        }
                        pCurrentTime.setText(calTime(sec)); // 흐른시간 세팅
                        seekTime = sec;
                        mProgress.setProgress(sec); // seekbar 업데이트
                    }
                }
            });
        }

        @Override
        public void onAudioPlayerPause(AudioStreamPlayerService audioPlayService) {
            NeoUtils.logging("onAudioPlayerPause call");
            // This is the second half of a file change started in getFile. The flag is cleared
            // first so that the next ordinary pause only updates the button, and the new file
            // starts from 0.
            if (isContinuePlayForPause) {
                isContinuePlayForPause = false;
                seekTime = 0;
                chapterMove(dirPath, downFiles.get(mPage));
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStartImg(false);
                    }
                });
            }
        }
        
        @Override
        public void recPlayerHandlerCall(int msg) {}

        @Override
        public void onClickNotiReWind() {
            // Notification buttons go through onClick with the matching view, so they follow the
            // same first/last checks as the on-screen buttons.
            onClick((ImageButton) findViewById(R.id.prevChp));
        }

        @Override
        public void onClickNotiForwoard() {
            onClick((ImageButton) findViewById(R.id.nextChp));
        }

        @Override
        public void onClickNotiTogglePlay() {
            onClick(mStartBtn);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_rec_player);

        mContext = this;
        // Cleared to 0 again in onBackPressed and onDestroy.
        AppControl.NA_Playable = 1;

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Media button presses are routed to the BroadCast receiver class.
        audioManager.registerMediaButtonEventReceiver(new ComponentName(this,
                BroadCast.class));

        mStartBtn = (ImageButton) findViewById(R.id.startBtn);

        ((ImageButton) findViewById(R.id.chapterBackBtn)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.chapterNextBtn)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.recentBtn)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.slowPlayBtn)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.fastPlayBtn)).setOnClickListener(this);

        mTimerBtn = (ImageButton) findViewById(R.id.timerBtn);
        mTimerBtn.setOnClickListener(this);

        ((ImageButton) findViewById(R.id.prevChp)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.nextChp)).setOnClickListener(this);

        ((ImageButton) findViewById(R.id.volUpBtn)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.volDownBtn)).setOnClickListener(this);

        // 시간 세팅
        pTotalTime = (TextView) findViewById(R.id.pTotalTime);
        pCurrentTime = (TextView) findViewById(R.id.pCurrentTime);

        TelephonyManager tManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The listener stays registered until onDestroy, which re-registers it with LISTEN_NONE.
        tManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // This preference file holds the play speed, the timer minutes and the "bookmark" JSON
        // list.
        pref = mContext.getSharedPreferences("SILOARM", Context.MODE_PRIVATE);

        mProgress = ((SeekBar) findViewById(R.id.audioSeekBar1));
        mProgress.setOnSeekBarChangeListener(mOnSeek);
        mProgress.setProgress(0);

        mHandler = new Handler();

        // The receiver acts only on screen on and off; the media button and Bluetooth actions
        // registered here pass through it without effect.
        IntentFilter screenOnOff = new IntentFilter();
        screenOnOff.addAction(Intent.ACTION_SCREEN_OFF);
        screenOnOff.addAction(Intent.ACTION_SCREEN_ON);
        screenOnOff.addAction(Intent.ACTION_MEDIA_BUTTON);
        screenOnOff.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        screenOnOff.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        registerReceiver(this.screenOnOff, screenOnOff);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        dirPath = intent.getStringExtra("dirPath");
        mPage = intent.getIntExtra("position", 0);
        networkFlag = intent.getIntExtra("networkFlag", 0);
        newsFlag = intent.getBooleanExtra("newsFlag", false);
        bookmarkFlag = intent.getBooleanExtra("flag", false);

        // The seek position is read only for bookmark launches; otherwise seekTime starts at 0.
        if (bookmarkFlag) {
            Log.d("down", "책갈피 플레이어");
            seekTime = intent.getIntExtra("seektime", 0);
        }

        downFiles = (ArrayList<String>) intent
                .getSerializableExtra("downFiles");

        // If the "downFiles" extra is missing, size() throws NullPointerException and onCreate
        // fails.
        mTotalNo = downFiles.size();

        sTitle = (TextView) findViewById(R.id.tv_header_title);
        sTitle.setSelected(true);
        sTitle.setText(title + "");

        mDelayRunnable = new Runnable() {
            public void run() {
                if (mAudioPlayer != null) {
                    mAudioPlayer.pauseToPlay();
                }
            }
        };

        // This runnable calls the player without a null check, so it needs a bound service when it
        // runs.
        mSeekRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("down", "msg : " + seekTime);
                mAudioPlayer.seekTo(seekTime);
                mAudioPlayer.pauseToPlay();
                mProgressHandler.sendEmptyMessageDelayed(0, 1000);
            }
        };

        mSleepTimer = new Handler();

        // Created on the main thread, so the connection's message 1 is handled there; it moves to
        // the file at mPage.
        mPlayStartHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    chapterMove(dirPath, downFiles.get(mPage));
                }
            }
        };

        // Runs last, so the handlers and views the connection callback uses already exist.
        startService();
    }

    private void startService() {
        // bindService
        NeoUtils.logging("startService call");
        Intent i = new Intent(this, AudioStreamPlayerService.class);
        i.putExtra("caller", "DownFilePlayer.java");

        // From Android O a background start must use startForegroundService; the service is then
        // expected to call startForeground.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else {
            startService(i);
        }

        // 서비스를 Background 에서 실행할시 명시적 인텐트로 실행시켜줘야 onBind 함수가 호출된다.
        bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void stopService() {
        Intent i = new Intent(this, AudioStreamPlayerService.class);
        stopService(i);
    }

    /**
     * The version check short-circuits, so isDeviceIdleMode is only called on Android M and later.
     */
    private boolean isDozeMode() {
        PowerManager mPManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && mPManager.isDeviceIdleMode();
    }

    /**
     * Updates the header, takes the locks on first use, then passes the title and fileUrl to the
     * service and starts audio-track playback. It needs a non-null mAudioPlayer.
     */
    private void playStart() {
        try {
            NeoUtils.logging("play start!!!!!!!!!");
            NeoUtils.logging("displayFileName : " + this.displayFileName);
            NeoUtils.logging("fileUrl : " + this.fileUrl);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStartImg(false);
                    if (newsFlag) {
                        sTitle.setText(displayFileName);
                    } else {
                        // A name such as "3" becomes "03"; a name that is not an integer throws
                        // NumberFormatException, which the IOException catch does not handle.
                        String fileNo = String.format(Locale.getDefault(),"%02d", Integer.parseInt(displayFileName));
                        sTitle.setText(getString(R.string.file_down_title, fileNo) + " ( " + title + " )");
                    }
                }
            });

            // The locks are taken only once per activity, so later playStart calls do not stack
            // them. The Wi-Fi lock is reference counted, so each acquire needs one release. Both
            // are released and nulled in onBackPressed, or else released in onDestroy.
            if (wakeLock == null) {
                this.pm = (PowerManager) this.getSystemService(POWER_SERVICE);
                WifiManager wman = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                wifiLock = wman.createWifiLock(TAG);
                wifiLock.setReferenceCounted(true);
                wakeLock.acquire();
                wifiLock.acquire();
            }

            // When playStart runs on the UI thread, runOnUiThread has already run the title
            // update, so the text passed here is the new header.
            mAudioPlayer.setTitleUrlString(sTitle.getText().toString(), fileUrl);
            mAudioPlayer.play(AudioStreamPlayerService.playerMode.audioTrackType);

            // bookmarkFlag stays set for later files, but getFile resets seekTime to 0 first, so
            // those files seek to the start.
            if (bookmarkFlag) {
                mAudioPlayer.seekTo(seekTime);
            }

        } catch (IOException e) {
            e.printStackTrace();
            NeoUtils.logging("play start error :" + e.getMessage());
        }
    }

    /**
     * For dirPath "/a/book" and name "01", fileUrl becomes "/a/book/01.mp3". When the player is
     * not Stopped, this call only stops it and does not call playStart.
     */
    private void chapterMove(String url, String name) {
        NeoUtils.logging("chapterMove call:");
        this.displayFileName = name;
        this.fileUrl = url + "/" + name + ".mp3";

        if (mAudioPlayer != null) {
            if (mAudioPlayer.getState() != State.Stopped) {
                NeoUtils.logging("기존에 player를 먼저 stop 시킨다.");
                mAudioPlayer.stop();
            } else {
                playStart();
            }
        } else {
            NeoUtils.logging("mAudioPlayer is null");
            toastCustom(getString(R.string.player_is_empty));
        }
    }

    /**
     * Stops playback and releases the audio player service resources.
     */
    private void releaseAudioPlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
    }

    /**
     * Shows the pause image, resumes, and after one second starts mProgressHandler. Unlike
     * setMediaPause, it does not check mAudioPlayer for null.
     */
    public void setMediaPlay() {
        setStartImg(true);
        mAudioPlayer.pauseToPlay();
        Log.d("SCREEM", "FALSE : 종료");
        mProgressHandler
                .sendEmptyMessageDelayed(0, 1000);


    }

    /**
     * Any exception is logged and swallowed, so callers such as the call listener continue.
     */
    public void setMediaPause() {
        try {
            setStartImg(false);

            mHandler.removeCallbacks(mRunnalbe);
            if (mAudioPlayer != null) {
                mAudioPlayer.pause();
            }
        } catch (Exception e) {
            NeoUtils.logging("setMediaPause error : " + e.getMessage());
        }

    }

    /**
     * Only the pending handler work is cleared; playback in the service is not paused here.
     */
    @Override
    public void onStop() {
        super.onStop();

        mProgressHandler.removeMessages(0);
        mHandler.removeCallbacks(mRunnalbe);
        mHandler.removeCallbacks(mDelayRunnable);
        mHandler.removeCallbacks(mSeekRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The service is released, unbound and stopped only while it is still bound.
            // Everything in the try block stops at the first exception, but mContext is still
            // cleared after it.
            if (mAudioPlayer != null) {
                mAudioPlayer.release();
                unbindService(mConnection);
                stopService();
            }

            mPlayStartHandler.removeMessages(0);

            AppControl.NA_Playable = 0;
            mProgressHandler.removeMessages(0);
            mHandler.removeCallbacks(mRunnalbe);
            mSleepTimer.removeCallbacksAndMessages(null);
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            // The locks are non-null here only if onBackPressed has not already released and
            // nulled them, so each lock is released once.
            if (wakeLock != null) {
                wakeLock.release();
                wifiLock.release();
            }
            // The receiver field is set by its initializer, so this check is always true.
            if (screenOnOff != null)
                unregisterReceiver(screenOnOff);

        } catch (Exception e) {
            e.printStackTrace();
        }
        mContext = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The headset button toggles play and pause without changing auplayYn, unlike togglePlay;
        // it calls mAudioPlayer without a null check.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {

            if (!mAudioPlayer.isPause) {
                setMediaPause();
            } else {
                setMediaPlay();
            }
            return true;

        } else if (
                keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            keyVolumeUp(mContext);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            keyVolumeDown(mContext);
            return true;
        }

        // Other keys return false, so the system handles them as usual.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back is handled on key up, and every key-up event is reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the player is stopped and the locks are released and nulled
        // so that onDestroy does not release them again.
        super.onBackPressed();
        AppControl.NA_Playable = 0;
        mProgressHandler.removeMessages(0);
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
        }

        if (wakeLock != null) {
            wakeLock.release();
            wifiLock.release();
            wifiLock = null;
            wakeLock = null;
        }
    }

    /**
     * Records the user's choice in auplayYn: pausing clears it and resuming sets it, which later
     * decides the screen, call and activity-result behaviour.
     */
    public void togglePlay() {
        if (mAudioPlayer != null) {
            mIsPaused = mAudioPlayer.isPause;

            if (!mIsPaused) {
                setMediaPause();
                auplayYn = false;
            } else {
                try {
                    auplayYn = true;
                    setMediaPlay();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * true shows the pause image (playing), false shows the play image.
     */
    public void setStartImg(boolean bool) {
        if (bool) {
            mStartBtn.setBackgroundResource(R.drawable.pause_selector);
            mStartBtn.setContentDescription(getString(R.string.player_stop));
        } else {
            mStartBtn.setBackgroundResource(R.drawable.play_selector);
            mStartBtn.setContentDescription(getString(R.string.player_start));

        }
    }

    /**
     * Runs only while the player is paused: it copies the seek bar position into seekTime,
     * refreshes the spoken time and reposts itself every second. Once the player plays, the chain
     * ends; onStop, onDestroy and onBackPressed remove pending posts.
     */
    Handler mProgressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mAudioPlayer == null)
                return true;
            if (mAudioPlayer.isPause) {
                seekTime = mProgress.getProgress();
                pCurrentTime.setContentDescription(getString(R.string.player_current_time) + "." + calTextTime(seekTime));
                mProgress.setProgress(seekTime);
                mProgressHandler.sendEmptyMessageDelayed(0, 1000);
            }
            return false;
        }

    });

    /**
     * 화면 켜짐/꺼짐 시 재생 상태 처리
     */
    BroadcastReceiver screenOnOff = new BroadcastReceiver() {
        public static final String ScreenOn = "android.intent.action.SCREEN_ON";
        public static final String ScreenOff = "android.intent.action.SCREEN_OFF";

        @Override
        public void onReceive(Context context, Intent intent) {

            String strAction = intent.getAction();

            if (strAction.equals(ScreenOff) == true) { // 화면 OFF

                try {
                    if (auplayYn && !callYn) {
                        Log.d("SCREEN OFF", "FALSE");
                        setMediaPlay();
                    } else {
                        Log.d("SCREEN OFF", "PAUSE");
                        setMediaPause();
                    }

                } catch (Exception e) {
                    Log.e("ONOFF", "ONOFFERROR");
                }

            } else if (strAction.equals(ScreenOn) == true) { // 화면 On
                try {
                    if (auplayYn && !callYn) {
                        setMediaPlay();
                    } else {
                        setMediaPause();
                    }
                } catch (Exception e) {
                    Log.e("ONOFF", "ONOFFERROR");
                }
            }
        }
    };


    SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekbar, int progress,
                                      boolean fromUser) {

            // Only drags by the user change seekTime; programmatic setProgress calls from the
            // callbacks are ignored here.
            if (fromUser) {
                seekTime = progress;
            }

        }

        // Playback pauses while the thumb is held, so the target position is not overwritten by
        // playback.
        @Override
        public void onStartTrackingTouch(SeekBar seekbar) {
            setStartImg(false);
            mAudioPlayer.pause();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekbar) {
            // 마지막일경우
            if (seekTime >= seekbar.getMax()) {
                getFile(true);
            } else {
                mAudioPlayer.seekTo(seekTime);
                mProgressHandler.sendEmptyMessageDelayed(0, 1000);
            }
            setStartImg(true);

            mAudioPlayer.pauseToPlay();

        }
    };

    /**
     * "stop" pauses; "Back" and "Next" shift the current bar position by -10 and +30. With
     * progress 5, Back gives -5 and seeks to 0; with progress 100 and maximum 120, Next gives 130,
     * which is not below the maximum, so nothing happens.
     */
    public void pageController(String arg) {

        if (arg.equals("stop")) {
            setMediaPause();
        } else if (arg.equals("Back") || arg.equals("Next")) {
            int back = mProgress.getProgress();
            if (arg.equals("Back")) {
                back -= 10;
            } else if (arg.equals("Next")) {
                back += 30;
            }

            if (back < mProgress.getMax()) {
                if (back < 0) {
                    mAudioPlayer.seekTo(0);
                } else {
                    mAudioPlayer.seekTo(back);
                }
            }
        }

    }

    // 이전/다음 파일로 이동
    private void getFile(final boolean increase) {
        NeoUtils.logging("getFile call");

        if (increase) {
            mPage++;
        } else {
            mPage--;
        }

        if (mPage >= mTotalNo) {
            toastCustom(getString(R.string.player_lastfile));
            lastClick = false;
            firstClick = true;

            mPage--;
        } else if (mPage < 0) {


            firstClick = false;
            lastClick = true;

            toastCustom(getString(R.string.player_firstfile));
            mPage = 0;
        } else {
            if (firstClick == false)
                firstClick = true;
            if (lastClick == false)
                lastClick = true;

            // mIsPaused holds the player's isPause value, so false here means audio is currently
            // playing.
            mIsPaused = mAudioPlayer.isPause;

            // A playing file is paused first, and onAudioPlayerPause then loads the new entry; a
            // paused file is stopped and loaded here directly from position 0.
            if (!mIsPaused) {
                isContinuePlayForPause = true;
                setMediaPause();
            }

            if (!isContinuePlayForPause) {
                seekTime = 0;
                mAudioPlayer.stop();
                chapterMove(dirPath, downFiles.get(mPage));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every button needs the bound player, so clicks are ignored until onServiceConnected has
        // run.
        if (mAudioPlayer == null)
            return;

        switch (v.getId()) {
            case R.id.fastPlayBtn:

                // The saved speed steps up by 0.2 only while below 2.2, so 1.0 is saved as 1.2.
                // setSpeedUp is called in every case, and AppControl.PlaySpeed_Info itself is not
                // changed here.
                if (AppControl.PlaySpeed_Info < 2.2f) {
                    pref.edit()
                            .putFloat(getString(R.string.setting_playspeed),
                                    AppControl.PlaySpeed_Info + 0.2f).apply();
                }
                mAudioPlayer.setSpeedUp();

                break;

            // out
            case R.id.volDownBtn:
                keyVolumeDown(mContext);
                break;
            // in
            case R.id.volUpBtn:
                keyVolumeUp(mContext);
                break;

            case R.id.prevChp:
                if (firstClick) {
                    getFile(false);
                } else {
                    toastCustom(getString(R.string.player_firstfile));

                }

                break;
            case R.id.nextChp:
                if (lastClick) {
                    getFile(true);
                } else {
                    toastCustom(getString(R.string.player_lastfile));
                }

                break;
            case R.id.startBtn:
                togglePlay();
                break;
            case R.id.chapterBackBtn:
                // A paused file is resumed first, so a 10-unit rewind also starts playback.
                mIsPaused = mAudioPlayer.isPause;
                if (mIsPaused) {
                    setMediaPlay();
                }

                pageController("Back");

                break;
            case R.id.chapterNextBtn:
                mIsPaused = mAudioPlayer.isPause;
                if (mIsPaused) {
                    setMediaPlay();
                }

                pageController("Next");

                break;
            case R.id.slowPlayBtn:
                // 스피드 감소
                // The saved speed steps down by 0.2 and is only written while the current value is
                // above 1.0.
                if (AppControl.PlaySpeed_Info > 1.0f) {
                    pref.edit()
                            .putFloat(getString(R.string.setting_playspeed),
                                    AppControl.PlaySpeed_Info - 0.2f).apply();
                }
                mAudioPlayer.setSpeedDown();

                break;
            case R.id.recentBtn:
                setBookmark();
                break;
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.bt_home:
                // onBackPressed finishes this screen before the next activity is started.
                onBackPressed();

                if (networkFlag == 0) {
                    Intent nodataIntent = new Intent(this, NoNetworkActivity.class);
                    nodataIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(nodataIntent);
                } else {
                    NeoUtils.goTopMenu(this);
                }
                break;
            case R.id.timerBtn:

                // A second press turns the timer off. Otherwise the minutes come from the saved
                // setting, 30 by default.
                if (timerOn) {
                    setTimer(0);
                    timerOn = false;
                    mTimerBtn.setBackgroundResource(R.drawable.player_btn_time_nor);
                } else {

                    int time = pref.getInt(getString(R.string.setting_timer),30);
                    setTimer(time);
                    timerOn = true;
                    mTimerBtn.setBackgroundResource(R.drawable.player_btn_time_act);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Pauses playback and asks for confirmation. On OK it stores one entry per title in the
     * "bookmark" JSON array, updating the entry for this title or appending a new one with the
     * current file and seekTime, and then leaves the screen.
     */
    public void setBookmark() {
        mAudioPlayer.pause();

        showDialog(
                getString(R.string.player_recentEnd_pre),
                getString(R.string.common_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String result = pref.getString("bookmark", "");
                        boolean flag = false;

                        if (result.length() != 0) {
                            Gson gson = new Gson();
                            DownloadFile[] saved = gson.fromJson(result,
                                    DownloadFile[].class);
                            ArrayList<DownloadFile> list = new ArrayList<DownloadFile>();
                            Collections.addAll(list, saved);

                            // Titles are compared exactly, and the loop stops at the first match,
                            // so only one entry for a title is updated.
                            for (DownloadFile data : list) {
                                if (data.getTitle().equals(title)) {
                                    data.setFileName(downFiles.get(mPage));
                                    data.setTime(seekTime);
                                    flag = true;
                                    break;
                                }
                            }

                            if (!flag) {
                                DownloadFile data = new DownloadFile();
                                data.setTitle(title);
                                data.setFileName(downFiles.get(mPage));
                                data.setTime(seekTime);
                                list.add(data);
                            }

                            String json = gson.toJson(list);

                            pref.edit().putString("bookmark", json).apply();

                            Log.d("down", "result =" + json);

                        } else {

                            ArrayList<DownloadFile> list = new ArrayList<DownloadFile>();
                            DownloadFile data = new DownloadFile();
                            data.setTitle(title);
                            data.setFileName(downFiles.get(mPage));
                            data.setTime(seekTime);
                            list.add(data);

                            Gson gson = new Gson();
                            String json = gson.toJson(list);

                            Log.d("down", json);

                            pref.edit().putString("bookmark", json).apply();

                        }

                        // A bookmark launch reports result code 90001 so the screen that opened it
                        // can react.
                        if (bookmarkFlag)
                            setResult(90001, new Intent());
                        onBackPressed();
                    }
                });
    }

    // 다이얼로그
    public void showDialog() {

        // Keeps a second progress dialog from opening while one is still shown.
        if (cProgressbar != null && cProgressbar.isShowing())
            return;

        cProgressbar = new cProgress(DownFilePlayer.this);
        cProgressbar.show();
    }

    private void dismissDialog() {
        if (cProgressbar != null) {
            cProgressbar.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // A result other than RESULT_OK for request codes 3001 to 3007 restores play or pause
            // from auplayYn; other codes and OK results change nothing.
            if (requestCode > 3000 && requestCode < 3008) {
                if (auplayYn) {
                    setMediaPlay();
                } else {
                    setMediaPause();
                }

            }
        }
    }

    /**
     * time is in minutes: 30 schedules the runnable after 30 * 1000 * 60 = 1,800,000 ms. time 0
     * sets sleepT to 0 and removes every callback on mSleepTimer.
     */
    private void setTimer(int time) {

        final Runnable timerRunnable = new Runnable() {

            @Override
            public void run() {
                mSleepTimer.removeMessages(0);

                // sleepT is 0 once the timer has been cancelled, so a runnable that still runs
                // then does nothing. Otherwise it pauses, clears auplayYn and the timer flag, and
                // leaves the screen.
                if (sleepT != 0 && mAudioPlayer != null) {

                    setStartImg(true);
                    setMediaPause();
                    auplayYn = false;
                    timerOn = false;
                    mTimerBtn.setBackgroundResource(R.drawable.player_btn_time_nor);
                    onBackPressed();
                }
            }
        };

        if (time == 0) {
            sleepT = 0;
            // 이전에 예약된 타이머 취소
            mSleepTimer.removeCallbacksAndMessages(null);
            Toast.makeText(mContext,
                    getString(R.string.player_timer_off),
                    Toast.LENGTH_LONG).show();
        } else {

            Toast.makeText(mContext,
                    String.format(getString(R.string.player_timer_on), String.valueOf(time)), Toast.LENGTH_LONG)
                    .show();

            sleepT = time;

            mSleepTimer.postDelayed(timerRunnable, ((time * 1000) * 60));
        }

    }

    /**
     * Stopped clears the labels and the bar, including its maximum. Prepare and Buffering clear
     * only the labels. Pause and Playing both show the pause image.
     */
    private void updatePlayer(State state) {

        switch (state) {
            case Stopped:
                setStartImg(false);
                pCurrentTime.setText(R.string.time_init);
                pTotalTime.setText(getString(R.string.time_init));
                mProgress.setMax(0);
                mProgress.setProgress(0);
                break;
            case Prepare:
            case Buffering:
                setStartImg(false);
                pCurrentTime.setText(getString(R.string.time_init));
                pTotalTime.setText(getString(R.string.time_init));
                break;
            case Pause:
                System.out.println("pause");
                setStartImg(true);
                break;
            case Playing:
                setStartImg(true);
                break;
        }


    }

}
