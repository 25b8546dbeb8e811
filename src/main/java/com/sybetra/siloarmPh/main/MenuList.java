/*
 * Shows a server-driven menu one level at a time and sends each tapped row to the screen that
 * handles it. onResume and the navigation methods call getTDList, which posts the wanted parent
 * code to "/menuList" on a ListThread; onPostExecute parses the JSON rows into the adapter and
 * then calls setListView and setTitle. Tapping a row either starts another activity or moves down
 * a level by rewriting the shared fields menuCode, menuUpper and their titles. Back moves up again
 * through goHighMenu, using the static AppControl.onDepth. The first launch also shows a
 * push-consent popup, and its answer is saved in preferences.
 */
package com.sybetra.siloarmPh.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.BookList;
import com.sybetra.siloarmPh.book.ClubList;
import com.sybetra.siloarmPh.book.MarkList;
import com.sybetra.siloarmPh.book.MboardDetailList;
import com.sybetra.siloarmPh.book.NewsRecList;
import com.sybetra.siloarmPh.book.RecentList;
import com.sybetra.siloarmPh.book.SearchList;
import com.sybetra.siloarmPh.book.VboardList;
import com.sybetra.siloarmPh.book.WebViewActivity;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.GlobalBookFileList;
import com.sybetra.siloarmPh.data.LiveInfo;
import com.sybetra.siloarmPh.data.MyMenu;
import com.sybetra.siloarmPh.data.MyMenuAdapter;
import com.sybetra.siloarmPh.notConnect.DownBookActivity;
import com.sybetra.siloarmPh.player.LivePlayer;
import com.sybetra.siloarmPh.player.MiniRecPlayer;
import com.sybetra.siloarmPh.setting.SettingMenu;
import com.sybetra.siloarmPh.user.LoginActivity;
import com.sybetra.siloarmPh.util.NeoUtils;
import com.sybetra.siloarmPh.util.Popup_Message;
import com.sybetra.siloarmPh.util.SpeechRecognizerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as its own click, list-item and TTS-init listener, so one activity handles its
 * buttons, its rows and the speech engine setup.
 */
public class MenuList extends CustomActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		TextToSpeech.OnInitListener {

	/**
	 * Request code for the first-run push popup; onActivityResult uses it to store whether push is
	 * enabled.
	 */
	private static final int PUSH_ACTIVITY = 1002;

	private ListView mList;
	private TextView tv_header;
	private ImageView logo_header;
	private Button bt_voice;
	private EditText et_search;
	private RelativeLayout searchL, oneLine;
	private Button bt_search;

	/**
	 * Navigation state: menuCode is the level now listed, menuUpper is its parent, and the two
	 * titles follow them. The backup pair lets a failed fetch put the parent pair back.
	 */
	private String menuUpper = "top", menuCode = "top", menuTitle = "", menuUpperTitle = "", backupCode = "top",
			backupTitle = "";
	/**
	 * Set in onCreate and used as the Context by the runnables, the dialogs and ListThread.
	 */
	public static Context mContext;
	private MyMenuAdapter menuAdapter;

	private ArrayList<MyMenu> array_Menu = null;

	private SharedPreferences pref;
	private SharedPreferences.Editor settingEditor;
	/**
	 * Time of the first back press at the top level; onClick resets it to 0, so an exit needs two
	 * back presses with no click between them.
	 */
	private long backKeyPressedTime = 0;

	private InputMethodManager imm;

	// 다이얼로그
	private static ProgressDialog dialogCircle;

	// TTS 관련
	private TextToSpeech shortTts;
	/**
	 * getTDList posts this runnable 500 ms after each fetch starts, to move accessibility focus to
	 * the back button and read the current title aloud.
	 */
	private Runnable mBtnRunnable;
	private Handler mbuttonOn = null;

	/**
	 * Request code for the speech recognizer screen started by the voice button.
	 */
	private final int GOOGLE_STT = 1000;
	/**
	 * Reset to true on every successful fetch and set to false when the list holds a culture
	 * "ment" row or a "findbook" row; setTitle uses it to pick the sub-level header layout.
	 */
	private boolean noFind = true;

	public JSONArray jArr;
	/**
	 * Memo of the last culture "ment" row received, shown as the scrolling one-line text in the
	 * header.
	 */
	private String oneLineMent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.a_menu_list);
		// 우리 라이브러리에 있는 메뉴코드를 받아옵니다.
		menuCode = getIntent().getStringExtra("MENUCODE");
		if (menuCode == null || "".equals(menuCode))
			menuCode = "top";
		menuTitle = getString(R.string.menu_main);

		array_Menu = new ArrayList<>();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Must run before et_search is used two lines below, because initLayout is what looks up
		// the views.
		initLayout();

		pref = getSharedPreferences("SILOARM", Context.MODE_PRIVATE);
		settingEditor = pref.edit();
		AppControl.member_id = pref.getString("member_id", "");

		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
		shortTts = new TextToSpeech(getApplicationContext(), this);

		menuAdapter = new MyMenuAdapter(this, R.layout.i_menu_list, array_Menu);

		mBtnRunnable = new Runnable() {
			@Override
			public void run() {
				NeoUtils.grabAccessibilityFocus((Button) findViewById(R.id.bt_back));
				NeoUtils.readingVoice(mContext, menuTitle);
			}
		};
		mbuttonOn = new Handler();

		// Stays false until onActivityResult handles the popup's result; both the OK and the
		// cancel branch set it to true, so the popup appears until it has been answered once.
		if (!pref.getBoolean(getString(R.string.setting_firstpush), false)) {
			String msg = getString(R.string.dialog_firstpush);
			Intent intent = new Intent(mContext, Popup_Message.class);
			intent.putExtra("MSG", msg);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, PUSH_ACTIVITY);
		}
	}

	@Override
	public void onInit(int status) {
		// The Korean language is set only when the engine reports SUCCESS.
		if (status == TextToSpeech.SUCCESS) {
			shortTts.setLanguage(Locale.KOREAN);
		}
	}

	@Override
	protected void onResume() {
		// Each return to the foreground empties the list and refetches the level in menuCode, so a
		// level the user moved to before leaving is shown again.
		array_Menu.clear();
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getTDList(menuCode);
				menuAdapter.notifyDataSetChanged();

			}
		});
		// After super.onResume, the application-wide menu, book and club info are set to null;
		// onItemClick stores the tapped row again as menu info.
		super.onResume();
		((GlobalBookFileList) getApplication()).setMenu_info(null);
		((GlobalBookFileList) getApplication()).setBook_info(null);
		((GlobalBookFileList) getApplication()).setClub_info(null);
	}

	/**
	 * Chooses one of three header layouts. The top level (or an empty title) shows the logo and
	 * the search bar. A sub-level with noFind shows the title and the back/home buttons only. A
	 * sub-level whose list had a ment or findbook row also shows the search bar and the one-line
	 * text.
	 */
	private void setTitle() {
		if ("top".equals(menuCode) || "".equals(menuTitle)) {
			tv_header.setVisibility(View.GONE);
			findViewById(R.id.bt_back).setVisibility(View.GONE);
			findViewById(R.id.bt_home).setVisibility(View.GONE);
			logo_header.setVisibility(View.VISIBLE);
			searchL.setVisibility(View.VISIBLE);
			oneLine.setVisibility(View.GONE);
			// Reaching the top level always resets the depth counter.
			AppControl.onDepth = 0;
		} else {
			if (noFind) {
				oneLine.setVisibility(View.GONE);
				searchL.setVisibility(View.GONE);
				logo_header.setVisibility(View.GONE);
				tv_header.setVisibility(View.VISIBLE);
				findViewById(R.id.bt_back).setVisibility(View.VISIBLE);
				findViewById(R.id.bt_home).setVisibility(View.VISIBLE);
				tv_header.setText(menuTitle);
				// Waits until the back button has been measured. Titles over 10 characters get
				// left and right margins equal to its width, so a 12-character title with a 96 px
				// back button gets 96 px on both sides; shorter titles are centered.
				findViewById(R.id.bt_back).getViewTreeObserver()
						.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

							@Override
							public boolean onPreDraw() {
								if (menuTitle.length() > 10) {
									int padding = findViewById(R.id.bt_back).getMeasuredWidth();
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.WRAP_CONTENT,
											RelativeLayout.LayoutParams.MATCH_PARENT);
									params.setMargins(padding, 0, padding, 0);
									tv_header.setLayoutParams(params);
								} else {
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.WRAP_CONTENT,
											RelativeLayout.LayoutParams.MATCH_PARENT);
									params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
									tv_header.setLayoutParams(params);
								}
								// The listener is removed so it runs only once per setTitle call;
								// returning false cancels this draw pass so the header is drawn
								// again with the new layout params.
								findViewById(R.id.bt_back).getViewTreeObserver().removeOnPreDrawListener(this);
								return false;
							}
						});

			} else {
				oneLine.setVisibility(View.VISIBLE);
				searchL.setVisibility(View.VISIBLE);
				logo_header.setVisibility(View.GONE);
				tv_header.setVisibility(View.VISIBLE);
				findViewById(R.id.bt_back).setVisibility(View.VISIBLE);
				findViewById(R.id.bt_home).setVisibility(View.VISIBLE);
				tv_header.setText(menuTitle);
				// With noFind false but no ment memo (the findbook case), the one-line bar is
				// hidden and only the search bar is added.
				if (oneLineMent != null && !"".equals(oneLineMent))
					((TextView) findViewById(R.id.oneLineMent)).setText(oneLineMent);
				else
					oneLine.setVisibility(View.GONE);
				((TextView) findViewById(R.id.oneLineMent)).setSelected(true);
				// Same one-time title placement as in the noFind branch above.
				findViewById(R.id.bt_back).getViewTreeObserver()
						.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

							@Override
							public boolean onPreDraw() {
								if (menuTitle.length() > 10) {
									int padding = findViewById(R.id.bt_back).getMeasuredWidth();
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.WRAP_CONTENT,
											RelativeLayout.LayoutParams.MATCH_PARENT);
									params.setMargins(padding, 0, padding, 0);
									tv_header.setLayoutParams(params);
								} else {
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.WRAP_CONTENT,
											RelativeLayout.LayoutParams.MATCH_PARENT);
									params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
									tv_header.setLayoutParams(params);
								}
								findViewById(R.id.bt_back).getViewTreeObserver().removeOnPreDrawListener(this);
								return false;
							}
						});

			}

		}
	}

	/**
	 * Looks up the header, search and list views and attaches their listeners; onCreate calls it
	 * before any of these views is used.
	 */
	private void initLayout() {
		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.bt_home).setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header_title);
		logo_header = (ImageView) findViewById(R.id.logo_header);

		searchL = (RelativeLayout) findViewById(R.id.l_search);

		bt_search = (Button) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(this);
		// The search button starts hidden; the focus listener below shows it only while the text
		// field has focus.
		bt_search.setVisibility(View.GONE);

		bt_voice = (Button) findViewById(R.id.bt_voice);
		bt_voice.setOnClickListener(this);

		oneLine = (RelativeLayout) findViewById(R.id.oneLineLayout);

		et_search = (EditText) findViewById(R.id.et_search);

		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus leaving the field hides the button again; setListView clears focus after
				// each list load, which triggers this path.
				if (v.getId() == R.id.et_search && hasFocus) {
					bt_search.setVisibility(View.VISIBLE);
				} else {
					bt_search.setVisibility(View.GONE);
				}
			}
		});

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
				// The keyboard's search action runs the same search as the button; returning false
				// leaves the default editor handling in place.
				if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
					Log.e("", "EditorInfo.IME_ACTION_SEARCH");
					goSearch();
				}
				return false;
			}
		});

		mList = (ListView) findViewById(R.id.listView1);
		mList.setOnItemClickListener(this);
	}

	/**
	 * Opens SearchList with the typed word and Recognition false. Only an exactly empty field is
	 * refused with a toast, so text made only of spaces is still sent.
	 */
	private void goSearch() {

		if (et_search.getText().toString().equals("")) {
			Log.e("", "no text");
			NeoUtils.toastCustom(mContext, getString(R.string.search_keynull));
		} else {
			Log.e("", "s text" + et_search.getText().toString());

			startActivity(new Intent(mContext, SearchList.class).putExtra("Recognition", false)
					.putExtra("RecognitionWord", et_search.getText().toString()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_home:
			goTopMenu();
			break;
		case R.id.bt_search:
			goSearch();
			break;
		case R.id.bt_voice:
			startActivityForResult(new Intent(mContext, SpeechRecognizerActivity.class), GOOGLE_STT);
			break;
		default:
			break;
		}
		// Runs after every button, so any click restarts the two-press exit timing in
		// onBackPressed.
		backKeyPressedTime = 0;
	}

	/**
	 * Requests the children of desMenuUpper for the member key; the reply is handled later in
	 * ListThread.onPostExecute. The focus runnable is posted now and reads menuTitle when it runs
	 * 500 ms later, whether or not the reply has arrived.
	 */
	private void getTDList(String desMenuUpper) {
		bt_search.setVisibility(View.GONE);
		bt_search.setText("");
		mbuttonOn.postDelayed(mBtnRunnable, 500);

		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("menuUpper", desMenuUpper));
		params.add(new BasicNameValuePair("memberId", AppControl.member_key));

		new ListThread().execute(params);

	}

	/**
	 * Sets the adapter again on every load and clears focus from the search field, which hides the
	 * search button through its focus listener.
	 */
	public void setListView() {
		mList.setOnItemClickListener(this);
		mList.setAdapter(menuAdapter);
		menuAdapter.notifyDataSetChanged();
		et_search.clearFocus();
	}

	/**
	 * Moves up one level: the current pair goes to backup and menuCode takes menuUpper. Only one
	 * parent is tracked, which fits onItemClick capping the depth at 1. For example, at depth 1
	 * under parent "top", back fetches "top" at depth 0, and a further decrement below 0 goes
	 * through goTopMenu.
	 */
	private void goHighMenu() {
		backupTitle = menuTitle;
		backupCode = menuCode;
		menuTitle = menuUpperTitle;
		menuCode = menuUpper;
		AppControl.onDepth--;
		Log.e("LEEE DEPTH", "Depth : " + AppControl.onDepth);
		if (AppControl.onDepth >= 0)
			getTDList(menuCode);
		else
			goTopMenu();
	}

	/**
	 * Resets all four navigation fields to the main menu and the depth to 0 before fetching "top";
	 * used by the home button and the menu key.
	 */
	private void goTopMenu() {
		menuUpperTitle = "top";
		menuTitle = getString(R.string.menu_main);
		menuCode = "top";
		menuUpper = "top";
		AppControl.onDepth = 0;
		Log.e("LEEE KEY", "TOP");
		getTDList(menuCode);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Stores the tapped row as the application's menu info, then routes it through the checks
		// below; the first matching branch wins.
		final MyMenu mItem = menuAdapter.getItem(position);
		((GlobalBookFileList) getApplication()).setMenu_info(mItem);
		String menuType = mItem.getMenuType();
		String mCode = mItem.getMenuCode();
		String mFunc = mItem.getMenuFunc();
		String mUpper = mItem.getMenuUpper();
		bt_search.setVisibility(Button.GONE);

		// The "downloadlist" row is the one onPostExecute adds after a bookmark list row; it opens
		// the offline download screen.
		if (mCode.equals("downloadlist")) {
			Intent down = new Intent(mContext, DownBookActivity.class);
			down.putExtra("networkFlag", 1);
			down.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(down);
		} else if (menuType.equals("live")) {
			ArrayList<LiveInfo> liveList = new ArrayList<>();
			// Every row the list shows is passed to the player, together with the tapped adapter
			// position.
			for (int i = 0; i < menuAdapter.getCount(); i++) {
				MyMenu row = menuAdapter.getItem(i);
				// Integer.parseInt throws NumberFormatException if any listed row has a
				// non-numeric menu_idx.
				liveList.add(new LiveInfo(Integer.parseInt(row.getMenuIdx()), row.getMenuName(), row.getMenuUrl(),
						row.getMenuCode()));
			}
			Intent intent = new Intent(mContext, LivePlayer.class);
			intent.putExtra("position", position);
			intent.putExtra("liveList", liveList);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if ("help".equals(mCode)) {
			Intent i = new Intent(mContext, SettingMenu.class);
			i.putExtra("HELPINFO", mItem.getMenuMemo());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if ("url".equals(menuType)) { // 웹뷰
			Intent i = new Intent(mContext, WebViewActivity.class);
			i.putExtra("URL", mItem.getMenuUrl());
			i.putExtra("TITLE", mItem.getMenuName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if (mCode.contains("dongari") && !"top".equals(mUpper)) { // 동아리관
			Intent i = new Intent(mContext, ClubList.class);
			i.putExtra("MENUCODE", mCode);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if ("bookmark".equals(mFunc)) { // 내서재 책갈피 들어갔을 때
			Intent i = new Intent(mContext, MarkList.class);
			i.putExtra("MENU", mCode);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if ("listenlist".equals(mFunc)) {
			Intent i = new Intent(mContext, RecentList.class);
			i.putExtra("MENU", mCode);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if ("lastbook".equals(mCode)) {
			Intent i = new Intent(mContext, BookList.class);
			i.putExtra("MENU", "culture");
			i.putExtra("MENUTYPE", "lastbook");
			i.putExtra("MENUUPPER", mItem.getMenuUpper());
			i.putExtra("TITLE", mItem.getMenuName());
			i.putExtra("SECTION", mItem.getMenuSection());
			i.putExtra("SERIAL", mItem.getMenuFuncop());
			i.putExtra("FUNC", mItem.getMenuFunc());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if (mCode.contains("serial") && !mCode.equals("serial")) {
			Intent i = new Intent(mContext, BookList.class);
			i.putExtra("MENU", mItem.getMenuCode());
			i.putExtra("MENUUPPER", mItem.getMenuUpper());
			i.putExtra("SERIAL", mItem.getMenuFuncop());
			i.putExtra("TITLE", mItem.getMenuName());
			i.putExtra("SECTION", mItem.getMenuSection());
			i.putExtra("FUNC", mItem.getMenuFunc());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if ("group".equals(menuType) || "func".equals(menuType)) {
			Log.d("down", "mCode = " + mCode);
			Log.d("down", "menuType = " + menuType);
			if (mCode.equals("voiceboard") || mCode.equals("norebang")) {
				Log.d("down", "여기");
				Intent intent = new Intent(this, VboardList.class);
				intent.putExtra("menuUpper", mCode);
				startActivity(intent);
			} else {
				Log.d("down", "이거");
				backupTitle = menuUpperTitle;
				backupCode = menuUpper;
				menuUpper = mItem.getMenuUpper();
				menuCode = mItem.getMenuCode();
				menuUpperTitle = menuTitle;
				menuTitle = mItem.getMenuName();
				AppControl.onDepth++;
				if (AppControl.onDepth > 1)
					AppControl.onDepth = 1;
				getTDList(menuCode);
			}
		} else if ("news".equals(menuType) && mCode.contains("daily")) {
			Intent i = new Intent(mContext, NewsRecList.class);
			i.putExtra("MENU", mItem.getMenuCode());
			i.putExtra("MENUUPPER", mItem.getMenuUpper());
			i.putExtra("MENUTYPE", menuType);
			i.putExtra("TITLE", mItem.getMenuName());
			i.putExtra("BOOKID", "");
			i.putExtra("SECTION", mItem.getMenuSection());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if ("book".equals(menuType) || "news".equals(menuType) || "sbook".equals(menuType)) {
			Intent i = new Intent(mContext, BookList.class);
			i.putExtra("MENU", mItem.getMenuCode());
			i.putExtra("MENUUPPER", mItem.getMenuUpper());
			i.putExtra("MENUTYPE", menuType);
			i.putExtra("SERIAL", "");
			i.putExtra("TITLE", mItem.getMenuName());
			i.putExtra("SECTION", mItem.getMenuSection());
			i.putExtra("FUNC", mItem.getMenuFunc());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if ("play".equals(menuType)) { // 미니플레이어
			// The mini player gets the row's URL and name; the tap is then reported through
			// SendCountDetail with the "play" kind.
			Intent i = new Intent(mContext, MiniRecPlayer.class);
			i.putExtra("URL", mItem.getMenuUrl());
			i.putExtra("TITLE", mItem.getMenuName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			GlobalBookFileList.SendCountDetail(mContext, null, "play");
		}

		else if ("mboard".equals(menuType)) { // mboard_list
			// Board rows pass their code, section and name to the board detail list.
			Intent i = new Intent(this, MboardDetailList.class);
			i.putExtra("menu_code", mCode);
			i.putExtra("menu_section", mItem.getMenuSection());
			i.putExtra("TITLE", mItem.getMenuName());
			startActivity(i);
		}
		Log.e("LEEE DEPTH", "Depth : " + AppControl.onDepth);
	}

	/**
	 * RESULT_OK from the recognizer opens SearchList with the first recognized phrase and
	 * Recognition true. The push popup's OK enables push and any other result disables it; both
	 * paths mark the first-push prompt as done.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == GOOGLE_STT) {
				// Assumes the recognizer returned at least one phrase, since get(0) throws on an
				// empty list.
				ArrayList<String> results = data.getStringArrayListExtra("results_recognition");
				startActivity(new Intent(mContext, SearchList.class).putExtra("Recognition", true)
						.putExtra("RecognitionWord", results.get(0)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

			}

			else if (requestCode == PUSH_ACTIVITY) {
				AppControl.PUSH_YN = true;
				settingEditor.putBoolean(getString(R.string.setting_pushen), true).commit();
				settingEditor.putBoolean(getString(R.string.setting_firstpush), true).commit();
			}
		} else {
			if (requestCode == GOOGLE_STT) {
				// A failed recognition shows a toast only when SpeechRecognizerActivity maps the
				// result code to a non-empty message.
				String errorString = SpeechRecognizerActivity.getErrorString(resultCode);
				if (errorString != null && errorString.length() > 0)
					Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
			}

			else if (requestCode == PUSH_ACTIVITY) {
				AppControl.PUSH_YN = false;
				settingEditor.putBoolean(getString(R.string.setting_pushen), false).commit();
				settingEditor.putBoolean(getString(R.string.setting_firstpush), true).commit();
			}

		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns true for every key, so this method consumes all key-up events; menu goes to the
		// top level and back goes through onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			goTopMenu();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return true;
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// TTS(Text To Speech) 관련 부분
	// ///////////////////////////////////////////////////////////////////////////////

	public void speakText(String strText) {
		// With an engine present, any speech in progress is stopped; with none, startTts creates
		// one.
		if (shortTts != null) {
			// TTS 실행 여부 판단
			if (shortTts.isSpeaking()) {
				shortTts.stop();
			}

		} else {
			startTts();
		}
	}

	private void startTts() {
		// TTS 실행
		if (shortTts == null) {
			// Creates the engine with this activity as the init listener and asks the platform to
			// check its voice data under Constant.MY_DATA_CHECK_CODE.
			shortTts = new TextToSpeech(getApplicationContext(), this);
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkIntent, Constant.MY_DATA_CHECK_CODE);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onBackPressed() {
		bt_search.setVisibility(Button.GONE);

		// The main menu exits only on a second back press within Constant.WAITTIME_FOR_BACKBUTTON
		// of the first; the first press records the time and shows a toast. The exit shuts down
		// TTS, finishes all activities of the task and ends the process.
		if ("top".equals(menuCode) && getString(R.string.menu_main).equals(menuTitle)) {
			if (System.currentTimeMillis() > backKeyPressedTime + Constant.WAITTIME_FOR_BACKBUTTON) {
				backKeyPressedTime = System.currentTimeMillis();
				Toast.makeText(this, getString(R.string.toast_back_end), Toast.LENGTH_SHORT).show();

			} else {
				if (shortTts != null)
					shortTts.shutdown();
				moveTaskToBack(true);

				finishAffinity();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} else {
			// Below the main menu, back moves up a level instead of closing anything.
			goHighMenu();
		}

	}

	/**
	 * Fetches one menu level off the UI thread and rebuilds the list on the UI thread.
	 */
	public class ListThread extends AsyncTask<List<NameValuePair>, Void, String> {

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			// The post runs in the background; onPostExecute treats a null response or the string
			// "NETWORK" as a network failure.
			return HttpConnPost.httpConnPost(params[0], "/menuList", mContext);
		}

		@Override
		protected void onProgressUpdate(Void... pvalues) {
			super.onProgressUpdate(pvalues);
		}

		@Override
		public void onPostExecute(String data) {
			try {
				// On a network failure, the dialog's OK button closes the app entirely instead of
				// retrying.
				if (data != null && !"NETWORK".equalsIgnoreCase(data)) {
					JSONObject jObject = new JSONObject(data);
					String resultStr = jObject.getString("resultCode");
					jObject.getString("resultMsg");
					if ("SUCCESS".equalsIgnoreCase(resultStr)) {
						jArr = jObject.getJSONArray("list");

						menuAdapter.clear();
						// Cleared for each successful list, so the header reflects only the rows
						// of this level.
						noFind = true;
						for (int i = 0; i < jArr.length(); i++) {
							String rIdx = jArr.getJSONObject(i).getString("menu_idx");
							String rUpper = jArr.getJSONObject(i).getString("menu_upper");
							String rCode = jArr.getJSONObject(i).getString("menu_code");
							String rSection = jArr.getJSONObject(i).getString("menu_section");
							String rType = jArr.getJSONObject(i).getString("menu_type");
							if (!jArr.getJSONObject(i).isNull("menu_lib"))
								jArr.getJSONObject(i).getString("menu_lib");
							String rTitle = jArr.getJSONObject(i).getString("menu_name");
							String rUrl = jArr.getJSONObject(i).getString("menu_url");
							String rFunc = jArr.getJSONObject(i).getString("menu_func");
							String rOp = jArr.getJSONObject(i).getString("menu_funcop");
							String rMemo = jArr.getJSONObject(i).getString("menu_memo");
							MyMenu mItem = new MyMenu(rIdx, rUpper, rCode, rSection, rType, null, rTitle, rUrl, rFunc, rOp,
									rMemo);

							// A culture "ment" row is not listed; its memo becomes the one-line
							// text. A "findbook" row is also not listed but turns on the search
							// layout. All other rows are listed in server order.
							if ("culture".equals(rUpper) && "ment".equals(rType)) {
								oneLineMent = rMemo;
								noFind = false;
							} else if ("findbook".equals(rCode)) {
								noFind = false;
							} else {
								menuAdapter.add(mItem);

								// A bookmarklist row under bookmark or mybooklib is followed by an
								// extra download row (code "downloadlist") that reuses its type,
								// URL, funcop and memo.
								if ((rCode.equals("bookmarklist") && rUpper.equals("bookmark"))
										|| (rCode.equals("bookmarklist") && rUpper.equals("mybooklib"))) {
									MyMenu downItem = new MyMenu("2", "download", "downloadlist", "0", rType, null,
											getString(R.string.file_down_layout_title), rUrl, "download", rOp, rMemo);
									menuAdapter.add(downItem);
								}
							}

						}
						// Runs after the loop, so setTitle sees the final noFind and oneLineMent.
						setListView();
						setTitle();
					} else if ("ERROR_MEMBER_ID".equalsIgnoreCase(resultStr)
							|| "ERROR_NO_MEMBER_INFO".equalsIgnoreCase(resultStr)) {
						// A rejected member id or missing member info sends the user to login and
						// closes this menu.
						Toast.makeText(mContext, getString(R.string.dialog_errorkey), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						// Any other result code puts the parent pair back from the backup;
						// menuCode and menuTitle keep their new values.
						menuUpperTitle = backupTitle;
						menuUpper = backupCode;
					}
				} else {
					NeoUtils.showDialog(mContext, getString(R.string.app_name),
							getString(R.string.error_string_network_try_again), getString(R.string.common_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									moveTaskToBack(true);
									finish();
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							});
				}
			} catch (JSONException e) {
				// Missing keys or malformed JSON also restore the parent pair; rows added to the
				// adapter before the exception are kept, while setListView and setTitle are
				// skipped.
				menuUpperTitle = backupTitle;
				menuUpper = backupCode;
				e.printStackTrace();
			}
			if (dialogCircle != null)
				dialogCircle.dismiss();
		}
	}

}
