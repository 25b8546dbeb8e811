/*
 * Runs the screen for writing a new board post or editing an existing one, with an optional MP3
 * voice recording and one picked file, both sent through UpLoadAsyncTask. onCreate reads the
 * intent extras: a "data" Mboard switches the screen to edit mode and fills in the fields, and
 * type 1 loads the writer, subject and stored audio location. Every click goes through onClick.
 * The record button toggles mp3StartRecoding and mp3StopRecoding, while a Handler counts seconds
 * into time as long as recordFlag is set. The register button picks fileUpload, or fileModify and
 * then fileModifySend, based on mboard, time and addfilePath. checkHandler gets the upload result
 * back, sets the activity result and closes the screen.
 */
package com.sybetra.siloarmPh.book;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.Mp3Recorder;
import com.czt.mp3recorder.Mp3RecorderUtil;
import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.UpLoadAsyncTask;
import com.sybetra.siloarmPh.data.Mboard;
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

/**
 * 사내 게시판 글쓰기 액티비티
 * 
 */
public class MboardRegister extends CustomActivity implements View.OnClickListener {

	// 컨텍스트 객체
	private Context context;

	// 녹음 시작/종료 버튼
	private Button	vboard_record_btn;
	// 녹음 재생 버튼
	private Button	vboard_play_btn;
	// 파일 첨부 텍스트
	private TextView vboard_file_register_text;

	// 아이디 텍스트
	private TextView vboard_user_id;
	// 제목
	private EditText vboard_title_editText;
	// 내용
	private EditText vboard_content_editText;
	// 녹음시간 타이틀 텍스트
	private TextView vboard_time_record_title;
	// 녹음시간 텍스트
	private TextView vboard_time_record;
	// 녹음시간 레이아웃
	private LinearLayout time_layout;

	// 미디어재생 객체
	private MediaPlayer mPlayer;

	// 입력 매니져
	private InputMethodManager imm;

	// 게시판 메뉴 아이디
	private String menu_section;
	// 게시판 백엔드 아이디
	private String id;
	// 글 제목
	private String subject;
	// 파일 아이디
	private String fileId;
	// 파일 경로
	private String filePath;
	// 첨부 파일 경로
	private String addfilePath;
	//녹음시간
	private int time;

	/**
	 * Set from the start of a recording until it stops or reaches its maximum length. The
	 * one-second tick keeps going only while this is set, and playChecked blocks registering and
	 * file picking while it is set.
	 */
	private boolean recordFlag;
	/**
	 * Toggled by the play button. Completion and playback errors clear it, so the next press
	 * starts playback again.
	 */
	private boolean playFlag;

	// 편집 플래그
	private boolean editFlag;

	/**
	 * Drives the recording clock. Each message adds one to time and queues the next one.
	 */
	private Handler handler;
	/**
	 * Gets the result message from UpLoadAsyncTask. A what of 1 shows one toast and any other
	 * value shows another, and both return what as the "result" extra before closing.
	 */
	private Handler checkHandler;

	/**
	 * True when the "time" extra was present, which makes the worker thread skip the stored-audio
	 * lookup.
	 */
	private boolean check;
	/**
	 * Filled by fileUpload and fileModifySend just before the upload, together with suject.
	 */
	private String content;
	private String suject;

	/**
	 * Created on the first recording and reused for every later one.
	 */
	private Mp3Recorder mp3Recorder;
	/**
	 * Appended to "0" in onClick, so every recording writes the same file and replaces the
	 * previous take.
	 */
	private String mp3 = ".mp3";
	private String wav = ".wav";
	/**
	 * Null when writing a new post. When set, the register button follows the modify branches and
	 * fileModifySend takes the post id from it.
	 */
	private Mboard mboard;

	// 리턴코드
	private int ResultCode = 80010;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_mboard_register);
		context = this;
		// intent로 전달받은 객체
		mboard = (Mboard) getIntent().getSerializableExtra("data");

		TextView headerTitle = (TextView)findViewById(R.id.tv_header_title);

		Button vboard_register_btn,
		vboard_file_register_btn, bt_back, bt_home;

		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		vboard_record_btn = (Button) this.findViewById(R.id.vboard_record_btn);
		vboard_play_btn = (Button) this.findViewById(R.id.vboard_play_btn);
		vboard_file_register_btn = (Button) this.findViewById(R.id.vboard_file_register_btn);
		vboard_file_register_text = (TextView) this.findViewById(R.id.vboard_file_register_text);
		vboard_register_btn = (Button) this.findViewById(R.id.vboard_register_btn);

		bt_back = (Button) this.findViewById(R.id.bt_back);
		bt_home = (Button) this.findViewById(R.id.bt_home);

		vboard_user_id = (TextView) this.findViewById(R.id.vboard_user_id);
		vboard_title_editText = (EditText) this.findViewById(R.id.vboard_title_editText);
		vboard_content_editText = (EditText) this.findViewById(R.id.vboard_content_editText);

		vboard_time_record_title = (TextView) this.findViewById(R.id.vboard_time_record_title);
		vboard_time_record = (TextView) this.findViewById(R.id.vboard_time_record);

		time_layout = (LinearLayout) this.findViewById(R.id.time_layout);
		// Gives the timer layout a spoken 0 minutes 0 seconds description before any recording
		// exists.
		time_layout.setContentDescription(getString(R.string.vboard_time_record_temp1)
				+ " " + getString(R.string.vboard_time_record, 0, 0));


		//타이틀 텍스트 설정
		if (mboard == null) {
			headerTitle.setText(getString(R.string.common_register));
			vboard_register_btn.setText(getString(R.string.common_register));
		} else {
			headerTitle.setText(getString(R.string.button_modify));
			vboard_register_btn.setText(getString(R.string.button_modify));
			vboard_title_editText.setText(mboard.getSubject());
			vboard_content_editText.setText(mboard.getContents());
		}

		//선언해둔 플래그값에 의해 수정인지 등록인지 구별해서 값을 전달
		int type = this.getIntent().getIntExtra("type", 0);
		// Type 1 takes the post fields from extras, while any other value only takes the menu
		// section and shows the logged-in member id as writer.
		if (type == 1) {
			editFlag = true;

			menu_section = this.getIntent().getStringExtra("bookid");
			id = this.getIntent().getStringExtra("id");
			String writer = this.getIntent().getStringExtra("writer");
			subject = this.getIntent().getStringExtra("subject");
			fileId = this.getIntent().getStringExtra("fileid");
			String timeExtra = this.getIntent().getStringExtra("time");

			check = false;

			// The extra must be a decimal integer, since parseInt throws otherwise. Its value
			// becomes the starting count, so time can be above 0 in edit mode with no new
			// recording.
			if(timeExtra != null){
				check = true;
				time = Integer.parseInt(timeExtra);
				timeRecord(time);
			}

			vboard_title_editText.setText(subject);
			vboard_user_id.setText(writer);

			// Without a "time" extra, the stored audio path is looked up on a worker thread and set
			// on the UI thread, unless a recording has set filePath first. filePath stays null until
			// then, and startPlaying shows a toast for null instead of playing.
			new Thread(new Runnable() {
				@Override
				public void run() {

					if(!check) {
						// Builds the playback address from the stream output prefix plus the
						// parsed view result for fileId, with the "mp3:" marker removed.
						final String stream = Constant.
								getURLStreamOutPut(context)+
								RecParser.vbaoardXmlParser(Constant.getURLStreamView(context)+fileId, context).replace("mp3:","");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The null check keeps a recording started while the lookup ran
								// from being overwritten by the stored address.
								if(filePath == null)
									filePath = stream;
							}
						});
					}

				}
			}).start();

		} else {
			// New post: the writer sent with the upload is whatever this TextView shows.
			menu_section = this.getIntent().getStringExtra("menu_section");
			vboard_user_id.setText(AppControl.member_id);
		}

		vboard_record_btn.setOnClickListener(this);
		vboard_play_btn.setOnClickListener(this);
		vboard_file_register_btn.setOnClickListener(this);
		vboard_register_btn.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		bt_home.setOnClickListener(this);


		// Returning without reposting ends the loop, so the clock stops at the first tick after
		// recordFlag is cleared. Recording for 65 seconds leaves time at 65.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (!recordFlag) {
					return true;
				}
				time++;
				timeRecord(time);
				handler.sendEmptyMessageDelayed(0, 1000);
				return false;
			}
		});

		checkHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					NeoUtils.toastCustom(context, context.getString(R.string.vboard_upload_toast_msg));
					setResult(ResultCode,	new Intent().putExtra("result", msg.what));
					onBackPressed();
				} else {
					NeoUtils.toastCustom(context, context.getString(R.string.vboard_upload_toast_msg1));
					setResult(ResultCode,	new Intent().putExtra("result", msg.what));
					onBackPressed();
				}
				return true;
			}
		});

		//제목 부분에 키보드를 닫아줌
		vboard_title_editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consumes Enter on the title field and only hides the keyboard, so no line break
				// is typed into the title.
				if(event.getAction()==KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_ENTER){
					imm.hideSoftInputFromWindow(vboard_title_editText.getWindowToken(), 0);
					v.clearFocus();
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * mp3녹음 시작
	 */
	private void mp3StartRecoding(String creatFileName) {
		vboard_record_btn.setText(getString(R.string.vboard_stop_play));
		vboard_record_btn.setContentDescription(getString(R.string.vboard_stop_play));
		// Resets the count so the timer and the time > 0 checks in onClick reflect only this take.
		time = 0;
		Mp3RecorderUtil.init(this, false);
		if (mp3Recorder == null) {
			mp3Recorder = new Mp3Recorder();
		}
		mp3Recorder.setOutputFile(creatFileName);
		// Evaluates to 10800. When the library reports this limit, onMaxDurationReached stops the
		// recording and clears recordFlag.
		mp3Recorder.setMaxDuration(21600 / 2);
		mp3Recorder.setCallback(new Mp3Recorder.Callback() {
			@Override
			public void onStart() {
				Log.d("down", "mp3Recorder onStart");
			}

			@Override
			public void onRecording(double signalEMA, double elapsedTime) {
			}

			@Override
			public void onPause() {
				Log.d("down", "mp3Recorder onPause");
			}

			@Override
			public void onResume() {
				Log.d("down", "mp3Recorder onResume");
			}

			@Override
			public void onStop(int result) {
				Log.d("down", "mp3Recorder onStop");
			}

			@Override
			public void onReset() {
				Log.d("down", "mp3Recorder onReset");
			}

			@Override
			public void onMaxDurationReached() {
				Toast.makeText(context, getString(R.string.vboard_record_toast_msg), Toast.LENGTH_LONG).show();
				// Clearing recordFlag here also ends the tick loop, just as the manual stop does.
				mp3StopRecoding();
				vboard_record_btn.setText(getString(R.string.vboard_record));
				vboard_record_btn.setContentDescription(getString(R.string.vboard_record));
				recordFlag = false;
			}
		});
		mp3Recorder.start();

		// Shows 0:0 at once; the first increment comes 1000 ms later. A tick still queued from a
		// recording stopped within that second is dropped, so only one clock runs.
		timeRecord(time);
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * mp3녹음 종료
	 */
	private void mp3StopRecoding() {
		vboard_record_btn.setText(getString(R.string.vboard_record));
		vboard_record_btn.setContentDescription(getString(R.string.vboard_record));
		// The null check covers onBackPressed calling this before any recording was made.
		if (mp3Recorder != null) {
			mp3Recorder.stop(2);
		}
	}

	/**
	 * View에서 클릭 이벤트시 Listener 설정
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.bt_back:
			// 뒤로 버튼 클릭
			onBackPressed();
			break;

		case R.id.bt_home:
			// 홈 버튼 클릭
			NeoUtils.goTopMenu(MboardRegister.this);
			onBackPressed();
			break;

			// 녹음 시작/종료 버튼
			case R.id.vboard_record_btn:
				if (imm.isAcceptingText()) {
					imm.hideSoftInputFromWindow(vboard_title_editText.getWindowToken(), 0);
					vboard_title_editText.clearFocus();
				}

				if (!recordFlag) {
					// A new recording replaces filePath, including a stored-audio address set in
					// onCreate, so play and upload then use the local file.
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

			case R.id.vboard_file_register_btn:
				// Picking a file is refused with a toast while recording.
				if(playChecked(recordFlag))
					return;
				else {
					// Any MIME type is accepted. The chosen Uri arrives in onActivityResult under
					// PICK_CONTACT_REQUEST.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		            intent.setType("*/*");

					startActivityForResult(
							Intent.createChooser(intent, getString(R.string.vboard_intent_title)), PICK_CONTACT_REQUEST);
				}
				break;

			case R.id.vboard_play_btn:
				// Playback starts only when idle. Any other state stops playback, so a press
				// during recording just clears playFlag.
				if (!recordFlag && !playFlag) {
					startPlaying(filePath);
					playFlag = true;
				} else {
					stopPlaying();
					playFlag = false;
				}
				break;

			case R.id.vboard_register_btn:
				if(playChecked(recordFlag))
					return;
				else {
					//사내 게시판 글쓰기 화면에서 등록을 누를시
					if(mboard == null) {
						// Both a recording and a picked file exist. The first button drops the
						// recording and the second drops the file, so only one is sent as "vfile".
						if(time > 0 && addfilePath != null){
							NeoUtils.showDialog(
									context,
									getString(R.string.app_name),
									getString(R.string.mboard_file_dilog1_dic),
									getString(R.string.mboard_file_dilog1_file),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											filePath = null;
											fileUpload();
										}

									},
									getString(R.string.mboard_file_dilog1_audio),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											addfilePath = null;
											fileUpload();
										}

									});
						}else {
							fileUpload();
						}
					}
					else {
						// New media is present, possibly only because time came from the "time"
						// extra. If the post already has a file, the user picks filechange "0" or
						// "1", otherwise "1" is sent.
						if(time > 0 || addfilePath != null) {
							if(mboard.getFilename().length() != 0){
								NeoUtils.showDialog(
										context,
										getString(R.string.app_name),
										getString(R.string.mboard_file_dilog2_dic),
										getString(R.string.mboard_file_dilog1_select_1),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												fileModify("0");
											}
										},
										getString(R.string.mboard_file_dilog1_select_2),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												fileModify("1");
											}
										});
							}else{
								fileModify("1");
							}
						}else {
							// No new media. An existing file lets the user pick "0" or "2",
							// otherwise "0" is sent.
							if(mboard.getFilename().length() != 0){
								NeoUtils.showDialog(
										context,
										getString(R.string.app_name),
										getString(R.string.mboard_file_dilog3_dic),
										getString(R.string.mboard_file_dilog1_select_1),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												fileModify("0");
											}
										},
										getString(R.string.mboard_file_dilog1_select_3),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												fileModify("2");
											}
										});
							}else{
								fileModify("0");
							}
						}
					}
				}
				break;

			default:
				break;

		}

	}

	/**
	 * Gets recordFlag and returns true after showing a toast, which makes the caller return before
	 * doing anything.
	 */
	private boolean playChecked(boolean s){
		if(s){
			Toast.makeText(this, getString(R.string.vboard_register_toast_msg1), Toast.LENGTH_SHORT).show();
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 게시파 새글 등록 함수
	 */
	private void fileUpload() {

		// A title that is blank after trimming becomes common_notitle. A non-blank title is sent
		// untrimmed. The content below follows the same rule with common_nocontent.
		if (vboard_title_editText.getText().toString().trim().length() != 0) {
			suject = vboard_title_editText.getText().toString();
		} else {
			suject = getString(R.string.common_notitle);
		}

		if (vboard_content_editText.getText().toString().trim().length() != 0) {
			content = vboard_content_editText.getText().toString();
		} else {
			content = getString(R.string.common_nocontent);
		}

		/*
		 * 사내 게시파 작성시 같이 올라가는 값들
		 */
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("bookid", menu_section);
		params.put("writer", vboard_user_id.getText().toString());
		params.put("subject", suject);
		params.put("contents", content);

		Date cur = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
		
		File file = null;
		HashMap<String,File> files = new HashMap<String, File>();
		// Both paths use the key "vfile", so if both are still set the picked file replaces the
		// recording. file ends up as the last one written, so fileName matches the file sent.
		if (filePath != null) {
			file = new File(filePath);
			files.put("vfile", file);
		}
		if(addfilePath != null){
			file = new File(addfilePath);
			files.put("vfile", file);
		}

		//파일의 이름
		String fileName = file != null ? file.getName() : "";
		// The formatted current time and the file name go with the params and files to the
		// relative post script. The result comes back through checkHandler.
		new UpLoadAsyncTask(MboardRegister.this, checkHandler).execute("/mboard/mboard_ok.php",params, files, formatter.format(cur), fileName);
	}

	/**
	 * Resolves the recording-versus-file conflict with the same dialog as a new post, then passes
	 * the filechange code s through unchanged.
	 */
	private void fileModify(final String s) {
		if(time > 0 && addfilePath != null){
			NeoUtils.showDialog(
					context,
					getString(R.string.app_name),
					getString(R.string.mboard_file_dilog1_dic),
					getString(R.string.mboard_file_dilog1_file),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							filePath = null;
							fileModifySend(s);
						}

					},
					getString(R.string.mboard_file_dilog1_audio),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							addfilePath = null;
							fileModifySend(s);
						}

					});
		}else {
			fileModifySend(s);
		}
	}

	/**
	 * 사내 게시판 수정 함수
	 */
	private void fileModifySend(final String s) {

		if (vboard_title_editText.getText().toString().trim().length() != 0) {
			suject = vboard_title_editText.getText().toString();
		} else {
			suject = getString(R.string.common_notitle);
		}

		if (vboard_content_editText.getText().toString().trim().length() != 0) {
			content = vboard_content_editText.getText().toString();
		} else {
			content = getString(R.string.common_nocontent);
		}

		HashMap<String,String> params = new HashMap<String,String>();
		params.put("bookid", menu_section);
		// The post id comes from the Mboard extra, not from the "id" string extra.
		params.put("id", mboard.getId());
		params.put("writer", vboard_user_id.getText().toString());
		params.put("subject", suject);
		params.put("contents", content);
		params.put("filechange", s);

		Date cur = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());

		File file = null;
		HashMap<String,File> files = new HashMap<String, File>();
		if (filePath != null) {
			file = new File(filePath);
			files.put("vfile", file);
		}
		if(addfilePath != null){
			file = new File(addfilePath);
			files.put("vfile", file);
		}

		String fileName = file != null ? file.getName() : "";
		new UpLoadAsyncTask(MboardRegister.this, checkHandler).execute("/mboard/mboard_edit.php",params, files, formatter.format(cur), fileName);
	}

	//인턴트를 불러오기 위한 고유값
	static final int PICK_CONTACT_REQUEST = 1;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("down", "requestCode =" + requestCode);
		Log.d("down", "resultCode =" + resultCode);
		//넘어온값이 있을때
		if (requestCode == PICK_CONTACT_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			File file = null;
			
			//도큐먼트, 파일등 경로를 가져옴
            if(uri.getScheme().equals("file")){
                file = new File(uri.getPath());
            }else{
                file = new File(FileUriUtil.getRealPath(this, uri));
            }
			// 파일이 존재할경우
            if (file.exists()) {
            	addfilePath = file.getPath();
				//콘텐트 추가됨 텍스트 와 , 선택된 파일의 경로를 텍스트로 보여줌
				vboard_file_register_text.setText(getString(R.string.detail_file_add_coment) +
						"\n" + file.getName());
			}
		}
	}

	/**
	 * 초기화시, 녹음시간등 재정렬 하는 부분
	 * @param time 녹음된 시간
	 */
	private void timeRecord(int time){
		// Splits seconds into minutes and remainder, so 125 gives 2 and 5, for both the spoken
		// description and the visible text.
		time_layout.setContentDescription(getString(R.string.vboard_time_record_temp1)
				+" "+getString(R.string.vboard_time_record, time / 60, time % 60));
		vboard_time_record.setText(getString(R.string.vboard_time_record, time / 60, time % 60));
	}

	/**
	 * 녹음이 저장될 경로를 리턴해줌
	 * @param fileName 저장할 파일 이름(확장자 포함)
	 * @return 해당파일까지 지정된 전체 경로
	 */
	private String getFilePath(String fileName) {
		// Places the file in the app's private files directory.
		return getFilesDir().getPath() + "/" +fileName;
	}

	@Override
	public void onBackPressed() {
		// finish only requests closing, so the views and the recorder are still there for the
		// cleanup below. Upload results also land here through checkHandler.
		finish();
		mp3StopRecoding();
		// Ends the recording clock as well.
		recordFlag = false;
		stopPlaying();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns true for every key, so all key-up events count as handled here. Only Back does
		// anything.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return true;
	}

	/**
	 * mp3 파일 재생
	 * @param filePath 재생할 파일 경로
     */
	private void startPlaying(String filePath) {
		// A null path means neither a recording nor a stored address is available.
		if (filePath == null) {
			NeoUtils.toastCustom(this, "재생할 파일이 없습니다.");
			return;
		}
		vboard_play_btn.setText(getString(R.string.vboard_stop_play));
		mPlayer = new MediaPlayer();
		final ProgressDialog mDialog = new ProgressDialog(context);
		// Playback starts only after asynchronous preparation, and the loading spinner is
		// dismissed at that moment.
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
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				playFlag = false;
				stopPlaying();
				return true;
			}
		});
		try {
			Log.d("down", "재생");
			mPlayer.setDataSource(filePath);
			mPlayer.prepareAsync();

			// The spinner is shown only after prepareAsync returns. If setDataSource throws, only
			// the stack trace is printed, the button keeps its stop label and the caller still
			// sets playFlag.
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
	 * mp3 파일 재생 종료
     */
	private void stopPlaying() {
		// Can be called when nothing is playing. It resets the label and releases only an existing
		// player.
		vboard_play_btn.setText(getString(R.string.sing_search_play));
		if (mPlayer != null) {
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
