/*
 * Loads a server-side menu list for the section named by the "menuUpper" extra and lets the user
 * open one entry. onCreate posts menuUpper and the member key to "/menuList" through ListThread.
 * The JSON reply is parsed on the UI thread into MyMenu objects, which are kept in menus and
 * handed to the adapter. onItemClick reads menus by the tapped position, so the two lists share
 * one order. A tap opens BoardSearchActivity when menuUpper is "norebang", and VboardDetailList
 * otherwise. A failed request ends the process, and a member-key error sends the user to login.
 */
package com.sybetra.siloarmPh.book;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.GlobalBookFileList;
import com.sybetra.siloarmPh.data.MyMenu;
import com.sybetra.siloarmPh.data.VboardAdapter;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.user.LoginActivity;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VboardList extends CustomActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Replaced only when a SUCCESS reply arrives, and read by onItemClick at the same index the
	 * adapter shows.
	 */
	private ArrayList<MyMenu> menus;
	private Context context;
	private VboardAdapter vboardAdapter;
	
	/**
	 * Sent to the server as the request parameter, and compared again on every tap to choose the
	 * next screen.
	 */
	private String menuUpper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_vboard);
		context = this;
		
		menuUpper = getIntent().getStringExtra("menuUpper");
		
		ListView lv = (ListView)findViewById(R.id.vboard_list_view);
		
		Button back = (Button) findViewById(R.id.bt_back);
		Button top = (Button) findViewById(R.id.bt_home);
		
		vboardAdapter = new VboardAdapter(this, R.layout.i_book_filelist);
			
		lv.setOnItemClickListener(this);
		lv.setAdapter(vboardAdapter);
		
		back.setOnClickListener(this);
		top.setOnClickListener(this);
		
		// Passed as the single execute argument, and doInBackground reads it back from args[0].
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("menuUpper", menuUpper));
		params.add(new BasicNameValuePair("memberId", AppControl.member_key));
		
		ListThread thread = new ListThread();
		thread.execute(params);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Every key-up is consumed because the method returns true; only back does anything, and
		// onBackPressed here just finishes.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;				
		default:
			break;
		}

		return true;
	}

	@Override
	public void onClick(View src) {

		switch (src.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
			
		case R.id.bt_home:
			NeoUtils.goTopMenu(this);
			break;
	
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		// After the base call, the menu, book and club info shared on the application object are
		// set to null, so the menu info stored by an earlier tap does not outlive a return to this
		// list.
		super.onResume();
		
		// clear data
		((GlobalBookFileList) getApplication()).setMenu_info(null);
		((GlobalBookFileList) getApplication()).setBook_info(null);
		((GlobalBookFileList) getApplication()).setClub_info(null);		
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("down", "호출 ="+menuUpper);
		
		// The "norebang" branch stores the tapped menu on the application object and passes its
		// URL and code; every other section opens the detail list instead.
		if(menuUpper.equals("norebang")){
			((GlobalBookFileList) getApplication()).setMenu_info(menus.get(position));
			
			Intent intent = new Intent(this, BoardSearchActivity.class);
			intent.putExtra("url", menus.get(position).getMenuUrl());
			intent.putExtra("mCode", menus.get(position).getMenuCode());
			startActivity(intent);
		} else {
			// The comma-separated menu_func becomes the "master" list. For example, "a,b,c" gives
			// [a, b, c]. StringTokenizer skips empty tokens, so "a,,b" gives [a, b], and an empty
			// string gives an empty list.
			StringTokenizer st = new StringTokenizer(menus.get(position).getMenuFunc(),",");
			Intent intent = new Intent(this, VboardDetailList.class);
			
			ArrayList<String> subList = new ArrayList<String>();
			intent.putExtra("menu_section", menus.get(position).getMenuSection());
			intent.putExtra("menu_code", menus.get(position).getMenuCode());
			
			while(st.hasMoreTokens()){
				subList.add(st.nextToken());
			}
			
			intent.putStringArrayListExtra("master", subList);
			startActivity(intent);
		}
		
	}
	
	/**
	 * doInBackground runs the POST on a worker thread, and onPostExecute handles the reply on the
	 * UI thread, where it may touch views and menus.
	 */
	private class ListThread extends AsyncTask<Object, Void, String>{

		@Override
		public void onPostExecute(String result) {
			
			try {
				// A null result and the "NETWORK" marker both count as a connection failure. The
				// dialog's OK button moves the task back, finishes, and kills the process.
				if(result==null || "NETWORK".equalsIgnoreCase(result)){
					NeoUtils.showDialog(context, getString(R.string.app_name), getString(R.string.error_string_network_try_again),
							getString(R.string.common_ok),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									moveTaskToBack(true);
									finish();
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							});
					
					return;
				}
			
				// A malformed body or any missing key throws JSONException, which the catch below
				// only prints, and the adapter is not updated.
				JSONObject json = new JSONObject(result);
				
				String result_code = json.getString("resultCode");
				if("SUCCESS".equalsIgnoreCase(result_code)){
					menus = new ArrayList<MyMenu>();
					
					JSONArray jsArray = json.getJSONArray("list");

					for (int i = 0; i < jsArray.length(); i++) {
						
						String menu_idx = jsArray.getJSONObject(i).getString("menu_idx");
						String menu_upper = jsArray.getJSONObject(i).getString("menu_upper");
						String menu_code = jsArray.getJSONObject(i).getString("menu_code");
						String menu_section = jsArray.getJSONObject(i).getString("menu_section");
						String menu_type = jsArray.getJSONObject(i).getString("menu_type");
						if (!jsArray.getJSONObject(i).isNull("menu_lib")) {
							jsArray.getJSONObject(i).getString("menu_lib");
						}
						String menu_name = jsArray.getJSONObject(i).getString("menu_name");
						String menu_url = jsArray.getJSONObject(i).getString("menu_url");
						String menu_func = jsArray.getJSONObject(i).getString("menu_func");
						Log.d("down", "func ="+menu_func);
						String menu_funcop = jsArray.getJSONObject(i).getString("menu_funcop");
						String menu_memo = jsArray.getJSONObject(i).getString("menu_memo");
						
						MyMenu menu = new MyMenu(menu_idx, menu_upper, menu_code, menu_section, menu_type, null,
												 menu_name, menu_url, menu_func, menu_funcop, menu_memo);
						
						menus.add(menu);

					}
					// update data
					vboardAdapter.setList(menus);
					
				}	else if("ERROR_MEMBER_ID".equalsIgnoreCase(result_code) || "ERROR_NO_MEMBER_INFO".equalsIgnoreCase(result_code)){
					// Both member errors show a toast, open login with CLEAR_TOP, and close this
					// screen.
					Toast.makeText(context, getString(R.string.dialog_errorkey), Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(context, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					// Any other resultCode only shows a toast, and the list stays as it was.
					NeoUtils.toastCustom(context, getString(R.string.vboard_list_toast_masg));
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Object... args) {
			List<NameValuePair> params = (List<NameValuePair>) args[0];
			
			// Returns the response body as a string, which onPostExecute then checks for null,
			// "NETWORK", or JSON.
			return HttpConnPost.httpConnPost(params, "/menuList", context);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}


}
