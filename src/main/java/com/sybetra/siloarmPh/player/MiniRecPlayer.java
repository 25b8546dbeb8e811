/*
 * Plays one audio stream whose address comes from the launching intent, with a seek bar, play and
 * pause, jumps back and forward, speed and volume controls. getContent either uses the URL
 * directly when it ends in .mp3 or .wav or resolves it on a background task. Both paths post
 * message 1 to mDateCheck, which runs openBook to build the full stream address and chapterMove to
 * start a fresh AudioStreamPlayer. The player reports back through the OnAudioStreamInterface
 * callbacks, which move to the UI thread to update the times, the seek bar and the play button.
 * auplayYn holds whether playback is meant to run and callYn whether a phone call paused it. The
 * call listener, the screen receiver, the headset key and the stop callback read these two flags
 * to decide whether to resume, pause or leave.
 */
package com.sybetra.siloarmPh.player;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.GlobalBookFile;
import com.sybetra.siloarmPh.data.GlobalBookFileList;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.playdata.RecParser;
import com.sybetra.siloarmPh.util.BroadCast;
import com.sybetra.siloarmPh.util.NeoUtils;
import com.sybetra.siloarmPh.util.cProgress;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns at most one AudioStreamPlayer at a time, which chapterMove releases and replaces, and
 * receives that player's events as its listener.
 */
public class MiniRecPlayer extends RecBaseActivity implements OnAudioStreamInterface, View.OnClickListener {
    private static final int BOOKMARK_ACTIVITY = 3006;

    /**
     * Set to this activity in onCreate and cleared in onDestroy. It serves as the Context for
     * preferences, the volume helpers and the HTTP post, so it is null outside that span.
     */
    public static Context mContext = null;
    private AudioStreamPlayer mAudioPlayer;

    private boolean mIsPaused = false;

    private String mId = "";
    private String mTitle = "";
    private String mMenuType = "";
    /**
     * Zero-based index of the current file. getFile keeps it within 0 to mTotalNo - 1, and
     * openBook shows it one-based and uses it to index the news list.
     */
    private int mPage = 0;
    /**
     * Stays 1 in this class, so every getFile call from page 0 ends in the first-file or last-file
     * toast.
     */
    private int mTotalNo = 1;

    private Handler mHandler;
    private Runnable mRunnalbe;
    private Runnable mRunble;
    private Runnable mCompleteRunnable;
    private Runnable mSeekRunnable;

    private Handler mLastPage;
    private Handler mSleepTimer;

    private ImageButton mStartBtn;
    private ImageButton mTimerBtn;

    private SeekBar mProgress;

    private TextView pTotalTime;
    private TextView pCurrentTime;

    private String mUrl;
    private int sleepT = 0;

    /**
     * True while playback is meant to run. Pause and stop calls store their flag here, and
     * onAudioPlayerStart and the Playing state set it. The screen, call and stop handlers read it
     * to choose between resuming and staying paused.
     */
    private boolean auplayYn = true;
    /**
     * True only while a call that interrupted playback is still in progress. While set, it stops
     * screen events from resuming and stops onAudioPlayerStop from closing the screen.
     */
    private boolean callYn = false;
    /**
     * Position in seek-bar units. It starts as the MARKPOS bookmark, then holds the last reported
     * time or the point the user dragged to.
     */
    private int seekTime = 0;
    private boolean timerOn = false;
    private boolean firstClick = true;
    private boolean lastClick = true;
    private String bookId = "";
    private String bookSection = "";
    private String menuCode = "";
    private String libName = "";

    private Handler mSeekHandler;
    private TextView sTitle = null;

    private String fileUrl = "";
    private String parMp3;
    /**
     * Set when a bookmark position arrives, so chapterMove seeks to it once after play and then
     * clears it.
     */
    private boolean MarkType = false;
    private Handler mDateCheck;
    /**
     * False after a first load through message 1 and true after a reload through message 3.
     */
    private boolean check = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_mini_rec_player);

        mContext = this;
        Log.d("down", "onCreate");
        // NA_Playable is raised here and lowered again in onBackPressed and onDestroy.
        AppControl.NA_Playable = 1;

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Routes hardware media button events to the BroadCast receiver component.
        am.registerMediaButtonEventReceiver(new ComponentName(this, BroadCast.class));

        mStartBtn = (ImageButton) findViewById(R.id.startBtn);

        ((ImageButton) findViewById(R.id.chapterBackBtn)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.chapterNextBtn)).setOnClickListener(this);

        ((ImageButton) findViewById(R.id.slowPlayBtn)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.fastPlayBtn)).setOnClickListener(this);

        ((ImageButton) findViewById(R.id.volUpBtn)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.volDownBtn)).setOnClickListener(this);

        pTotalTime = (TextView) findViewById(R.id.pTotalTime);
        pCurrentTime = (TextView) findViewById(R.id.pCurrentTime);

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // phoneStateListener pauses playback on ringing or off-hook and resumes it on idle.
        // onDestroy detaches it with LISTEN_NONE.
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        pref = mContext.getSharedPreferences("SILOARM", Context.MODE_PRIVATE);
        this.settingEditor = pref.edit();


        mProgress = (SeekBar) findViewById(R.id.audioSeekBar1);
        mProgress.setOnSeekBarChangeListener(mOnSeek);
        mProgress.setProgress(0);

        mHandler = new Handler();
        mSeekHandler = new Handler();

        // Only the screen on and off actions are handled in screenOnOff. The media button and
        // Bluetooth disconnect actions reach onReceive but match neither branch.
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("android.intent.action.SCREEN_OFF");
        mfilter.addAction("android.intent.action.SCREEN_ON");
        mfilter.addAction(Intent.ACTION_MEDIA_BUTTON);

        mfilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        mfilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        registerReceiver(screenOnOff, mfilter);

        mUrl = getIntent().getStringExtra("URL");
        // Without a URL the screen closes before the runnables and handlers below exist.
        // setMediaStop inside onBackPressed tolerates the still-null player.
        if (mUrl == null || mUrl.equals("")) {
            onBackPressed();
            return;
        }

        mTitle = getIntent().getStringExtra("TITLE");

        mMenuType = getIntent().getStringExtra("MENUTYPE");
        if (mMenuType == null) {
            mMenuType = "";
        }

        int idx = getIntent().getIntExtra("IDX", 0);
        seekTime = getIntent().getIntExtra("MARKPOS", 0);
        // A positive MARKPOS is a bookmark position. For example, 120 sets MarkType, so
        // chapterMove seeks to 120 right after play starts.
        if (seekTime > 0) {
            MarkType = true;
        }

        bookId = getIntent().getStringExtra("BOOKID");
        String bookPrinter = getIntent().getStringExtra("BOOKPRINTER");
        bookSection = getIntent().getStringExtra("BOOKSECTION");
        libName = getIntent().getStringExtra("LIBNAME");

        menuCode = getIntent().getStringExtra("MENUCODE");
        String menuUpper = getIntent().getStringExtra("MENUUPPER");

        mPage = 0;

        sTitle = (TextView) findViewById(R.id.tv_header_title);
        sTitle.setSelected(true);
        sTitle.setText("" + mTitle);
        if (mTitle == null || mTitle.equals("")) {
            sTitle.setVisibility(View.GONE);
        }

        mCompleteRunnable = new Runnable() {

            @Override
            public void run() {
                getContent();
            }
        };

        // When run, seeks to the saved position, switches the paused player back to playing and
        // restarts the one-second progress loop. onStop removes it from mHandler.
        mSeekRunnable = new Runnable() {

            @Override
            public void run() {
                mAudioPlayer.seekTo(seekTime);
                mAudioPlayer.pauseToPlay();
                mProgressHandler.sendEmptyMessageDelayed(0, 1000);
            }
        };

        // On any message, shows the play image and an end-of-audio dialog. Confirming that dialog
        // resets the page and position and leaves the screen.
        mLastPage = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                setStartImg(false);
                showDialog(getString(R.string.player_end_audio), getString(R.string.common_yes), new DialogInterface.OnClickListener() {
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

        // Dispatches load steps by message code: 1 opens the resolved stream, 2 fetches the
        // content again, and 3 fetches it again after a file change. Code 0 and other codes do
        // nothing.
        mDateCheck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        break;
                    case 1:
                        // 첫 로드
                        check = false;
                        openBook();
                        break;
                    case 2:
                        getContent();
                        break;
                    case 3:
                        check = true;
                        getContent();
                        break;

                    default:
                        break;
                }
            }
        };

        // Starts the load chain. Playback begins only once message 1 reaches openBook.
        getContent();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every button is ignored until chapterMove has created a player.
        if (mAudioPlayer == null)
            return;

        switch (id) {
            case R.id.startBtn:
                togglePlay();
                break;

            case R.id.fastPlayBtn:
                mAudioPlayer.setSpeedUp();

                // The stored speed is PlaySpeed_Info as the player call has just set it.
                settingEditor.putFloat(getString(R.string.setting_playspeed), AppControl.PlaySpeed_Info).commit();
                break;

            case R.id.slowPlayBtn:
                mAudioPlayer.setSpeedDown();

                settingEditor.putFloat(getString(R.string.setting_playspeed), AppControl.PlaySpeed_Info).commit();
                break;
            case R.id.chapterBackBtn:
                // A paused player is resumed before the jump so the new position is heard.
                // auplayYn is passed through unchanged.
                mIsPaused = mAudioPlayer.isPause;
                if (mIsPaused) {
                    setMediaPlay(auplayYn);
                }
                pageController("Back");
                break;
            case R.id.chapterNextBtn:
                mIsPaused = mAudioPlayer.isPause;
                if (mIsPaused) {
                    setMediaPlay(auplayYn);
                }
                pageController("Next");
                break;

            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.bt_home:
                // Closes this screen first, then opens the top menu.
                onBackPressed();
                NeoUtils.goTopMenu(mContext);
                break;

            case R.id.volUpBtn:
                keyVolumeUp(mContext);
                break;

            case R.id.volDownBtn:
                keyVolumeDown(mContext);
                break;
        }
    }

    /**
     * Moves mPage forward when the parameter is true and back when it is false; this parameter
     * shadows the check field. A move out of range is undone with a toast: with mTotalNo at 1,
     * moving forward from 0 gives 1, which hits the limit and returns to 0. An accepted move
     * pauses a playing player, resets the position to 0 and posts message 3 to reload.
     */
    private void getFile(boolean check) {
        if (check) {
            mPage++;
        } else {
            mPage--;
        }

        if (mPage >= mTotalNo) {
            toastCustom(
                    getString(R.string.player_lastfile));
            lastClick = false;
            mPage--;
            return;
        } else if (mPage < 0) {
            firstClick = false;
            toastCustom(getString(R.string.player_firstfile));
            mPage = 0;
            return;
        }

        mIsPaused = mAudioPlayer.isPause;
        Log.d("down", "mIsPaused =" + mIsPaused);
        if (!mIsPaused) {
            setMediaPause(false);
        }

        seekTime = 0;

        mDateCheck.sendEmptyMessage(3);

    }

    /**
     * "stop" pauses and keeps auplayYn. "Back" and "Next" jump 10 back or 30 forward from the seek
     * bar progress. At 25, Back seeks to 15; at 5 it clamps to 0. With a maximum of 100, Next from
     * 80 gives 110, which is not below the maximum, so nothing happens. Any other argument is
     * ignored.
     */
    public void pageController(String arg) {
        if (arg.equals("stop")) {
            setMediaPause(auplayYn);
        } else if (arg.equals("Back") || arg.equals("Next")) {
            int cursor = mProgress.getProgress();
            if (arg.equals("Back")) {
                cursor -= 10;
            } else if (arg.equals("Next")) {
                cursor += 30;
            }

            if (cursor < mProgress.getMax()) {
                if (cursor < 0) {
                    mAudioPlayer.seekTo(0);
                } else {
                    Log.d("PAGE CONTROLLER", "msg : " + cursor);
                    mAudioPlayer.seekTo(cursor);
                }
            }
        }
    }

    /**
     * true shows the pause image with the stop label, and false shows the play image with the
     * start label.
     */
    public void setStartImg(boolean start) {
        if (start) {
            mStartBtn.setBackgroundResource(R.drawable.pause_selector);
            mStartBtn.setContentDescription(getString(R.string.player_stop));
        } else {
            mStartBtn.setBackgroundResource(R.drawable.play_selector);
            mStartBtn.setContentDescription(getString(R.string.player_start));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppControl.NA_Playable = 0;
        // setMediaStop checks for a null player, so this also works before any player exists.
        setMediaStop(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All cleanup steps share one try, so an exception in any step skips the steps after it.
        try {
            if (mAudioPlayer != null) {
                mAudioPlayer.release();
            }
            AppControl.NA_Playable = 0;
            mProgressHandler.removeMessages(0);
            mHandler.removeCallbacks(mRunnalbe);
            if (screenOnOff != null) {
                unregisterReceiver(screenOnOff);
            }
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mContext = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void openBook() {
        // Strips any mp3: marker. A relative path is appended to the stream base from Constant,
        // while an http or https address is used as it stands.
        parMp3 = parMp3.replace("mp3:", "");
        String fullMp3 = Constant.getURLStreamOutPut(mContext) + parMp3;
        if (parMp3.startsWith("http://") || parMp3.startsWith("https://"))
            fullMp3 = parMp3;

        Log.e("PLAYMP3", fullMp3);

        // Re-arms the first and last flags that getFile clears at the ends of the list.
        firstClick = true;
        lastClick = true;
        // Two-digit, one-based page number, for example 01 for mPage 0.
        String filepage = String.format("%02d", mPage + 1);

        String title = getString(R.string.file_down_title, filepage);
        // In news mode the title comes from the application's shared file list at index mPage, so
        // that list must hold at least mPage + 1 entries.
        if (mMenuType.equalsIgnoreCase("news")) {
            GlobalBookFileList appState = ((GlobalBookFileList) this.getApplication());
            List<GlobalBookFile> Globalbook = appState.getList();

            for (int i = 0; i < Globalbook.size(); i++) {
                String info = Globalbook.get(i).getFileSubject();
                Log.d("NEWS", info);
            }

            mTitle = Globalbook.get(mPage).getFileSubject();
        }
        sTitle.setText(mTitle);

        // Shows the play image until the player reports that it is playing.
        setStartImg(false);
        chapterMove(fullMp3);
    }

    private void getContent() {
        // URLs that point straight at an audio file skip parsing. Any other URL goes to
        // RecParser.xmlParser, whose result becomes the stream path.
        if (mUrl.endsWith(".mp3") || mUrl.endsWith(".wav")) {
            parMp3 = mUrl;
            Log.d("down", " url =" + parMp3);
            mDateCheck.sendEmptyMessage(1);
        } else {
            new ListThread().execute();
        }
    }

    /**
     * Shows the loading dialog, resolves mUrl off the UI thread and passes the result to openBook
     * through message 1. The player's start or error callback dismisses the dialog.
     */
    public class ListThread extends AsyncTask<List<NameValuePair>, Void, String> {
        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        public void onPostExecute(String result) {
            parMp3 = result;
            Log.d("down", " url =" + parMp3);
            mDateCheck.sendEmptyMessage(1);
        }

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return RecParser.xmlParser(mUrl);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }
    }

    /**
     * Posts the given pairs to /bookStreaming. The screen closes once a JSON reply arrives, or a
     * reply that fails to parse as JSON. A NETWORK reply or a null result leaves the screen open.
     */
    private class PlayThread extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override
        public void onPostExecute(String result) {
            Log.e("PlayThread Rec", "works results: " + result);

            if (result != null) {
                try {
                    if ("NETWORK".equalsIgnoreCase(result)) {

                    } else {
                        JSONObject j = new JSONObject(result);
                        // getString throws when a key is missing; that goes to the catch, which
                        // also finishes.
                        String resultCode = j.getString("resultCode");
                        String resultMsg = j.getString("resultMsg");
                        Log.e("", "RECENT results: " + resultCode);
                        finish();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    finish();
                }
            }

        }

        @Override
        protected String doInBackground(List<NameValuePair>... nameValuePairs) {
            return HttpConnPost.httpConnPost(nameValuePairs[0], "/bookStreaming", mContext);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }
    }

    /**
     * Stores the flag as the intended play state: false for a pause the user chose, true for a
     * pause meant to resume later, as during a call. It needs a non-null player.
     */
    public void setMediaPause(boolean flag) {
        auplayYn = flag;
        Log.d("down", " pause flag =" + auplayYn);
        setStartImg(false);
        mHandler.removeCallbacks(mRunnalbe);
        mAudioPlayer.pause();
    }

    /**
     * Also stops the one-second progress loop, and works with no player.
     */
    public void setMediaStop(boolean flag) {
        auplayYn = flag;
        Log.d("down", " stop flag =" + auplayYn);
        setStartImg(false);
        mHandler.removeCallbacks(mRunnalbe);
        mProgressHandler.removeMessages(0);
        if (mAudioPlayer != null)
            mAudioPlayer.stop();
    }

    /**
     * Posts the progress loop one second later. That loop keeps running only while the player is
     * paused.
     */
    public void setMediaPlay(boolean flag) {
        auplayYn = flag;
        Log.d("down", " player  flag =" + auplayYn);
        setStartImg(true);
        // pauseToPlay toggles, so only a paused player is given it.
        if (mAudioPlayer.isPause) {
            mAudioPlayer.pauseToPlay();
        }
        mProgressHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * A one-second loop that runs only while the player is paused. Each tick copies the seek bar
     * progress into seekTime, refreshes the spoken current time and posts itself again. When the
     * player is playing, a tick posts nothing, so the loop ends and onAudioPlayerCurrentTime
     * drives the bar instead.
     */
    Handler mProgressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (mAudioPlayer == null)
                return;

            if (!mAudioPlayer.isPause) {
            } else {
                seekTime = mProgress.getProgress();
                pCurrentTime.setContentDescription(getString(R.string.player_current_time) + "." + calTextTime(seekTime));
                mProgress.setProgress(seekTime);
                mProgressHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change seekTime here; the time callback sets it directly for
            // programmatic updates.
            if (fromUser) {
                seekTime = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pauses playback for the length of the drag.
            setStartImg(false);
            mAudioPlayer.pause();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Dropping the thumb at or past the end asks for the next file. Otherwise the player
            // seeks to the drop point and the progress loop restarts. In both cases the button
            // shows the running state and pauseToPlay resumes from the pause set when the drag
            // began.
            if (seekTime >= seekBar.getMax()) {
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
     * A playing player is paused as a user pause, which clears auplayYn. A paused one resumes with
     * auplayYn set. Exceptions while resuming are printed and dropped, and with no player nothing
     * happens.
     */
    public void togglePlay() {
        if (mAudioPlayer != null) {
            mIsPaused = mAudioPlayer.isPause;
            if (!mIsPaused) {
                setMediaPause(false);
            } else {
                try {
                    setMediaPlay(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK from request codes 3001 to 3007, which
        // include BOOKMARK_ACTIVITY, restores the play or pause state held in auplayYn.
        if (resultCode != RESULT_OK && requestCode > 3000 && requestCode < 3008) {
            if (auplayYn) {
                setMediaPlay(auplayYn);
            } else {
                setMediaPause(auplayYn);
            }
        }
    }

    /**
     * Always starts from a new player: the previous one is stopped and released, then the new one
     * gets this activity as its listener before play. A pending bookmark is applied once, right
     * after play. An IOException from play is printed and the new player stays in the field.
     */
    private void chapterMove(String sUrl) {

        releaseAudioPlayer();
        fileUrl = sUrl;
        mAudioPlayer = new AudioStreamPlayer();

        mAudioPlayer.setOnAudioStreamInterface(this);

        mAudioPlayer.setUrlString(sUrl);
        try {
            mAudioPlayer.play();
            if (MarkType) {
                Log.d("FIRST", "msg : " + seekTime);
                mAudioPlayer.seekTo(seekTime);
                MarkType = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The headset hook toggles playback and leaves auplayYn unchanged. Volume keys go to the
     * shared volume helpers and are consumed. Any other key returns false without calling the base
     * class.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            if (!mAudioPlayer.isPause) {
                setMediaPause(auplayYn);
            } else {
                setMediaPlay(auplayYn);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            keyVolumeUp(mContext);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            keyVolumeDown(mContext);
            return true;
        }
        return false;
    }

    /**
     * Every key release is reported as handled, and the back key also leaves through
     * onBackPressed.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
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

        // Only the progress loop and posted runnables are removed here; nothing in this method
        // pauses or stops the player.
        mProgressHandler.removeMessages(0);
        mHandler.removeCallbacks(mRunnalbe);
        mHandler.removeCallbacks(mSeekRunnable);
    }

    private cProgress cProgressbar;

    public void showDialog() {
        // Returns early when a dialog is already showing, so repeated loads do not stack spinners.
        if (cProgressbar != null && cProgressbar.isShowing())
            return;

        cProgressbar = new cProgress(this);
        cProgressbar.show();
    }

    private void dismissDialog() {
        if (cProgressbar != null)
            cProgressbar.dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("화면회전","ㅇㅇㅇ");
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {

        }
    }

    /**
     * Maps a player state onto the controls. Stopped also sets the bar's maximum and progress to
     * 0, while Prepare and Buffering only reset the time labels. Playing also sets auplayYn.
     */
    private void updatePlayer(AudioStreamPlayer.State state) {
        switch (state) {
            case Stopped:
                setStartImg(false);
                pCurrentTime.setText(getString(R.string.time_init));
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
                setStartImg(true);
                break;
            case Playing:
                setStartImg(true);
                auplayYn = true;
                break;
        }
    }

    /**
     * Stops and releases the current player and nulls the field, so chapterMove can build a new
     * one.
     */
    private void releaseAudioPlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer = null;
        }

    }

    private void stop() {
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
        }
    }

    @Override
    public void onAudioPlayerStart(AudioStreamPlayer player) {
        // Each player callback posts its view work through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                auplayYn = true;
                updatePlayer(AudioStreamPlayer.State.Playing);
            }
        });
    }

    @Override
    public void onAudioPlayerStop(AudioStreamPlayer player) {
        Log.d("down", "onAudioPlayerStop = " + player.getState());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("down", "seekTime = " + seekTime);
                Log.d("down", "mProgress.getMax() = " + mProgress.getMax());
                Log.d("down", "callYn = " + callYn);
                Log.d("down", "auplayYn = " + auplayYn);

                // The stop counts as the end of the audio when playback was meant to run or the
                // position has reached the bar's maximum. Then, unless a call is active, the
                // screen closes, and setMediaStop(false) inside onBackPressed clears auplayYn.
                // After a user pause short of the end, only the controls reset.
                if (auplayYn || seekTime >= mProgress.getMax()) {
                    if (!callYn) {
                        mAudioPlayer.pause();
                        onBackPressed();
                    }

                }

                updatePlayer(AudioStreamPlayer.State.Stopped);
            }
        });
    }

    @Override
    public void onAudioPlayerError(AudioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A stream that failed never starts, so the loading dialog ends here.
                dismissDialog();
                updatePlayer(AudioStreamPlayer.State.Stopped);
            }
        });
    }

    @Override
    public void onAudioPlayerBuffering(AudioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePlayer(AudioStreamPlayer.State.Buffering);
            }
        });
    }

    @Override
    public void onAudioPlayerDuration(final int totalSec) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Durations of zero or less are ignored, so the bar keeps its last maximum. A
                // positive total becomes the bar's range, in the same units as the current time.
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
                    // The spoken label changes only when sec % 60 % 5 is 0, which is every fifth
                    // value. For 65 this gives 5 and then 0, so the label updates; for 67 it gives
                    // 7 and then 2, so it does not. The visible text and the bar follow every
                    // value.
                    if ((sec % 60) % 5 == 0) {
                        pCurrentTime.setContentDescription(getString(R.string.player_current_time) + "." + calTextTime(sec));
                    }
                    pCurrentTime.setText(calTime(sec));
                    seekTime = sec;
                    mProgress.setProgress(sec);
                }
            }
        });
    }

    @Override
    public void onAudioPlayerPause(AudioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the play image so the button offers to resume.
                setStartImg(false);
            }
        });
    }

    private boolean isSeekBarTouch = false;

    private SharedPreferences pref;
    private SharedPreferences.Editor settingEditor;

    /**
     * Ringing or off-hook pauses the player only while auplayYn is set and it is playing; it marks
     * callYn and keeps auplayYn true. Idle resumes only after such a call pause. A user pause
     * clears auplayYn, so a call neither pauses nor resumes that playback.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            try {
                if (state == TelephonyManager.CALL_STATE_RINGING
                        || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (auplayYn) {
                        if (mAudioPlayer != null) {
                            if (!mAudioPlayer.isPause) {
                                callYn = true;
                                setMediaPause(auplayYn);
                            }
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (auplayYn) {
                        if (callYn && mAudioPlayer != null) {
                            callYn = false;
                            setMediaPlay(auplayYn);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Screen off and screen on both restate the intended state: play when auplayYn is set and no
     * call is active, otherwise pause with auplayYn kept. Before a player exists these calls
     * throw, and the exception is logged and ignored.
     */
    BroadcastReceiver screenOnOff = new BroadcastReceiver() {
        public static final String ScreenOn = "android.intent.action.SCREEN_ON";
        public static final String ScreenOff = "android.intent.action.SCREEN_OFF";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {

                try {
                    if (auplayYn && !callYn) {
                        Log.d("down", "SCREEN OFFFALSE");
                        setMediaPlay(auplayYn);
                    } else {
                        Log.d("down", "SCREEN OFFPAUSE");
                        setMediaPause(auplayYn);
                    }
                } catch (Exception e) {
                    Log.e("down", "ONOFFONOFFERROR");

                }
            } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                try {
                    Log.d("down", "SCREEN ON STATEauplayYn : " + auplayYn);
                    Log.d("down", "SCREEN ON STATEcallYn : " + callYn);

                    if (auplayYn && !callYn) {
                        Log.d("down", "SCREEN ONSTART");
                        setMediaPlay(auplayYn);
                    } else {
                        Log.d("down", "SCREEN ONTRUE");
                        setMediaPause(auplayYn);
                    }
                } catch (Exception e) {
                    Log.e("ONOFF", "ONOFFERROR");

                }
            }
        }
    };

}
