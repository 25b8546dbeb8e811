/*
 * Streams the audio of one Vboard entry at a time from a list passed in the intent, with play and
 * pause, seeking, speed, volume, a sleep timer and moves between entries. onCreate reads the list
 * and position and calls getContent; ListThread then fetches a stream path in the background and
 * sends message 1 to mDateCheck, which runs openBook and chapterMove to build a new
 * AudioStreamPlayer. The player reports back through the onAudioPlayer* callbacks, which update
 * the seek bar, time labels and start button on the UI thread. Entry moves go through getFile,
 * which either refetches for the new position (message 3) or loads an adjacent page through
 * getNextData. The screen receiver, the phone listener and onActivityResult pause or resume
 * playback from the shared auplayYn and callYn flags.
 */
package com.sybetra.siloarmPh.player;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.Vboard;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.playdata.RecParser;
import com.sybetra.siloarmPh.util.BroadCast;
import com.sybetra.siloarmPh.util.NeoUtils;
import com.sybetra.siloarmPh.util.cProgress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the player's listener in chapterMove, and handles every button registered in
 * onCreate through onClick.
 */
public class VboardPlayer extends RecBaseActivity implements OnAudioStreamInterface, View.OnClickListener{

    private ImageButton mStartBtn;
    private ImageButton mTimerBtn;

    /**
     * onStop removes mDelayRunnable and mSeekRunnable from this handler.
     */
    private Handler mHandler;
    private Runnable mDelayRunnable;

    private Runnable mSeekRunnable;
    /**
     * Holds the sleep-timer runnable; setTimer(0) and onDestroy clear every callback on it.
     */
    private Handler mSleepTimer;

    private SharedPreferences.Editor settingEditor;
    private SharedPreferences pref;

    /**
     * Page value from the intent, 1 by default; getNextData moves it by 20 per step and sends it
     * as the "page" parameter, and getFile only goes back a page while it is above 1.
     */
    private int page;


    /**
     * A copy of mAudioPlayer.isPause, taken right before each decision that depends on it.
     */
    private boolean mIsPaused=false;
    /**
     * Last valid index into arrayList (size - 1), recomputed whenever a new page replaces the
     * list.
     */
    private int mTotalNo=1;
    /**
     * Minutes of the active sleep timer; 0 means off, and the timer runnable does nothing while it
     * is 0.
     */
    private int sleepT=0;

    /**
     * Static reference to the running activity, set in onCreate and cleared in onDestroy;
     * ListThread, PlayThread and getNextData read it.
     */
    public static Context context;

    /**
     * Cleared when the user pauses through togglePlay or the sleep timer fires; the screen, call
     * and activity-result handlers resume playback only while it is true.
     */
    private boolean auplayYn=true;
    /**
     * While true, screen on and off events keep playback paused.
     */
    private boolean callYn=false;
    /**
     * Playback position in seek-bar units, which the player reports as sec and totalSec; set from
     * MARKPOS, updated by each current-time callback and by dragging the bar, and reset to 0
     * before another entry loads.
     */
    private int seekTime=0;

    private boolean timerOn =false;
    /**
     * Blocks repeated entry moves. It is cleared when a move starts and set again in openBook, or
     * when a move stops at a list edge or its page fetch fails.
     */
    private boolean chpClick=true;
    /**
     * Cleared when a backward move hits the first entry of page 1; it blocks further backward
     * moves until openBook sets it again.
     */
    private boolean firstClick =true;
    /**
     * Cleared when the next page comes back empty; it blocks further forward moves until openBook
     * sets it again.
     */
    private boolean lastClick=true;
    private cProgress cProgressbar;

    private SeekBar mProgress;
    private TextView pTotalTime;
    private TextView pCurrentTime;
    /**
     * Entries of the current page; getNextData replaces it with a fresh list when it loads another
     * page.
     */
    private ArrayList<Vboard> arrayList;
    private AudioStreamPlayer mAudioPlayer;
    private String bookId="";
    private String bookSection="";
    private String parMp3;
    /**
     * Written by getContent just before ListThread starts; doInBackground reads it.
     */
    private String mUrl;

    private String menuCode = "";

    private int position;
    private int tmpPage;//다음 제본 로딩
    private TextView sTitle;
    private int playStyle;//0:챕터별, 1:전체재생

    private boolean MarkType=false;//시작 시 북마크 위치로 이동


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_rec_player);
        context=this;

        /**
         * 헤드셋 이어폰 버튼 리스너
         */
        AudioManager mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // Media-button events from a headset go to the BroadCast receiver component.
        mAudioManager.registerMediaButtonEventReceiver(new ComponentName(this, BroadCast.class));

        mStartBtn=(ImageButton)findViewById(R.id.startBtn);
        ImageButton chapterBackBtn = (ImageButton)findViewById(R.id.chapterBackBtn);
        ImageButton chapterNextBtn = (ImageButton)findViewById(R.id.chapterNextBtn);
        ImageButton mRecent=(ImageButton)findViewById(R.id.recentBtn);
        ImageButton mSlowSpeed=(ImageButton)findViewById(R.id.slowPlayBtn);
        ImageButton mFastSpeed=(ImageButton)findViewById(R.id.fastPlayBtn);
        mTimerBtn=(ImageButton)findViewById(R.id.timerBtn);
        ImageButton pervChp=(ImageButton)findViewById(R.id.prevChp);
        ImageButton nextChp=(ImageButton)findViewById(R.id.nextChp);
        ImageButton btnVolUp = (ImageButton)findViewById(R.id.volUpBtn);
        ImageButton btnVolDown = (ImageButton)findViewById(R.id.volDownBtn);

        chapterBackBtn.setOnClickListener(this);
        chapterNextBtn.setOnClickListener(this);
        mRecent.setOnClickListener(this);
        mSlowSpeed.setOnClickListener(this);
        mFastSpeed.setOnClickListener(this);
        mTimerBtn.setOnClickListener(this);
        pervChp.setOnClickListener(this);
        nextChp.setOnClickListener(this);
        btnVolUp.setOnClickListener(this);
        btnVolDown.setOnClickListener(this);

        pTotalTime=(TextView)findViewById(R.id.pTotalTime);
        pCurrentTime=(TextView)findViewById(R.id.pCurrentTime);

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // onDestroy unregisters this listener with LISTEN_NONE.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Holds the play speed and timer settings that onClick reads and writes.
        pref=context.getSharedPreferences("SILOARM", Context.MODE_PRIVATE);
        settingEditor = pref.edit();

        mProgress = (SeekBar) findViewById(R.id.audioSeekBar1);
        mProgress.setOnSeekBarChangeListener(mOnSeek);
        mProgress.setProgress(0);

        mHandler=new Handler();

        //폰 화면 이슈 대응 핸들러 등록
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        // The receiver gets media-button and Bluetooth disconnect actions too, but its onReceive
        // acts only on screen off and screen on; onDestroy unregisters it.
        registerReceiver(screenOnOff, intentFilter);

        playStyle=getIntent().getIntExtra("PlayStyle", 0);
        arrayList = new ArrayList<>();
        // The FILELIST extra must be present and POSITION must index into it, because both are
        // read right away below.
        arrayList.addAll((ArrayList<Vboard>) getIntent().getSerializableExtra("FILELIST"));
        position =getIntent().getIntExtra("POSITION", 0);
        page = getIntent().getIntExtra("PAGE", 1);
        seekTime=getIntent().getIntExtra("MARKPOS", 0);
        // A positive MARKPOS makes the first chapterMove seek to that position once.
        if(seekTime>0)
            MarkType=true;

        // bookId and bookSection come only from the starting entry; playCount sends them, and
        // getNextData sends bookSection.
        bookId=arrayList.get(position).getId();
        bookSection =arrayList.get(position).getBookid();
        menuCode = getIntent().getStringExtra("MENUCODE");
        mTotalNo=arrayList.size()-1;

        sTitle = (TextView)findViewById(R.id.tv_header_title);
        sTitle.setSelected(true);
        sTitle.setText(getString(R.string.vboard_player_title, arrayList.get(position).getSubject(), arrayList.get(position).getWriter()));

        //시작 오류 방어로직 delay
        mDelayRunnable=new Runnable() {
            @Override
            public void run() {
                    if (mAudioPlayer != null) {
                        mAudioPlayer.pauseToPlay();
                    }
            }
        };

        /**
         * 이어듣기 테스트 딜레이
         */
        mSeekRunnable=new Runnable() {
            @Override
            public void run() {
                mAudioPlayer.seekTo(seekTime);
                mAudioPlayer.pauseToPlay();

                mProgressHandler.sendEmptyMessageDelayed(0,1000);
            }
        };

        mSleepTimer=new Handler();

        // Runs on the main thread. What 1 opens the stream path that ListThread stored in parMp3;
        // what 2 and 3 both refetch content for the entry at the current position, and getFile and
        // getNextData send 3 after they change position.
        mDateCheck=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        openBook();
                        break;
                    case 2: //에러발생시
                        getContent(arrayList.get(position).getFileid());
                        break;
                    case 3: //다음 파일 검색
                        Vboard vb=arrayList.get(position);//배열url
                        getContent(vb.getFileid());
                        break;
                }
            }
        };
        // Starts the first fetch; the player is created only after it returns.
        getContent(arrayList.get(position).getFileid());
    }

    private Handler mDateCheck;
    @Override
    public void onClick(View v) {
        int id=v.getId();

        // All buttons do nothing until the first stream has created a player.
        if (mAudioPlayer==null) {
            return;
        }else{
            switch (id) {
                case R.id.chapterBackBtn://이전단락
                    // A paused player is resumed first, so the jump is made while playing.
                    mIsPaused = mAudioPlayer.isPause;
                    if (mIsPaused) {
                        setMediaPlay();
                    }
                    pageController("Back");
                    break;
                case R.id.startBtn://시작&일시중지
                    togglePlay();
                    break;
                case R.id.chapterNextBtn://다음단락
                    mIsPaused = mAudioPlayer.isPause;
                    if (mIsPaused) {
                        setMediaPlay();
                    }
                    pageController("Next");
                    break;
                case R.id.recentBtn://최근읽기
                    NeoUtils.toastCustom(this, getString(R.string.not_recent_msg));
                    break;
                case R.id.slowPlayBtn:
                    mAudioPlayer.setSpeedDown();
                    // The new speed is saved only while PlaySpeed_Info is above 1.0: at 1.4 it
                    // stores about 1.2, and at 1.0 it stores nothing.
                    if (AppControl.PlaySpeed_Info > 1.0f)
                        settingEditor.putFloat(getString(R.string.setting_playspeed), AppControl.PlaySpeed_Info - 0.2f).commit();
                    break;
                case R.id.fastPlayBtn:
                    mAudioPlayer.setSpeedUp();
                    // The new speed is saved only while PlaySpeed_Info is below 2.2: at 2.0 it
                    // stores about 2.2.
                    if (AppControl.PlaySpeed_Info < 2.2f)
                        settingEditor.putFloat(getString(R.string.setting_playspeed), AppControl.PlaySpeed_Info + 0.2f).commit();
                    break;
                case R.id.timerBtn:
                    // Turning the timer on uses the saved setting_timer minutes, 30 if none is
                    // saved.
                    if (timerOn) {
                        setTimer(0);
                        timerOn = false;
                        mTimerBtn.setBackgroundResource(R.drawable.player_btn_time_nor);
                    } else {
                        setTimer(pref.getInt(getString(R.string.setting_timer), 30));
                        timerOn = true;
                        mTimerBtn.setBackgroundResource(R.drawable.player_btn_time_act);
                    }
                    break;
                case R.id.volUpBtn:
                    keyVolumeUp(context);
                    break;
                case R.id.volDownBtn:
                    keyVolumeDown(context);
                    break;
                case R.id.prevChp://이전챕터
                    // With playStyle 0, prev moves backward and is gated by firstClick; with any
                    // other style the direction swaps, so prev moves forward and is gated by
                    // lastClick. chpClick blocks another move until this one finishes.
                    if (playStyle == 0) {
                        if (firstClick && chpClick) {
                            chpClick=false;
                            getFile(false);
                        }
                    } else {
                        if (lastClick && chpClick) {
                            chpClick=false;
                            getFile(true);
                        }
                    }
                    break;
                case R.id.nextChp://다음챕터
                    // The mirror of prevChp: with playStyle 0, next moves forward under lastClick,
                    // and otherwise it moves backward under firstClick.
                    if (playStyle == 0) {
                        if (lastClick && chpClick) {
                            chpClick=false;
                            getFile(true);
                        }
                    } else {
                        if (firstClick && chpClick) {
                            chpClick=false;
                            getFile(false);
                        }
                    }
                    break;
                // Closes the player first, then opens the top menu.
                case R.id.bt_home:
                    onBackPressed();
                    NeoUtils.goTopMenu(context);
                    break;
                case R.id.bt_back:
                    onBackPressed();
                    break;
            }
        }
    }//onClick End

    /**
     * 목차 >연속재생 다음파일url
     * @param nextTrack true 다음트랙 , fasle 이전트랙
     */
    private void getFile(boolean nextTrack) {
        chpClick=false;
        if (nextTrack) {
            position++;
        }else
            position--;

        Log.d("down", "position = " + position);
        Log.d("down", "mTotalNo = " + mTotalNo);
        // mTotalNo is the last index (size - 1), so moving past it leaves the page.
        // Fewer than 19 means a short final page, so there is nothing more to fetch. A full page
        // of 20 rows gives 19 and requests the next page.
        if (position > mTotalNo ) {
            //다음페이지
            if(mTotalNo <19) {
                chpClick=true;
                toastCustom(getString(R.string.listview_row_end));
                position = mTotalNo;
            }else
                getNextData(true); //끝번호 나오면 (20단위기 때문)
        } else if (position < 0) {
            // With page 21, the previous page request uses 1; with page 1 there is nothing before
            // it.
            if (page > 1) {
                getNextData(false);
            } else {
                firstClick =false;
                chpClick=true;
                toastCustom(getString(R.string.player_firstfile));
                position = 0;
            }
        } else {
            // Pausing keeps the old stream silent while the next one loads; chapterMove later
            // stops and releases it.
            mIsPaused = mAudioPlayer.isPause;
            if (!mIsPaused) {
                setMediaPause();
            }

            // The new entry starts from the beginning, and MarkType is already false, so
            // chapterMove does not seek.
            seekTime=0;
            mDateCheck.sendEmptyMessage(3);
        }
    }

    /**
     * 해당 콘텐츠 검색
     * @param id
     */
    private void getContent(String id) {
        ListThread sendData=new ListThread();
        mUrl = Constant.getURLStreamView(context)+id;
        sendData.execute();
    }

    /**
     * 팝업창 종료
     */
    private void dismissDialog(){
        if(cProgressbar!=null)
            cProgressbar.dismiss();
    }

    /**
     * 파일 정보를 가지고 온다.
     */
    public class ListThread extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return RecParser.vbaoardXmlParser(mUrl, context);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        // 문자열을 리턴 -> 파싱이 필요
        @Override
        public void onPostExecute(String result) {
            parMp3 = result;
            if (parMp3.equals(context.getString(R.string.convertState_msg))) { //변환중
                NeoUtils.toastCustom(context, parMp3);
                onBackPressed();
            } else {
                mDateCheck.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 페이지 이동
     * @param controller next, back, stop
     */
    public void pageController(String controller){
        int dest = 0;

        if (controller.equals("stop")) {
            setMediaPause();

        } else if (controller.equals("Back") || controller.equals("Next")) {
            int current = mProgress.getProgress();

            if (controller.equals("Back")) {
                dest = current - 10;
            } else if (controller.equals("Next")) {
                dest = current+30;
            }
            if (dest < mProgress.getMax()) {
                if (dest < 0) {
                    mAudioPlayer.seekTo(0);
                } else {
                    mAudioPlayer.seekTo(dest);
                }
            }
        }
    }

    /**
     * 시작/일시중지버튼
     * @param play :true ->play, false -> pause
     */
    public void setStartImg(boolean play){
        if(play){
            mStartBtn.setBackgroundResource(R.drawable.pause_selector);
            mStartBtn.setContentDescription(getString(R.string.player_stop));
        }else{
            mStartBtn.setBackgroundResource(R.drawable.play_selector);
            mStartBtn.setContentDescription(getString(R.string.player_start));
        }
    }

    /**
     * 타이머 데이터 저장 및 핸들러 설정
     * @param time
     */
    private void setTimer(int time) {
        Runnable sTimer = new Runnable() {
            public void run() {
                mSleepTimer.removeMessages(0);
                // When the timer fires it pauses, clears auplayYn and timerOn, resets the icon,
                // closes the player and opens the top menu.
                if (sleepT != 0) {
                    if(mAudioPlayer!=null) {
                        setStartImg(true);
                        setMediaPause();
                        auplayYn = false;
                        timerOn = false;
                        mTimerBtn.setBackgroundResource(R.drawable.player_btn_time_nor);

                        onBackPressed();
                        NeoUtils.goTopMenu(context);
                    }
                }
            }
        };

        // Turning the timer off drops the runnable posted earlier, so turning it on again counts
        // the whole delay anew.
        if (time == 0) {
            sleepT = 0;
            mSleepTimer.removeCallbacksAndMessages(null);
            Toast.makeText(context, getString(R.string.player_timer_off), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, String.format(getString(R.string.player_timer_on), String.valueOf(time)), Toast.LENGTH_LONG).show();
            sleepT = time;
            // time is in minutes, so 30 gives 30 * 1000 * 60 = 1,800,000 ms.
            mSleepTimer.postDelayed(sTimer, sleepT * 1000 * 60);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppControl.NA_Playable=0;
        mProgressHandler.removeMessages(0);
        if(mAudioPlayer!=null)
            mAudioPlayer.stop();
    }

    @SuppressWarnings("unchecked")
    private class PlayThread extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override
        protected String doInBackground(List<NameValuePair>... params) {// 2
            return HttpConnPost.httpConnPost(params[0], "/bookStreaming", context);
        }

        @Override
        protected void onProgressUpdate(Void... values) {// 3
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(String result) {// 4
            try {
                if(result!=null && !"NETWORK".equalsIgnoreCase(result)) {
                    JSONObject parseData = new JSONObject(result);

                    String resultCode=parseData.getString("resultCode");
                    String resultMsg=parseData.getString("resultMsg");

                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
            }
        }
    }//end of PlayThread

    /**
     * Reports the current entry with playerType END, using the bookId and bookSection captured in
     * onCreate.
     */
    private void playCount(){
        Vboard vboard= arrayList.get(position);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("menuCode", menuCode));
        params.add(new BasicNameValuePair("menuSection", bookSection));
        params.add(new BasicNameValuePair("bookId", bookId));
        params.add(new BasicNameValuePair("fileIdx", vboard.getNum()));
        params.add(new BasicNameValuePair("memberId", AppControl.member_key));
        params.add(new BasicNameValuePair("playerType", "END"));
        Log.d("down", "menuCode =" +menuCode);
        Log.d("down", "menuSection ="+ bookSection);
        Log.d("down", "bookId ="+ bookId);
        Log.d("down", "fileIdx ="+ vboard.getNum());
        Log.d("down", "memberId ="+ AppControl.member_key);
        Log.d("down", "playerType =END");
        PlayThread sendData = new PlayThread();
        sendData.execute(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs inside one try, so an exception is printed instead of thrown and the steps
        // after it are skipped.
        try {
            if (mAudioPlayer != null)
                mAudioPlayer.release();
            mProgressHandler.removeMessages(0);
            mSleepTimer.removeCallbacksAndMessages(null);
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            if (screenOnOff != null) {
                unregisterReceiver(screenOnOff);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared last, after everything that reads it here.
        context = null;
    }

    /**
     * Strips the "mp3:" prefix from the stream path and prefixes the output base, so "mp3:a/b.mp3"
     * becomes base + "a/b.mp3". It then re-enables the entry buttons, shows the title of the new
     * position, and shows the play icon until the player reports a start.
     */
    private void openBook(){
        parMp3= parMp3.replace("mp3:", "");
        String url = Constant.getURLStreamOutPut(context)+parMp3;

        firstClick =true;
        lastClick=true;
        chpClick=true;
        sTitle.setText(getString(R.string.vboard_player_title, arrayList.get(position).getSubject(), arrayList.get(position).getWriter()));

        setStartImg(false);
        chapterMove(url);
    }

    public void showDialog(){
        // Only one loading dialog is shown at a time.
        if(cProgressbar!=null && cProgressbar.isShowing()){
            return;
        }
        cProgressbar = new cProgress(this);
        cProgressbar.show();
    }

    /**
     * Screen off and screen on take the same decision: resume while auplayYn is true and no call
     * pause is active, otherwise pause. An exception, such as when no player exists yet, is logged
     * and ignored.
     */
    BroadcastReceiver screenOnOff = new BroadcastReceiver() {
        public static final String ScreenOn = "android.intent.action.SCREEN_ON";
        public static final String ScreenOff = "android.intent.action.SCREEN_OFF";
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ScreenOff)) {
                try {
                    if (auplayYn == true && !callYn) {
                        Log.d("SCREEN OFF", "FALSE");
                        setMediaPlay();
                    } else {
                        Log.d("SCREEN OFF", "PAUSE");
                        setMediaPause();
                    }
                } catch (Exception e) {
                    Log.e("ONOFF", "ONOFFERROR");
                }
            } else if (intent.getAction().equals(ScreenOn)) {
                try {
                    Log.d("SCREEN ON STATE", "auplayYn : " + auplayYn);
                    Log.d("SCREEN ON STATE", "callYn : " + callYn);
                    if (auplayYn == true && !callYn) {
                        Log.d("SCREEN ON", "START");
                        setMediaPlay();
                    } else {
                        Log.d("SCREEN ON", "TRUE");
                        setMediaPause();
                    }
                } catch (Exception e) {
                    Log.e("ONOFF", "ONOFFERROR");
                }
            }
        }
    };

    /**
     * Requires an existing mAudioPlayer.
     */
    public void setMediaPause(){
        setStartImg(false);
        mAudioPlayer.pause();
    }

    public void setMediaPlay(){
        setStartImg(true);
        mAudioPlayer.pauseToPlay();
        // Starts the progress polling one second later.
        mProgressHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * A user pause clears auplayYn, so screen, call and activity-result events will not resume
     * playback on their own.
     */
    public void togglePlay(){
        if (mAudioPlayer!=null) {
            mIsPaused = mAudioPlayer.isPause;
            if (!mIsPaused) {
                setMediaPause();
                auplayYn=false;
            } else {
                try {
                    auplayYn=true;
                    setMediaPlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only request codes 3001 to 3007 restore the play state from auplayYn; 3000 and 3008 are
        // excluded.
        if(requestCode>3000 && requestCode<3008){
            if(auplayYn==true){
                setMediaPlay();
            }else{
                setMediaPause();
            }
        }
    }

    /**
     * The previous player is stopped and released before the new one is made, so only one stream
     * plays at a time.
     */
    private void chapterMove(String url){
        releaseAudioPlayer();
        mAudioPlayer = new AudioStreamPlayer();
        mAudioPlayer.setOnAudioStreamInterface(this);
        mAudioPlayer.setUrlString(url);

        try {
            // An IOException from play is printed and the new player stays in place.
            mAudioPlayer.play();

            // MarkType is cleared after the first seek, so later entries start at 0.
            if(MarkType){
                mAudioPlayer.seekTo(seekTime);
                MarkType=false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The headset button toggles play and pause. Returning
        // true consumes the key. Keys not listed here return false without reaching the
        // superclass.
        if(keyCode==KeyEvent.KEYCODE_HEADSETHOOK){
            if(mAudioPlayer.isPause==false){
                setMediaPause();
            }else{
                setMediaPlay();
            }

            return true;
        }else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)	{
            keyVolumeUp(context);
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            keyVolumeDown(context);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if(keyCode==KeyEvent.KEYCODE_BACK){
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onStop() {
        super.onStop();
        mProgressHandler.removeMessages(0);
        mHandler.removeCallbacks(mDelayRunnable);
        mHandler.removeCallbacks(mSeekRunnable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stopped resets both labels and sets the seek bar max and progress to 0. Prepare and
     * Buffering reset the labels but keep the bar. Pause and Playing show the pause icon.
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

            case Pause: {
                setStartImg(true);
            } break;

            case Playing:
                setStartImg(true);
                break;
        }
    }
    /**
     * Setting the field to null makes the null checks elsewhere treat it as no player.
     */
    private void releaseAudioPlayer(){
        if(mAudioPlayer!=null) {
            mAudioPlayer.stop();
            mAudioPlayer.release();
            mAudioPlayer=null;
        }
    }

    @Override
    public void onAudioPlayerStart(AudioStreamPlayer player) {
        Log.d("down", "onAudioPlayerStart");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                updatePlayer(AudioStreamPlayer.State.Playing);
            }
        });
    }

    @Override
    public void onAudioPlayerStop(AudioStreamPlayer player) {
        Log.d("down", "onAudioPlayerStop");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the last reported position has reached the bar max, the stop counts as the
                // end of the track and the next entry follows. With a max of 300 and seekTime 300,
                // getFile(true) runs before the UI resets.
                if (seekTime >= mProgress.getMax()) {
                    mAudioPlayer.pause();
                    getFile(true);
                }
                updatePlayer(AudioStreamPlayer.State.Stopped);
            }
        });
    }

    @Override
    public void onAudioPlayerError(AudioStreamPlayer player) {
        Log.d("down", "onAudioPlayerError");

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
                // A duration of 0 or less is ignored, so the previous max and label stay.
                if (totalSec > 0) {
                    pTotalTime.setText(calTime(totalSec));
                    pTotalTime.setContentDescription(getString(R.string.player_ctotal_time)+"."+calTextTime(totalSec));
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
                // sec % 60 % 5 equals sec % 5, so the spoken description refreshes every 5
                // seconds: 125 gives 5 and then 0, so it refreshes, while 127 gives 2 and does
                // not. The visible label changes on every call.
                if (sec%60%5 == 0) {
                    pCurrentTime.setContentDescription(getString(R.string.player_current_time)+"."+calTextTime(sec));
                }
                pCurrentTime.setText(calTime(sec));
                seekTime = sec;
                mProgress.setProgress(sec);
            }
        });
    }

    @Override
    public void onAudioPlayerPause(AudioStreamPlayer player) {
        Log.d("down", "onAudioPlayerPause");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setStartImg(false);
            }
        });
    }

    //이어듣기
    SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() {

        // Dropping the thumb at or past the max advances to the next entry; otherwise it seeks to
        // the dragged position and restarts polling. Playback resumes in both cases.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekTime >= seekBar.getMax()) {
                getFile(true);
            } else {
                mAudioPlayer.seekTo(seekTime);
                mProgressHandler.sendEmptyMessageDelayed(0, 1000);
            }
            setStartImg(true);
            mAudioPlayer.pauseToPlay();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            setStartImg(false);
            mAudioPlayer.pause();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update seekTime; programmatic setProgress calls leave it alone.
            if (fromUser) {
                seekTime = progress;
            }
        }
    };//end of mOnSeek

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            try{
                // callYn marks a pause caused by a
                // call, so going idle resumes only those pauses and not ones the user chose.
                if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    // A call pauses only when auplayYn is set and the player is actually playing,
                    // so an already paused player is never marked as paused by a call.
                    if (auplayYn && mAudioPlayer != null && !mAudioPlayer.isPause) {
                        setMediaPause();
                        callYn = true;
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE)
                    if (auplayYn && callYn && mAudioPlayer != null) {
                        setMediaPlay();
                        callYn = false;
                    }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    };//end of phoneStateListener

    /**
     * 음성재생과 이어듣기바 연동용
     */
    Handler mProgressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(mAudioPlayer==null)
                return true;
            if (mAudioPlayer.isPause) {
                seekTime = mProgress.getProgress();
                pCurrentTime.setContentDescription(getString(R.string.player_current_time)+"."+calTextTime(seekTime));
                mProgress.setProgress(seekTime);
                mProgressHandler.sendEmptyMessageDelayed(0, 1000);
            }
            return false;
        }
    });

    /**
     * Moves tmpPage by 20 (page 1 next gives 21) and fetches 20 rows for bookSection on a
     * background thread. page, mTotalNo and position change only after a successful parse.
     */
    public void getNextData(final boolean nextPage){

        tmpPage=page;
        if (nextPage) {
            tmpPage+=20;
        }else{
            tmpPage-=20;
        }

        Thread t1 = new Thread(new Runnable() {

            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("bookid", bookSection));
                params.add(new BasicNameValuePair("page", Integer.toString(tmpPage)));
                params.add(new BasicNameValuePair("rows", "20"));

                String result = HttpConnPost.httpConnGet(params, "/vboard/vboardinfo.php", context);

                // No answer: the current post stays and the chapter buttons work again.
                if ("NETWORK".equals(result)) {
                    position = nextPage ? mTotalNo : 0;
                    chpClick = true;
                    return;
                }

                //하나도 없으면
                if(result.equals("[[]]")||(result.contains("[[]]")&& !result.substring(0,1).equals("{"))){
                    lastClick=false;
                    position=position-1;
                    chpClick=true;
                    return;
                }

                // The answer is wrapped in square brackets, so comma-separated objects parse as
                // one array.
                Vboard res[] = new Gson().fromJson("["+result+"]", Vboard[].class);
                arrayList=new ArrayList<>(); //목록초기화
                Collections.addAll(arrayList, res);
                page =tmpPage;
                mTotalNo=arrayList.size()-1;
                // A forward move starts at the first entry of the new page, and a backward move at
                // its last.
                if (nextPage) {
                    position=0;
                } else {
                    position=arrayList.size()-1;
                }

                // The player and mDateCheck are used back on the UI thread: current playback
                // pauses, seekTime resets and message 3 fetches the entry at the new position.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsPaused = mAudioPlayer.isPause;
                        if (!mIsPaused) {
                            setMediaPause();
                        }

                        seekTime=0;
                        mDateCheck.sendEmptyMessage(3);
                    }
                });

            }
        });
        t1.start();

    }
}
