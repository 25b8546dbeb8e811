/*
 * Shows the file list of one book, fetched from the server by menu, section and book id, and lets
 * the user either play a file or pick files to download into app storage. onResume clears the list
 * and sends the list request, and ListThread's reply fills the adapter, the header and the detail
 * button. A tap on a row sets the useYn guard and filePos, then may pass through a
 * network-question popup before PlayThread (which refetches the list), ContinueThread (the saved
 * resume position) and a resume popup, and finally playSt opens the player. The download button
 * toggles checkbox mode through downFlag, and a second press runs DownTask over the checked files.
 */
package com.sybetra.siloarmPh.book;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.BookFile;
import com.sybetra.siloarmPh.data.FileListAdapter;
import com.sybetra.siloarmPh.data.GlobalBookFile;
import com.sybetra.siloarmPh.data.GlobalBookFileList;
import com.sybetra.siloarmPh.data.MyBook;
import com.sybetra.siloarmPh.data.MyDetail;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.playdata.RecParser;
import com.sybetra.siloarmPh.player.RecPlayer;
import com.sybetra.siloarmPh.util.NeoUtils;
import com.sybetra.siloarmPh.util.Popup_Message;
import com.sybetra.siloarmPh.util.cProgressView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookFileList extends CustomActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextToSpeech.OnInitListener {
	/**
	 * Request code for the resume-position popup; its result is read in onActivityResult.
	 */
	private static final int LISTEN = 5664;
	/**
	 * Request code for the popup shown when the network check in onItemClick fails.
	 */
	private static final int WIFI_ACTIVITY = 1001;
	private Context  mContext;
	private ListView mList;
	private TextView tv_header;
	private Button detailBtn;
	private ProgressDialog mDlg;

	/**
	 * menuCode, menuUpper, bookId, menuType and bookSection come from the launching intent in
	 * onCreate; bookTitle and libName are filled from server replies, and bookTitle also names the
	 * download folder.
	 */
	private String menuCode = "",
				   menuUpper = "",
				   bookId = "",
				   bookTitle = "",
		   		   bookSection = "",
		   		   libName = "",
		   		   menuType = "";
	/**
	 * Row index of the last accepted tap; playCount and PlayThread read it, and playSt passes it
	 * to the player as IDX.
	 */
	private int filePos = 0;
	
	private FileListAdapter bookAdapter ;
	/**
	 * Given to bookAdapter in onCreate; PlayThread reads back from this list the rows it added
	 * through the adapter, and playSt sends the whole list to the player as FILELIST.
	 */
	private ArrayList array_File = null;
	
	private TextToSpeech shortTts;  
	  
	/**
	 * Last bookInfo object from either server reply; DownTask and playSt read from it, so both
	 * assume a list or play reply has already arrived.
	 */
	private JSONObject bookInfo;
	private MyDetail detail_book;
	private SharedPreferences pref;
	/**
	 * Moves accessibility focus to the back button; setTitle posts it through mbuttonOn 500 ms
	 * after the header is filled.
	 */
	private Runnable mBtnRunnable;
	private Handler mbuttonOn;
	BookFile play_file;
	
	/**
	 * checkFlag tracks the select-all state in download mode, titleFlag whether the book has
	 * detail content, useYn blocks new taps while a play request is in flight, and downFlag
	 * whether checkbox mode is on.
	 */
	private boolean checkFlag, titleFlag, useYn = false, downFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.a_book_filelist);
		
		// The same preferences file is read in continuecheck for member_id.
		pref = getSharedPreferences("SILOARM",  Activity.MODE_PRIVATE);
		array_File = new ArrayList();
		initLayout();
		
		menuCode = getIntent().getStringExtra("MENU");
		menuUpper = getIntent().getStringExtra("MENUUPPER");
		bookId = getIntent().getStringExtra("BOOKID");
		menuType = getIntent().getStringExtra("MENUTYPE");
		// Only menuType is defaulted to empty, since PlayThread calls equalsIgnoreCase on it.
		if (null == menuType)
			menuType = "";
		getIntent().getStringExtra("TITLE");
		bookSection = getIntent().getStringExtra("SECTION");
		
		// onInit sets Korean as the speech language once the engine reports success.
		shortTts = new TextToSpeech(getApplicationContext(), this);
		// The adapter is attached to mList only in setListView, after the first list reply.
		bookAdapter = new FileListAdapter(this, R.layout.i_book_filelist_line2, array_File);
		
		mBtnRunnable = new Runnable() {
			public void run() {
				NeoUtils.grabAccessibilityFocus((Button) findViewById(R.id.bt_back));
			}
		};
		
		mbuttonOn = new Handler();

	}

	@Override
    public void onInit(int status) {
         if (status == TextToSpeech.SUCCESS) {
             shortTts.setLanguage(Locale.KOREAN);   
         }
    }
	
	@Override
	protected void onResume() {
		// The list is rebuilt on every resume, including the return from the player, so old rows
		// are dropped first.
		array_File.clear();
		// ListView Update
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				getBookList(menuCode);
				bookAdapter.notifyDataSetChanged();
			}
		});
		
		super.onResume();
	}
	
	/**
	 * Called after each successful list reply, so it relies on detail_book built by ListThread.
	 */
	private void setTitle() {
		tv_header.setText(bookTitle);
		tv_header.setContentDescription(bookTitle);
		// Margins need the back button's measured width, known only at pre-draw; the listener
		// removes itself after one pass and returns false to cancel that frame so the new layout
		// is drawn.
		findViewById(R.id.bt_back).getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				// Titles over 10 characters get a margin of one button width on each side; shorter
				// ones get the button width plus AppControl.dpTopx(60, mContext) on each side,
				// e.g. a 100 px button gives 100 px plus the converted 60 dp.
				if (bookTitle.length() > 10) {
					int btnSize = findViewById(R.id.bt_back).getMeasuredWidth();
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(btnSize, 0, btnSize, 0);
					tv_header.setLayoutParams(params);
				} else {
					int btionSize = findViewById(R.id.bt_back).getMeasuredWidth() + AppControl.dpTopx(60, mContext);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(btionSize, 0, btionSize, 0);
					tv_header.setLayoutParams(params);
				}
				findViewById(R.id.bt_back).getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});
		Log.d("down", " " + tv_header.getText());
		// Non-empty content shows the info button and sets titleFlag; otherwise the info button is
		// hidden and the download button gets its plain label.
		if (!("".equals(detail_book.getContent())) && null != detail_book.getContent()) {
			findViewById(R.id.layout_detailBtn).setVisibility(View.VISIBLE);
			detailBtn.setVisibility(View.VISIBLE);
			titleFlag = true;			
		} else {
			detailBtn.setVisibility(View.GONE);
			((Button)findViewById(R.id.downBtn)).setText(getString(R.string.common_download));
			((Button)findViewById(R.id.downBtn)).setContentDescription(getString(R.string.common_download));
			titleFlag = false;
		}

		// Waits 500 ms before accessibility focus moves to the back button.
		mbuttonOn.postDelayed(mBtnRunnable, 500);
	}
	
	private void initLayout() {
		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.bt_home).setOnClickListener(this);
		detailBtn = (Button)findViewById(R.id.detailBtn);
		detailBtn.setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header_title);
		mList = (ListView) findViewById(R.id.booklistView);
		mList.setOnItemClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_home:
			NeoUtils.goTopMenu(mContext);
			break;
		// The download button works in two steps: the first press turns on checkboxes and relabels
		// both buttons, the second starts DownTask with the adapter's checked rows and leaves
		// checkbox mode.
		case R.id.downBtn:
			if (downFlag) {
				((Button)findViewById(R.id.downBtn)).setEnabled(false);
				downMP3(bookAdapter.getDownInfo());
				downFlag = false;
			} else {

				// In checkbox mode detailBtn is reused as select-all, even when the book has no
				// detail content.
				if(detailBtn.getVisibility() == View.GONE){
					detailBtn.setVisibility(View.VISIBLE);
				}

				detailBtn.setText(getString(R.string.common_selectall));
				detailBtn.setContentDescription(getString(R.string.common_selectall));
				((Button)findViewById(R.id.downBtn)).setText(getString(R.string.common_download_start));
				((Button)findViewById(R.id.downBtn)).setContentDescription(getString(R.string.common_download_start));
				bookAdapter.visibleCheckBox(true);
				bookAdapter.notifyDataSetInvalidated();
				downFlag = true;
			}
			break;
		case R.id.detailBtn:
			if (downFlag) {
				// checkFlag takes what allChecked or allUnchecked returns and decides the next
				// press; the label switches between deselect-all and select-all.
				if (!checkFlag) {
					checkFlag = bookAdapter.allChecked();
					detailBtn.setText(getString(R.string.common_deselect_all));
					detailBtn.setContentDescription(getString(R.string.common_deselect_all));
				} else {
					checkFlag = bookAdapter.allUnchecked();
					detailBtn.setText(getString(R.string.common_selectall));
					detailBtn.setContentDescription(getString(R.string.common_selectall));
				}
			} else {
				goDetail();
			}
			break;
		}
		
	}
	
	private void downMP3(ArrayList list) {
		new DownTask(list).execute();
	}
	
	
	/**
	 * Downloads each chosen file in turn into a folder named after bookTitle under the app's files
	 * directory, reports progress to mDlg, then restores the normal button layout.
	 */
	class DownTask extends AsyncTask<Object, Object, Boolean> {
		
		private ArrayList<BookFile> list;
		
		public DownTask(ArrayList array) {
			this.list = array;
		}
		
		@Override
		protected void onPreExecute() {
			mDlg = new ProgressDialog(mContext);
			mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDlg.setCanceledOnTouchOutside(false);
			mDlg.setMessage("작업 시작");
			mDlg.show();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Leaving checkbox mode, detailBtn returns to the info label if the book has detail
			// content, otherwise it is hidden again.
			if (titleFlag) {
				detailBtn.setText(getString(R.string.common_info));				
				detailBtn.setContentDescription(getString(R.string.common_info));
			} else {
				detailBtn.setVisibility(View.GONE);
			}
			
			if (result) {
				// The toast count is list.size(), the number of files requested, e.g. 3 checked
				// rows give 3.
				NeoUtils.toastCustom(mContext, mContext.getString(R.string.dialog_download, Integer.toString(list.size())));
				try {
					// Records the downloaded book in the application object with only id, section
					// and library name set, plus a title for menus whose upper code contains
					// culture.
					MyBook book_info = new MyBook(null, 
							bookInfo.getString("book_id"), 
							null, 
							null, 
							null, 
							null, 
							bookInfo.getString("book_section"), 
							null, 
							bookInfo.getString("book_libname"));
					if (menuUpper.contains("culture")) book_info.setTitle(bookInfo.getString("book_subject"));
					((GlobalBookFileList) getApplication()).setBook_info(book_info);					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 다운로드 (수만큼 통계 전송)
				for (BookFile book : list) GlobalBookFileList.SendCountDetail(mContext, book, "down");
			
			} else {
				NeoUtils.toastCustom(mContext, getString(R.string.common_download_fail_msg));
			}
			((Button)findViewById(R.id.downBtn)).setEnabled(true);
			((Button)findViewById(R.id.downBtn)).setText(getString(R.string.common_download_init));
			((Button)findViewById(R.id.downBtn)).setContentDescription(getString(R.string.common_download_init));
			bookAdapter.visibleCheckBox(false);
			bookAdapter.notifyDataSetInvalidated();
			mDlg.dismiss();
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			// Updates come in two forms: ("max", count) sets the bar's maximum, and ("progress",
			// index, message) sets position and text; the index is sent before each file, so 3
			// files show 0, 1, 2 of 3.
			if (values[0].toString().equals("progress")) {
				mDlg.setProgress(Integer.parseInt(values[1].toString()));
				mDlg.setMessage(values[2].toString());
			} else if (values[0].toString().equals("max")) {
				mDlg.setMax(Integer.parseInt(values[1].toString()));
			}
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			// A null list fails at once, so onPostExecute shows the failure toast.
			if (list == null) return false;
			try {
				for (int i = 0; i < list.size(); i++) {
					publishProgress("max", list.size());
					publishProgress("progress", Integer.toString(i), mContext.getString(R.string.dialog_msg1));
					// RecParser.xmlParser resolves the view URL plus file id, every "mp3:" text is
					// removed from its result, and that is appended to the output base URL.
					URL OpenURL = new URL(Constant.getURLStreamOutPut(mContext) + RecParser.xmlParser(Constant.getURLStreamView(mContext) + list.get(i).getFileId()).replace("mp3:", ""));
					OpenURL.openConnection().connect();
					
					BufferedInputStream inbuffer = new BufferedInputStream(OpenURL.openStream());
			        File baseDir = mContext.getFilesDir();
			        File dir= new File(baseDir.getPath() + "/" + bookTitle);
			        // checkInside throws IOException if bookTitle would place the folder outside
			        // getFilesDir, which ends the whole task as a failure.
			        checkInside(baseDir, dir);
			        if (!dir.isDirectory()) {
			        	if (!dir.mkdirs()) {
			        		Log.d("down", " 디렉토리 생성 실패 ");
			        	}
			        }
			        
			        File outfile = null;
			        // Files are named by subject when it is non-blank, else by file index, e.g.
			        // blank subject with index 7 gives 7.mp3; FileOutputStream overwrites an
			        // existing file of the same name.
			        if (list.get(i).getFileSubject() != null
			        		&& list.get(i).getFileSubject().trim().length() > 0)
			        	outfile = new File(dir, list.get(i).getFileSubject() + ".mp3");
			        else outfile = new File(dir, list.get(i).getFileIdx() + ".mp3");
			        // The same containment check rejects a subject that resolves outside the book
			        // folder.
			        checkInside(dir, outfile);
	
			        FileOutputStream outStream = new FileOutputStream(outfile);
					byte [] buffer = new byte[1024];
					int len = 0;
					// Copies in 1 KB chunks until read returns -1 at end of stream.
					while( (len= inbuffer.read(buffer)) != -1){
						outStream.write(buffer,  0,  len);
					}
					outStream.flush();
					outStream.close();
					inbuffer.close();
				}
			} catch (IOException e) {
				// Any IOException stops the loop; files written before it stay on disk, and the
				// task reports failure.
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first; the target
	 * passes when it equals base or starts with base plus a separator, which rejects a sibling
	 * such as /files/book2 for base /files/book.
	 */
	private static void checkInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Path outside base directory: " + target.getPath());
		}
	}
	
	/**
	 * Opens the detail screen with the fields of detail_book, which a list or play reply must
	 * already have set.
	 */
	private void goDetail() {
		startActivity(new Intent(this, BookDetail.class)
				.putExtra("TITLE", detail_book.getTitle())
				.putExtra("WRITER", detail_book.getWriter())
				.putExtra("PRINTER", detail_book.getPrinter())
				.putExtra("CONTENT", detail_book.getContent())
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	/**
	 * Posts menu code, section, book id and the member key to /bookInfo; ListThread handles the
	 * reply on the UI thread.
	 */
	private void getBookList(String menu) {
		List incoming = new ArrayList();
    	incoming.add(new BasicNameValuePair("menuCode", menu));
		incoming.add(new BasicNameValuePair("menuSection", bookSection));
		incoming.add(new BasicNameValuePair("bookId", bookId));
		incoming.add(new BasicNameValuePair("memberId", AppControl.member_key));
		Log.e("", "getlist: " + "auth:" + incoming);
		new ListThread().execute(incoming);
	}
	
	/**
	 * Attaching the adapter here rather than in onCreate keeps the list view empty until the first
	 * reply.
	 */
	public void setListView() {
		mList.setAdapter(bookAdapter);
		bookAdapter.notifyDataSetChanged();
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		//Progressbar
		cProgressbar = new cProgressView(this);
		// A progress view is shown on every tap, even when useYn drops the tap below.
		WindowManager.LayoutParams params = cProgressbar.getWindow().getAttributes();
		cProgressbar.getWindow().setAttributes(params);
		cProgressbar.show();
		cProgressView.showYn = true;
		
		// SleepThread closes this progress view about 500 ms later.
		sleepThread = new SleepThread(true);
		sleepThread.start();
		
		// useYn blocks further taps until playSt runs, the request fails, or a popup is cancelled
		// (the resume popup without data). filePos is the tapped row, and it later indexes the list that PlayThread rebuilds.
		if (!useYn) {
			useYn = true;
			filePos = position;
			// Plays at once when AppControl.LTE_YN is set or NeoUtils.getConn reports true;
			// otherwise a popup asks first, and onActivityResult calls playCount on RESULT_OK.
			if (AppControl.LTE_YN || NeoUtils.getConn(mContext)) {
				playCount();
			} else {
				String msg = getString(R.string.dialog_lteerror);
				Intent pop = new Intent(mContext, Popup_Message.class);
				pop.putExtra("MSG", msg);
				pop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(pop, WIFI_ACTIVITY);
			}
		}
	}
	
	/**
	 * End of the tap flow: clears useYn and opens the player with the current file, the row index,
	 * the start seconds as MARKPOS and the whole file list; it needs play_file and bookInfo set by
	 * PlayThread.
	 */
	private void playSt(int sec) {
		useYn = false;
		mContext.startActivity(new Intent(this, RecPlayer.class)
			.putExtra("ID", play_file.getFileId())
			.putExtra("TITLE", bookTitle)
			.putExtra("IDX", filePos)
			.putExtra("MENUCODE", menuCode)
			.putExtra("MENUUPPER", menuUpper)
			.putExtra("MENUTYPE", menuType)
			.putExtra("BOOKID", bookId)
			.putExtra("BOOKFILEID", play_file.getBookFileId())
			.putExtra("BOOKSECTION", bookSection)
			.putExtra("LIBNAME", libName)
			.putExtra("MARKPOS", sec)
			.putExtra("bookInfo", bookInfo.toString())
			.putParcelableArrayListExtra("FILELIST", array_File)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	/**
	 * Reads the tapped row from the adapter before the request, so filePos must be in range of the
	 * current list; the request is marked with playerType START.
	 */
	private void playCount() {
		BookFile bookFile = bookAdapter.getItem(filePos);
		List incoming = new ArrayList();
    	incoming.add(new BasicNameValuePair("menuCode", menuCode));
		incoming.add(new BasicNameValuePair("menuSection", bookSection));
		incoming.add(new BasicNameValuePair("bookId", bookId));
		incoming.add(new BasicNameValuePair("fileIdx", bookFile.getFileIdx()));
		incoming.add(new BasicNameValuePair("memberId", AppControl.member_key));
		incoming.add(new BasicNameValuePair("playerType", "START"));
		Log.e("", "getlist: " + "auth:" + incoming);
		new PlayThread().execute(incoming);
	}
	
	/**
	 * Posts to /bookStreaming, whose reply carries the same book info and file list as /bookInfo;
	 * the rows replace the adapter's contents, and the file at filePos is then picked from them.
	 */
	public class PlayThread extends AsyncTask<List<NameValuePair>, Void, String> {
		
		@Override
    	protected String doInBackground(List<NameValuePair>... params) {
			return HttpConnPost.httpConnPost(params[0],"/bookStreaming", mContext);
    	}
		
    	@Override
    	protected void onProgressUpdate(Void... progress) {
    		super.onProgressUpdate(progress);
    	}
    	
    	@Override
    	public void onPostExecute(String result) {
    		Log.e("","works results: " + result);
    		try {
    			if(result != null && !"NETWORK".equalsIgnoreCase(result)) {
	    			JSONObject recv = new JSONObject(result);
	    			String resultCd = recv.getString("resultCode");
	    			String resultMsg = recv.getString("resultMsg");
	    			if ("SUCCESS".equalsIgnoreCase(resultCd)) {
	    				bookInfo = recv.getJSONObject("bookInfo");
	    				String bookid = bookInfo.getString("book_id");
						String subject = bookInfo.getString("book_subject");
						bookTitle = subject;
						String writer = bookInfo.getString("book_writer");
						String printer = bookInfo.getString("book_printer");
						String content = bookInfo.getString("book_content");
						String section = bookInfo.getString("book_section");
						String readers = bookInfo.getString("book_read");
						// Only this reply sets libName, which playSt passes to the player.
						libName = bookInfo.getString("book_libname");
						detail_book = new MyDetail(bookid, subject, writer, printer, content, section, readers);
	    				// CLEAR ARRAY
	    				bookAdapter.clear();
						// FILE LIST
	    				JSONArray array = recv.getJSONArray("bookFileList");
						List<GlobalBookFile> tempList = new ArrayList<GlobalBookFile>();
						for (int i = 0; i < array.length(); i++) {
							String bookfileid = array.getJSONObject(i).getString("book_file_id");
							String fileidx = array.getJSONObject(i).getString("file_idx");
							String filename = array.getJSONObject(i).getString("file_name");
							String filetime = array.getJSONObject(i).getString("file_time");
							String filesubject = array.getJSONObject(i).getString("file_subject");
							String fileid = array.getJSONObject(i).getString("file_id");
							String size = array.getJSONObject(i).getString("file_size");
							BookFile bookFile = new BookFile(bookfileid, fileidx, filename, filetime, filesubject, fileid, size);
							// For news menus each file is also copied into a GlobalBookFile, and
							// the list is stored on the application object once the loop ends.
							if (menuType.equalsIgnoreCase("news")){
								GlobalBookFile gFile = new GlobalBookFile();
								gFile.setBookFileId(bookfileid);
								gFile.setFileId(fileid);
								gFile.setFileIdx(fileidx);
								gFile.setFileName(filename);
								gFile.setFileSize(size);
								gFile.setFileSubject(filesubject);
								gFile.setFileTime(filetime);
								gFile.getFileSubject();
								tempList.add(gFile);
							}
							bookAdapter.add(bookFile);
						}
						if (menuType.equalsIgnoreCase("news"))
							((GlobalBookFileList) getApplication()).setList(tempList);

						// Final so the delayed runnable below can capture it.
						final String bookIdKey = bookid;
						// A reply that no longer lists the tapped file plays nothing.
						if (filePos >= array_File.size()) {
							useYn = false;
							return;
						}
						play_file = (BookFile) array_File.get(filePos);
						// When the title contains the low_sound string and the first row was
						// tapped, a bundled sound plays and the resume check starts 3 seconds
						// later; every other case checks at once.
						if(bookTitle.contains(getString(R.string.low_sound)) && filePos == 0){
							MediaPlayer mediaPlayer = MediaPlayer.create(mContext, R.raw.lowsound);
							mediaPlayer.start();
			    			
			    			final Handler handler = new Handler();
			    			handler.postDelayed(new Runnable() {
			    			  @Override
			    			  public void run() {
			    				  continuecheck(bookIdKey, play_file.getFileId());
			    			  }
			    		    }, 3000);
						}else{
							continuecheck(bookIdKey, play_file.getFileId());
						}
					} else {
						// 에러
						NeoUtils.toastCustom(mContext, resultMsg);
						// Here and in both failure branches below, useYn is released so the row
						// can be tapped again.
						useYn = false;
					}
    			} else {
    				useYn = false;
    			}
    			
    		} catch (JSONException e) {
    			e.printStackTrace();
    			useYn = false;
    		}
    	}
	}
	/**
	 * Handles the /bookInfo reply: a SUCCESS code refills the adapter, attaches it and updates the
	 * header; any other code, or a null or NETWORK result, changes nothing and shows no message,
	 * and a JSONException is only logged.
	 */
	public class ListThread extends AsyncTask<List<NameValuePair>, Void, String> {
		
		@Override
    	protected String doInBackground(List<NameValuePair>... params) {
			return HttpConnPost.httpConnPost(params[0],"/bookInfo", mContext);
    	}
		
    	@Override
    	protected void onProgressUpdate(Void... progress) {
    		super.onProgressUpdate(progress);
    	}
    	
    	@Override
    	public void onPostExecute(String result) {
    		Log.e("","works results: " + result);
    		try {
    			if(result != null && !"NETWORK".equalsIgnoreCase(result)) {
	    			JSONObject recv = new JSONObject(result);
	    			String resultCd = recv.getString("resultCode");
	    			recv.getString("resultMsg");
	    			if ("SUCCESS".equalsIgnoreCase(resultCd)) {
	    				bookInfo = recv.getJSONObject("bookInfo");
	    				String bookid = bookInfo.getString("book_id");
						String subject = bookInfo.getString("book_subject");
						bookTitle = subject;
						String writer = bookInfo.getString("book_writer");
						String printer = bookInfo.getString("book_printer");
						String content = bookInfo.getString("book_content");
						String section = bookInfo.getString("book_section");
						String readers = bookInfo.getString("book_read");
						detail_book = new MyDetail(bookid, subject, writer, printer, content, section, readers);
	    				// CLEAR ARRAY
	    				bookAdapter.clear();
						// FILE LIST
	    				JSONArray array = recv.getJSONArray("bookFileList");
	    				for (int i = 0; i < array.length(); i++) {
    						String bookfileid = array.getJSONObject(i).getString("book_file_id");
    						String fileidx = array.getJSONObject(i).getString("file_idx");
    						String filename = array.getJSONObject(i).getString("file_name");
    						String filetime = array.getJSONObject(i).getString("file_time");
    						String filesubject = array.getJSONObject(i).getString("file_subject");
    						String fileid = array.getJSONObject(i).getString("file_id");
    						String size = array.getJSONObject(i).getString("file_size");
    						BookFile book = new BookFile(bookfileid, fileidx, filename, filetime, filesubject, fileid, size);
    						bookAdapter.add(book);
    					}
	    				// setTitle runs after the rows are in place and reads detail_book built
	    				// just above.
	    				setListView();
	    				setTitle();
					}
    			}
    			
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
	}
	
	/**
	 * For LISTEN, RESULT_OK resumes at the popup's "seektime". A cancel that carries data starts
	 * from 0, and a cancel without data only releases the tap guard. A cancelled WIFI_ACTIVITY
	 * question releases the tap guard too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			 	case WIFI_ACTIVITY:
			 		playCount();
			 		break;
			 	case LISTEN:
			 		// The popup's OK result must carry a seektime extra, read here as seconds.
			 		playSt(data.getExtras().getInt("seektime"));
			 		break;
			 }
		} else if (resultCode == Activity.RESULT_CANCELED) {
			switch(requestCode) {
			case WIFI_ACTIVITY:
				useYn = false;
				break;
			case LISTEN:
				if (data != null)
					playSt(0);
				else
					useYn = false;
				break;
			}
		}
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back and menu keys are handled here, and true is returned for every key, marking each
		// key-up as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			onBackPressed();
		else if (keyCode == KeyEvent.KEYCODE_MENU)
			NeoUtils.goTopMenu(mContext);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Releases the speech engine created in onCreate.
		if (shortTts != null) {
			shortTts.shutdown();
		}
		super.onDestroy();
	}
	
	/**
	 * With AppControl.CONTINUE_YN set, asks /continue.php for this member's saved position in the
	 * book and file; otherwise playback starts at 0 seconds.
	 */
	private void continuecheck(String bookId, String fileId) {
		if (AppControl.CONTINUE_YN) {
			List incoming = new ArrayList();
			// The user id comes from stored preferences, not from AppControl.member_key used by
			// the other requests.
			String id = pref.getString("member_id", "");
			incoming.add(new BasicNameValuePair("mode", "request"));
			incoming.add(new BasicNameValuePair("userid", id));
			incoming.add(new BasicNameValuePair("bookid", bookId));
			incoming.add(new BasicNameValuePair("fileid", fileId));
			new ContinueThread().execute(incoming);
		} else {
			playSt(0);
		}
	}
	
	public class ContinueThread extends AsyncTask<List<NameValuePair>, Void, String> {
		
		@Override
    	protected String doInBackground(List<NameValuePair>... params) {
			return HttpConnPost.httpConnGet(params[0], "/continue.php", mContext);
    	}
		
    	@Override
    	protected void onProgressUpdate(Void... progress) {
    		super.onProgressUpdate(progress);
    	}
    	
    	@Override
    	public void onPostExecute(String result) {
			// A null or "NETWORK" result releases useYn, so the file can be tapped again. "nodata"
			// starts playback at 0. Any other reply must be a decimal integer of seconds, because
			// Integer.parseInt throws otherwise.
			if (result != null && !"NETWORK".equalsIgnoreCase(result)) {
			   if (result.equalsIgnoreCase("nodata"))
				   playSt(0);
			   else  {
				   String msg = getString(R.string.contiue_message);
					Intent pop = new Intent(mContext, Popup_Message.class);
					pop.putExtra("MSG", msg);
					// The popup receives the seconds; onActivityResult reads them back from its
					// seektime extra on RESULT_OK.
					pop.putExtra("seektime", Integer.parseInt(result));
					pop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(pop, LISTEN);
		       }
			     	Log.e("","works results: " + result);
			} else {
				useYn = false;
			}
    	}
	}
	

	// Dismisses the progress dialog shortly after it is shown
	class SleepThread extends Thread {
		/**
		 * The loop body runs once: after the 500 ms sleep it dismisses the view and clears isPlay;
		 * an interrupt during the sleep skips the dismiss and the loop sleeps again.
		 */
		private boolean isPlay = false;
		// The view shown with this thread; a later tap puts its own in cProgressbar.
		private final cProgressView progress = cProgressbar;
		public SleepThread(boolean isPlay) {
			this.isPlay = isPlay;
		}
		public void stopThread() {
			isPlay = false;
		}
		public void run() {
			super.run();
			while(isPlay) {
				try {
					Thread.sleep(500);
					progress.dismiss();
					cProgressView.showYn = false;
					Log.d("DIALOG", "DISMISS");
					this.stopThread();
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Created anew on each tap in onItemClick; SleepThread copies the current one when it is
	 * constructed.
	 */
	private cProgressView cProgressbar;
	/**
	 * Holds only the most recent thread; earlier ones finish on their own.
	 */
	private SleepThread sleepThread;
	
}
