/*
 * Streams the audio files of one book, one file at a time, through AudioStreamPlayerService, which
 * is started and bound when the screen opens. Each file is opened in the same order: getContent
 * fetches the stream path on a background task, mDateCheck message 1 calls openBook, and
 * chapterMove and playStart hand the URL to the service. Service events come back through
 * mCallback, which updates the seek bar and times and moves to the next file when a file stops.
 * Moving between files goes through getFile: it saves the position, asks the server for a stored
 * position (continuecheck), and resumes through the Popup_Message result or mDateCheck message 3.
 * The fields mPage, seekTime, auplayYn and check are shared by every one of these paths, and the
 * listening position is sent to the server every 30 seconds while playing.
 */
package com.sybetra.siloarmPh.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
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
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.BookFile;
import com.sybetra.siloarmPh.data.GlobalBookFile;
import com.sybetra.siloarmPh.data.GlobalBookFileList;
import com.sybetra.siloarmPh.data.MyBook;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.playdata.RecParser;
import com.sybetra.siloarmPh.util.BroadCast;
import com.sybetra.siloarmPh.util.NeoUtils;
import com.sybetra.siloarmPh.util.Popup_Message;
import com.sybetra.siloarmPh.util.cProgress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import static com.sybetra.siloarmPh.util.NeoUtils.logging;

public class RecPlayer extends RecBaseActivity implements View.OnClickListener {
    private static final int BOOKMARK_ACTIVITY = 3006;
    /**
     * Delay between periodic position saves while playing, in milliseconds: 30000 ms is one save
     * every 30 seconds, scheduled by mContinueHandler message 4.
     */
    private static final int CONTINUE_API_CALL_TERM = 30000;
    /**
     * Request code for the Popup_Message resume prompt; onActivityResult checks for it to either
     * restore the stored position or start the file from zero.
     */
    private static final int LISTEN = 5664;

    /**
     * Preferences file "SILOARM", which holds member_id, the sleep timer length and the play
     * speed.
     */
    private SharedPreferences pref;
    /**
     * Editor used by the speed buttons, which commit the speed the service has just set.
     */
    private SharedPreferences.Editor settingEditor;

    private ImageButton mStartBtn, mTimerBtn;
    private TextView pTotalTime, pCurrentTime;

    private SeekBar mProgress;
    private Handler mHandler;
    private Runnable mRunnalbe;
    private Handler mSeekHandler;
    private Runnable mSeekRunnable;
    /**
     * Posts mRunble, the sleep-timer runnable that setTimer creates and that onDestroy removes.
     */
    private Handler mSleepTimer;
    private Runnable mRunble;
    /**
     * On any message, shows the end-of-audio dialog; its yes button resets mPage and seekTime to 0
     * and closes the player.
     */
    private Handler mLastPage;
    /**
     * Central switch for opening files: message 1 opens the path just fetched, 2 reloads the file
     * mId, 3 reloads the file at mPage. The service can send these same codes through
     * recPlayerHandlerCall.
     */
    private Handler mDateCheck;

    private String userid = "";
    private cProgress cProgressbar;

    private AudioStreamPlayerService mAudioPlayer;

    private PowerManager pm;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;


    /**
     * Static reference to the running activity, set in onCreate and set to null in onDestroy; the
     * background tasks read it in doInBackground.
     */
    public static Context mContext;

    private String mId = "";
    private String mTitle = "";
    private String mMenuType = "";

    /**
     * Index into array_File of the file being played. getFile moves it one step and clamps it back
     * into 0 to mTotalNo - 1.
     */
    private int mPage = 0;
    /**
     * Number of files in the list, taken from FILELIST in onCreate; getFile treats mPage >=
     * mTotalNo as past the last file.
     */
    private int mTotalNo = 1;
    /**
     * Sleep timer length in minutes; 0 means off, and the timer runnable does nothing when it
     * finds 0 here.
     */
    private int sleepT = 0;

    /**
     * Copy of the service's isPause taken at the start of a button or move handler; true means
     * paused.
     */
    private boolean mIsPaused = false;
    /**
     * Whether playback should go on by itself. Start and Playing set it true, a user pause through
     * setMediaPause(false) or a file move sets it false; the phone listener and onAudioPlayerStop
     * read it to decide whether to resume or advance.
     */
    private boolean auplayYn = true;
    /**
     * Set only when a call paused playback, so that the end of the call resumes the audio only in
     * that case and leaves a user pause alone.
     */
    private boolean callYn = false;
    /**
     * Current position in seconds. The service's time updates, seek bar drags, bookmarks and the
     * resume prompt all write it, and it is the value sent to the server as rtime and
     * bookPosition.
     */
    private int seekTime = 0;
    /**
     * Whether the sleep timer is on; the timer button flips it and the timer runnable clears it
     * when it fires.
     */
    private boolean timerOn = false;
    /**
     * Cleared when getFile runs past the first file; openBook sets it back to true, so the
     * previous buttons toast until another file opens.
     */
    private boolean firstClick = true;
    /**
     * Cleared when getFile runs past the last file and set back to true by openBook, like
     * firstClick at the other end.
     */
    private boolean lastClick = true;

    // LIST 로딩용
    private String mUrl;
    /**
     * Book data parsed from the bookInfo extra. book_p_sort equal to 1 swaps what the previous and
     * next buttons do, and book_id, book_section and book_libname build the MyBook record in
     * openBook.
     */
    private JSONObject bookinfo;
    // FILE SHOW용
    private ArrayList<BookFile> array_File = null;
    /**
     * Book id, section, menu code and library name from the intent; they go into the play count,
     * bookmark and resume-position requests.
     */
    private String bookId = "";
    private String bookSection = "";
    private String menuCode = "";
    private String libName = "";
    /**
     * Header title view; openBook compares its text with the new title to decide whether a file
     * really changed.
     */
    private TextView sTitle = null;
    /**
     * Stream URL of the current file, passed with the title to the service in playStart.
     */
    private String fileUrl = "";

    // 책갈피 리스트에서 왔을 경우, 위치 값 불러 오기 위함
    private boolean MarkType = false;

    /**
     * Stream path returned by ListThread; openBook removes any "mp3:" text before appending it to
     * the stream base URL.
     */
    private String parMp3;
    private String TAG = getClass().getName();

    /**
     * Busy flag for previous and next moves. A move sets it true; a boundary in getFile, the end
     * of the onClick case and mDateCheck message 1 clear it, while the notification receiver and
     * onClick return at once while it is set.
     */
    private boolean check = false;
    /**
     * Request codes for the three notification PendingIntents. They share one action, so these
     * distinct codes keep them apart.
     */
    private final int PAUSE_INTENT = 2;
    private final int PRE_INTENT = 1;
    private final int NEXT_INTENT = 3;
    /**
     * Broadcast action used by both the notification buttons and the notiEvent filter; the two
     * must match for the buttons to reach the receiver.
     */
    private final String PACKGE = "com.sybetra.siloarm.player.RecPlayer";
    /**
     * Extra values that notiEvent compares against to tell previous, pause and next apart.
     */
    private final int PAUSE = 9;
    private final int PRE = 8;
    private final int NEXT = 7;
    /**
     * Direction of the file list from the PlayStyle extra: 0 means next is getFile(true) and
     * previous is getFile(false); any other value swaps them.
     */
    private int playStyle;
    /**
     * While true, onAudioPlayerCurrentTime leaves the time text and seek bar as they are.
     */
    private boolean isSeekBarTouch = false;
    /**
     * Set by getFile before it pauses a playing file, so onAudioPlayerPause continues the move to
     * the new file instead of only updating the button.
     */
    private boolean isContinuePlayForPause = false;
    /**
     * Target value passed by getFile to updateContinueInfoToSerer; it matches none of the view ids
     * in that method's switch, so only the position save runs.
     */
    private final int PRE_NEXT_KEY = 1;
    /**
     * Set in onDestroy when the player is playing, so the stop caused by release does not advance
     * to the next file; playStart clears it.
     */
    private boolean isForceAppClose = false;

    // 전화 수신 시 정지, 통화 종료 시 다시 재생
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // Pauses only when auto play is on and the service is really playing, and records that in
        // callYn; on idle it resumes only if callYn was set. A pause the user made leaves auplayYn
        // false, so a call ending does not restart it.
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            try {
                if (state == TelephonyManager.CALL_STATE_OFFHOOK
                        || state == TelephonyManager.CALL_STATE_RINGING) {
                    if (auplayYn
                            && mAudioPlayer != null && !mAudioPlayer.isPause) {
                        callYn = true;
                        // auplayYn is true here, and passing it keeps auto play on so the idle
                        // branch can resume afterwards.
                        setMediaPause(auplayYn);
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (auplayYn && callYn
                            && mAudioPlayer != null) {
                        callYn = false;
                        setMediaPlay(auplayYn);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * While paused, re-reads the seek bar once a second into seekTime and refreshes the spoken
     * current time. It only schedules itself again while paused, so the loop ends by itself once
     * playback resumes.
     */
    Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mAudioPlayer == null) return;
            if (mAudioPlayer.isPause) {
                seekTime = mProgress.getProgress();
                pCurrentTime.setContentDescription(getString(R.string.player_current_time) + "." + calTextTime(seekTime));
                mProgress.setProgress(seekTime);
                mProgressHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
    /**
     * Dragging pauses playback, the drag is tracked in seekTime, and releasing either seeks to
     * that second or, at the very end, moves to the next file.
     */
    SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // 책끝처리...
            if (seekTime >= seekBar.getMax()) {
                logging("onStopTrackingTouch getFile call");
                // A file dragged to its end keeps no place, as one heard to its end.
                continueDelete();
                seekTime = 0;
                getFile(true);
            } else {
                // The player was paused in onStartTrackingTouch, so pauseToPlay below resumes it
                // after the seek.
                mAudioPlayer.seekTo(seekTime);
                mProgressHandler.sendEmptyMessageDelayed(0, 1000);
            }

            // 일시정지 => 재생
            setStartImg(true);
            mAudioPlayer.pauseToPlay();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // 재생 => 일시정지
            setStartImg(false);
            mAudioPlayer.pause();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (fromUser) {
                // Only user drags change seekTime here; setProgress calls made by the code leave
                // it alone.
                seekTime = progress;
            }
        }
    };

    // 이전, 다음 회차 이동 시 재생 카운트 전송을 3초 지연
    private boolean next_prev = false;
    /**
     * Runs the delayed play-count report. openBook removes any pending report before posting a new
     * one, so skipping through several files within 3 seconds sends only the report for the last.
     */
    private Handler next_prev_handler = new Handler();
    private Runnable next_prev_runnable = null;

    private ServiceConnection mConnection = new ServiceConnection() {
        // The binder hands over the service instance, and registering mCallback makes its playback
        // events reach this screen. Until this runs mAudioPlayer is null, and onClick and the
        // handlers return without acting.
        public void onServiceConnected(ComponentName className, IBinder service) {
            logging("onServiceConnected");
            AudioStreamPlayerService.BindServiceBinder binder = (AudioStreamPlayerService.BindServiceBinder) service;
            mAudioPlayer = binder.getService();
            mAudioPlayer.registerCallback(mCallback);
        }

        public void onServiceDisconnected(ComponentName className) {
            logging("onServiceDisconnected");
            // After a disconnect mAudioPlayer is null again, so button presses are ignored until
            // the service is bound anew.
            mAudioPlayer = null;
        }
    };

    // 서비스에서 전달되는 재생 상태 콜백
    private AudioStreamPlayerService.ICallback mCallback = new AudioStreamPlayerService.ICallback() {
        // Receives the service's playback events. Each one that changes views does so inside
        // runOnUiThread.
        @Override
        public void remoteCall() {
            logging("called by service");
        }

        @Override
        public void recPlayerFinishCall() {
            // Close ends the player as the back key does, stopping it and releasing its locks.
            onBackPressed();
        }

        @Override
        public void recPlayerHandlerCall(int what) {
            // Lets the service drive file loading with the mDateCheck codes: 1 opens the fetched
            // path, 2 reloads mId, 3 reloads the file at mPage.
            mDateCheck.sendEmptyMessage(what);
        }

        @Override
        public void onAudioPlayerStart(AudioStreamPlayerService player) {
            // Playback has begun, so the loading dialog shown by ListThread ends here and the
            // periodic position save starts.
            logging("onAudioPlayerStart call ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    auplayYn = true;
                    updatePlayer(AudioStreamPlayerService.State.Playing);
                    logging("onAudioPlayerStart 이어듣기 핸들러 제거");
                    // Removing first keeps a single 30-second save chain; a second start would
                    // otherwise add a second chain of message 4.
                    mContinueHandler.removeMessages(4);
                    mContinueHandler.sendEmptyMessage(4);
                }
            });
        }

        @Override
        public void onAudioPlayerStop(AudioStreamPlayerService player) {
            logging("onAudioPlayerStop call");
            // During onDestroy the release stops the player; this flag keeps that stop from moving
            // to the next file.
            if (!isForceAppClose) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("down", "seekTime = " + seekTime);
                        Log.d("down", "mProgress.getMax() = " + mProgress.getMax());
                        Log.d("down", "callYn = " + callYn);
                        Log.d("down", "auplayYn = " + auplayYn);
                        // 자동 재생 중이거나 끝까지 들은 경우 다음 회차로 이동
                        if ((auplayYn || seekTime >= mProgress.getMax()) && !callYn) {
                            mAudioPlayer.pause();
                            continueDelete();
                            // A finished file keeps no position, so the move saves none.
                            seekTime = 0;
                            // Going through onClick applies the same book_p_sort and playStyle
                            // direction rules as the on-screen next button.
                            onClick(findViewById(R.id.nextChp));
                        }
                        updatePlayer(AudioStreamPlayerService.State.Stopped);
                    }
                });
            }
        }

        @Override
        public void onAudioPlayerError(AudioStreamPlayerService player) {
            logging("onAudioPlayerError = " + player.getState());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A file that failed to open never starts, so its loading dialog ends here.
                    dismissDialog();
                    updatePlayer(AudioStreamPlayerService.State.Stopped);
                }
            });
        }

        @Override
        public void onAudioPlayerBuffering(AudioStreamPlayerService player) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePlayer(AudioStreamPlayerService.State.Buffering);
                }
            });
        }

        @Override
        public void onAudioPlayerDuration(final int totalSec) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (totalSec > 0) {
                        pTotalTime.setText(calTime(totalSec));
                        pTotalTime.setContentDescription(getString(R.string.player_ctotal_time) + "." + calTextTime(totalSec));
                        mProgress.setMax(totalSec);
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
                        // sec % 60 % 5 equals sec % 5, so the spoken time is refreshed every 5
                        // seconds: 65 gives 5 % 5 = 0 and updates, 67 does not.
                        if (sec % 60 % 5 == 0) {
                            pCurrentTime.setContentDescription(getString(R.string.player_current_time) + "." + calTextTime(sec));
                        }
                        pCurrentTime.setText(calTime(sec));
                        // Outside a drag, seekTime follows playback, which is the value the
                        // periodic save sends.
                        seekTime = sec;
                        mProgress.setProgress(sec);
                    }
                }
            });
        }

        @Override
        public void onAudioPlayerPause(AudioStreamPlayerService player) {
            logging("onAudioPlayerPause call");
            if (isContinuePlayForPause) {
                logging("onAudioPlayerPause  isContinuePlayForPause call");
                isContinuePlayForPause = false;
                seekTime = 0;
                // mPage was already moved by getFile, so this is the new file's id.
                BookFile book = array_File.get(mPage);
                continuecheck(book.getFileId());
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
        public void onClickNotiReWind() {
            onClick(findViewById(R.id.prevChp));
        }

        @Override
        public void onClickNotiForwoard() {
            onClick(findViewById(R.id.nextChp));
        }

        @Override
        public void onClickNotiTogglePlay() {
            onClick(mStartBtn);
        }
    };

    /**
     * Receives the notification button broadcasts, registered in SetRemoteview. Prev and next pick
     * getFile(false) or getFile(true) by playStyle, without the book_p_sort swap that onClick
     * applies, and pause toggles playback.
     */
    private BroadcastReceiver notiEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before any findViewById below; mContext is set here because the
        // preference, service and toast calls all use it.
        super.onCreate(savedInstanceState);
        logging("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        logging("RecPlayer 시작!!!!");
        logging("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        setContentView(R.layout.a_rec_player);
        mContext = RecPlayer.this;

        Log.d("down", "onCreate");
        String book_data = getIntent().getStringExtra("bookInfo");
        try {
            // A JSONException is only logged, leaving bookinfo null.
            bookinfo = new JSONObject(book_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Global flag that the player is open; onBackPressed and onDestroy set it back to 0.
        AppControl.NA_Playable = 1;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ComponentName name = new ComponentName(RecPlayer.this, BroadCast.class);

        // Routes hardware media button events to the BroadCast receiver class.
        audioManager.registerMediaButtonEventReceiver(name);

        mStartBtn = (ImageButton) findViewById(R.id.startBtn);

        ImageButton backBtn = (ImageButton) findViewById(R.id.chapterBackBtn);
        backBtn.setOnClickListener(this);
        ImageButton nextBtn = (ImageButton) findViewById(R.id.chapterNextBtn);
        nextBtn.setOnClickListener(this);
        ImageButton recentBtn = (ImageButton) findViewById(R.id.recentBtn);
        recentBtn.setOnClickListener(this);
        ImageButton minBtn = (ImageButton) findViewById(R.id.slowPlayBtn);
        minBtn.setOnClickListener(this);
        ImageButton plusBtn = (ImageButton) findViewById(R.id.fastPlayBtn);
        plusBtn.setOnClickListener(this);
        mTimerBtn = (ImageButton) findViewById(R.id.timerBtn);
        mTimerBtn.setOnClickListener(this);

        ImageButton preBtn = (ImageButton) findViewById(R.id.prevChp);
        preBtn.setOnClickListener(this);
        ImageButton nextChpBtn = (ImageButton) findViewById(R.id.nextChp);
        nextChpBtn.setOnClickListener(this);

        ImageButton volUpBtn = (ImageButton) findViewById(R.id.volUpBtn);
        volUpBtn.setOnClickListener(this);
        ImageButton volDownBtn = (ImageButton) findViewById(R.id.volDownBtn);
        volDownBtn.setOnClickListener(this);

        pTotalTime = (TextView) findViewById(R.id.pTotalTime);
        pCurrentTime = (TextView) findViewById(R.id.pCurrentTime);

        // 전화 리스너를 등록
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Starts call-state callbacks for phoneStateListener; onDestroy ends them with
        // LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        pref = mContext.getSharedPreferences("SILOARM", Context.MODE_PRIVATE);
        settingEditor = pref.edit();

        // The member id is sent as userid in every resume-position request; an empty string is
        // used when none is stored.
        userid = pref.getString("member_id", "");

        mProgress = (SeekBar) findViewById(R.id.audioSeekBar1);
        mProgress.setOnSeekBarChangeListener(mOnSeek);
        mProgress.setProgress(0);

        mHandler = new Handler();
        mSeekHandler = new Handler();
        IntentFilter aFilter = new IntentFilter();
        aFilter.addAction(Intent.ACTION_SCREEN_OFF);
        aFilter.addAction(Intent.ACTION_SCREEN_ON);
        aFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        aFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
        aFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            aFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        }
        // PlayStyle 0 when absent, which is the forward order.
        playStyle = getIntent().getIntExtra("PlayStyle", 0);

        mId = getIntent().getStringExtra("ID");
        mTitle = getIntent().getStringExtra("TITLE");
        mMenuType = getIntent().getStringExtra("MENUTYPE");
        // A missing MENUTYPE becomes an empty string so the equalsIgnoreCase test in openBook has
        // a value to compare.
        if (mMenuType == null) {
            mMenuType = "";
        }
        int idx = getIntent().getIntExtra("IDX", 0);
        // A positive MARKPOS sets MarkType, so playStart seeks to that second once the first file
        // begins.
        seekTime = getIntent().getIntExtra("MARKPOS", 0);
        if (seekTime > 0) MarkType = true;

        bookId = getIntent().getStringExtra("BOOKID");
        getIntent().getStringExtra("BOOKPRINTER");
        bookSection = getIntent().getStringExtra("BOOKSECTION");
        libName = getIntent().getStringExtra("LIBNAME");
        menuCode = getIntent().getStringExtra("MENUCODE");
        getIntent().getStringExtra("MENUUPPER");

        array_File = (ArrayList<BookFile>) getIntent().getSerializableExtra("FILELIST");
        // FILELIST is cast to a list of BookFile; its size bounds every move that getFile makes.
        mTotalNo = array_File.size();
        // IDX is a file index from the server, turned into a list position by pageCheck.
        mPage = pageCheck(idx);

        sTitle = (TextView) findViewById(R.id.tv_header_title);
        sTitle.setSelected(true);
        sTitle.setText("" + mTitle);
        // 음성재생 완료후 파일이 남아있는경우 다음번호 재생
        mCompleteRunnable = new Runnable() {
            // Reloads the file at mPage by fetching its stream path again.
            @Override
            public void run() {
                Log.d(TAG, "mCompleteRunnable getContent call");
                BookFile book = array_File.get(mPage);
                getContent(book.getFileId());
            }
        };
        // 중간부터 재생을 하기위함
        mSeekRunnable = new Runnable() {
            // Seeks to seekTime, resumes playback and starts the paused-progress loop; onStop
            // removes it from mHandler.
            @Override
            public void run() {
                mAudioPlayer.seekTo(seekTime);
                mAudioPlayer.pauseToPlay();
                mProgressHandler.sendEmptyMessageDelayed(0, 1000);
            }
        };
        mLastPage = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                setStartImg(false);
                showDialog(getString(R.string.player_end_audio),
                        getString(R.string.common_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPage = 0;
                                seekTime = 0;
                                onBackPressed();
                            }
                        });
            }
        };

        mSleepTimer = new Handler();

        // Message 1 arrives from ListThread after the path is fetched and clears the busy flag
        // before opening. Message 3 comes from the resume decision and fetches the path of the
        // file at mPage, which then arrives here as message 1.
        mDateCheck = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        check = false;
                        openBook();
                        break;

                    case 2:
                        Log.d(TAG, "mDateCheck getContent call 1");
                        getContent(mId);
                        break;

                    case 3:
                        Log.d(TAG, "mDateCheck getContent call 2");
                        check = true;
                        BookFile book = array_File.get(mPage);
                        getContent(book.getFileId());
                        break;
                }
            }
        };

        // The service is bound before the file is asked for, so that it is there when the file opens.
        startService();
        Log.d(TAG, "oncreate getContent call");
        getContent(mId);

        // BroadcastReceiver 정의
        notiEvent = new BroadcastReceiver() {
            // Returns at once while check is set, so a second tap during a move is dropped.
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("prev", -1) == PRE) {
                    if (check)
                        return;
                    check = true;
                    if (playStyle == 0) {
                        if (firstClick) {
                            auplayYn = false;
                            logging("notiEvent1 getFile call");
                            getFile(false);
                        } else {
                            toastCustom(getString(R.string.player_firstfile));
                        }
                    } else {
                        if (lastClick) {
                            auplayYn = false;
                            logging("notiEvent2 getFile call");
                            getFile(true);
                        } else {
                            toastCustom(getString(R.string.player_lastfile));
                        }
                    }
                } else if (intent.getIntExtra("pause", -1) == PAUSE) {
                    togglePlay();
                } else if (intent.getIntExtra("next", -1) == NEXT) {
                    if (check)
                        return;
                    check = true;
                    if (playStyle == 0) {
                        if (lastClick) {
                            auplayYn = false;
                            logging("notiEvent3 getFile call");
                            getFile(true);
                        }

                    } else {
                        if (firstClick) {
                            auplayYn = false;
                            logging("notiEvent4 getFile call");
                            getFile(false);
                        }
                    }
                }
            }
        };
    }

    // 해당 파일의 arrayfile 페이지 가져오기.
    private int pageCheck(int idx) {
        // Finds the file whose getFileIdx parses to idx. The result is its list index for the
        // "dongari" library and one more than that otherwise, e.g. idx 7 at index 2 gives 2 or 3;
        // no match gives 0. Integer.parseInt throws on a non-numeric file index.
        int page = 0;
        for (int i = 0; i < array_File.size(); i++) {
            BookFile tempfile = array_File.get(i);
            logging("-------- idx : " + idx + " = fileidx : " + tempfile.getFileIdx());
            if (idx == Integer.parseInt(tempfile.getFileIdx())) {
                if (libName.equals("dongari")) {
                    page = i;
                } else {
                    page = i + 1;
                }
                break;
            }
        }

        return page;
    }

    /**
     * 플레이어 구현부 START
     *
     * @see RecPlayer
     */

    public void onClick(View v) {
        // Taps that arrive before the service is bound are ignored.
        int id = v.getId();
        if (mAudioPlayer == null) {
            return;
        }
        switch (id) {
            case R.id.bt_back:
            case R.id.bt_home:
                // Back and home first save the position, then close the player through
                // updateContinueInfoToSerer.
                updateContinueInfoToSerer(id);
                break;

            case R.id.volDownBtn:
                keyVolumeDown(mContext);
                break;

            case R.id.volUpBtn:
                keyVolumeUp(mContext);
                break;

            case R.id.startBtn:
                // 재생, 일시정지
                togglePlay();
                break;

            case R.id.chapterBackBtn:
                logging(" 후진 클릭 ");
                // When paused, playback resumes first and the seek does not restart the save loop;
                // when playing, the seek restarts it so the new spot is saved at once.
                mIsPaused = mAudioPlayer.isPause;
                if (mIsPaused) {
                    setMediaPlay(auplayYn);
                    pageController("Back", false);
                } else {
                    pageController("Back", true);
                }
                break;

            case R.id.prevChp:
                next_prev = true;
                try {
                    // With book_p_sort equal to 1 the list runs the other way, so this previous
                    // button moves as a next button would.
                    if (!bookinfo.isNull("book_p_sort") && bookinfo.getInt("book_p_sort") == 1) {
                        logging("역순 book_p_sort = 1");
                        logging("다음회차 클릭 ");
                        if (check)
                            return;
                        check = true;
                        if (playStyle == 0) {
                            logging("다음회차 클릭 1");
                            if (lastClick) {
                                logging("다음회차 클릭 1-1");
                                auplayYn = false;
                                getFile(true);
                            }
                        } else {
                            logging("다음회차 클릭 2");
                            if (firstClick) {
                                logging("다음회차 클릭 2-1");
                                auplayYn = false;
                                getFile(false);
                            }
                        }
                    } else {
                        logging("이전회차 클릭 ");
                        if (check)
                            return;
                        check = true;
                        if (playStyle == 0) {
                            logging("이전회차 클릭 1");
                            if (firstClick) {
                                logging("이전회차 클릭 1-1");
                                auplayYn = false;
                                getFile(false);
                            } else {
                                logging("이전회차 클릭 1-2");
                                check = false;
                                toastCustom(getString(R.string.player_firstfile));
                            }
                        } else {
                            logging("이전회차 클릭 2");
                            if (lastClick) {
                                logging("이전회차 클릭 2-1");
                                auplayYn = false;
                                getFile(true);
                            } else {
                                check = false;
                                toastCustom(getString(R.string.player_lastfile));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cleared right after the move starts; the rest of the move runs later through the
                // pause callback and the server reply.
                check = false;
                break;

            case R.id.chapterNextBtn:
                logging(" 전진 클릭 ");
                // Same as the back button, but 30 seconds forward through pageController.
                mIsPaused = mAudioPlayer.isPause;
                if (mIsPaused) {
                    setMediaPlay(auplayYn);
                    pageController("Next", false);
                } else {
                    pageController("Next", true);
                }
                break;

            case R.id.nextChp:
                next_prev = true;
                try {
                    // With book_p_sort equal to 1, the next button takes the previous direction,
                    // mirroring the prevChp case.
                    if (!bookinfo.isNull("book_p_sort") && bookinfo.getInt("book_p_sort") == 1) {
                        logging("역순 book_p_sort = 1");
                        logging("이전회차 클릭 ");
                        if (check)
                            return;
                        check = true;
                        if (playStyle == 0) {
                            logging("이전회차 클릭 1");
                            if (firstClick) {
                                logging("이전회차 클릭 1-1");
                                auplayYn = false;
                                getFile(false);
                            } else {
                                logging("이전회차 클릭 1-2");
                                check = false;
                                toastCustom(getString(R.string.player_firstfile));
                            }
                        } else {
                            logging("이전회차 클릭 2");
                            if (lastClick) {
                                logging("이전회차 클릭 2-1");
                                auplayYn = false;
                                getFile(true);
                            } else {
                                check = false;
                                toastCustom(getString(R.string.player_lastfile));
                            }
                        }
                    } else {
                        logging("다음회차 클릭 ");
                        if (check)
                            return;
                        check = true;
                        if (playStyle == 0) {
                            logging("다음회차 클릭 1");
                            if (lastClick) {
                                logging("다음회차 클릭 1-1");
                                auplayYn = false;
                                getFile(true);
                            } else {
                                check = false;
                                toastCustom(getString(R.string.player_lastfile));
                            }
                        } else {
                            logging("다음회차 클릭 2");
                            if (firstClick) {
                                logging("다음회차 클릭 2-1");
                                auplayYn = false;
                                getFile(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                check = false;
                break;

            case R.id.fastPlayBtn:
                // The service changes the speed and updates AppControl.PlaySpeed_Info, and that
                // value is stored so the speed carries over.
                mAudioPlayer.setSpeedUp();
                // Stores PlaySpeed_Info, the speed setSpeedUp has just set.
                settingEditor.putFloat(getString(R.string.setting_playspeed), AppControl.PlaySpeed_Info).commit();
                break;

            case R.id.slowPlayBtn:
                mAudioPlayer.setSpeedDown();

                // Mirrors the fast button.
                settingEditor.putFloat(getString(R.string.setting_playspeed), AppControl.PlaySpeed_Info).commit();
                break;

            case R.id.timerBtn:
                if (timerOn) {
                    setTimer(0);
                    timerOn = false;
                    mTimerBtn.setBackgroundResource(R.drawable.player_btn_time_nor);
                } else {
                    // Timer length in minutes from the settings, 30 when none is stored.
                    int timer = pref.getInt(getString(R.string.setting_timer), 30);
                    setTimer(timer);
                    timerOn = true;
                    mTimerBtn.setBackgroundResource(R.drawable.player_btn_time_act);
                }
                break;

            case R.id.recentBtn:
                // The bookmark is saved and the player closes only after the user confirms the
                // dialog.
                showDialog(getString(R.string.player_recentEnd_pre),
                        getString(R.string.common_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateContinueInfoToSerer(R.id.recentBtn);
                            }
                        });
                break;
        }
    }

    /**
     * 플레이어 구현부 END
     */

    private void getFile(boolean state) {
        // Steps mPage and clamps it. Example with 5 files: mPage 4 forward gives 5 >= 5, so it
        // shows the last-file toast, clears lastClick and returns to 4; mPage 0 backward gives -1,
        // shows the first-file toast and resets to 0. In range, the move goes ahead.
        logging("getFile call");
        BookFile book;
        if (state) {
            mPage++;
        } else {
            mPage--;
        }

        if (mPage >= mTotalNo) {
            logging("getFile 1");
            // 마지막 페이지에 도달 했을 경우에는 해당 파일리스트의 파일 사이즈보다 큰 것이고 이 값을 유지 하면
            // 아래 처리에서 문제가 생기므로 사이즈의 이전값으로 다시 돌려놓고 실행 처리.
            toastCustom(getString(R.string.player_lastfile));
            lastClick = false;
            check = false;
            mPage--;
            return;
        } else if (mPage < 0) {
            logging("getFile 2");
            firstClick = false;
            check = false;
            toastCustom(getString(R.string.player_firstfile));
            mPage = 0;
            return;
        } else {
            logging("getFile 3");
            // mIsPaused holds isPause, so it is true when paused. A playing file is paused first
            // with isContinuePlayForPause set, and onAudioPlayerPause finishes the move. A paused
            // file goes straight to continuecheck.
            mIsPaused = mAudioPlayer.isPause;
            // mId still names the file being left, since only getContent changes it, so the saved
            // position belongs to that file.
            updateContinueInfoToSerer(PRE_NEXT_KEY);
            if (!mIsPaused) {
                logging("getFile 4");
                isContinuePlayForPause = true;
                // Passing false clears auto play; the service's pause callback then finishes the
                // move.
                setMediaPause(false);
            } else {
                seekTime = 0;
                book = array_File.get(mPage);
                continuecheck(book.getFileId());
                logging("getFile 5");
            }
        }
    }

    /**
     * @param state 1. stop : 정지 2. Next : 30초 앞으로 3. Back : 10초 뒤로
     */
    public void pageController(String state, boolean continueCall) {
        // Moves the seek bar value 10 seconds back or 30 forward. With max 600: 100 becomes 90 or
        // 130; 590 forward gives 620, which is ignored; 5 back gives -5, which seeks to 0 and
        // leaves seekTime as it was. "stop" pauses instead.
        if (state.equals("stop")) {
            setMediaPause(auplayYn);
        } else if (state.equals("Back") || state.equals(("Next"))) {

            int newValue = mProgress.getProgress();

            logging("1newValue : " + newValue + " seekTime :" + seekTime);
            if (state.equals("Back")) {
                newValue -= 10;
            } else if (state.equals("Next")) {
                newValue += 30;
            }
            if (newValue < mProgress.getMax()) {
                if (newValue < 0) {
                    mAudioPlayer.seekTo(0);
                } else {
                    seekTime = newValue;
                    logging("2newValue : " + newValue + " seekTime :" + seekTime);
                    mAudioPlayer.seekTo(newValue);
                    if (continueCall) {
                        mContinueHandler.removeMessages(4);
                        mContinueHandler.sendEmptyMessage(4);
                    }
                }
            }
        }
    }

    public void setStartImg(boolean status) {
        // true shows the pause icon and its description, for a playing state; false shows the play
        // icon.
        if (status) {
            mStartBtn.setBackgroundResource(R.drawable.pause_selector);
            mStartBtn.setContentDescription(getString(R.string.player_stop));
        } else {
            mStartBtn.setBackgroundResource(R.drawable.play_selector);
            mStartBtn.setContentDescription(getString(R.string.player_start));
        }
    }

    private void setTimer(int time) {
        // Any earlier timer runnable is removed first, so a single sleep timer is pending at any
        // time.
        if (mRunble != null) {
            mSleepTimer.removeCallbacks(mRunble);
        }
        mRunble = new Runnable() {
            @Override
            public void run() {
                mSleepTimer.removeMessages(0);
                // A timer turned off sets sleepT to 0, so a runnable that still fires does
                // nothing. Otherwise it pauses, resets the button, and saves the bookmark and
                // closes through the timerBtn target.
                if (sleepT != 0) {
                    if (mAudioPlayer != null) {
                        Log.d("down", "타이머 정상 종료");
                        setStartImg(true);
                        setMediaPause(false);
                        timerOn = false;
                        mTimerBtn.setBackgroundResource(R.drawable.player_btn_time_nor);
                        logging("타이머 정지 후 호출");
                        updateContinueInfoToSerer(R.id.timerBtn);
                    }
                }
            }
        };
        if (time == 0) {
            sleepT = 0;
            mSleepTimer.removeCallbacks(mRunble);
            Toast.makeText(mContext, getString(R.string.player_timer_off), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, String.format(getString(R.string.player_timer_on), String.valueOf(time)), Toast.LENGTH_LONG).show();
            sleepT = time;
            // Minutes to milliseconds: 30 gives 30 * 1000 * 60 = 1,800,000.
            mSleepTimer.postDelayed(mRunble, time * 1000 * 60);
        }

    }

    @Override
    public void onBackPressed() {
        // Clears the playing flag and notifications, stops the service player, then sends the END
        // play count; PlayThread finishes the activity when the reply comes back.
        super.onBackPressed();
        AppControl.NA_Playable = 0;
        if (nm != null) {
            nm.cancelAll();
        }
        setMediaStop(false);
        playCount();

        // Both locks are created and acquired together in playStart, so a non-null wakeLock means
        // wifiLock is held as well.
        if (wakeLock != null) {
            wakeLock.release();
            wifiLock.release();
            wifiLock = null;
            wakeLock = null;
        }
    }

    private void playCount() {
        // Reports the file at mPage with playerType END to /bookStreaming.
        BookFile book = array_File.get(mPage);
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("menuCode", menuCode));
        param.add(new BasicNameValuePair("menuSection", bookSection));
        param.add(new BasicNameValuePair("bookId", bookId));
        param.add(new BasicNameValuePair("fileIdx", book.getFileIdx()));
        param.add(new BasicNameValuePair("memberId", AppControl.member_key));
        param.add(new BasicNameValuePair("playerType", "END"));
        new PlayThread().execute(param);
    }

    @Override
    protected void onDestroy() {
        logging("RecPlayer onDestroy call");
        try {
            // Playing at this point marks a forced close, so the stop that release causes does not
            // advance to another file.
            if (mAudioPlayer != null) {
                if (!mAudioPlayer.isPause) {
                    isForceAppClose = true;
                }
                mAudioPlayer.release();

                // Unbinding and stopping the service ends playback that outlives the screen.
                unbindService(mConnection);
                stopService();
            }
            AppControl.NA_Playable = 0;
            // Pending handler work is removed so no queued message or runnable touches this
            // activity after it is gone.
            mProgressHandler.removeMessages(0);
            logging("onDestroy 이어듣기 핸들러 제거");
            mContinueHandler.removeMessages(4);
            mHandler.removeCallbacks(mRunnalbe);
            mSleepTimer.removeCallbacks(mRunble);
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            // Closed other than by the back key (e.g. recreated on rotation), the locks are released here.
            if (wakeLock != null) {
                wakeLock.release();
                wifiLock.release();
                wifiLock = null;
                wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mContext = null;

        if (next_prev_runnable != null)
            next_prev_handler.removeCallbacks(next_prev_runnable);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void openBook() {

        // The cleaned path is appended to the stream base URL from Constant.
        parMp3 = parMp3.replace("mp3:", "");
        String url = Constant.getURLStreamOutPut(mContext) + parMp3;
        Log.e("PLAYMP3", url);

        // A newly opened file lifts the boundaries set by getFile, so both directions are allowed
        // again.
        firstClick = true;
        lastClick = true;

        // The file number shown is mPage + 1 with two digits: mPage 2 gives "03".
        String temp = getString(R.string.file_down_title,
                String.format("%02d", mPage + 1));

        // For news, each file's subject from the global list replaces the title.
        if (mMenuType.equalsIgnoreCase("news")) {
            GlobalBookFileList globalFileList = (GlobalBookFileList) getApplication();
            List<GlobalBookFile> global_array = globalFileList.getList();
            GlobalBookFile global_book = global_array.get(mPage);
            mTitle = global_book.getFileSubject();
        }
        String title_temp = temp + " ( " + mTitle + " )";
        // Book info and the play count are sent only when the title changes, so reopening the same
        // file, for example after the resume prompt, sends nothing again.
        if (!sTitle.getText().toString().equals(title_temp)) {
            logging("----------------------------------------------------");
            logging("---- mTitle : " + mTitle);
            logging("----------------------------------------------------");
            // A move not started by the previous or next buttons reports at once; a button move
            // reports after 3 seconds through next_prev_runnable.
            if (!next_prev) {
                next_prev = false;
                if (next_prev_runnable != null)
                    next_prev_handler.removeCallbacks(next_prev_runnable);
                if (!bookinfo.isNull("book_id")) {
                    try {
                        MyBook oInfo;
                        // The book title goes into MyBook only when the file has no subject of its
                        // own; otherwise null is passed.
                        String open_title = array_File.get(mPage).getFileSubject().length() == 0 ? mTitle : null;
                        oInfo = new MyBook(null, bookinfo.getString("book_id"), open_title, null, null, null, bookinfo.getString("book_section"), null, bookinfo.getString("book_libname"));

                        ((GlobalBookFileList) getApplication()).setBook_info(oInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                GlobalBookFileList.SendCountDetail(mContext, array_File.get(mPage), "play");
            } else {
                if (next_prev_runnable != null) {
                    next_prev_handler.removeCallbacks(next_prev_runnable);
                }
                next_prev_runnable = new Runnable() {
                    @Override
                    public void run() {
                        next_prev = false;
                        if (!bookinfo.isNull("book_id")) {
                            try {
                                MyBook oInfo;
                                String open_title = array_File.get(mPage).getFileSubject().length() == 0 ? mTitle : null;
                                oInfo = new MyBook(null, bookinfo.getString("book_id"), open_title, null, null, null, bookinfo.getString("book_section"), null, bookinfo.getString("book_libname"));
                                ((GlobalBookFileList) getApplication()).setBook_info(oInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        GlobalBookFileList.SendCountDetail(mContext, array_File.get(mPage), "play");
                    }
                };
                next_prev_handler.postDelayed(next_prev_runnable, 3000);
            }
        }
        sTitle.setText(title_temp);
        // The button shows play until the service's start callback switches it to pause.
        setStartImg(false);
        chapterMove(url);
    }

    private void getContent(String mId) {
        // mUrl is read by ListThread in the background, and mId becomes the file id used by later
        // resume-position saves and deletes.
        ListThread msg = new ListThread();
        mUrl = Constant.getURLStreamView(mContext) + mId;
        this.mId = mId;
        msg.execute();
    }

    public void setMediaPause(boolean state) {
        // false marks a user pause, which neither a call end nor a stop advance resumes; true
        // keeps auto play on, as the call handler needs.
        auplayYn = state;
        Log.d("down", " pause flag =" + auplayYn);
        setStartImg(false);
        mHandler.removeCallbacks(mRunnalbe);
        mAudioPlayer.pause();
    }

    public void setMediaStop(boolean state) {
        // Also stops the paused-progress loop, since a stopped player has nothing to track.
        auplayYn = state;
        Log.d("down", " stop flag =" + auplayYn);
        setStartImg(false);
        mHandler.removeCallbacks(mRunnalbe);
        mProgressHandler.removeMessages(0);
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
        }
    }

    public void setMediaPlay(boolean state) {
        auplayYn = state;
        Log.d("down", " setMediaPlay call");
        setStartImg(true);
        // pauseToPlay toggles, so only a paused player is given it.
        if (mAudioPlayer.isPause) {
            mAudioPlayer.pauseToPlay();
        }
        // Starts the paused-progress loop; if the player is already playing, the handler does
        // nothing and the loop ends.
        mProgressHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public void togglePlay() {
        if (mAudioPlayer != null) {
            // Toggles on the service's own pause state instead of the button image.
            mIsPaused = mAudioPlayer.isPause;

            if (!mIsPaused) {
                logging(" togglePlay setMediaPause mIsPaused  flag =" + mIsPaused);
                setMediaPause(false);

            } else {
                try {
                    logging(" togglePlay setMediaPlay 여기로 오나 보구나...");
                    setMediaPlay(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void recently() {
        // 최근 들은 곳 저장
        recentSave();
    }

    /**
     * Activity Override
     */

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed resume prompt returns a position: MarkType makes playStart seek there, and
        // message 3 reloads the file. A cancelled prompt (LISTEN is outside 3001 to 3007) starts
        // from 0 and deletes the stored position. Other non-OK results with codes 3001 to 3007
        // restore the previous play or pause state.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {// 결과구분
            if (requestCode == LISTEN) {
                Bundle b = data.getExtras();
                seekTime = b.getInt("seektime");
                MarkType = true;
                mDateCheck.sendEmptyMessage(3);
            }
        } else if (requestCode > 3000 && requestCode < 3008) {
            if (auplayYn) {
                setMediaPlay(auplayYn);
                //정지
            } else {
                setMediaPause(auplayYn);
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == LISTEN) {
            seekTime = 0;
            mDateCheck.sendEmptyMessage(3);
            continueDelete();
        }
    }

    private void recentSave() {
        // Sends a bookmark for the file at mPage at seekTime seconds; NumberThread shows the
        // server message on failure.
        BookFile book = array_File.get(mPage);

        List<NameValuePair> nameValuePair = new ArrayList<>();

        nameValuePair.add(new BasicNameValuePair("memberId", AppControl.member_key));
        nameValuePair.add(new BasicNameValuePair("bookId", bookId));
        Log.d("down", "bookid =" + bookId);
        nameValuePair.add(new BasicNameValuePair("bookSection", bookSection));
        Log.d("down", "bookSection =" + bookSection);
        nameValuePair.add(new BasicNameValuePair("bookPosition", seekTime + ""));
        nameValuePair.add(new BasicNameValuePair("fileNum", book.getBookFileId()));
        Log.d("down", "fileNum =" + book.getBookFileId());
        nameValuePair.add(new BasicNameValuePair("fileIdx", book.getFileIdx()));
        Log.d("down", "fileIdx =" + book.getFileIdx());
        nameValuePair.add(new BasicNameValuePair("bookLibname", libName));
        Log.d("down", "bookLibname =" + libName);
        Log.e("", "nameValuePair:" + nameValuePair);

        NumberThread msg = new NumberThread();
        msg.execute(nameValuePair);
    }


    private void startService() {
        // Binding is asynchronous, so mAudioPlayer stays null until onServiceConnected, and the
        // getContent call that follows must not need it yet.
        logging("startService call");
        Intent intent = new Intent(this, AudioStreamPlayerService.class);
        intent.putExtra("caller", "RecPlayer.java");
        // 8.0(API 26) 이상에서는 포그라운드 서비스로 시작해야 한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    private void stopService() {
        // Stopping by class ends the started service that startService began.
        Intent intent = new Intent(this, AudioStreamPlayerService.class);
        stopService(intent);
    }

    private boolean isDozeMode() {
        boolean result = false;
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // isDeviceIdleMode exists only from API 23 (M), so older devices always report false. In
        // doze, the resume-position requests run through the service instead of AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager.isDeviceIdleMode()) {
            result = true;
        }
        return result;
    }

    private void playStart() {
        // Clears the forced-close flag so a later stop may advance again, and gives the service
        // the current title and URL before play.
        try {
            logging("play start!!!!!!!!!");
            isForceAppClose = false;
            mAudioPlayer.setTitleUrlString(sTitle.getText().toString(), fileUrl);
            // 재생 중 CPU, WiFi 유지
            if (wakeLock == null) {
                Log.d("down", "package name = " + getApplication().getPackageName());
                pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                WifiManager wm = (WifiManager) mContext.getSystemService(WIFI_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

                wifiLock = wm.createWifiLock(TAG);
                // Reference counted, so each acquire needs its own release; it is acquired once
                // here and released in onBackPressed or onDestroy.
                wifiLock.setReferenceCounted(true);

                wakeLock.acquire();
                wifiLock.acquire();
            }
            mAudioPlayer.play(AudioStreamPlayerService.playerMode.audioTrackType);
            // MarkType is one-shot: the bookmark or resume position is applied once, after play
            // begins, and later files start from the beginning.
            if (MarkType) {
                Log.d("FIRST", "msg : " + seekTime);
                mAudioPlayer.seekTo(seekTime);
                MarkType = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void chapterMove(String url) {
        logging("chapterMove call:");

        this.fileUrl = url;
        // A player that is not Stopped is stopped first, then the new file plays. With no bound
        // service nothing plays and a toast is shown.
        if (mAudioPlayer != null) {
            // A player that is still playing or paused is stopped before the new URL is played;
            // with no bound service nothing plays and a toast is shown.
            if (mAudioPlayer.getState() != AudioStreamPlayerService.State.Stopped) {
                logging("기존에 player를 먼저 stop 시킨다.");
                mAudioPlayer.stop();
            }
            playStart();
        } else {
            logging("mAudioPlayer is null");
            toastCustom(getString(R.string.player_is_empty));
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The headset button toggles while keeping auplayYn; the volume keys use the player's own
        // volume handling. Other keys return false so the system handles them.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // 일시정지
                if (!mAudioPlayer.isPause) {
                    setMediaPause(auplayYn);
                } else {
                    setMediaPlay(auplayYn);
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:
                keyVolumeUp(mContext);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                keyVolumeDown(mContext);
                return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the player through onBackPressed; true is returned for every key, so all
        // key-up events are consumed here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the screen's update loops stop; playback itself goes on in the service.
        mProgressHandler.removeMessages(0);
        mHandler.removeCallbacks(mRunnalbe);
        mHandler.removeCallbacks(mSeekRunnable);
    }

    public void showDialog() {
        // A dialog already on screen is reused, so repeated loads do not stack dialogs.
        if (cProgressbar != null && cProgressbar.isShowing()) return;
        cProgressbar = new cProgress(this);
        cProgressbar.show();
    }

    private void dismissDialog() {
        // Dismissing is skipped when no dialog was ever created.
        if (cProgressbar != null)
            cProgressbar.dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("화면회전", "ㅇㅇㅇ");
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_SQUARE:
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
        }
    }

    /**
     * Fetches and parses the stream info for mUrl on a background thread and hands the path to
     * mDateCheck message 1. The loading dialog it shows is ended by onAudioPlayerStart or
     * onAudioPlayerError.
     */
    public class ListThread extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return RecParser.xmlParser(mUrl);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(String results) {
            // The result may be null; openBook then calls replace on it.
            parMp3 = results;

            Log.d("down", " url =" + parMp3);
            mDateCheck.sendEmptyMessage(1);
        }
    }

    private void updatePlayer(AudioStreamPlayerService.State state) {
        // Prepare and Buffering reset the times but keep the seek bar; Stopped also sets the seek
        // bar maximum and progress to 0 until a new duration arrives.
        switch (state) {
            case Prepare:
            case Buffering:
                setStartImg(false);
                pCurrentTime.setText(getString(R.string.time_init));
                pTotalTime.setText(getString(R.string.time_init));
                break;

            case Pause:
                setStartImg(true);
                break;

            case Stopped:
                setStartImg(false);
                pCurrentTime.setText(getString(R.string.time_init));
                pTotalTime.setText(getString(R.string.time_init));
                mProgress.setMax(0);
                mProgress.setProgress(0);
                break;

            case Playing:
                setStartImg(true);
                // Playing means auto play, so the next stop advances to the following file.
                auplayYn = true;
                break;
        }
    }

    // 이어듣기 & 마지막 들은 회차 정보 서버에 갱신
    private void updateContinueInfoToSerer(int target) {
        // Saves the position first, then acts on the target: back closes, home closes and opens
        // the top menu, recent saves a bookmark and closes, timer does both. PRE_NEXT_KEY from
        // getFile only saves.
        logging("updateContinueInfoToSerer userid ==> " + userid + " bookId ==> " + bookId + " rtime ==> " + seekTime);
        logging("m:" + ((seekTime % 3600) / 60) + "  s:" + seekTime);
        boolean toastMsg = true;
        // [start] 이어듣기
        {
            // Target 1 comes from getFile, which saves the position only past 30 seconds: 25 s is
            // dropped and 31 s is saved. Every other target always saves. Message 5 is handled at
            // once, before the caller resets the position for the next file.
            if (target == PRE_NEXT_KEY) {
                if (seekTime > 30) {
                    logging("30초 이상이므로 이어듣기를 기록 해야 한다.");
                } else {
                    logging("30초 이하");
                    toastMsg = false;
                }
            }
            if (toastMsg) {
                logging("이어듣기 5인 경우 생성");
                mContinueHandler.dispatchMessage(mContinueHandler.obtainMessage(5));
            }
        }

        switch (target) {
            case R.id.bt_back:
                onBackPressed();
                break;

            case R.id.bt_home:
                onBackPressed();
                NeoUtils.goTopMenu(mContext);
                break;

            case R.id.recentBtn:
                recently();
                onBackPressed();
                break;

            case R.id.timerBtn:
                logging("타이머로 종료인 경우");
                recently();
                onBackPressed();
                NeoUtils.goTopMenu(mContext);
                break;
        }
    }

    /**
     * Message 4 is the periodic save: while playing it saves and schedules itself 30 seconds
     * later, and once paused the chain stops. Message 5 is a one-shot save that works whether
     * playing or paused.
     */
    Handler mContinueHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(mAudioPlayer == null) return;

            if (!mAudioPlayer.isPause) {
                callContinueListenToServer();
                if (msg.what == 4) {
                    logging("이어듣기 4인 경우 ");
                    // 재생 중이면 30초 후에 한번씩 호출.
                    mContinueHandler.sendEmptyMessageDelayed(4, CONTINUE_API_CALL_TERM);
                }
            } else {// 정지 상태일때도 정보를 저장하기 때문에 여기서 분기한다.
                if (msg.what == 5) {
                    // 한번만 호출.
                    callContinueListenToServer();
                    // 이어 듣기를 서버에 등록하는 경우 삭제.
                    logging("이어듣기 5인 경우 제거");
                    mContinueHandler.removeMessages(5);
                }
            }
        }
    };

    private void callContinueListenToServer() {
        // With resume on, a positive position is inserted and 0 deletes the stored one: 125
        // seconds is saved as rtime 125. With resume off, only the deletion at 0 happens.
        if (AppControl.CONTINUE_YN) {
            if (seekTime > 0) {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("mode", "insert"));
                param.add(new BasicNameValuePair("userid", userid));
                param.add(new BasicNameValuePair("bookid", bookId));
                param.add(new BasicNameValuePair("rtime", String.valueOf(seekTime)));
                param.add(new BasicNameValuePair("fileid", mId));
                // In doze the service sends the request, otherwise an AsyncTask does.
                if (isDozeMode()) {
                    mAudioPlayer.continueThreadWork(param);
                } else {
                    new continueThread().execute(param);
                }
                logging("이어듣기 API 호출. ");
                logging("userid ==> " + userid + " bookId ==> " + bookId + " rtime ==> " + seekTime + "sec :" + seekTime % 60);
            } else if (seekTime == 0) {
                // seek가 0이면 지운다.
                continueDelete();
            }
        } else {
            if (seekTime == 0) {
                continueDelete();
            }
        }
    }

    private void continueDelete() {
        // Deletes the stored position for the file mId; continueThread only logs the reply.
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("mode", "delete"));
        param.add(new BasicNameValuePair("userid", userid));
        param.add(new BasicNameValuePair("bookid", bookId));
        param.add(new BasicNameValuePair("fileid", mId));
        if (isDozeMode()) {
            mAudioPlayer.continueThreadWork(param);
        } else {
            new continueThread().execute(param);
        }
        logging("delete API 호출. ");
    }

    private void continuecheck(String playId) {
        // Asks the server for the stored position of playId; contiThread then either reloads the
        // file from the start or shows the resume prompt. With resume off, the position is deleted
        // and the file reloads at once through message 3.
        if (AppControl.CONTINUE_YN) {
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("mode", "request"));
            param.add(new BasicNameValuePair("userid", userid));
            param.add(new BasicNameValuePair("bookid", bookId));
            param.add(new BasicNameValuePair("fileid", playId));

            if (isDozeMode()) {
                mAudioPlayer.contiThreadWork(param);
            } else {
                new contiThread().execute(param);
            }
        } else {
            // 이어듣기를 사용하지 않으면 이어듣기 정보를 삭제하고 처음부터 재생
            continueDelete();
            mDateCheck.sendEmptyMessage(3);
        }
    }

    /**
     * 이어 듣기 관련 클래스
     */
    private class contiThread extends AsyncTask<List<NameValuePair>, Void, String> {
        /**
         * Requests the resume position from /continue.php.
         */
        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return HttpConnPost.httpConnGet(params[0], "/continue.php", mContext);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(String results) {
            // A null or NETWORK reply ends the move here, so no file is opened.
            if (results == null)
                return;

            if (!"NETWORK".equalsIgnoreCase(results)) {
                // "nodata" means no stored position, so the file at mPage is loaded from seekTime
                // 0.
                if (results.equalsIgnoreCase("nodata")) {
                    logging("다음 회차 시 여기가 호출 될 거 같은데");
                    mDateCheck.sendEmptyMessage(3);
                } else {
                    String msg = getString(R.string.contiue_message);
                    Intent intent = new Intent(mContext, Popup_Message.class);
                    intent.putExtra("MSG", msg);
                    // Any other reply is read as seconds, and Integer.parseInt throws if it is not
                    // a number. The popup returns the choice to onActivityResult under LISTEN.
                    intent.putExtra("seektime", Integer.parseInt(results));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, LISTEN);
                }

                Log.e("", "works results: " + results);
            }
        }
    }

    private class continueThread extends AsyncTask<List<NameValuePair>, Void, String> {
        /**
         * Runs the insert and delete position requests against /continue.php; the reply is only
         * logged.
         */
        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return HttpConnPost.httpConnGet(params[0], "/continue.php", mContext);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(String results) {
            Log.e("down", "works results: " + results);
            if (results == null)
                return;

            if (!"NETWORK".equalsIgnoreCase(results)) {
            }
        }
    }

    private class PlayThread extends AsyncTask<List<NameValuePair>, Void, String> {
        /**
         * Sends the END play count when the player closes. Any reply other than NETWORK, or a
         * reply that is not valid JSON, finishes the activity; null or NETWORK leaves it open.
         */
        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return HttpConnPost.httpConnPost(params[0], "/bookStreaming", mContext);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(String results) {
            Log.e("PlayThread Rec", "works results: " + results);
            if (results == null) return;
            try {
                if (!"NETWORK".equalsIgnoreCase(results)) {
                    JSONObject jObj = new JSONObject(results);
                    String result = jObj.getString("resultCode");
                    String msg = jObj.getString("resultMsg");
                    Log.e("", "RECENT results: " + result);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    private class NumberThread extends AsyncTask<List<NameValuePair>, Void, String> {
        /**
         * Posts the bookmark to /mylib/setBookmark. SUCCESS is only logged; any other result code
         * shows resultMsg as a toast, and null or NETWORK does nothing.
         */
        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return HttpConnPost.httpConnPost(params[0], "/mylib/setBookmark", mContext);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(String results) {
            Log.e("down", "works results: " + results);
            try {
                if (results == null) ;
                else if ("NETWORK".equalsIgnoreCase(results)) return;
                else {
                    JSONObject jObj = new JSONObject(results);
                    String result = jObj.getString("resultCode");
                    String msg = jObj.getString("resultMsg");
                    if ("SUCCESS".equalsIgnoreCase(result)) {
                        Log.e("down", "MARK results: " + result);
                    } else {
                        NeoUtils.toastCustom(mContext, msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("", "MARK results: ERROR");
            }

        }
    }

    /**
     * Reloads the file at mPage; it is created in onCreate.
     */
    private Runnable mCompleteRunnable;

    /**
     * Notification manager used for the player notification; onBackPressed cancels all of its
     * notifications.
     */
    private NotificationManager nm;

    private void setNoti() {
        // Builds the notification with id 1 and the custom layout whose buttons SetRemoteview
        // wires up.
        nm = (NotificationManager) getSystemService(RecPlayer.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(
                getApplicationContext());
        builder.setSmallIcon(R.drawable.appicon);
        builder.setWhen(System.currentTimeMillis());
        Notification n = builder.build();

        RemoteViews contentView = new RemoteViews(getApplicationContext()
                .getPackageName(), R.layout.musicnotilayout);

        SetRemoteview(contentView);
        n.contentView = contentView;
        nm.notify(1, n);
    }

    private RemoteViews SetRemoteview(RemoteViews rv) {
        // Registers notiEvent on each call, then links the three buttons to broadcasts with the
        // PACKGE action. The intents differ only in their extras, which do not count when
        // PendingIntents are matched, so the distinct request codes keep FLAG_UPDATE_CURRENT from
        // merging them.
        IntentFilter aFilter = new IntentFilter();
        aFilter.addAction(PACKGE);
        registerReceiver(notiEvent, aFilter);
        Intent preIntent = new Intent(PACKGE);
        preIntent.putExtra("prev", PRE);

        PendingIntent pPre = PendingIntent.getBroadcast(this, PRE_INTENT,
                preIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent pauseIntent = new Intent(PACKGE);
        pauseIntent.putExtra("pause", PAUSE);
        PendingIntent pPause = PendingIntent.getBroadcast(this, PAUSE_INTENT,
                pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent nextInent = new Intent(PACKGE);
        nextInent.putExtra("next", NEXT);
        PendingIntent pNext = PendingIntent.getBroadcast(this, NEXT_INTENT,
                nextInent, PendingIntent.FLAG_UPDATE_CURRENT);

        rv.setOnClickPendingIntent(R.id.pre, pPre);
        rv.setOnClickPendingIntent(R.id.pause, pPause);
        rv.setOnClickPendingIntent(R.id.next, pNext);
        return rv;
    }

}
