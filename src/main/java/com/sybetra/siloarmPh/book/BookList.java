/*
 * Shows a paged list of books fetched from a server and opens the chosen book's detail screen.
 * onResume clears the list and calls getBookList unless a search result has just come back.
 * getBookList builds POST parameters from the intent extras and page state, then starts
 * ListThread, which posts to "/bookList", fills bookAdapter from the JSON reply and updates the
 * list and page counter through setListView and setTitle. Results from SingSearchActivity arrive
 * in onActivityResult and set searchFlag, so later page turns send the search text.
 */
package com.sybetra.siloarmPh.book;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.GlobalBookFileList;
import com.sybetra.siloarmPh.data.MyBook;
import com.sybetra.siloarmPh.data.MyBookAdapter;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookList extends CustomActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Request code for the search screen; onActivityResult loads search results only when this
	 * code and ResultCode both match.
	 */
	private int RequestCode = 90009;
	private int ResultCode = 80009;

	/**
	 * Static, set to this instance in onCreate; ListThread and the click handlers use it as their
	 * context.
	 */
	public static Context mContext;
	private ListView mList;

	private Button beforeBtn;
	private Button nextBtn;
	private TextView pageNum;
	private TextView tv_header;
	private TextToSpeech shortTts;
	
	private String searchKey;
	/**
	 * Set true only in onActivityResult and never reset here; while true, onResume skips reloading
	 * and getBookList sends searchKey as searchText.
	 */
	private boolean searchFlag;
	private String menuCode = "";
	private String menuUpper = "";
	private String menuType = "";
	private String menuTitle = "";
	private String menuSection="";
	private String menuFuncop = "";
	private String menuFunc;
	private int totalCount = 0;
	private int totalPage = 1;
	private int pageNo = 1;
	private MyBookAdapter bookAdapter;
	private TextView textNoList;
	private ArrayList<MyBook> array_Book = null;
	private Handler mbuttonOn = null;
	private Runnable mBtnRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.a_book_list);
		array_Book = new ArrayList<MyBook>();
		
		menuCode = getIntent().getStringExtra("MENU");
		menuUpper = getIntent().getStringExtra("MENUUPPER");
		menuType = getIntent().getStringExtra("MENUTYPE");
		menuTitle = getIntent().getStringExtra("TITLE");
		// A null SERIAL becomes "" so getBookList always has a string to URL-encode; for
		// "lastbook" menus the same value is parsed as the row count.
		menuFuncop = getIntent().getStringExtra("SERIAL");
		if (menuFuncop == null)
			menuFuncop = "";
		menuFunc =getIntent().getStringExtra("FUNC");
		
		if( menuFunc!=null && menuFunc.equals("search") )
		{
			findViewById(R.id.book_search).setVisibility(View.VISIBLE);
			findViewById(R.id.book_search).setOnClickListener(this);
		}
		menuSection =getIntent().getStringExtra("SECTION");
		
		// Must run after the extras are read, because it checks menuType, and before tv_header is
		// used, because it assigns tv_header.
		initLayout();
		bookAdapter = new MyBookAdapter(this, R.layout.i_book_list, array_Book);

		tv_header.setText(menuTitle);
		
		// Waits until the back button has been measured, then gives the header equal left and
		// right margins so the title sits centred. Titles over 10 characters get just the button
		// width; shorter ones get an extra 60dp on each side. The listener removes itself so it
		// runs once, and returning false cancels that first draw so the new margins are applied.
		findViewById(R.id.bt_back).getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
	        public boolean onPreDraw(){
				
				if(menuTitle.length() > 10){
					int backW = findViewById(R.id.bt_back).getMeasuredWidth();
					RelativeLayout.LayoutParams params = 
					    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(backW, 0, backW, 0);
					tv_header.setLayoutParams(params);
				}else{
					int backW = findViewById(R.id.bt_back).getMeasuredWidth() + AppControl.dpTopx( 60, mContext);
					RelativeLayout.LayoutParams params = 
					    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(backW, 0, backW, 0);
					tv_header.setLayoutParams(params);
				}
				
				findViewById(R.id.bt_back).getViewTreeObserver().removeOnPreDrawListener(this);
	            return false;
	        }
		});
		
		// Moves accessibility focus to the back button; setTitle posts it 500 ms after each list
		// load.
		mBtnRunnable = new Runnable() {
			@Override
			public void run() 
			{
				NeoUtils.grabAccessibilityFocus((Button)findViewById(R.id.bt_back));
			}
		};
		
		mbuttonOn = new Handler() ;
		Log.d("down","on create");
		
	}
	
	protected void onResume() {
		
		// When returning from search, onActivityResult runs before onResume, so the search results
		// it loaded are kept rather than replaced by a normal reload.
		if (!searchFlag) {
			array_Book.clear();
			Log.d("down","데이터 변경");
			// getBookList only starts the async request, so this notifyDataSetChanged shows the
			// cleared list; the results appear later in onPostExecute.
			runOnUiThread(new Runnable() {
				public void run() {
					getBookList();
					bookAdapter.notifyDataSetChanged();
				}
			});
		}
		
		super.onResume();
		((GlobalBookFileList) getApplication()).setBook_info(null);
	}
	
	private void setTitle()
	{
		
		// The visible text and the content description pass pageNo and totalPage in opposite
		// orders, each matching its own format string.
		totalPage = NeoUtils.getListPageMax(totalCount);
		pageNum.setText(getString(R.string.list_count_format_per_no_parenthesis, pageNo, totalPage));
		pageNum.setContentDescription(getString(R.string.list_count_format, totalPage, pageNo));
		
		mbuttonOn.postDelayed(mBtnRunnable, 500);
	}

	private void initLayout() {
		
		findViewById(R.id.bt_back).setOnClickListener(this);
		// home onClick Listener를 오버라이드 한다.
		findViewById(R.id.bt_home).setOnClickListener(this);
		tv_header = (TextView) findViewById(R.id.tv_header_title);
		pageNum = (TextView) findViewById(R.id.pageNum);

		beforeBtn = (Button) findViewById(R.id.beforeBtn);
		beforeBtn.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);

		textNoList = (TextView) findViewById(R.id.textNoList);
		
		mList = (ListView) findViewById(R.id.booklistView);
		mList.setOnItemClickListener(this);
		
		//최신 나의 책 여부
		if ("lastbook".equals(menuType)) 
		{
			// 좌우 페이지 버튼 감춘다.
			findViewById(R.id.layout_pageBtn).setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.beforeBtn:
			setPage(false);
			break;
		case R.id.nextBtn:
			setPage(true);
			break;
		case R.id.bt_back:
			onBackPressed();
			break;
		// home 버튼 선택시
		case R.id.bt_home:
			NeoUtils.goTopMenu(mContext);
			break;
			
		case R.id.book_search:
			Intent intent = new Intent(this, SingSearchActivity.class);
			intent.putExtra( "typeCode", 1 );
			intent.putExtra("mCode", menuCode);
			startActivityForResult(intent, RequestCode);
			break;
		}
	}

	/**
	 * Moves one page, then clamps to the range 1 to totalPage. For example, on page 3 of 3, next
	 * makes pageNo 4, which shows the end toast and resets it to 3 without a request. Only an
	 * in-range page triggers a fetch.
	 */
	private void setPage(boolean isNext) {

		if (isNext) { //다음페이지
			pageNo++;
			if( pageNo>totalPage )
			{
				NeoUtils.toastCustom(mContext, getString(R.string.listview_row_end));
				pageNo = totalPage;
			}
			else
			{
				getBookList();
			}
		} else {
			pageNo--;
			if( pageNo<1 )
			{
				NeoUtils.toastCustom(mContext, getString(R.string.listview_row_start));
				pageNo = 1;
			}
			else
			{
				getBookList();
			}
		}
	}
	
	@Override 
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	  super.onActivityResult(requestCode, resultCode, data); 
	  Log.d("down","requestCode ="+requestCode);
	  Log.d("down","resultCode ="+resultCode);
	  if ( RequestCode == requestCode ) { 
	   if ( ResultCode == resultCode ) {
		   searchFlag = true; 
		   Log.d("down","검색 수정");
		   searchKey = data.getStringExtra("SearchKey");
		   totalCount = data.getIntExtra("TotalCount",0);
		   // A search result is always its first page, and its TotalCount drives the page count
		   // shown by setTitle.
		   pageNo = 1;
		   bookAdapter.clear();
		   array_Book.clear();
		   // The list sent back by the search screen replaces the current contents;
		   // setListView(true) then attaches the adapter.
		   array_Book.addAll((ArrayList<MyBook>)data.getSerializableExtra("List"));
		   
		   setListView(true);
		   setTitle();
		   
		  } 
	  } 
	 }
	
	
	private void getBookList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// Default sort comes from AppControl; "news" and "lastbook" menus override it to date
		// descending.
		String sortTarget = AppControl.SIL_SORTTARGET;
		String sortType = AppControl.SIL_SORTTYPE;
		
		int rows = AppControl.SIL_LIST_SIZE;
		if( "news".equals(menuType) )
		{
			sortTarget = "DATE";
			sortType = "DESC";
		}
		else if( "lastbook".equals(menuType) )
		{
			//최신 나의 책 리스트일 경우에
			sortTarget = "DATE";
			sortType = "DESC";
			// "lastbook" always asks for page 1, with rows taken from SERIAL. For example, "20"
			// gives 20 rows, while an empty or non-numeric value falls back to 30.
			pageNo=1;
			
			try {
				rows = Integer.parseInt(menuFuncop);
			} catch (Exception e) {
				rows=30;
				e.printStackTrace();
			}
		}
		
		
		// If encoding fails, keywordText is sent as an empty string.
		String encode="";
		try {
			encode= URLEncoder.encode(menuFuncop, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			
		
		params.add(new BasicNameValuePair("menuCode", menuCode));
		params.add(new BasicNameValuePair("page", "" + pageNo));
		params.add(new BasicNameValuePair("rows", "" + rows));
		Log.d("down"," searchKey ="+searchKey);
		//최신 나의 책 여부
		if (!"lastbook".equals(menuType)) 
		{
			
			if ( searchFlag ) {
				try {
					params.add(new BasicNameValuePair("searchText", URLEncoder.encode(searchKey, "UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} // 단어검색
			} else {
				
				//일반 리스트
				params.add(new BasicNameValuePair("searchText", ""));
				
			}
			
			params.add(new BasicNameValuePair("keywordType", "subject")); // subject 제목
			params.add(new BasicNameValuePair("keywordText", encode)); // subject 제목
		}
		params.add(new BasicNameValuePair("sortTarget", sortTarget));
		params.add(new BasicNameValuePair("sortType", sortType));
		params.add(new BasicNameValuePair("memberId", AppControl.member_key));
		
		// A new task is created on each call because an AsyncTask instance can be executed only
		// once.
		ListThread listTask = new ListThread();
		listTask.execute(params);
	}

	/**
	 * true hides the empty-state text and attaches the adapter; false only shows that text and
	 * leaves the list as it is.
	 */
	public void setListView(boolean flag) {
		if (flag) {
			textNoList.setVisibility(View.GONE);
			mList.setOnItemClickListener(this);
			mList.setAdapter(bookAdapter);
			bookAdapter.notifyDataSetChanged();
		} else {
			textNoList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The chosen book is stored in the application object so the next screen can read it;
		// onResume clears it again.
		MyBook mb = bookAdapter.getItem(position);
		((GlobalBookFileList) getApplication()).setBook_info(mb);

		// Menu codes containing "daily" open NewsRecList, keeping this screen's title; all others
		// open BookFileList titled with the book's title.
		if( menuCode.contains("daily") )
		{
			Intent intent = new Intent(mContext, NewsRecList.class);
			intent.putExtra("MENU", mb.getMenuCode());
			intent.putExtra("MENUUPPER", "daily");
			intent.putExtra("MENUTYPE", menuType);
			intent.putExtra("TITLE", menuTitle);
			intent.putExtra("SECTION", mb.getSection());
			intent.putExtra("BOOKID", mb.getBookId());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);	
		}
		else
		{
			Intent intent = new Intent(mContext, BookFileList.class);
			intent.putExtra("MENU", mb.getMenuCode());
			intent.putExtra("MENUUPPER", menuUpper);
			intent.putExtra("MENUTYPE", menuType);
			intent.putExtra("TITLE", mb.getTitle());
			intent.putExtra("SECTION", mb.getSection());
			intent.putExtra("BOOKID", mb.getBookId());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	public class ListThread extends
			AsyncTask<List<NameValuePair>, Void, String> {

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			
			Log.d("down","params = "+params[0]);
			Log.d("down","Constant.URL_BOOKLIST = /bookList");
			
			// Runs off the main thread; the returned body is parsed in onPostExecute on the main
			// thread.
			return HttpConnPost.httpConnPost(params[0],"/bookList",mContext);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		public void onPostExecute(String result) {
			try {
				// A null reply or "NETWORK" is dropped silently, so the list and page counter keep
				// their previous state.
				if ( result != null && !"NETWORK".equalsIgnoreCase(result) ) {
					
					JSONObject json = new JSONObject(result);
					String resultCode = json.getString("resultCode");
					// The value is not used, but a reply without resultMsg throws JSONException,
					// so the catch below skips the whole update.
					json.getString("resultMsg");
					
					if ("SUCCESS".equalsIgnoreCase(resultCode)) {
						totalCount = json.getInt("totalCount");
						
						JSONArray arr_book = json.getJSONArray("list");

						// Clearing first makes each page replace the previous one. A missing field
						// in any item throws JSONException partway through the loop, so only the
						// items before it have been added, and setListView and setTitle are not
						// called.
						bookAdapter.clear();
						for (int i = 0; i < arr_book.length(); i++) {
							String menu_code = arr_book.getJSONObject(i).getString("menu_code");
							String book_id = arr_book.getJSONObject(i).getString("book_id");
							String book_subject = arr_book.getJSONObject(i).getString("book_subject");
							String book_writer = arr_book.getJSONObject(i).getString("book_writer");
							String book_printer = arr_book.getJSONObject(i).getString("book_printer");
							String book_content = arr_book.getJSONObject(i).getString("book_content");
							String book_section = arr_book.getJSONObject(i).getString("book_section");
							String book_read = arr_book.getJSONObject(i).getString("book_read");
							String book_libname = arr_book.getJSONObject(i).getString("book_libname");

							MyBook book = new MyBook(menu_code, book_id, book_subject, book_writer,
									book_printer, book_content, book_section,
									book_read, book_libname);
							bookAdapter.add(book);
						}
						setListView(true);
						setTitle();
						
					}else {
						// A non-SUCCESS resultCode shows a failure toast and the empty-state text.
						NeoUtils.toastCustom(mContext, getString(R.string.search_fail));
						setListView(false);
					}
					
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes this screen and Menu goes to the top menu; returning true consumes every
		// key-up, including all other keys.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			}else if (keyCode == KeyEvent.KEYCODE_MENU) {
				NeoUtils.goTopMenu(mContext);
	            
			}
		
		return true;
	}

	
	/**
	 * Finishes this activity directly, so onClick and onKeyUp both just close this screen.
	 */
	public void onBackPressed() {
		finish();
	}
}
