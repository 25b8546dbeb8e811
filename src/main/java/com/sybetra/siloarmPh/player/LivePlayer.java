/*
 * Plays a list of live audio streams through a bound AudioStreamPlayerService and lets the user
 * step between channels, toggle playback, change volume and set a sleep timer. onCreate reads the
 * channel list and start index from the launching intent, then starts and binds the service. Once
 * onServiceConnected hands back the service, initMP builds a fresh MediaPlayer on it and liveStart
 * prepares the current stream on a background task. Channel changes go through moveChannel and
 * livePlayer, which share the position index, the btn_flag play state and the clickCheck guard.
 * That guard blocks repeated taps until a stream is prepared or stopped, and each channel shown
 * also reports a view count to the server.
 */
package com.sybetra.siloarmPh.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedMetaData;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.GlobalBookFileList;
import com.sybetra.siloarmPh.data.LiveInfo;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LivePlayer extends CustomActivity implements View.OnClickListener {
/**
 * Play-state toggle handed to livePlayer: true means the next toggle starts the stream, false
 * means it stops it; livePlayer's return value and setStartImg both write it.
 */
private boolean btn_flag;
	
	/**
	 * Main-thread handler that holds the pending sleep-timer runnable kept in mRunble.
	 */
	private Handler mSleepTimer;
	private Runnable mRunble;
	
	 private ImageButton mTimerBtn;
	
	 /**
	  * Handles the prev, pause and next broadcasts fired by the notification buttons built in
	  * SetRemoteview.
	  */
	 private BroadcastReceiver notiEvent;
	 /**
	  * Set in onServiceConnected and cleared on disconnect; most methods use it and its mp without
	  * a null check, so they rely on the binding having completed.
	  */
	 public AudioStreamPlayerService mAudioPlayer; //서비스 객체
		private NotificationManager nm;
		/**
		 * Channel list from the launching intent; position indexes it and liveTotal holds its last
		 * valid index.
		 */
		private ArrayList<LiveInfo> liveList;
		
		private int liveTotal;
		/**
		 * Spinner shown while a stream is being prepared; dismissed when the Player task ends or
		 * when buffering reports 100 percent.
		 */
		private ProgressDialog progressDialog;
		private SharedPreferences pref;
		private BroadcastReceiver receiver;
		private ImageButton live_startBtn;
		private TextView tv_header_title;
		/**
		 * Distinct request codes keep the three notification PendingIntents apart, since they
		 * share one action and would otherwise be treated as the same PendingIntent, with
		 * FLAG_UPDATE_CURRENT overwriting its extras.
		 */
		private final int PAUSE_INTENT = 2;
		private final int PRE_INTENT = 1;
		private final int NEXT_INTENT = 3;
		/**
		 * Action string shared by the three notification intents and by the filter notiEvent is
		 * registered under.
		 */
		private final String PACKGE = "com.sybetra.siloarm.player.LivePlayer";
		/**
		 * Extra values notiEvent compares against to tell which notification button was pressed.
		 */
		private final int PAUSE = 9;
		private final int PRE = 8;
		private final int NEXT = 7;
		/**
		 * Index of the current channel in liveList; moved by the buttons and the notification,
		 * clamped in initMP and wrapped in moveChannel.
		 */
		public int position;
		/**
		 * Set when a play or channel button is accepted and cleared on prepare, stop or clamp, so
		 * taps made while a stream is loading are ignored.
		 */
		private boolean clickCheck = false;
		private boolean timerOn = false;
		/**
		 * Minutes the sleep timer was set to; 0 means no timer, and the timer runnable does
		 * nothing while it is 0.
		 */
		private int sleepT = 0;
		/**
		 * Static references set in onCreate; context is set back to null in onDestroy.
		 */
		public static LivePlayer livePlayer;
		public static Context context;
		
	    /**
	     * Wires the views and the call-state listener, reads the channel list and starting
	     * position from the intent, and sends view counts for that channel. It then starts and
	     * binds the player service; playback itself begins later, in onServiceConnected.
	     */
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        NeoUtils.logging("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	    	NeoUtils.logging("LivePlayer 시작!!!!");
	    	NeoUtils.logging("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	        setContentView(R.layout.a_live_player);
	        context = this;
	        livePlayer = this;
	        pref = getSharedPreferences("SILOARM", Context.MODE_PRIVATE);

			final ImageButton live_volUpBtn = (ImageButton) findViewById(R.id.live_volUpBtn);
			final ImageButton live_volDownBtn = (ImageButton) findViewById(R.id.live_volDownBtn);
			final ImageButton live_chapterBackBtn = (ImageButton) findViewById(R.id.live_chapterBackBtn);
			final ImageButton live_chapterNextBtn = (ImageButton) findViewById(R.id.live_chapterNextBtn);
			live_startBtn = (ImageButton) findViewById(R.id.live_startBtn);
			final Button bt_back = (Button) findViewById(R.id.bt_back);
			final Button bt_home = (Button) findViewById(R.id.bt_home);
			tv_header_title = (TextView) findViewById(R.id.tv_header_title);
			mTimerBtn = (ImageButton) findViewById(R.id.timerBtn);
	        mTimerBtn.setOnClickListener(this);
			mSleepTimer = new Handler();
	        
	        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	        // Listening to call state lets phoneStateListener pause the stream during a call and
	        // resume it afterwards.
	        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	        
	        live_volUpBtn.setOnClickListener(this);
	        live_volDownBtn.setOnClickListener(this);
	        live_chapterBackBtn.setOnClickListener(this);
	        live_chapterNextBtn.setOnClickListener(this);
	        live_startBtn.setOnClickListener(this);
	        bt_back.setOnClickListener(this);
	        bt_home.setOnClickListener(this);

			liveList = (ArrayList<LiveInfo>) getIntent().getSerializableExtra("liveList");
			position = getIntent().getIntExtra("position", 0);
			// Last valid index: 5 channels give 4, and an empty list gives -1.
			liveTotal = liveList.size() - 1;
			// Reads liveList.get(position), so it must come after position is read from the
			// intent.
			LiveCount_plus();
			
			// For prev, position is decremented and then, on the UI thread, initMP creates a new
			// player and clamps position (-1 becomes 0 with a toast) before moveChannel plays it.
			// Pause recreates the player and toggles with btn_flag, and next increments. Only one
			// extra is acted on per broadcast, checked in the order prev, pause, next.
			notiEvent = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int prev = intent.getIntExtra("prev", -1); 
					if(prev == PRE){
						position --;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initMP();
								moveChannel(position);
							}
						});
						
					}else{
						int pause = intent.getIntExtra("pause", -1); 
						if(pause == PAUSE){
							initMP();
							btn_flag = livePlayer(mAudioPlayer.mp, btn_flag);
						}else{
							int next = intent.getIntExtra("next", -1); 
							if(next == NEXT){
								position ++;
								initMP();
								moveChannel(position);
							}
						}
					}
				}
			};
			
			// Binding is asynchronous, so mAudioPlayer stays null until onServiceConnected runs.
			startService();
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
			intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
			intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
			registerReceiver(receiver, intentFilter);

			// Reports that the starting channel is being played.
			GlobalBookFileList.SendCountDetail(context, liveList.get(position),"play");
		}
	    
	    
	    
	    /**
	     * From Android O a started service must go to the foreground, so startForegroundService is
	     * used there; binding with BIND_AUTO_CREATE then delivers the service object to
	     * mConnection.
	     */
	    private void startService(){
			NeoUtils.logging("LivePlayer startService call");
			Intent intent = new Intent(LivePlayer.this, AudioStreamPlayerService.class);
			intent.putExtra("caller", "LivePlayer.java");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(intent);
			} else {
				startService(intent);
			}
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
		
		/**
		 * Stops the started service; onDestroy calls it after unbinding.
		 */
		private void stopService(){
			Intent intent = new Intent(LivePlayer.this, AudioStreamPlayerService.class);
			stopService(intent);
		}
		
		
		/**
		 * Reports whether the device is in Doze idle mode; the API exists only from Android M, so
		 * false is returned before that.
		 */
		private boolean isDozeMode() {
			boolean isDozeMode = false;
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				isDozeMode = pm.isDeviceIdleMode();
			}
			return isDozeMode;
		}
	    
	    /**
	     * On connect, registers mCallback so notification clicks and finish requests reach this
	     * activity, builds a MediaPlayer with initMP and starts the channel at position.
	     * Disconnect clears mAudioPlayer.
	     */
	    private ServiceConnection mConnection = new ServiceConnection() {
	        @Override
	        public void onServiceConnected(ComponentName name, IBinder service) {
	        	NeoUtils.logging("LivePlayer onServiceConnected");
	            AudioStreamPlayerService.BindServiceBinder binder = (AudioStreamPlayerService.BindServiceBinder) service;
	            mAudioPlayer = binder.getService();
	            mAudioPlayer.registerCallback(mCallback);
	            initMP();
				liveStart(liveList.get(position).getLivePath());
	        }
	        @Override
	        public void onServiceDisconnected(ComponentName name) {
	        	NeoUtils.logging("LivePlayer onServiceDisconnected");
	            mAudioPlayer = null;
	        }
	    };
	    
	    /**
	     * Service events. The three notification clicks are routed through onClick with the
	     * matching button, so they share its network check and clickCheck guard, and
	     * recPlayerFinishCall closes the activity.
	     */
	    private AudioStreamPlayerService.ICallback mCallback = new AudioStreamPlayerService.ICallback() {
			@Override
			public void recPlayerHandlerCall(int what) {
			}
			@Override
			public void remoteCall() {
				NeoUtils.logging("called by service");
			}
			@Override
			public void recPlayerFinishCall() {
				finish();
			}
			@Override
			public void onAudioPlayerStart(AudioStreamPlayerService mAudioPlayer) {
				NeoUtils.logging("onAudioPlayerStart call ");
			}
			@Override
			public void onAudioPlayerStop(AudioStreamPlayerService mAudioPlayer) {
				NeoUtils.logging("onAudioPlayerStop call");
			}
			@Override
			public void onAudioPlayerBuffering(AudioStreamPlayerService mAudioPlayer) {
			}
			@Override
			public void onAudioPlayerError(AudioStreamPlayerService mAudioPlayer) {
				NeoUtils.logging("onAudioPlayerError = "+mAudioPlayer.getState());
			}
			@Override
			public void onAudioPlayerPause(AudioStreamPlayerService mAudioPlayer) {
				
			}
			@Override
			public void onAudioPlayerDuration(int iDuration) {
			}
			@Override
			public void onAudioPlayerCurrentTime(int iCurrent) {
			}

			@Override
			public void onClickNotiReWind() {
				onClick((ImageButton) findViewById(R.id.live_chapterBackBtn));
			}

			@Override
			public void onClickNotiForwoard() {
				onClick((ImageButton) findViewById(R.id.live_chapterNextBtn));
			}
			
			@Override
			public void onClickNotiTogglePlay() {
				onClick((ImageButton) findViewById(R.id.live_startBtn));
			}
	        
			
		};
		
	    /**
	     * Releases, unbinds and stops the service only if it was bound. Exceptions from these
	     * calls are printed so the rest of teardown still runs, which removes any pending sleep
	     * timer and stops call-state listening.
	     */
	    @Override
	    protected void onDestroy() {
	    	NeoUtils.logging("LivePlayer onDestroy call");
	    	try{
	    		if(mAudioPlayer!= null){
			        mAudioPlayer.release();
					unbindService(mConnection);
					stopService();
				}
	    		
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	
			mSleepTimer.removeCallbacks(mRunble);
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			context = null;
	        super.onDestroy();
	    }
		
		/**
		 * Replaces the service's MediaPlayer with a new one that keeps the CPU awake while
		 * playing. It clamps position to the range 0 to liveTotal with a toast at either end, so
		 * with 3 channels (liveTotal 2) position 3 becomes 2, unlike moveChannel, which wraps. It
		 * then sets the title and attaches the listeners.
		 */
		public void initMP() {
			mAudioPlayer.mp = new MediaPlayer();
			mAudioPlayer.mp.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);
			if (position < 0) {
				clickCheck = false;
				Toast.makeText(LivePlayer.this, getString(R.string.live_back_message),
						Toast.LENGTH_LONG).show();
				position = 0;
			} else if (liveTotal < position) {
				clickCheck = false;
				Toast.makeText(LivePlayer.this, getString(R.string.live_next_message), Toast.LENGTH_LONG)
						.show();
				position = liveTotal;
			}
			tv_header_title.setText(liveList.get(position)
					.getLiveName());
			
			// The service gets the same title shown in the header.
			mAudioPlayer.setTitleString(tv_header_title.getText().toString());

			// At the end of a stream the player is stopped and reset so it can take a new data
			// source.
			mAudioPlayer.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					NeoUtils.logging("LivePlayer onCompletion call");
					mp.stop();
					mp.reset();
				}
			});

			// Buffering that reaches 100 percent also dismisses the spinner.
			mAudioPlayer.mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int buffering) {
					NeoUtils.logging("LivePlayer onBufferingUpdate call");
					if (progressDialog != null && buffering >= 100) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			});

			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener for it.
			mAudioPlayer.mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					NeoUtils.logging("LivePlayer onError call :"+what);
					toastCustom(getString(R.string.player_is_error));
					livePlayerStop();
					return true;
				}
			});
			// Playback begins only here, once the asynchronous prepare completes; clearing
			// clickCheck accepts taps again.
			mAudioPlayer.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					NeoUtils.logging("LivePlayer onPrepared call");
					mp.start();
					clickCheck = false;
				}
			});

			mAudioPlayer.mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					NeoUtils.logging("LivePlayer onInfo call ==>"+what);
					if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
						NeoUtils.logging("LivePlayer MEDIA_INFO_BUFFERING_START");
					}
					return false;
				}
			});
			
			// The timed-metadata listener API exists only from Android M.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				mAudioPlayer.mp.setOnTimedMetaDataAvailableListener(new MediaPlayer.OnTimedMetaDataAvailableListener() {
					@Override
					public void onTimedMetaDataAvailable(MediaPlayer mp, TimedMetaData data) {
						NeoUtils.logging("LivePlayer onTimedMetaDataAvailable call");
					}
				});
			}
		}

		/**
		 * 라이브 스트리밍 시작
		 *
		 * @param liveUrl
		 */
		public void liveStart(String liveUrl) {
			// A playing player is reset first because MediaPlayer accepts setDataSource only in
			// its idle state.
			if (mAudioPlayer.mp.isPlaying()) {
				mAudioPlayer.mp.reset();
			}
			NeoUtils.logging("path :"+liveUrl);
			// The Player task sets the source and calls prepareAsync off the UI thread, and
			// playback starts in onPrepared; the notification shows the playing state right away.
			new Player().execute(liveUrl);
			mAudioPlayer.pauseToPlayNotiSet(true);
		}

		/**
		 * Stops and then resets through livePlayer(false), which also shows the play image and
		 * sets btn_flag to true so the next toggle restarts the stream.
		 */
		public void livePlayerStop() {
			if (mAudioPlayer.mp != null) {
				mAudioPlayer.mp.stop();
				btn_flag = livePlayer(mAudioPlayer.mp, false);
			}
			clickCheck = false;
		}
		
		/**
		 * Channel and play buttons first require a network connection, then ignore the tap while
		 * clickCheck is set, so a second tap during loading does nothing. Back and home both close
		 * through onBackPressed, and home also opens the top menu.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.bt_back:
					onBackPressed();
					break;
				case R.id.bt_home:
					onBackPressed();
					NeoUtils.goTopMenu(this);
					break;
				case R.id.live_chapterBackBtn:
					if(!NeoUtils.isConnted(this)){
						toastCustom(getString(R.string.error_string_network_try_again));
						break;
					}
					if(clickCheck){
						break;
					}
					clickCheck = true;
					// moveChannel wraps, so stepping back from the first channel goes to the last.
					position--;
					moveChannel(position);
					break;
				case R.id.live_chapterNextBtn:
					if(!NeoUtils.isConnted(this)){
						toastCustom(getString(R.string.error_string_network_try_again));
						break;
					}
					if(clickCheck){
						break;
					}
					clickCheck = true;
					position++;
					moveChannel(position);
					break;
				case R.id.live_startBtn:
					if(!NeoUtils.isConnted(this)){
						toastCustom(getString(R.string.error_string_network_try_again));
						break;
					}
					if(clickCheck){
						break;
					}
					clickCheck = true;
					// A btn_flag of true starts the current channel, and false stops and resets
					// it.
					btn_flag = livePlayer(mAudioPlayer.mp, btn_flag);
					
					break;
				case R.id.live_volDownBtn:
					keyVolumeDown();
					break;
				case R.id.live_volUpBtn:
					keyVolumeUp();
					break;
				case R.id.timerBtn:
					NeoUtils.logging("타이머 click!!!!");
				// Reads the timer length in minutes from preferences under the setting_timer key,
				// with 30 when none is stored.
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
				default:
					break;
			}
		}

		/**
		 * Wraps an out-of-range index around the list, then calls itself once with the wrapped
		 * value. With 4 channels (liveTotal 3) at position 3, next makes position 4, so
		 * moveChannel(4) sets position to 0 and plays the first channel. The upper check reads
		 * this.position, and every caller passes that field, so the argument and field match. In
		 * range, it sends view counts, shows the title and starts the stream.
		 */
		public void moveChannel(int position) {
			if (position < 0) {
				this.position = liveTotal;
				moveChannel(this.position);
			}else if (liveTotal < this.position) {
				this.position = 0;
				moveChannel(this.position);
			}else {
				LiveCount_plus();
				tv_header_title.setText(liveList.get(position).getLiveName());
				mAudioPlayer.setTitleString(tv_header_title.getText().toString());
				btn_flag = livePlayer(mAudioPlayer.mp, true);
				GlobalBookFileList.SendCountDetail(context, liveList.get(position),"play");
			}
		}

		/**
		 * With start true it plays the current channel, shows the pause image and returns false.
		 * Otherwise it resets the player, shows the play image, frees clickCheck and returns true.
		 * Callers store the result in btn_flag, so it is what the next toggle uses.
		 */
		public boolean livePlayer(MediaPlayer mp, boolean start) {
			if(start){
				liveStart(liveList.get(position).getLivePath());
				setStartImg(true);
				return false;
			}else {
				mp.reset();
				setStartImg(false);
				clickCheck = false;
				return true;
			}
		}

		/**
		 * Swaps the icon and spoken description, syncs the notification's play state, and sets
		 * btn_flag to the opposite of start.
		 */
		public void setStartImg(boolean start) {
			if(start){
				live_startBtn.setBackgroundResource(R.drawable.pause_selector);
				live_startBtn.setContentDescription(getString(R.string.player_stop));
				mAudioPlayer.pauseToPlayNotiSet(true);
				btn_flag = false;
			}else{
				live_startBtn.setBackgroundResource(R.drawable.play_selector);
				live_startBtn.setContentDescription(getString(R.string.player_start));
				mAudioPlayer.pauseToPlayNotiSet(false);
				btn_flag = true;
			}
		}
		
		/**
		 * Raises music volume by a tenth of the maximum, truncated: with a maximum of 15 the step
		 * is 1.5, so 7 becomes 8.5 and then 8; FLAG_SHOW_UI shows the system volume panel.
		 */
		public void keyVolumeUp() {
			AudioManager audioManager = (AudioManager) getSystemService(
					Context.AUDIO_SERVICE);
			double index = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			double maxIndex = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			double percent = 0.1;
			double range = maxIndex * percent;
			index += range;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) index,
					AudioManager.FLAG_SHOW_UI);
		}

		/**
		 * Same step downward: with a maximum of 15, 7 becomes 5.5 and then 5.
		 */
		public void keyVolumeDown() {
			AudioManager audioManager = (AudioManager) getSystemService(
					Context.AUDIO_SERVICE);
			double index = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			double maxIndex = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			double percent = 0.1;
			double range = maxIndex * percent;
			index -= range;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) index,
					AudioManager.FLAG_SHOW_UI);
		}

		/**
		 * The headset button toggles playback, and the volume keys use this screen's ten-percent
		 * steps; returning true consumes them, while other keys fall through to default handling.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
				earphoneKeyEvent();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				keyVolumeUp();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				keyVolumeDown();
				return true;
			}
			return false;
		}

		/**
		 * Chooses by the player's actual playing state rather than by btn_flag.
		 */
		private void earphoneKeyEvent() {
			if (!mAudioPlayer.mp.isPlaying()) {
				btn_flag = livePlayer(mAudioPlayer.mp, true);
			} else {
				btn_flag = livePlayer(mAudioPlayer.mp, false);
			}
		}

		/**
		 * Releases the player, cancels any notifications posted through nm, then finishes.
		 */
		@Override
		public void onBackPressed() {
			cleanUp();
			if (nm != null)
				nm.cancelAll();
			finish();
		}

		/**
		 * Unregisters receiver only when it is set, and releases the service's MediaPlayer.
		 */
		private void cleanUp() {
			if (receiver != null)
				unregisterReceiver(receiver);
			if (mAudioPlayer.mp != null) {
				mAudioPlayer.mp.release();
			}
		}
		
		/**
		 * Back is handled on key release; every key-up is reported as consumed.
		 */
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				onBackPressed();
			} 
			return true;
		}
		
		/**
		 * Builds a notification whose custom layout gets its buttons from SetRemoteview and posts
		 * it under id 1.
		 */
		private void setNoti() {
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification.Builder builder = new Notification.Builder(getApplicationContext());
			builder.setSmallIcon(R.drawable.appicon);
			builder.setWhen(System.currentTimeMillis());
			Notification notification = builder.build();
			RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.musicnotilayout);
			contentView = SetRemoteview(contentView);

			notification.contentView = contentView;
			nm.notify(1, notification);
		}
		
	    /**
	     * Registers notiEvent for the PACKGE action, then gives each button a broadcast
	     * PendingIntent carrying one extra.
	     */
	    private RemoteViews SetRemoteview(RemoteViews views) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(PACKGE);
			registerReceiver(notiEvent, intentFilter);

			Intent previousIntent = new Intent(PACKGE);
			previousIntent.putExtra("prev", PRE);
			PendingIntent pPrev = PendingIntent.getBroadcast(this,
					PRE_INTENT, previousIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Intent playIntent = new Intent(PACKGE);
			playIntent.putExtra("pause", PAUSE);
			PendingIntent pPlay = PendingIntent.getBroadcast(this,
					PAUSE_INTENT, playIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Intent nextIntent = new Intent(PACKGE);
			nextIntent.putExtra("next", NEXT);
			PendingIntent pNext = PendingIntent.getBroadcast(this,
					NEXT_INTENT, nextIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			views.setOnClickPendingIntent(R.id.pre, pPrev);
			views.setOnClickPendingIntent(R.id.pause, pPlay);
			views.setOnClickPendingIntent(R.id.next, pNext);

			return views;
		}
			
		/**
		 * Builds form fields for the current channel. menuname joins mcode and number with a dot,
		 * so mcode A and number 12 give A.12. The member id and device type are added, and
		 * DBcountAsync sends them.
		 */
		private void LiveCount_plus() {
			DBcountAsync dbCount = new DBcountAsync();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String menuname = liveList.get(position).getMcode() + "." + liveList.get(position).getNo();
			nameValuePairs.add(new BasicNameValuePair("menuname", menuname));
			nameValuePairs.add(new BasicNameValuePair("userid", AppControl.member_id));
			nameValuePairs.add(new BasicNameValuePair("machine", "android"));
			nameValuePairs.add(new BasicNameValuePair("subject", liveList.get(position).getLiveName()));
			nameValuePairs.add(new BasicNameValuePair("app_device_type", AppControl.DEVICE_NAME));

			dbCount.execute(nameValuePairs);
		}
		
		/**
		 * Posts the fields to the live count endpoint off the UI thread; a null or NETWORK result
		 * shows a network error toast, and anything else is logged.
		 */
		public class DBcountAsync extends AsyncTask<List<NameValuePair>, Void, String> {
			
			@Override
			protected String doInBackground(List<NameValuePair>... params) {
				return HttpConnPost.httpConnGet(params[0], "/admin/livecount.php", LivePlayer.this);
			}
			
			@Override
			protected void onProgressUpdate(Void... progress) {
				super.onProgressUpdate(progress);
			}

	        @Override
	        public void onPostExecute(String result) {
	        	if (result == null || "NETWORK".equalsIgnoreCase(result)) {
					Toast.makeText(LivePlayer.this, getString(R.string.error_string_network), Toast.LENGTH_LONG).show();
				} else {
					Log.e("", "works results: " + result);
				}
	         }
		}
		
		/**
		 * onPreExecute shows the spinner on the UI thread, and doInBackground sets the source and
		 * starts the asynchronous prepare, returning false on any exception.
		 */
		private class Player extends AsyncTask<String, Void, Boolean> {
			@Override
			protected Boolean doInBackground(String... path) {
				Log.d("down", path[0]);
				try {
					mAudioPlayer.mp.setDataSource(path[0]);
					mAudioPlayer.mp.prepareAsync();
				} catch (IllegalArgumentException e) {
					NeoUtils.logging("player:"+e.getMessage());
					return false;
				} catch (Exception e) {
					Log.d("player", "" + e.getMessage());
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (progressDialog != null)
					progressDialog.dismiss();
				// A stream that could not be set shows the error and frees the buttons, as onError does.
				if (!result && !isFinishing()) {
					toastCustom(getString(R.string.player_is_error));
					btn_flag = livePlayer(mAudioPlayer.mp, false);
				}
			}

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(context);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.dialog_loading));
				progressDialog.show();
			}
		}

		/**
		 * Shows the message in a bordered custom layout, 50 pixels above the bottom, for a short
		 * duration.
		 */
		protected void toastCustom(String _msg) {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.p_toast_border,
					(ViewGroup) findViewById(R.id.toast_layout_root));

			TextView txtMsg = (TextView) layout.findViewById(R.id.text);
			Toast toast = new Toast(LivePlayer.this);
			txtMsg.setText(_msg);

			toast.setGravity(Gravity.BOTTOM, 0, 50);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		}

		
		/**
		 * Builds a new runnable after cancelling the old one. A time of 0 turns the timer off;
		 * otherwise the runnable is posted after time minutes, so 30 gives 30 * 1000 * 60 =
		 * 1,800,000 ms. When it fires with sleepT non-zero and the service bound, it closes the
		 * player as Back does and opens the top menu.
		 */
		private void setTimer(final int time) {
			// drop any previously scheduled sleep timer
			if (mRunble != null) {
				mSleepTimer.removeCallbacks(mRunble);
			}
			mRunble = new Runnable() {
				
				@Override
				public void run() {
					mSleepTimer.removeMessages(0);
					if (sleepT != 0) {
						if (mAudioPlayer != null) {
							NeoUtils.logging("타이머 정상 종료!!!!");
							timerOn = false;
							onBackPressed();
							NeoUtils.goTopMenu(context);
						}
					}
				}
			};
			
			if (time == 0) {
				sleepT = 0;
				mSleepTimer.removeCallbacks(mRunble);
				final Toast toast = Toast.makeText(context, getString(R.string.player_timer_off), Toast.LENGTH_LONG);
				toast.show();
				
			} else {
				Toast toast = Toast.makeText(context, String.format(getString(R.string.player_timer_on), String.valueOf(time)), Toast.LENGTH_LONG);
				toast.show();
				sleepT = time;
				mSleepTimer.postDelayed(mRunble, time * 1000 * 60);
			}
		}
		
		/**
		 * Ringing or off-hook pauses the player, and idle resumes it with start; exceptions are
		 * printed so a call-state change never propagates an error.
		 */
		private PhoneStateListener phoneStateListener = new PhoneStateListener(){
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				try {
					if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
						if (mAudioPlayer != null)
							if (mAudioPlayer.mp != null)
								mAudioPlayer.mp.pause();
					} else if (state == TelephonyManager.CALL_STATE_IDLE) {
						if (mAudioPlayer != null)
							if (mAudioPlayer.mp != null)
								mAudioPlayer.mp.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		/**
		 * Logs whether the player is playing; on an exception it cancels itself so its Timer won't
		 * run it again.
		 */
		class CustomTimer extends TimerTask {

			@Override
			public void run() {
				try {
					if (mAudioPlayer != null) {
						if (mAudioPlayer.mp != null) {
							if (mAudioPlayer.mp.isPlaying()) {
								NeoUtils.logging("isPlaying !!!!!!!!!!!!");
							} else {
								NeoUtils.logging("dead !!!!!!!");
							}
						}
					}
				} catch (Exception e) {
					NeoUtils.logging("timer :"+e.getMessage());
					cancel();
				}
			}

		}
}
