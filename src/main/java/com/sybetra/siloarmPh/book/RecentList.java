/*
 * Lists the books the member listened to most recently and starts playback of a chosen one. Each
 * resume posts the member id, page 1 and a row count to "/mylib/lastListenList" in the background,
 * then fills the adapter from the JSON reply. Tapping a row may first pass through a network
 * popup, then posts that entry's codes to "/bookStreaming". The reply fills bookInfo, libName,
 * array_File and play_file, which playSt reads when it launches RecPlayer. The fields filePos,
 * recentPos and tmpCode carry the tap through to that launch, so they must be set before the
 * streaming request runs.
 */
package com.sybetra.siloarmPh.book;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.BookFile;
import com.sybetra.siloarmPh.data.MyRecent;
import com.sybetra.siloarmPh.data.MyRecentAdapter;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.player.RecPlayer;
import com.sybetra.siloarmPh.util.NeoUtils;
import com.sybetra.siloarmPh.util.Popup_Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentList extends CustomActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set to this activity in onCreate; both tasks pass it to the HTTP call and to toasts.
	 */
	public static Context mContext;

	/**
	 * Request code for the Popup_Message screen; onActivityResult plays only when it sees this
	 * code with RESULT_OK.
	 */
	private static final int WIFI_ACTIVITY = 1001;

	/**
	 * Posted 500 ms after each list request, so focus moves to the back button after the header
	 * text changes.
	 */
	private Runnable mBtnRunnable;
	private ListView mList;
	private TextView tv_header;

	private String menuTitle = "";
	/**
	 * playCount reads the tapped entry from this list by filePos, while onItemClick reads it
	 * through the adapter built on it, so both must hold the same rows.
	 */
	private ArrayList<MyRecent> array_Recent = null;
	private MyRecentAdapter recentAdapter;
	private Handler mbuttonOn = null;
	/**
	 * Kept in a field so playCount can run again after the popup returns, when the click's
	 * position is no longer available.
	 */
	private int filePos = 0;
	/**
	 * Parsed file index of the tapped entry; PlayThread looks for a file whose index equals it.
	 */
	private int recentPos = 0;
	/**
	 * BookFile entries from the latest streaming reply, handed whole to RecPlayer as FILELIST.
	 */
	private ArrayList array_File = null;
	private String libName = "";
	private JSONObject bookInfo;
	private TextView textNoList;

	/**
	 * Menu code of the tapped entry; playSt sends this one value as MENUCODE, MENUUPPER and
	 * MENUTYPE.
	 */
	String tmpCode = "";
	/**
	 * File chosen from array_File by PlayThread; playSt reads its book file id.
	 */
	BookFile play_file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.a_recent_list);

		array_File = new ArrayList();
		array_Recent = new ArrayList();

		Intent intent = getIntent();
		intent.getStringExtra("MENU");

		recentAdapter = new MyRecentAdapter(mContext, R.layout.i_mark_list, array_Recent);
		initLayout();

		mBtnRunnable = new Runnable() {

			@Override
			public void run() {
				NeoUtils.grabAccessibilityFocus((Button) findViewById(R.id.bt_back));
				NeoUtils.readingVoice(mContext, menuTitle);
			}
		};
		mbuttonOn = new Handler();
	}

	@Override
	protected void onResume() {
		// Empties the list before the new request so rows from an earlier visit do not show while
		// it runs.
		recentAdapter.clear();

		// onResume is already on the UI thread, so this runs getRecentList at once, and the
		// AsyncTask is started from that thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getRecentList();
			}
		});
		super.onResume();
	}

	private void initLayout() {

		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.bt_home).setOnClickListener(this);

		tv_header = (TextView) findViewById(R.id.tv_header_title);
		mList = (ListView) findViewById(R.id.listView1);
		mList.setOnItemClickListener(this);
		textNoList = (TextView) findViewById(R.id.textNoList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_home:
			NeoUtils.goTopMenu(mContext);
			break;
		}
	}

	private void getRecentList() {
		tv_header.setText(getString(R.string.menu_recent));

		mbuttonOn.postDelayed(mBtnRunnable, 500);

		List<NameValuePair> auth = new ArrayList<NameValuePair>();
		Log.e("", "getlist: auth:" + auth);

		auth.add(new BasicNameValuePair("memberId", AppControl.member_key));
		auth.add(new BasicNameValuePair("page", "1"));
		// Only page 1 is requested, with AppControl.RECENT_LIST_SIZE as the row count.
		auth.add(new BasicNameValuePair("rows", "" + AppControl.RECENT_LIST_SIZE));

		new RecentListThread().execute(auth);
	}

	/**
	 * Called only after a successful list reply; it binds the adapter and refreshes the rows.
	 */
	public void setRecentList() {
		mList.setOnItemClickListener(this);
		mList.setAdapter(recentAdapter);
		recentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		filePos = position;
		MyRecent data = recentAdapter.getItem(position);
		// A row whose subject equals the no-title string gets a toast and stops here, before any
		// network check.
		if (getString(R.string.common_notitle).equals(data.getSubject())) {
			NeoUtils.toastCustom(mContext, getString(R.string.error_marknull));
			return;
		}

		// When AppControl.LTE_YN is false and NeoUtils.getConn returns false, the popup asks
		// first. In every other case playback starts directly.
		if (!AppControl.LTE_YN && !NeoUtils.getConn(mContext)) {
			String msg = getString(R.string.dialog_lteerror);
			Intent intent = new Intent(mContext, Popup_Message.class);
			intent.putExtra("MSG", msg);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, WIFI_ACTIVITY);

		} else {
			playCount();
		}
	}

	/**
	 * Needs play_file and bookInfo set by PlayThread. IDX is the file index minus one, so "3" is
	 * sent as 2. A non-numeric index throws NumberFormatException.
	 */
	private void playSt(String id, String title, String bookId, String fileIdx, String section) {
		mContext.startActivity(new Intent(RecentList.this, RecPlayer.class).putExtra("ID", id).putExtra("TITLE", title)
				.putExtra("IDX", Integer.parseInt(fileIdx) - 1).putExtra("MENUCODE", tmpCode).putExtra("MENUUPPER", tmpCode).putExtra("MENUTYPE", tmpCode).putExtra("BOOKID", bookId)
				.putExtra("BOOKFILEID", play_file.getBookFileId()).putExtra("BOOKSECTION", section).putExtra("LIBNAME", libName).putExtra("bookInfo", bookInfo.toString())
				.putParcelableArrayListExtra("FILELIST", array_File).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Integer.parseInt is not guarded, so a non-numeric file index on the entry throws here before
	 * any request is sent.
	 */
	private void playCount() {
		MyRecent data = array_Recent.get(filePos);
		tmpCode = data.getMenuCode();
		recentPos = Integer.parseInt(data.getFileIdx());

		List<NameValuePair> auth = new ArrayList<NameValuePair>();
		auth.add(new BasicNameValuePair("menuCode", data.getMenuCode()));
		auth.add(new BasicNameValuePair("menuSection", data.getSection()));
		auth.add(new BasicNameValuePair("bookId", data.getBookId()));
		auth.add(new BasicNameValuePair("memberId", AppControl.member_key));
		// Sends the parsed number, so an index of "03" goes out as "3".
		auth.add(new BasicNameValuePair("fileIdx", "" + recentPos));
		// playerType is always START for requests made here.
		auth.add(new BasicNameValuePair("playerType", "START"));

		Log.e("", "getlist: auth:" + auth);

		new PlayThread().execute(auth);
	}

	// A yes to the mobile-data question plays the tapped entry.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == WIFI_ACTIVITY && resultCode == RESULT_OK)
			playCount();
	}

	@Override
	public void onBackPressed() {
		// Closes the screen without any other cleanup.
		finish();
	}

	//---------------------------------------------------------------------------------------

	public class RecentListThread extends AsyncTask<List<NameValuePair>, Void, String> {

		/**
		 * Runs on the UI thread. A null reply or "NETWORK" changes nothing, so the list and the
		 * no-list text keep their state.
		 */
		@Override
		public void onPostExecute(String results) {
			Log.e("", "works results: " + results);

			if (results != null) {
				try {
					if (!"NETWORK".equalsIgnoreCase(results)) {
						JSONObject main = new JSONObject(results);
						String resultCode = main.getString("resultCode");
						// Read only so that a reply without resultMsg fails into the catch, which
						// shows the no-list text.
						main.getString("resultMsg");

						if ("SUCCESS".equalsIgnoreCase(resultCode)) {
							textNoList.setVisibility(View.GONE);

							JSONArray list = main.getJSONArray("list");

							// Clears again so the rows come only from this reply.
							recentAdapter.clear();
							// Every key is read with getString, so one missing key throws partway
							// through. The rows added so far stay in the adapter, setRecentList is
							// not called, and the no-list text appears.
							for (int i = 0; i < list.length(); i++) {
								String bookId = list.getJSONObject(i).getString("book_id");
								String writer = list.getJSONObject(i).getString("book_writer");
								String libname = list.getJSONObject(i).getString("book_libname");
								String subject = list.getJSONObject(i).getString("book_subject");
								String printer = list.getJSONObject(i).getString("book_printer");
								String read = list.getJSONObject(i).getString("book_read");
								String writeDate = list.getJSONObject(i).getString("book_write_date");
								String section = list.getJSONObject(i).getString("book_section");
								String logId = list.getJSONObject(i).getString("log_id");
								String logDate = list.getJSONObject(i).getString("log_date");
								String menuCode = list.getJSONObject(i).getString("menu_code");
								String menuName = list.getJSONObject(i).getString("menu_name");
								String logFileIdx = list.getJSONObject(i).getString("log_file_idx");

								// Arguments follow MyRecent's constructor order, not the read
								// order: subject comes second and libname seventh.
								MyRecent data = new MyRecent(bookId, subject, writer, printer, read, writeDate, libname, section, logId, logDate, menuCode, menuName, logFileIdx);
								recentAdapter.add(data);
							}

							setRecentList();

						} else {
							// The no-list text is shown, but any rows already in the adapter are
							// left as they are.
							textNoList.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					textNoList.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			// Runs off the UI thread; params[0] is the pair list built in getRecentList.
			return HttpConnPost.httpConnPost(params[0], "/mylib/lastListenList", mContext);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	//---------------------------------------------------------------------------------------

	public class PlayThread extends AsyncTask<List<NameValuePair>, Void, String> {

		/**
		 * On SUCCESS this stores bookInfo and libName in fields for playSt. Other result codes
		 * only toast resultMsg.
		 */
		@Override
		public void onPostExecute(String results) {
			Log.e("", "works results: " + results);

			if (results != null) {
				try {
					if (!"NETWORK".equalsIgnoreCase(results)) {
						JSONObject main = new JSONObject(results);
						String resultCode = main.getString("resultCode");
						String resultMsg = main.getString("resultMsg");

						if ("SUCCESS".equalsIgnoreCase(resultCode)) {
							bookInfo = main.getJSONObject("bookInfo");
							String bookId = bookInfo.getString("book_id");
							String bookSubject = bookInfo.getString("book_subject");
							// These values are not kept, but a reply missing any of these keys
							// throws and is dropped in the catch.
							bookInfo.getString("book_writer");
							bookInfo.getString("book_printer");
							bookInfo.getString("book_content");
							String bookSection = bookInfo.getString("book_section");
							bookInfo.getString("book_read");
							libName = bookInfo.getString("book_libname");

							JSONArray list = main.getJSONArray("bookFileList");

							// Cleared first so FILELIST holds only this book's files.
							array_File.clear();
							for (int i = 0; i < list.length(); i++) {
								String bookFileId = list.getJSONObject(i).getString("book_file_id");
								String fileIdx = list.getJSONObject(i).getString("file_idx");
								String fileName = list.getJSONObject(i).getString("file_name");
								String fileTime = list.getJSONObject(i).getString("file_time");
								String fileSubject = list.getJSONObject(i).getString("file_subject");
								String fileId = list.getJSONObject(i).getString("file_id");
								String fileSize = list.getJSONObject(i).getString("file_size");

								BookFile data = new BookFile(bookFileId, fileIdx, fileName, fileTime, fileSubject, fileId, fileSize);
								array_File.add(data);
							}

							// pick the file the user last listened to; with none, nothing plays
							play_file = null;
							for (int i = 0; i < array_File.size(); i++) {
								BookFile data = (BookFile) array_File.get(i);

								// Compares numeric values, so recentPos 3 matches a file_idx of
								// "3" or "03".
								if (recentPos == Integer.parseInt(data.getFileIdx())) {
									play_file = (BookFile) array_File.get(i);
									break;
								}
							}

							if (play_file == null)
								NeoUtils.toastCustom(mContext, getString(R.string.error_marknull));
							else
								playSt(play_file.getFileId(), bookSubject, bookId, play_file.getFileIdx(), bookSection);
						} else {
							NeoUtils.toastCustom(mContext, resultMsg);
						}
					}
				} catch (JSONException e) {
					// A parse error is only logged; no toast appears and playback does not start.
					e.printStackTrace();
				}
			}
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			// Same HTTP helper as the list request, posted to the streaming path.
			return HttpConnPost.httpConnPost(params[0], "/bookStreaming", mContext);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
}
