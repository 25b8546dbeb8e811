/*
 * Records an audio clip, or takes one picked from storage, and uploads it with a title to create
 * or edit a board entry. An intent "type" of 1 selects edit mode, which pre-fills the fields and
 * may resolve a stream address for the existing file on a background thread. Recording goes
 * through Mp3Recorder, while handler ticks once a second to count time for as long as recordFlag
 * is true. Playback uses a fresh MediaPlayer on filePath. Registering needs time above zero and no
 * recording running. It posts through UpLoadAsyncTask, whose outcome arrives at checkHandler,
 * which sets the result and leaves. filePath, time, recordFlag and playFlag are shared by all of
 * these paths.
 */
package com.sybetra.siloarmPh.book;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.Mp3Recorder;
import com.czt.mp3recorder.Mp3RecorderUtil;
import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.UpLoadAsyncTask;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.playdata.RecParser;
import com.sybetra.siloarmPh.util.FileUriUtil;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class VboardRegister extends CustomActivity implements View.OnClickListener{
	
	/**
	 * Request code for the audio chooser, matched again in onActivityResult.
	 */
	static final int PICK_CONTACT_REQUEST = 1;
	
	private MediaPlayer mPlayer;
	/**
	 * True from a record press until stop, max duration, or back. The tick handler stops
	 * rescheduling once it turns false, and play, pick and register all check it.
	 */
	private boolean recordFlag;
	private boolean playFlag;
	/**
	 * Set only in edit mode; it makes fileUpload send the id and use the edit endpoint.
	 */
	private boolean editFlag;
	/**
	 * True when the edit intent carries a time, which skips the background stream lookup.
	 */
	private boolean check;
	/**
	 * Holds the recording path, a picked file's path, or a resolved stream address; null means
	 * there is nothing to play and nothing to attach on upload.
	 */
	private String filePath;
	private InputMethodManager imm;
	private Context context;
	/**
	 * Sent with setResult together with a "result" extra equal to the upload message's what value.
	 */
	private int ResultCode = 80010;	
	/**
	 * suject is the title sent on upload; subject is the title received in edit mode.
	 */
	private String fileId,subject,id,suject,menu_section;

	private String mp3 = ".mp3";
	private String wav = ".wav";
	
	private Button vboard_record_btn,vboard_play_btn;
	private EditText vboard_title_editText;
	private TextView vboard_user_id,vboard_time_record;

	private Mp3Recorder mp3Recorder;
	private Handler handler,checkHandler;
	/**
	 * Seconds of audio, shown by timeRecord; register refuses to proceed while it is zero or less.
	 */
	private int time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.a_vboard_register);
		
		context = this;
		imm = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));	
		
		vboard_record_btn = (Button) findViewById(R.id.vboard_record_btn);
		vboard_play_btn = (Button) findViewById(R.id.vboard_play_btn);
		
		Button file_upload_btn = (Button) findViewById(R.id.vboard_file_register_btn);
		Button vboard_register = (Button) findViewById(R.id.vboard_register_btn);

		Button back = (Button) findViewById(R.id.bt_back);
		Button top = (Button) findViewById(R.id.bt_home);
		
		vboard_user_id = (TextView) findViewById(R.id.vboard_user_id);
		
		vboard_title_editText = (EditText) findViewById(R.id.vboard_title_editText);

		
		vboard_time_record = (TextView) findViewById(R.id.vboard_time_record);
		
		if(getIntent().getIntExtra("type", 0)==1){
			editFlag = true;
			menu_section = getIntent().getStringExtra("bookid");
			id = getIntent().getStringExtra("id");
			String writer = getIntent().getStringExtra("writer");
			subject = getIntent().getStringExtra("subject");
			fileId = getIntent().getStringExtra("fileid");
			String time = getIntent().getStringExtra("time");
			
			check = false;
			// A time extra that is not numeric makes parseInt throw NumberFormatException here.
			if(time!=null)
				this.time = Integer.parseInt(time);
			
			if(time!=null){
				check = true;
				timeRecord(this.time);
			}
			
			vboard_title_editText.setText(subject);
			vboard_user_id.setText(writer);
			// This assigns filePath later, on the UI thread, unless a recording or a picked file has
			// set it first. A play press before it finishes finds null and shows the no-file toast.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(!check) {
						// The parsing call runs on this worker thread, not the UI thread; its
						// result has "mp3:" removed and is appended to the output URL prefix.
						final String stream = Constant.getURLStreamOutPut(context)+RecParser.vbaoardXmlParser(Constant.getURLStreamView(context)+fileId, context).replace("mp3:", "");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(filePath==null)
									filePath=stream;
							}
						});
					}
				}
			}).start();
		} else {
			menu_section = getIntent().getStringExtra("menu_section");
			vboard_user_id.setText(AppControl.member_id);
		}
		
		vboard_record_btn.setOnClickListener(this);
		vboard_play_btn.setOnClickListener(this);
		
		file_upload_btn.setOnClickListener(this);
		vboard_register.setOnClickListener(this);
		
		back.setOnClickListener(this);
		top.setOnClickListener(this);
		
		// Each tick that arrives while recording adds one second and posts the next tick after
		// 1000 ms. Once recordFlag is false, the message is consumed and the chain ends. After 65
		// ticks, for example, the label shows 1 minute and 5 seconds.
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if(!recordFlag){
					return true;
				}				
				++time;
				timeRecord(time);
				
				handler.sendEmptyMessageDelayed(0,1000);
				
				return false;
			}
		});
		
		// Gets the upload outcome: what equal to 1 shows the success toast, and any other value
		// shows the failure toast. Both cases set the result and leave.
		checkHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {				
				if(msg.what==1){
					NeoUtils.toastCustom(context, context.getString(R.string.vboard_upload_toast_msg));
					VboardRegister.this.setResult(ResultCode, new Intent().putExtra("result", msg.what));
					onBackPressed();
				} else {
					NeoUtils.toastCustom(context, context.getString(R.string.vboard_upload_toast_msg1));
					VboardRegister.this.setResult(ResultCode, new Intent().putExtra("result", msg.what));
					onBackPressed();
				}
				
				return true;
			}
		});
		
		vboard_title_editText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only an Enter key-down is consumed, hiding the keyboard and dropping focus; all
				// other keys pass through to the field.
				if ((event.getAction()==KeyEvent.ACTION_DOWN) &&
						(keyCode==KeyEvent.KEYCODE_ENTER)) {					
		
					imm.hideSoftInputFromWindow(vboard_title_editText.getWindowToken(), 0);
					v.clearFocus();				
					
					return true;
					 
				}
				return false;
			}
		});
	}
	
	/**
	 * Resets time to 0 and configures the recorder on every start, while keeping one Mp3Recorder
	 * instance across recordings.
	 */
	private void mp3StartRecoding(String path){
		vboard_record_btn.setText(getString(R.string.vboard_stop_play));
		vboard_record_btn.setContentDescription(getString(R.string.vboard_stop_play));
		time=0;

		// mp3 녹음
		Mp3RecorderUtil.init(this,false);
		
		if (mp3Recorder == null){
			mp3Recorder = new Mp3Recorder();			
		}

		mp3Recorder.setOutputFile(path);
		// When this limit is reached, onMaxDurationReached stops recording, restores the button,
		// and clears recordFlag, which also ends the clock.
		mp3Recorder.setMaxDuration(10800);
		mp3Recorder.setCallback(new Mp3Recorder.Callback() {
				
			@Override
			public void onStop(int state) {
				Log.d("down", "mp3Recorder onStop");
			}
			
			@Override
			public void onStart() {
				Log.d("down", "mp3Recorder onStart");
				
			}
			
			@Override
			public void onResume() {
				Log.d("down", "mp3Recorder onResume");
				
			}
			
			@Override
			public void onRecording(double power, double peak) {
				
			}
			
			@Override
			public void onReset() {
				Log.d("down", "mp3Recorder onReset");
				
			}
			
			@Override
			public void onPause() {
				Log.d("down", "mp3Recorder onPause");
				
			}
			
			@Override
			public void onMaxDurationReached() {
				Toast.makeText(context, getString(R.string.vboard_record_toast_msg),Toast.LENGTH_LONG).show();
				mp3StopRecoding();

				vboard_record_btn.setText(getString(R.string.vboard_record));
				vboard_record_btn.setContentDescription(getString(R.string.vboard_record));
				recordFlag=false;
			}
		});

		mp3Recorder.start();
		
		timeRecord(time);
		
		// The first tick arrives after a second. By then the caller has set recordFlag to true, so
		// the tick is not dropped. A tick still queued from a recording stopped within that second
		// is dropped, so only one clock runs.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 1000);	
	}
	
	/**
	 * Restores the record button and stops the recorder if one exists; it does not clear
	 * recordFlag, which callers do themselves.
	 */
	private void mp3StopRecoding() {
		vboard_record_btn.setText(getString(R.string.vboard_record));
		vboard_record_btn.setContentDescription(getString(R.string.vboard_record));
		
		if(mp3Recorder!=null) {
			mp3Recorder.stop(2);	
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
			
		case R.id.bt_home:
			NeoUtils.goTopMenu(this);
			onBackPressed();
			break;

		case R.id.vboard_record_btn:
			// 편집창이 포커스가 걸려있으면 해지
			if(imm.isAcceptingText()){
				imm.hideSoftInputFromWindow(vboard_title_editText.getWindowToken(), 0);
				vboard_title_editText.clearFocus();				
			}		
			
			if (!recordFlag) { 
				// Every new recording writes to the same "0.mp3" in the app's external files
				// directory, and filePath now points there in place of any picked file.
				filePath = getFilePath("0"+mp3);

				mp3StartRecoding(filePath);
				recordFlag = true;
				
			} else {
				vboard_record_btn.setText(getString(R.string.vboard_record));
				vboard_record_btn.setContentDescription(getString(R.string.vboard_record));
				
				mp3StopRecoding();
				recordFlag = false;				
			}
			
			break;
			
		case R.id.vboard_play_btn:
			// While recording, a play press takes the stop branch instead of starting playback.
			if(recordFlag==true || playFlag==true){
				stopPlaying();	
				playFlag = false;
			} else {
				startPlaying(filePath);
				playFlag = true;
			}
			
			break;	
			
		case R.id.vboard_file_register_btn:
			// Choosing a file is refused with a toast while recording.
			if(playChecked(recordFlag))
				break;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("audio/*");			
			startActivityForResult(Intent.createChooser(intent, getString(R.string.vboard_intent_title)),
								   PICK_CONTACT_REQUEST);
			break;
			
		case R.id.vboard_register_btn:
			if(playChecked(recordFlag))
				break;
			
			Log.d("down", "time ="+time);
			// Zero means nothing was recorded or picked and edit mode supplied no time.
			if(time<=0){
				Toast.makeText(this, getString(R.string.vboard_register_toast_msg),
								Toast.LENGTH_SHORT).show();
				break;
			}
			
			// A blank or whitespace-only title becomes the common "no title" string; otherwise the
			// untrimmed text is sent.
			if(vboard_title_editText.getText().toString().trim().length()!=0){
				suject = vboard_title_editText.getText().toString();
			}else {
				suject = getString(R.string.common_notitle);
			}
			
			fileUpload();
			break;

		default:
			break;
		}

	}
	
	/**
	 * Shows a toast and returns true while recording, so the caller skips its action. The
	 * parameter shadows the field of the same name.
	 */
	private boolean playChecked(boolean recordFlag){
		if(recordFlag){
			Toast.makeText(this, getString(R.string.vboard_register_toast_msg1), Toast.LENGTH_SHORT).show();
			return true;
		}
			
		return false;
	}
	
	private void fileUpload(){// 파일 등록함수
		// bookid carries menu_section, which comes from "bookid" in edit mode and from
		// "menu_section" otherwise.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bookid", menu_section);
		params.put("subject", suject);
		params.put("writer", vboard_user_id.getText().toString());
		
		// The current time is formatted with the date_format resource and passed as the fourth
		// execute argument.
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat f = new SimpleDateFormat(getString(R.string.date_format),Locale.getDefault());
		
		HashMap<String, File> files = new HashMap<String, File>();		
		// With a null filePath, the files map stays empty and the upload carries no "vfile".
		if(filePath!=null)
			files.put("vfile", new File(filePath));
				
		// Edit mode adds the entry id and posts to the edit endpoint; a new entry posts to
		// vboard_ok.php.
		if(editFlag){
			params.put("id",id);	
			(new UpLoadAsyncTask(this,checkHandler)).execute("/vboard/vboard_edit.php", params,files,f.format(d));
		} else {
			(new UpLoadAsyncTask(this,checkHandler)).execute("/vboard/vboard_ok.php", params,files,f.format(d));
		}	
	}
	

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("down", "requestCode ="+requestCode);
		Log.d("down", "resultCode ="+resultCode);
		
		if(requestCode==PICK_CONTACT_REQUEST && resultCode==RESULT_OK){
			if(data!=null && data.getData()!=null){
				Uri uri = data.getData();
				File f;
				// File URIs use their path directly; any other scheme is turned into a path
				// through FileUriUtil.getRealPath.
				if(uri.getScheme().equals("file")){
					f = new File(uri.getPath());
				} else {
					f = new File(FileUriUtil.getRealPath(context, uri));
				}
				if(f.exists()){
					
					// The check looks for ".mp3" or ".wav" anywhere in the name. For "song.mp3",
					// the title becomes "song", time becomes 1 so register passes, and the label
					// shows 0 minutes and 0 seconds.
					if((f.getName().contains(mp3) || f.getName().contains(wav))){
						filePath = f.getPath();
						vboard_title_editText.setText(f.getName().replace(mp3, "").replace(wav, ""));
						
						time=1;
						timeRecord(0);
					} else {		
						Toast.makeText(this, getString(R.string.vboard_file_toast_msg),
									   Toast.LENGTH_LONG).show();
					}

					return;
				}				
			}
		}
	}
	
	/**
	 * Splits seconds into minutes and seconds for the format string; for example, 125 gives 2 and
	 * 5.
	 */
	private void timeRecord(int time){
		vboard_time_record.setText(getString(R.string.vboard_time_record,
											 (time/60),(time%60)));
	}
	
	private String getFilePath(String fileName){
		// The result is the external files directory plus the separator plus the given name.
		String folderPath = getExternalFilesDir(null).getAbsolutePath()+File.separator+fileName;
		
		getFilesDir().getAbsolutePath();
		getFilesDir().getPath();
		
		return folderPath;
	}


	@Override
	public void onBackPressed() {
		finish();
		mp3StopRecoding();
		// Ends the recording clock as well.
		recordFlag = false;
		stopPlaying();		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
			

		default:
			break;
		}

		return true;
	}

	/**
	 * Creates a new MediaPlayer for each play. A spinner stays up until onPrepared starts
	 * playback, and both completion and error clear playFlag and release the player.
	 */
	private void startPlaying(String fileName) {
		if(fileName==null){
			NeoUtils.toastCustom(this, "재생할 파일이 없습니다.");
			return;
		}
		
		vboard_play_btn.setText(getString(R.string.vboard_stop_play));
		mPlayer = new MediaPlayer();
		
		final ProgressDialog mDialog = new ProgressDialog(context);

		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPlayer.start();
				mDialog.dismiss();
			}
		});
		
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
			@Override
			public void onCompletion(MediaPlayer mp) {
				playFlag = false;
				stopPlaying();	
			}
		});
		
 		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {		
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				playFlag = false;
				stopPlaying();
				return true;
			}
		});
		
 		try {
 			Log.d("down", "재생");
			mPlayer.setDataSource(fileName);
			// prepareAsync returns at once, so the dialog is shown after it and dismissed in
			// onPrepared. An IOException from setDataSource skips the dialog and is only printed.
			mPlayer.prepareAsync();
			
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMessage(context.getString(R.string.dialog_loading));
			mDialog.show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		Log.d("down", "activity resume");
		
		super.onResume();
	}
	
	/**
	 * Restores the play label and releases the player, leaving it null. It does nothing more when
	 * no player exists, so repeated calls are harmless.
	 */
	private void stopPlaying() {
		vboard_play_btn.setText(getString(R.string.sing_search_play));
		
		if(mPlayer!=null){
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	@Override
	public void onStop() {
		Log.d("down", "activity on stop");
		super.onStop();
	}

}
