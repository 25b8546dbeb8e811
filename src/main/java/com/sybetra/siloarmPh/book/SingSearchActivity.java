/*
 * Runs one search screen whose behaviour depends on the "typeCode" extra. The search button, or
 * Enter in the text field (which clicks that button), dispatches on typeCode. Code 0 checks the
 * text and opens SingSearchList. Code 1 posts a book search to "/bookList" through SearchTack.
 * Code 10 and every other value hand the typed text straight back to the caller. The book path
 * parses the JSON reply into MyBook objects and records the reported total in the shared
 * totalCount field, and the private setResult overload packs key, count and list into the result
 * Intent before finishing.
 */
package com.sybetra.siloarmPh.book;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

public class SingSearchActivity extends CustomActivity implements View.OnClickListener {
	private EditText sing_editText;
	private Button sing_search_btn;
	private String mCode;
	private InputMethodManager imm;
	/**
	 * Picks the header title, the keypad and the search path; it is 0 when the extra is absent, so
	 * a launch without it takes the song path.
	 */
	private int typeCode;
	/**
	 * vboardSearch returns this code to the caller, and so does SearchTack's success path.
	 */
	private int ResultCode = 80009 ;
	/**
	 * Written on SearchTack's background thread from the reply's "totalCount" and read on the main
	 * thread by setResult(int, ArrayList); stays 0 if the reply fails before that key is read.
	 */
	private int totalCount;
	/**
	 * Read from the intent only when typeCode is 0, otherwise left null; songSearch, reached only
	 * for typeCode 0, forwards it to SingSearchList as the request URL.
	 */
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_sing_search);
		
		typeCode = getIntent().getIntExtra("typeCode", 0);
		if(typeCode==0){
			url = getIntent().getStringExtra("url");
		}
		mCode = getIntent().getStringExtra("mCode");
		sing_editText = (EditText) findViewById(R.id.sing_editText);
		sing_search_btn = (Button) findViewById(R.id.sing_search_btn);
		
		TextView tvHeaderTitle = (TextView) findViewById(R.id.tv_header_title);
		Button btnHeaderBack = (Button)findViewById(R.id.bt_back);
		Button btnHeaderHome = (Button)findViewById(R.id.bt_home);
		if(typeCode==0){
			tvHeaderTitle.setText(getString(R.string.sing_search_title));
		}else if(typeCode==1){
			tvHeaderTitle.setText(getString(R.string.book_search));
		}else if(typeCode==10){
			tvHeaderTitle.setText(getIntent().getStringExtra("TITLE") +" "+ getString(R.string.common_search));
		}else{
			tvHeaderTitle.setText(getString(R.string.vboard_search_title));
		}
		btnHeaderBack.setOnClickListener(this);
		btnHeaderHome.setOnClickListener(this);
		
		sing_search_btn.setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// 코드값에따른 키패드셋팅
		if(!mCode.equals("singsubj")){
			if (typeCode==0) {
				sing_editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
		}
		
		sing_editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down Enter event acts; returning true consumes it so the field does
				// not handle Enter itself.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					imm.hideSoftInputFromWindow(sing_editText.getWindowToken(), 0);
					v.clearFocus();
					// performClick goes through onClick, so Enter and the button share the same
					// typeCode dispatch.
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
		// Every released key is reported as handled, but only Back does anything, and that just
		// finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_home:
			NeoUtils.goTopMenu(this);
			break;
		case R.id.sing_search_btn:
			if(typeCode==0){
				songSearch();
			}else if(typeCode==1){
				bookSearch();
			}else if(typeCode==10){
				mboardSearch();
			}else{
				vboardSearch();
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Returns RESULT_OK with the untrimmed text and no emptiness check, so an empty string is also
	 * passed back.
	 */
	private void mboardSearch() {
		Intent intent = new Intent();
		intent.putExtra("searchText", sing_editText.getText().toString());
		setResult(RESULT_OK, intent);
		onBackPressed();
		
	}

	/**
	 * Same as mboardSearch but returns ResultCode (80009) instead of RESULT_OK, so the caller
	 * tells the two apart by result code.
	 */
	private void vboardSearch() {
		Intent intent = new Intent();
		intent.putExtra("searchText", sing_editText.getText().toString());
		setResult(ResultCode, intent);
		onBackPressed();
		
	}
	
	private void bookSearch() {
		// Needs at least one non-whitespace character; the trimmed text is what search posts.
		if (sing_editText.getText().toString().trim().length() > 0) {
			Log.d("down", "문화 마을 화면해설 영화 검색 ");
			search(this, mCode, sing_editText.getText().toString().trim());
		} else {
			Toast.makeText(this, getString(R.string.search_keynull),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void songSearch() {
		if(sing_editText.getText().toString().trim().length()<1){
			Toast.makeText(this, getString(R.string.search_toast_msg), Toast.LENGTH_SHORT).show();
			return;
		}
		if (sing_editText.getText().toString().trim().length() > 0) {
			if(!mCode.equals("singsubj")){
				// Checks the untrimmed text, so "12" passes but " 12 " is rejected because spaces
				// are not digits. The empty match of the pattern never matters, because blank
				// input already returned above.
				if(!Pattern.matches("^[0-9]*$", sing_editText.getText().toString())){
					Toast.makeText(this, getString(R.string.sing_toast_search_msg), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Intent intent = new Intent(this, SingSearchList.class);
			intent.putExtra("searchText", sing_editText.getText().toString().trim());
			Log.d("down", "url =" + url);
			intent.putExtra("url", url);
			// searchCode becomes the POST parameter name in SingSearchList: "subject" for title
			// searches, "num" otherwise.
			if(mCode.equals("singsubj")){
				intent.putExtra("searchCode", "subject");	
			}else{
				intent.putExtra("searchCode", "num");					
			}
			
			// If a SingSearchList is already in the back stack, the activities above it are
			// cleared rather than a second copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			Toast.makeText(this, getString(R.string.search_keynull), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	
	/**
	 * Builds the book-list form: first page, AppControl.SIL_LIST_SIZE rows, the global sort
	 * settings and the member key. The key is URL-encoded here; if UTF-8 encoding threw, the
	 * searchText pair would be left out entirely.
	 */
	private void search(Context context, String menuCode, String mSearchkey) {
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("menuCode", menuCode));
		postParameters.add(new BasicNameValuePair("page", "1"));
		postParameters.add(new BasicNameValuePair("rows", AppControl.SIL_LIST_SIZE + ""));
		try {
			postParameters.add(new BasicNameValuePair("searchText", URLEncoder.encode(
					mSearchkey, "UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		postParameters.add(new BasicNameValuePair("keywordType", ""));
		postParameters.add(new BasicNameValuePair("keywordText", ""));
		postParameters.add(new BasicNameValuePair("sortTarget", AppControl.SIL_SORTTARGET));
		postParameters.add(new BasicNameValuePair("sortType", AppControl.SIL_SORTTYPE));
		postParameters.add(new BasicNameValuePair("memberId", AppControl.member_key));
		// Returns at once; the screen finishes later, from SearchTack.onPostExecute.
		new SearchTack(context).execute(postParameters);
	}
	
	
	/**
	 * doInBackground fetches and parses off the main thread. onPostExecute then reports on the
	 * main thread and closes the screen through setResult(int, ArrayList) on both outcomes.
	 */
	private class SearchTack extends AsyncTask<Object, Integer, Boolean> {
		private Context context;
		private ArrayList bookList;
		private String result;
	
		SearchTack(Context context) {
			this.context = context;
			bookList = new ArrayList();
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				setResult(ResultCode, bookList);
				Log.d("down" ,"검색 완료");
				NeoUtils.toastCustom(context, getString(R.string.search_success_msg));
			} else {
				// bookList may still hold the entries parsed before a JSONException.
				setResult(RESULT_CANCELED, bookList);
				NeoUtils.toastCustom(context, getString(R.string.search_fail_msg));
			}
		}
	
		@Override
		protected Boolean doInBackground(Object... params) {
			boolean isSuccess = false;
	
			List<NameValuePair> postParams = (List<NameValuePair>) params[0];
			result = HttpConnPost.httpConnPost(postParams, "/bookList", context);
			Log.d("down", result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The reply must be a JSON object whose "resultCode" is "SUCCESS"; any other code
				// returns false before totalCount or the list are touched.
				if (!jsonObject.getString("resultCode").equals("SUCCESS")) {
					return isSuccess;
				}
				totalCount = jsonObject.getInt("totalCount");
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				
				
				// Every entry must carry all nine string keys; a missing key throws JSONException
				// and the task reports failure.
				for (int i = 0; i < jsonArray.length(); i++) {
					String bookId = jsonArray.getJSONObject(i).getString("book_id");
					// This local shadows the activity's mCode: each book keeps the menu code from
					// its own entry.
					String mCode = jsonArray.getJSONObject(i).getString("menu_code");
					String subject = jsonArray.getJSONObject(i).getString("book_subject");
					String writer = jsonArray.getJSONObject(i).getString("book_writer");
					String printer = jsonArray.getJSONObject(i).getString("book_printer");
					String content = jsonArray.getJSONObject(i).getString("book_content");
					String section = jsonArray.getJSONObject(i).getString("book_section");
					String read = jsonArray.getJSONObject(i).getString("book_read");
					String libname = jsonArray.getJSONObject(i).getString("book_libname");
					
					MyBook book = new MyBook(mCode, bookId, subject, writer, printer, content, section, read, libname );
					

					bookList.add(book);
				}
	
				isSuccess = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return isSuccess;
		}
	}
	
	/**
	 * Overloads Activity.setResult and finishes. The result holds the trimmed key, totalCount and
	 * the list under "List". Example: a success with 3 parsed books and totalCount 42 returns
	 * 80009 with "TotalCount" 42 and a 3-element "List".
	 */
	private void setResult(int ResultCode, ArrayList bookList) {
		Log.d("down", "여기 호출");
		Intent intent = new Intent();
		intent.putExtra("SearchKey", sing_editText.getText().toString().trim());
		intent.putExtra("TotalCount", totalCount);
		intent.putParcelableArrayListExtra("List", bookList);
		setResult(ResultCode, intent);
		finish();
	}
	
	

	
}
