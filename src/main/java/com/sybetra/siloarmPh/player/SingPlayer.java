/*
 * Plays one audio stream through SoundStreamAudioPlayer, with play/pause, 5-second skips, pitch in
 * semitones, tempo, volume and restart controls. onCreate wires the buttons, the seek bar and a
 * call-state listener, then starts ListThread, which shows a loading dialog and turns the file id
 * into a stream name off the main thread. ListThread hands that name to chapterMove, which builds
 * the player, starts it and fills in the duration. Progress callbacks then close the dialog and
 * move the seek bar in whole seconds. startFlag tracks what the start button does next, and
 * audioStop releases the player on back and in onDestroy.
 */
package com.sybetra.siloarmPh.player;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.playdata.RecParser;
import com.sybetra.siloarmPh.util.BroadCast;
import com.sybetra.siloarmPh.util.NeoUtils;
import com.smp.soundtouchandroid.SoundStreamAudioPlayer;
import com.smp.soundtouchandroid.SoundStreamFileWriter;

import java.io.IOException;

public class SingPlayer extends RecBaseActivity implements View.OnClickListener {

	private String subject;
	private String writer;
	private String singer;
	private String songwriter;
	private String content;
	private boolean auplayYn = true;
	/**
	 * Set only when a call pauses audio that was playing, so only those pauses are resumed when
	 * the call ends.
	 */
	private boolean callYn = false;/* 전화가 오면 멈추고 끊기면 다시 재생을 위해 추가 */
	/**
	 * True means the next press of the start button plays; setStartImg keeps it in step with the
	 * button icon.
	 */
	private boolean startFlag = true;
	private SeekBar mProgress;
	private SharedPreferences pref;
	private TextView pCurrentTime, pTotalTime;
	private BroadcastReceiver receiver;
	private TextView sTitle;
	public SoundStreamAudioPlayer mAudioPlayer;
	private ProgressDialog progressDialog;
	private ImageButton mStartBtn;
	/**
	 * Both are whole seconds, while player positions are in microseconds, so they are multiplied
	 * or divided by 1000 * 1000 at each crossing.
	 */
	private int seekTime/* 플레이바 */, totalSec;
	/**
	 * Set in onCreate and cleared in onDestroy; ListThread and chapterMove build URLs and the
	 * dialog from it.
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_sing_player);

		context = this;

		AudioManager myAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		myAudioManager.registerMediaButtonEventReceiver(new ComponentName(this, BroadCast.class)); /* 미디어 버튼 접근제어 */

		mStartBtn = (ImageButton) findViewById(R.id.startBtn); /* 시작키 */

		ImageButton back = (ImageButton) findViewById(R.id.chapterBackBtn); /* 뒤로가기 */
		back.setOnClickListener(this);
		ImageButton next = (ImageButton) findViewById(R.id.chapterNextBtn); /* 다음 */
		next.setOnClickListener(this);

		ImageButton sDownBtn = (ImageButton) findViewById(R.id.sing_down_btn); /* 음 낮게 */
		sDownBtn.setOnClickListener(this);
		ImageButton slowBtn = (ImageButton) findViewById(R.id.slowPlayBtn);/* 슬로우 플레이 */
		slowBtn.setOnClickListener(this);
		ImageButton fastBtn = (ImageButton) findViewById(R.id.fastPlayBtn);
		fastBtn.setOnClickListener(this);/* 패스트 플레이 */
		ImageButton sUpBtn = (ImageButton) findViewById(R.id.sing_up_btn);/* 음 높게 */
		sUpBtn.setOnClickListener(this);

		/*볼륨*/
		ImageButton volUpBtn = (ImageButton) findViewById(R.id.volUpBtn);
		volUpBtn.setOnClickListener(this);
		ImageButton volDownBtn = (ImageButton) findViewById(R.id.volDownBtn);
		volDownBtn.setOnClickListener(this);

		Button sUpdBtn = (Button) findViewById(R.id.sing_update_btn);/* 처음으로 */
		sUpdBtn.setOnClickListener(this);


		pTotalTime = (TextView) findViewById(R.id.pTotalTime);
		pCurrentTime = (TextView) findViewById(R.id.pCurrentTime);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Stays active until onDestroy switches it to LISTEN_NONE.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		pref = getSharedPreferences("SILOARM", MODE_PRIVATE);

		mProgress = (SeekBar) findViewById(R.id.audioSeekBar1);
		mProgress.setProgress(0);
		// The seek bar counts seconds, because chapterMove sets its max to totalSec.
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) { /* 트래킹 멈춤 */
				// Converts the dragged second to microseconds, e.g. 90 becomes 90,000,000, then
				// resumes playback.
				mAudioPlayer.seekTo(seekTime * 1000 * 1000);
				mAudioPlayer.start();
			}

			public void onStartTrackingTouch(SeekBar seekBar) { /* 트래킹 시작 */
				// Pausing while dragging stops the progress callback from moving the thumb, since
				// that callback skips updates while paused.
				mAudioPlayer.pause();
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {/* 트래킹 바뀜 */
				// Only drags are recorded; the callback's own setProgress calls arrive with
				// fromUser false.
				if (fromUser) {
					seekTime = progress;
					seekBar.setProgress(progress);
				}
			}
		});

		Intent getIntent = getIntent();
		subject = getIntent.getStringExtra("subject");
		String fileid = getIntent.getStringExtra("fileid");
		singer = getIntent.getStringExtra("singer");
		writer = getIntent.getStringExtra("writer");
		songwriter = getIntent.getStringExtra("songwriter");
		content = getIntent.getStringExtra("content");
		sTitle = (TextView) findViewById(R.id.tv_header_title);
		sTitle.setSelected(true);
		sTitle.setText(subject);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
		intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
		intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
		registerReceiver(receiver, intentFilter);

		// Playback cannot start until this task resolves the file id into a stream name.
		new ListThread().execute(fileid);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A non-OK result for request codes 3001 to 3007 resumes playback when auplayYn is true
		// and pauses it otherwise.
		if (resultCode != RESULT_OK) {
			if (requestCode > 3000 && requestCode < 3008) {
				if (auplayYn) {
					startFlag = audioPlay(mAudioPlayer, true);
				} else {
					startFlag = audioPlay(mAudioPlayer, false);
				}
			}
		}

	}

	/** 재생 중이면 일시정지, 일시정지 중이면 재생 */
	private void backgroundPlay() {
		if (mAudioPlayer != null) {
			if (mAudioPlayer.isPaused()) {
				startFlag = audioPlay(mAudioPlayer, true);
			} else {
				startFlag = audioPlay(mAudioPlayer, false);
			}
		}
	}

	/** 플레이어 시작 시 처리 */
	public boolean audioPlay(SoundStreamAudioPlayer mAudioPlayer, boolean yn) {
		// Returns what setStartImg returns: false after starting, so the next press pauses, and
		// true after pausing.
		boolean tFlag = false;
		if (yn) {
			mAudioPlayer.start();
			tFlag = setStartImg(true);
		} else {
			mAudioPlayer.pause();
			tFlag = setStartImg(false);
		}
		return tFlag;
	}

	/** 음정 조절 up:true , down:false **/
	private void pitchChange(SoundStreamAudioPlayer mAudioPlayer, boolean tf) {
		
		if(tf){
			// Steps one semitone; the step is refused when the new value would reach PITCHMAX, so
			// the highest pitch set is one below it. The int cast truncates the float pitch.
			if(AppControl.PITCHMAX<=(int)(mAudioPlayer.getPitchSemi()+1)){
				Toast.makeText(this, getString(R.string.sing_toast_pitch_up_msg), Toast.LENGTH_SHORT).show();
			}else{
				mAudioPlayer.setPitchSemi((mAudioPlayer.getPitchSemi()+1));
			}
		}else{
			Log.d("down","pitch ="+(int)mAudioPlayer.getPitchSemi());
			
			// Mirrors the upper check, so the lowest pitch set is one above PITCHMIN.
			if(AppControl.PITCHMIN>=(int)(mAudioPlayer.getPitchSemi()-1)){
				Toast.makeText(this, getString(R.string.sing_toast_pitch_down_msg), Toast.LENGTH_SHORT).show();
			}else{
				mAudioPlayer.setPitchSemi((mAudioPlayer.getPitchSemi()-1));
			}
		}
	}

	private void chapterMove(String result) { /* 이동 */

		sTitle.setText(subject); /* 제목 변경 */

		// startFlag starts true, so this shows the pause icon and returns false, matching the
		// automatic start below.
		startFlag = setStartImg(startFlag);/*일시 정지 변경*/

		try {
			mAudioPlayer = new SoundStreamAudioPlayer(0, Constant.getURLStreamOutPut(context)+ result, 1.0f, 0.0f);

			// The player runs on its own thread, and start() is called right away so the song
			// begins without a press.
			new Thread(mAudioPlayer).start();

			mAudioPlayer.start(); /* 오디오 스타트 */

			// The cast applies to the duration before the divisions, e.g. 215,000,000 µs gives 215
			// seconds.
			totalSec = (int) mAudioPlayer.getDuration() / 1000 / 1000;

			pTotalTime.setText(calTime(totalSec));
			pTotalTime.setContentDescription(getString(R.string.player_ctotal_time)+ "." + calTextTime(totalSec));

			// With the max in seconds, progress, seekTime and totalSec all share one unit.
			mProgress.setMax(totalSec);

			mAudioPlayer.setOnProgressChangedListener(new SoundStreamFileWriter.FileWritingListener() {

				public void onTrackEnd(int track) {
					// At track end, the "stop" command pauses and switches the icon back to play.
					pageController("stop");
				}

				@Override
				public void onProgressChanged(int filePosition, double progress, long presTime) {/* 재생 위치 갱신 */

					// The first callback closes the loading dialog; nulling it means the dialog is
					// dismissed only once.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					// Skipped while paused, so a user drag or a paused position is not
					// overwritten.
					if (!mAudioPlayer.isPaused()) {
						seekTime = (int) presTime / 1000 / 1000;
						mProgress.setProgress(seekTime);
						pCurrentTime.setText(calTime(seekTime));
					}

				}

				@Override
				public void onFinishedWriting(boolean success) {
					Log.d("down", "success = " + success);
				}

				@Override
				public void onExceptionThrown(String err) {
				}

			});

		} catch (IOException e) {
			e.printStackTrace();
			// Without a stream there is nothing to play: the loading dialog closes and the player leaves.
			progressDialog.dismiss();
			NeoUtils.toastCustom(context, getString(R.string.error_string_network_try_again));
			onBackPressed();
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Volume keys are consumed here, and the headset hook toggles playback.
		switch (keyCode) { /* 이어폰 스타트버튼 */
		case KeyEvent.KEYCODE_VOLUME_UP:
			keyVolumeUp(this);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			keyVolumeDown(this);
			return true;
		case KeyEvent.KEYCODE_HEADSETHOOK:
			if (!mAudioPlayer.isPaused()) {
				startFlag = audioPlay(mAudioPlayer, false);
			} else {
				startFlag = audioPlay(mAudioPlayer, true);
			}
			return true;
		default:
			return false;
		}

	}

	public void audioStop() {
		// Nulling the player makes a second call, from onBackPressed and then onDestroy, skip
		// stop.
		if (mAudioPlayer != null) {
			mAudioPlayer.stop();
			mAudioPlayer = null;
		}
		// Unregistering a receiver that is not registered throws, which is caught here.
		try {
			if (receiver != null)
				unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 통화 상태에 따라 재생을 멈추고 통화가 끝나면 다시 재생 */
	private PhoneStateListener phoneStateListener = new PhoneStateListener() {

		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			try {
				// Ringing or off-hook pauses only audio that is playing, and the pause is
				// remembered in callYn.
				if (state == TelephonyManager.CALL_STATE_OFFHOOK
						|| state == TelephonyManager.CALL_STATE_RINGING) {
					if (auplayYn && mAudioPlayer != null)
						if (!mAudioPlayer.isPaused()) {
							callYn = true;
							startFlag = audioPlay(mAudioPlayer, false);
						}
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					// Resumes only when a call caused the pause, so audio the user paused before
					// the call stays paused.
					if (auplayYn && callYn && mAudioPlayer != null) {
						callYn = false;
						startFlag = audioPlay(mAudioPlayer, true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up, and every key-up is reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the audio after the activity's own back handling runs.
		audioStop();
	}

	public boolean setStartImg(boolean yn) { /* true면 일시정지 버튼, false면 재생 버튼 표시 */

		// yn true means audio is playing, so the pause icon shows. The returned value always
		// equals the new startFlag.
		if (yn) {
			mStartBtn.setBackgroundResource(R.drawable.pause_selector);
			mStartBtn.setContentDescription(getString(R.string.player_stop));
			startFlag = false;
		} else {
			mStartBtn.setBackgroundResource(R.drawable.play_selector);
			mStartBtn.setContentDescription(getString(R.string.player_start));
			startFlag = true;
		}
		return !yn;
	}

	/** 각종 키 이벤트 처리 stop, Back, Next **/
	public void pageController(String cmd) {

		if (cmd.equals("stop")) {
			startFlag = audioPlay(mAudioPlayer, false);
		} else if (cmd.equals("Back") || cmd.equals("Next")) {
			// Works from the seek bar's second, ±5.
			int mSec = mProgress.getProgress();
			if (cmd.equals("Back"))
				mSec = mSec - 5;
			else if (cmd.equals("Next"))
				mSec = mSec + 5;

			// Example: progress 200 of max 203 plus 5 gives 205, which seeks to the end; progress
			// 3 minus 5 gives -2, which seeks to 0.
			if (mSec >= mProgress.getMax()) {
				// The long literals keep totalSec * 10^6 in long arithmetic.
				mAudioPlayer.seekTo(totalSec * 1000L * 1000L);
			} else if (mSec < 0) {
				mAudioPlayer.seekTo(0);
			} else {
				mAudioPlayer.seekTo(mSec * 1000 * 1000);
				// Only an in-range skip resumes paused audio; seeks to the start or end leave the
				// play state as it was.
				if (mAudioPlayer.isPaused()) {
					startFlag = audioPlay(mAudioPlayer, true);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.startBtn:
			// startFlag true means paused, so this press plays; otherwise it pauses.
			if (startFlag)
				startFlag = audioPlay(mAudioPlayer, true);
			else
				startFlag = audioPlay(mAudioPlayer, false);
			break;
		case R.id.chapterBackBtn:
			pageController("Back");
			break;
		case R.id.chapterNextBtn:
			pageController("Next");
			break;
		case R.id.sing_down_btn:
			pitchChange(mAudioPlayer , false);//down
			break;
		case R.id.sing_up_btn:
			pitchChange(mAudioPlayer , true);//up
			break;
		case R.id.slowPlayBtn:
			// Slowing happens only while the tempo is above 1, so from the initial 1.0 only tempo
			// added by the fast button can be removed, in 0.2 steps.
			if (mAudioPlayer.getTempo() > 1) {
				mAudioPlayer.setTempo(mAudioPlayer.getTempo() - 0.2f);
			}
			break;
		case R.id.fastPlayBtn:
			// Speeds up in 0.2 steps from 1.0 while the tempo is below 2.
			if (mAudioPlayer.getTempo() < 2) {
				mAudioPlayer.setTempo(mAudioPlayer.getTempo() + 0.2f);
			}
			break;
		case R.id.sing_update_btn:
			// Restart pauses, seeks to 0 and resets the bar and label; playback waits for a press.
			startFlag = audioPlay(mAudioPlayer, false);
			mAudioPlayer.seekTo(0);
			mProgress.setProgress(0);
			pCurrentTime.setText(calTime(0));
			break;
		case R.id.volUpBtn:
			keyVolumeUp(this);
			break;
		case R.id.volDownBtn:
			keyVolumeDown(this);
			break;
		case R.id.bt_back:
			onBackPressed();
			break;

		case R.id.bt_home:
			// Leaves the player first, then opens the top menu.
			onBackPressed();
			NeoUtils.goTopMenu(this);

			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also when the activity ends without the back key (a rotation): the song stops with it.
		audioStop();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		context = null;

	}

	/**
	 * Resolves the file id on a background thread, then starts playback on the UI thread.
	 */
	private class ListThread extends AsyncTask<String, Void, String> {

		@Override
		public void onPostExecute(String result) {
			chapterMove(result);
		}

		@Override
		protected void onPreExecute() {
			// Shown before the background work starts. It is dismissed by the first progress
			// callback or in chapterMove's error path.
			progressDialog = new ProgressDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.dialog_loading));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The page for this file id yields a stream name; the "mp3:" prefix is removed before
			// chapterMove appends it to the output URL.
			String result = RecParser.xmlParser(Constant.getURLStreamView(context) + params[0]);
			result = result.replace("mp3:", "");
			return result;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}
}
