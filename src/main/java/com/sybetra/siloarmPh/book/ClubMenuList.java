/*
 * Shows the boards of one club as a list and lets the member open a board or join or leave the
 * club. onResume clears the list and starts ListThread, which posts to "/clubInfo". Its
 * onPostExecute fills the adapter from the JSON reply, appends one extra section-5 row for joining
 * or leaving, binds the list and announces the title. Tapping a row with section 1 to 4 opens
 * ClubBoardList. Tapping the section-5 row runs EditThread against "/insertMyClub" or
 * "/deleteMyClub", and a successful reply starts a fresh ListThread. The tapped row is shared with
 * other screens through the application object's club info.
 */
package com.sybetra.siloarmPh.book;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.ClubMenu;
import com.sybetra.siloarmPh.data.ClubMenuAdapter;
import com.sybetra.siloarmPh.data.GlobalBookFileList;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.main.MenuList;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubMenuList extends CustomActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextToSpeech.OnInitListener{
	private ImageView logo_header;
	private TextView tv_header;
	private String menuTitle = "";
	/**
	 * Comes from the CLUBID extra, is sent with every request and is passed on to ClubBoardList.
	 */
	private String clubId = "";
	private String clubName = "";
	/**
	 * Filled from "myclub_id" in each club info reply; editClub reads null, the text "null" or an
	 * empty string as not joined.
	 */
	private String myClubId = "";
	private ArrayList<ClubMenu> array_Club = null;
	/**
	 * Static; each task's onPostExecute dismisses it only when it is not null.
	 */
	private static ProgressDialog dialogCircle;
	/**
	 * Static reference set in onCreate; the tasks use it for HTTP calls and toasts.
	 */
	public static Context mContext;
	private ListView mList;
	private ClubMenuAdapter bookAdapter;
	/**
	 * Reset to 0 after every button click in onClick.
	 */
	private long backKeyPressedTime = 0;
	private TextToSpeech shortTts;
	private Runnable mBtnRunnable;
	private Handler mbuttonOn = null;
	private Boolean markYn = false;
	/**
	 * Endpoint for EditThread; editClub sets it before starting the task because doInBackground
	 * reads it on the worker thread.
	 */
	private String mUrl = "/insertMyClub";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.a_club_menu);
		// The list must exist before the adapter is built below, because the adapter wraps this
		// same list.
		array_Club = new ArrayList<ClubMenu>();
		initLayout();
		//Get カテゴリ
		Intent intent = getIntent();
		intent.getStringExtra("MENUCODE");
		menuTitle = intent.getStringExtra("TITLE");
		clubId = intent.getStringExtra("CLUBID");
		// Engine setup is asynchronous; onInit sets the language once it reports success.
		shortTts = new TextToSpeech(this.getApplicationContext(), this);


		bookAdapter = new ClubMenuAdapter(this, R.layout.i_club_menu, array_Club);
		// Posted from setTitle, so focus moves to the back button and the title is read aloud only
		// after a reply has filled the list.
		mBtnRunnable = new Runnable() {
			@Override
			public void run() {
				NeoUtils.grabAccessibilityFocus((Button) findViewById(R.id.bt_back));
				NeoUtils.readingVoice(mContext, menuTitle);
			}
		};
		mbuttonOn = new Handler();
	}
	// Implements TextToSpeech.OnInitListener.
	@Override
	public void onInit(int status) {
		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
		if (status == TextToSpeech.SUCCESS) {
			shortTts.setLanguage(Locale.KOREAN);
		}
	}

	@Override
	protected void onResume() {
		// Clearing first keeps rows from piling up when the screen resumes repeatedly; ListThread
		// clears the adapter again before refilling.
		array_Club.clear();
		// getClubList only starts an AsyncTask, so this notify runs before any data arrives; the
		// visible refresh happens later in setListView.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getClubList();
				bookAdapter.notifyDataSetChanged();
			}
		});

		super.onResume();
		GlobalBookFileList globalFileList = (GlobalBookFileList) getApplication();
		// Drops any club row chosen earlier; onItemClick sets it again when a row is tapped.
		globalFileList.setClub_info(null);

	}
	
	//Menu Title BarへTitle
	private void setTitle() {
		// Swaps the header logo for the text title.
		tv_header.setVisibility(TextView.VISIBLE);;
		logo_header.setVisibility(ImageView.GONE);
		tv_header.setText(menuTitle);
		// The 500 ms delay lets the newly bound list settle before accessibility focus is grabbed.
		mbuttonOn.postDelayed(mBtnRunnable, 500);
	}

	/*
	 * 
	 * 以下Layoutセティング
	 * 
	 */
	private void initLayout() {
		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.bt_home).setOnClickListener(this);
		tv_header = (TextView)findViewById(R.id.tv_header_title);
		logo_header = (ImageView)findViewById(R.id.logo_header);
		mList = (ListView) findViewById(R.id.listView1);
		mList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt_back:
				onBackPressed();
				break;
			case R.id.bt_home:
				goTopMenu();
				break;
			default:
				break;
		}
		backKeyPressedTime = 0;
	}

	//Menu Title Taskスレド

	private void getClubList() {
		// Form fields are the club id and the logged-in member key from AppControl.
		List<NameValuePair> auth = new ArrayList<NameValuePair>();
		auth.add(new BasicNameValuePair("clubId", clubId));
		auth.add(new BasicNameValuePair("memberId", AppControl.member_key));
		Log.e("", "getlist: auth:" + auth);
		new ListThread().execute(auth);
	}

	//ListViewアゲプター
	public void setListView(){

		mList.setOnItemClickListener(this);
		// Runs after every successful reply, so the adapter is rebound each time the list reloads.
		mList.setAdapter(bookAdapter);
		bookAdapter.notifyDataSetChanged();
	}
	private void goTopMenu() {
		Intent topMenu = new Intent(mContext, MenuList.class);
		// CLEAR_TOP returns to an existing MenuList in the task instead of stacking a new one.
		topMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(topMenu);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		ClubMenu info = bookAdapter.getItem(position);
		GlobalBookFileList globalFileList = (GlobalBookFileList) getApplication();
		globalFileList.setClub_info(info);

		// The section string picks the action. For example, "3" opens the board list and "5" (the
		// appended row) joins or leaves the club; any other value does nothing.
		int mTabInfo = Integer.parseInt(info.getClubBoardSection());
		if(mTabInfo == 1 || mTabInfo == 2 || mTabInfo == 3||mTabInfo == 4 ) {
			Intent intent = new Intent(mContext, ClubBoardList.class);
			intent.putExtra("CLUBID", clubId);
			intent.putExtra("SECTION", mTabInfo);
			intent.putExtra("BOARDID", info.getClubBoardId());
			// The board's item count string is sent as an int.
			intent.putExtra("TOTALCOUNT", Integer.parseInt(info.getClubBoardCount()));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}else if(mTabInfo == 5 ){
			editClub();
		}

	}

	/**
	 * Picks the endpoint from the current membership. For example, an empty myClubId selects
	 * "/insertMyClub", and a value such as "12" selects "/deleteMyClub".
	 */
	private void editClub(){
		//markYn true : 가입함 marYn false: 미가입
		if(myClubId==null || "null".equals(myClubId) || "".equals(myClubId)){
			markYn = false;
			mUrl = "/insertMyClub";//Bookmark insert
		}else{
			markYn = true;
			mUrl = "/deleteMyClub";//Bookmark delete
		}
		List<NameValuePair> auth = new ArrayList<NameValuePair>();
		auth.add(new BasicNameValuePair("clubId", clubId));
		auth.add(new BasicNameValuePair("memberId", AppControl.member_key));
		Log.e("", "getlist: auth:" + auth);
		new EditThread().execute(auth);

	}

	//ListView Task
	public class ListThread extends AsyncTask<List<NameValuePair>, Void, String> {
		/**
		 * Runs on the UI thread. A null or "NETWORK" result skips parsing, and only a SUCCESS code
		 * replaces the rows; the dialog is dismissed in every case.
		 */
		public void onPostExecute(String results) {
			Log.e("","works results: "+ results);
			if(results != null)
				try {
					if(!"NETWORK".equalsIgnoreCase(results)){
						JSONObject ob = new JSONObject(results);

						String resultCode = ob.getString("resultCode");
						ob.getString("resultMsg");

						if("SUCCESS".equalsIgnoreCase(resultCode)) {
							ob.getString("club_code");
							clubName = ob.getString("club_name");
							myClubId = ob.getString("myclub_id");

							JSONArray array = ob.getJSONArray("club_board_list");

							// Each reply replaces the rows rather than adding to them.
							bookAdapter.clear();
							for(int i = 0; i < array.length(); i++) {
								String club_board_id = array.getJSONObject(i).getString("club_board_id");
								String club_board_subject = array.getJSONObject(i).getString("club_board_subject");
								String club_board_read = array.getJSONObject(i).getString("club_board_read");
								String club_board_section = array.getJSONObject(i).getString("club_board_section");
								String club_board_count = array.getJSONObject(i).getString("club_board_count");


								ClubMenu item = new ClubMenu(
										club_board_id,
										club_board_subject,
										club_board_read,
										club_board_section,
										club_board_count
								);

								bookAdapter.add(item);

							}

							// The synthetic last row uses the membership id, the club name, read
							// "0", section "5" and count "0"; section "5" routes a tap to
							// editClub.
							ClubMenu item = new ClubMenu(
									myClubId,
									clubName,
									"0",
									"5",
									"0"
							);

							bookAdapter.add(item);
							// The list is bound first; setTitle then schedules the focus and
							// speech runnable.
							setListView();//ListView Layout
							setTitle();


						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			if (dialogCircle != null) {
				dialogCircle.dismiss();
			}
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			// Worker thread: posts the fields to "/clubInfo" and hands the raw reply text to
			// onPostExecute.
			return HttpConnPost.httpConnPost(params[0], "/clubInfo", mContext);
		}
	}
	//EditCongTask
	public class EditThread extends AsyncTask<List<NameValuePair>, Void, String> {
		public void onPostExecute(String results) {
			Log.e("","works results: "+ results);
			if(results != null)
				try {
					if(!"NETWORK".equalsIgnoreCase(results)){
						JSONObject ob = new JSONObject(results);

						String resultCode = ob.getString("resultCode");
						String resultMsg = ob.getString("resultMsg");

						// On success, the server message is shown and the list is reloaded, so the
						// next tap on the section-5 row sees the new myClubId.
						if("SUCCESS".equalsIgnoreCase(resultCode)) {
							NeoUtils.toastCustom(mContext, resultMsg);
							getClubList();
							bookAdapter.notifyDataSetChanged();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			if (dialogCircle != null) {
				dialogCircle.dismiss();
			}
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			// Uses the endpoint that editClub chose just before execute.
			return HttpConnPost.httpConnPost(params[0], mUrl, mContext);
		}
	}
	
	
	/*
	 * 
	 * 以下aosKeyEvent
	 * 
	 */
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
 
        // Menu goes to the top menu and Back closes the screen; returning true consumes every
        // key-up, including unhandled ones.
        if (keyCode == KeyEvent.KEYCODE_MENU) {//Key Menu
        	goTopMenu();
        } else
		if (keyCode == KeyEvent.KEYCODE_BACK) {//Key Back
			onBackPressed();
		}
        return true;
    }
	/**
	 * When the engine exists and is speaking, it is stopped; when there is no engine, startTts
	 * creates one.
	 */
	public void speakText(String message) {//TTS
		if (shortTts != null) {//TTSオブジェクトがNullではなければ実行
			if (shortTts.isSpeaking()) {//TTSしている場合はストップ
				shortTts.stop();
			}
		}else{
			startTts();//TTS場合が存在しなければ
		}
	}

	private void startTts(){
		if(shortTts==null){
			shortTts = new TextToSpeech(this.getApplicationContext(), this);

			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			// The data-check result comes back with this request code.
			startActivityForResult(checkIntent, Constant.MY_DATA_CHECK_CODE);
		}

	}
	@Override
    public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Releases the speech engine created in onCreate or startTts.
		if (shortTts != null) {
			shortTts.shutdown();
		}
		super.onDestroy();
	}
	
}
