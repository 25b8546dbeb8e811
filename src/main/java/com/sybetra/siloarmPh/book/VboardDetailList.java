/*
 * Shows a paged list of board posts for the section named in the intent. refreshData starts
 * ListTask, which sends the section, the row offset, the row count and, after a search, the
 * keyword by HTTP GET. ListTask parses the reply with Gson into the shared list field, then either
 * hands it to the adapter or clears the view. Paging buttons move the offset by rows, and the
 * search and register screens start with RequestCode; onActivityResult reloads when they report a
 * change or return a keyword.
 */
package com.sybetra.siloarmPh.book;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.Vboard;
import com.sybetra.siloarmPh.data.VboardDetailAdapter;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VboardDetailList extends CustomActivity implements View.OnClickListener {
	private String menu_section;
	private String menu_code;
	private ArrayList<Vboard> list;
	private ListView vboard_detail_list_view;
	private VboardDetailAdapter adapter;
	private int ResultCode = 80010 ;
	private int SearchResultCode = 80009;
	private int RequestCode = 90010 ;
	/**
	 * page is a row offset, not a page number: it moves in steps of rows, e.g. 0, 20, 40.
	 */
	private int page = 0 , rows = 20;
	private String searchText;
	private boolean searchFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_vboard_detail_list);
		
		menu_section = getIntent().getStringExtra("menu_section");
		menu_code = getIntent().getStringExtra("menu_code");
		ArrayList<String> mList = getIntent().getStringArrayListExtra("master");
		
		SharedPreferences pref = getSharedPreferences("SILOARM", MODE_PRIVATE);
		
		Button btnHeaderBack = (Button)findViewById(R.id.bt_back);
		Button btnHeaderHome = (Button)findViewById(R.id.bt_home);
		
		Button vboard_back_btn = (Button)findViewById(R.id.vboard_back_btn);
		Button vboard_next_btn = (Button)findViewById(R.id.vboard_next_btn);
		Button vboard_search_btn = (Button)findViewById(R.id.vboard_search_btn);
		Button vboard_register_btn = (Button)findViewById(R.id.vboard_register_btn);
		vboard_detail_list_view= (ListView)findViewById(R.id.vboard_detail_list_view);
		
		btnHeaderBack.setOnClickListener(this);
		btnHeaderHome.setOnClickListener(this);
		
		vboard_back_btn.setOnClickListener(this);
		vboard_next_btn.setOnClickListener(this);
		vboard_search_btn.setOnClickListener(this);
		vboard_register_btn.setOnClickListener(this);
		
		adapter = new VboardDetailAdapter(this, R.layout.i_vboard_item);
		adapter.setmCode(menu_code);
		// Passes the stored member id ("" if none) and the intent's "master" string list to the
		// adapter.
		adapter.setUserId(pref.getString("member_id",""), mList);
		vboard_detail_list_view.setAdapter(adapter);
		refreshData();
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
		case R.id.vboard_back_btn:
			// Moves the offset forward only when the current load came back full. With rows 20, a
			// load of 13 items, or a failed load that left list null, shows a toast instead.
			if(list == null || list.size() < rows){
				NeoUtils.toastCustom(this, getString(R.string.vboard_player_toast_msg));
			}else{
				page = page + rows;
				refreshData();
			}
			break;
		case R.id.vboard_next_btn:
			// Moves back by rows unless already at offset 0, so this path never makes page
			// negative.
			if(page == 0){
				NeoUtils.toastCustom(this, getString(R.string.vboard_player_toast_msg));
			}else{
				page = page - rows;
				refreshData();
				Log.d("down", "page ="+page);
			}
			break;
		case R.id.vboard_search_btn:
			// Its result comes back to onActivityResult; the SearchResultCode branch there reads
			// "searchText".
			Intent intent = new Intent(this, BoardSearchActivity.class);
			intent.putExtra("typeCode", 2);
			intent.putExtra("mCode", menu_code);
			startActivityForResult(intent, RequestCode);
			break;
		case R.id.vboard_register_btn:
			Intent registerIntent = new Intent(this, VboardRegister.class);
			registerIntent.putExtra("menu_section", menu_section);
			startActivityForResult(registerIntent, RequestCode);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Lets code outside this class start a screen with RequestCode, so that its result reaches
	 * onActivityResult.
	 */
	public void startAcvitiyResult(Intent intent) {
		startActivityForResult(intent, RequestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A change reloads only when the "result" extra is 1; data must be non-null for either of
		// these result codes.
		if(requestCode == RequestCode && resultCode ==ResultCode){
			if(data.getIntExtra("result", 0)==1){
				Log.d("down", "수정 및 등록 작업을 하였음");
				refreshData();
			}
		}else if(requestCode == RequestCode && resultCode==SearchResultCode){
			// A search starts again at the first page. searchFlag stays set for the rest of this
			// screen, so paging and later reloads keep sending the keyword.
			searchText = data.getStringExtra("searchText");
			// Reset to the first offset so the filtered list starts from its beginning, e.g. from
			// 40 back to 0.
			searchFlag = true;
			page = 0;
			refreshData();
			Log.d("down", " 검색어  = " + searchText);
		}
		
		
		
	}
	
	public void refreshData(){
		// ListTask reads these by position: [0] the endpoint path, [1] the section sent as
		// "bookid", [2] the offset, [3] the row count.
		new ListTask(this).execute("/vboard/vboardinfo.php", menu_section , Integer.toString(page), Integer.toString(rows));
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return true;
	}
	
	
	
	
	private class ListTask extends AsyncTask<String, Integer, Boolean> {
		Context context;
		ProgressDialog mDialog;

		ListTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(context);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMessage(context.getString(R.string.dialog_loading));
			mDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// The adapter also receives the current offset along with the list.
				adapter.setList(list, page);
				vboard_detail_list_view.setAdapter(adapter);
				
			} else {
				NeoUtils.toastCustom(context, context.getString(R.string.vboard_list_toast_masg));
				// The view and the list are cleared, so the forward check above sees no full page.
				list = null;
				vboard_detail_list_view.setAdapter(null);
			}
			mDialog.dismiss();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			String msg;
			Log.d("down", "param1 =  " + params[1]);
			Log.d("down", "param2 =  " + params[2]);
			Log.d("down", "param3 =  " + params[3]);
			postParams.add(new BasicNameValuePair("bookid", params[1]));
			postParams.add(new BasicNameValuePair("page", params[2]));
			postParams.add(new BasicNameValuePair("rows", params[3]));
			// searchFlag and searchText are main-thread fields read here on the background thread
			// at the moment the request is built.
			if(searchFlag){
				postParams.add(new BasicNameValuePair("keyword", searchText));
			}
			msg = HttpConnPost.httpConnGet(postParams, params[0], context);
			
			// an empty result comes back as "[[]]", a failed request as "NETWORK"
			if (msg.equals("NETWORK") || msg.equals("[[]]") || (msg.contains("[[]]") && !msg.substring(0,1).equals("{"))) {
				return false;
			}
			Gson gson = new Gson();
			// Brackets turn a body of comma-separated objects into one JSON array for Gson.
			Vboard[] sVboards = gson.fromJson("[" + msg + "]", Vboard[].class);
			// A new list is assigned from the background thread; onPostExecute and the
			// forward-paging check read it afterwards on the main thread.
			list = new ArrayList<Vboard>(); 
			Collections.addAll(list, sVboards);
			return true;
		}
	}
	
}
