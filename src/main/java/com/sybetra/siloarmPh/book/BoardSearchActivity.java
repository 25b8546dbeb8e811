/*
 * Drives one search screen whose behaviour is chosen by the integer typeCode extra. Type 0
 * validates the text and opens SingSearchList. Type 1 posts the keyword to the server's /bookList
 * endpoint on a background task and returns the parsed book list to the caller. Type 10 returns
 * the raw text with RESULT_OK, and any other value returns the raw text under the ResultCode
 * field. The mCode extra selects between subject and number searches for type 0 and is sent as the
 * menu code for type 1. Types 1, 10 and the rest finish the activity once they have a result, so
 * the caller reads the outcome in its activity result.
 */
package com.sybetra.siloarmPh.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.MyBook;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardSearchActivity extends CustomActivity implements OnClickListener{

	private EditText sing_editText;
	private Button sing_search_btn;
	private InputMethodManager imm;
	private int typeCode;
	private String url;
	/**
	 * Menu code from the intent. "singsubj" makes a type 0 search by subject and any other value
	 * makes it a search by number; for type 1 it is posted as menuCode.
	 */
	private String mCode;
	/**
	 * Result code for the vboard path and for a successful book search.
	 */
	private int ResultCode = 80009;
	/**
	 * Total hit count reported by the server. It is set on the background thread in
	 * doInBackground, read later on the main thread when the result intent is built, and stays 0
	 * until a successful response has been parsed.
	 */
	private int totalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_board_search);

		// Only type 0 reads the url extra; for other types url stays null, and only the type 0
		// path uses it.
		typeCode = getIntent().getIntExtra("typeCode", 0);	//0 노래광장 1 오디오북
		if(typeCode==0){
			url = getIntent().getStringExtra("url");
		}
		mCode = getIntent().getStringExtra("mCode");

		sing_editText = (EditText)findViewById(R.id.sing_editText);
		sing_search_btn = (Button)findViewById(R.id.sing_search_btn);


		TextView tv_header = (TextView)findViewById(R.id.tv_header_title);
		Button bt_back = (Button)findViewById(R.id.bt_back);
		Button bt_home = (Button)findViewById(R.id.bt_home);
		if(typeCode == 0){
			tv_header.setText(getString(R.string.sing_search_title));
		}else if(typeCode == 1){
			tv_header.setText(getString(R.string.book_search));
		} else if(typeCode == 10){
			String mTitle			= getIntent().getStringExtra("TITLE");
			tv_header.setText(mTitle + " " +getString(R.string.common_search));
		}else{
			tv_header.setText(getString(R.string.vboard_search_title));
		}

		bt_back.setOnClickListener(this);
		bt_home.setOnClickListener(this);
		sing_search_btn.setOnClickListener(this);

		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		// For number searches in type 0 the keyboard switches to a numeric pad; subject searches
		// keep the default text input.
		if(!mCode.equals("singsubj") &&typeCode == 0){
			sing_editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		}

		sing_editText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-down hides the keyboard, drops focus and runs the same path as
				// tapping the search button. Returning true consumes the event.
				if( event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_ENTER){
					imm.hideSoftInputFromWindow(sing_editText.getWindowToken(), 0);
					v.clearFocus();
					sing_search_btn.performClick();
					return true;
				}
				return false;
			}
		});

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if( keyCode==KeyEvent.KEYCODE_BACK ){
			this.onBackPressed();

		}
		// Returns true for every key, so no key-up reaches the default handling; only Back has an
		// effect.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			this.onBackPressed();
			break;
		case R.id.bt_home:
			NeoUtils.goTopMenu(this);
			break;
		case R.id.sing_search_btn:
			if(typeCode ==0 ){
				songSearch();
			}else if(typeCode == 1){
				bookSearch();
			}else if(typeCode == 10){
				mboardSearch();
			}else{
				vboardSearch();
			}
			break;
		}
	}

	private void mboardSearch() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("searchText", sing_editText.getText().toString());
		// Type 10 returns the untrimmed text with RESULT_OK before closing.
		setResult(Activity.RESULT_OK, resultIntent);
		this.onBackPressed();
	}

	private void vboardSearch() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("searchText", sing_editText.getText().toString());
		// Returns the untrimmed text under the custom ResultCode rather than RESULT_OK, so the
		// caller must check for that code.
		setResult(ResultCode, resultIntent);
		this.onBackPressed();
	}

	private void bookSearch() {

		// Only a keyword that is non-empty after trimming starts the network search, and the
		// trimmed form is what gets sent.
		if(sing_editText.getText().toString().trim().length()>0){
			Log.d("down", "문화 마을 화면해설 영화 검색 ");
			search(this, mCode, sing_editText.getText().toString().trim());
		}else{		
			Toast.makeText(this, getString(R.string.search_keynull), Toast.LENGTH_SHORT).show();
		}
	}

	private void songSearch() {
		if( sing_editText.getText().toString().trim().length() < 1){
			Toast.makeText(this, getString(R.string.search_toast_msg), Toast.LENGTH_SHORT).show();
			return;
		}

		if(sing_editText.getText().toString().trim().length()>0){

			// Subject searches accept any text. Number searches require digits only, checked on
			// the untrimmed text, so "123" passes while "12a" or " 12" shows the toast.
			if( mCode.equals("singsubj")  || Pattern.matches("^[0-9]*$", sing_editText.getText().toString())  )
			{
				Intent singSearch_intent = new Intent(this, SingSearchList.class);
				singSearch_intent.putExtra("searchText", sing_editText.getText().toString().trim());
				Log.d("down", "url ="+url);
				singSearch_intent.putExtra("url", url);

				if(mCode.equals("singsubj")){
					singSearch_intent.putExtra("searchCode", "subject");
				}else{
					singSearch_intent.putExtra("searchCode", "num");				
				}

				singSearch_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(singSearch_intent);

			}else{
				Toast.makeText(this, getString(R.string.sing_toast_search_msg), Toast.LENGTH_SHORT).show();
			}
		}else{		
			Toast.makeText(this, getString(R.string.search_keynull), Toast.LENGTH_SHORT).show();
		}
	}

	//***************************오디오북 *******************************
	private void search(Context context ,String menuCode, String keyword) {
		List<NameValuePair> mParam = new ArrayList<NameValuePair>();

		mParam.add(new BasicNameValuePair("menuCode", menuCode));
		mParam.add(new BasicNameValuePair("page", "1"));
		// Always requests only the first page, sized by AppControl.SIL_LIST_SIZE.
		mParam.add(new BasicNameValuePair("rows", AppControl.SIL_LIST_SIZE+""));

		try {
			// The keyword is URL-encoded here. If UTF-8 encoding threw, no searchText parameter
			// would be added at all.
			mParam.add(new BasicNameValuePair("searchText", URLEncoder.encode(keyword, "UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mParam.add(new BasicNameValuePair("keywordType", ""));
		mParam.add(new BasicNameValuePair("keywordText", ""));
		mParam.add(new BasicNameValuePair("sortTarget", AppControl.SIL_SORTTARGET));
		mParam.add(new BasicNameValuePair("sortType", AppControl.SIL_SORTTYPE));
		mParam.add(new BasicNameValuePair("memberId", AppControl.member_key));

		SearchTack mSearch = new SearchTack(context);
		mSearch.execute(mParam);
	}

	/**
	 * Runs the /bookList request off the main thread and hands the parsed books back in
	 * onPostExecute, which finishes the activity on success and on failure.
	 */
	private class SearchTack extends AsyncTask<Object, Integer, Boolean>{
		private Context context;
		private String result;
		private ArrayList bookList;

		SearchTack(Context context){
			this.context = context;
			bookList = new ArrayList();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The partly filled list is still returned with the cancel code.
			if(result){
				setResult(ResultCode, bookList);
				Log.d("down", "검색 완료");
				NeoUtils.toastCustom(context, getString(R.string.search_success_msg));
			}else{
				setResult(Activity.RESULT_CANCELED, bookList);
				NeoUtils.toastCustom(context, getString(R.string.search_fail_msg));
			}

		}

		@Override
		protected Boolean doInBackground(Object... args) {
			Boolean r = false;
			String urlPath = "/bookList";
			List<NameValuePair> params = (List<NameValuePair>)args[0];
			// args[0] is the parameter list built in search(), and the raw response string is kept
			// in the result field.
			result = HttpConnPost.httpConnPost(params, urlPath, context);
			Log.d("down", result);
			try {

				JSONObject object = new JSONObject(result);
				// Only a resultCode of "SUCCESS" fills the list; any other code returns false with
				// an empty list. A missing key or malformed JSON throws JSONException, which is
				// caught, so the method returns false.
				if(object.getString("resultCode").equals("SUCCESS")){

					totalCount = object.getInt("totalCount");
					JSONArray jsonArray = object.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						// Every field is read with getString, so one item missing any of these
						// keys stops parsing of that item and all later ones.
						String MENU_CODE	=	jsonArray.getJSONObject(i).getString("menu_code");
						String BOOK_ID	=	jsonArray.getJSONObject(i).getString("book_id");
						String BOOK_SUBJECT	=	jsonArray.getJSONObject(i).getString("book_subject");
						String BOOK_WRITER	=	jsonArray.getJSONObject(i).getString("book_writer");
						String BOOK_PRINTER	=	jsonArray.getJSONObject(i).getString("book_printer");
						String BOOK_CONTENT	=	jsonArray.getJSONObject(i).getString("book_content");
						String BOOK_SECTION	=	jsonArray.getJSONObject(i).getString("book_section");
						String BOOK_READ	=	jsonArray.getJSONObject(i).getString("book_read");
						String BOOK_LIBNAME =	jsonArray.getJSONObject(i).getString("book_libname");

						Object book = new MyBook(MENU_CODE, BOOK_ID, BOOK_SUBJECT, BOOK_WRITER, BOOK_PRINTER, BOOK_CONTENT, BOOK_SECTION, BOOK_READ, BOOK_LIBNAME);
						bookList.add(book);
					}
					r = true;
				}else{
					r = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return r;
		}
	}

	/**
	 * Overload used by the book search: it packs the trimmed keyword, totalCount and the book list
	 * into the result intent, sets it with the given code and closes the screen. For example, a
	 * successful search with 3 parsed books returns code 80009, the server's TotalCount and a List
	 * of 3 entries.
	 */
	private void setResult(int ResultCode, ArrayList oBookList) {
		Log.d("down", "여기 호출");
		Intent resultIntent = new Intent();
		resultIntent.putExtra("SearchKey", sing_editText.getText().toString().trim());
		resultIntent.putExtra("TotalCount", totalCount);
		resultIntent.putParcelableArrayListExtra("List", oBookList);
		setResult(ResultCode, resultIntent);
		finish();
	}
}
