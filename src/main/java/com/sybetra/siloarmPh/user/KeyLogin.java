/*
 * Shows a screen where the user enters an auth number for the phone number passed in the "PHONE"
 * extra. The call button posts a request with loginType UPHONE to /memberLogin. The login button,
 * or Enter in the field, posts AUTHNUMBERPHONE with the typed number to /memberAuthNumberLogin.
 * Each request runs in its own AsyncTask, whose onPostExecute parses resultCode from the JSON
 * reply. A successful login stores the member fields in the "SILOARM" preferences, sets
 * AppControl.member_key and opens MenuList. The static field mEdit_AuthNumber lets inputAuthNumber
 * fill in the number from outside this screen.
 */
package com.sybetra.siloarmPh.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.main.MenuList;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyLogin extends CustomActivity implements View.OnClickListener {
	
	///////////////// 공통 컴포넌트 //////////////////////
	public static Context mContext;
	private TextView tv_header;
	private Button mCallBtn,mLoginBtn;

	/**
	 * Time of the last first back press; 0 means none is pending, and onClick resets it to 0.
	 */
	private long backKeyPressedTime = 0;
	
	
	/**
	 * Static so that inputAuthNumber can reach it; it stays null until init_component runs and
	 * then refers to the most recently created screen's field.
	 */
	private static EditText mEdit_AuthNumber;
	private static SharedPreferences pref;

	InputMethodManager imm;
	
	/**
	 * Taken from the "PHONE" extra and sent as memPhone in both requests; it is null if the extra
	 * is absent.
	 */
	private String phoneNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		setContentView(R.layout.a_keylogin);

		// saveLoginData writes to this same "SILOARM" file.
		pref = getSharedPreferences("SILOARM", MODE_PRIVATE);
		
		phoneNum = getIntent().getStringExtra("PHONE");

		init_component();
	}

	private void init_component() {
		 // 키보드 
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				
		tv_header = (TextView) findViewById(R.id.tv_header_title);
        tv_header.setText(getString(R.string.phone_call));
		findViewById(R.id.bt_back).setVisibility(View.GONE);
		findViewById(R.id.bt_home).setVisibility(View.GONE);
		
		mEdit_AuthNumber = (EditText) findViewById(R.id.check_num);

		mEdit_AuthNumber.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.e("", "mKeyEvent:" + event);
				// Only the release of Enter starts a login and is consumed; the key-down and all
				// other keys return false and keep their normal handling.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					goLogin();
					return true;
				}
				return false;
			}
		});
		
		mCallBtn = (Button) findViewById(R.id.call_btn);
		mCallBtn.setOnClickListener(this);
		mLoginBtn = (Button) findViewById(R.id.bt_login);
		mLoginBtn.setOnClickListener(this);
		
		
	}

	/**
	 * 외부로부터 인증번호를 받은 때
	 * 
	 * @param authNumber
	 *            인증번호 값을 받았다면.
	 */
	public static void inputAuthNumber(String authNumber) {
		// Ignores a null number and calls made before this screen has built its field.
		if ((authNumber != null) && (mEdit_AuthNumber != null))
			mEdit_AuthNumber.setText(authNumber);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Example: with the value still 0, the first press shows the toast and records the
			// time; a second press before that time plus WAITTIME_FOR_BACKBUTTON moves the task
			// back and ends the process.
			if (System.currentTimeMillis() > backKeyPressedTime + Constant.WAITTIME_FOR_BACKBUTTON) {
				backKeyPressedTime = System.currentTimeMillis();
				Toast.makeText(KeyLogin.this, getString(R.string.toast_back_end),
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				moveTaskToBack(true);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		return false;

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
			case R.id.call_btn:
				imm.hideSoftInputFromWindow(mEdit_AuthNumber.getWindowToken(), 0);
				numRepeat();
				break;
				
			case R.id.bt_login:
				imm.hideSoftInputFromWindow(mEdit_AuthNumber.getWindowToken(), 0);
				goLogin();
				break;
				
		}
		// Any click clears the pending back press, so the next back press shows the toast again
		// rather than exiting.
		backKeyPressedTime = 0;

	}	

	
	/************** 로그인 처리.  *******************/
	private void goLogin() {
	
		String inputCode = mEdit_AuthNumber.getText().toString();
		// Empty input sends no request and only shows a hint toast.
		if ( !inputCode.equals("")  && inputCode.length() > 0 && inputCode != null){
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			
			nameValuePair.add(new BasicNameValuePair("loginType", "AUTHNUMBERPHONE"));	
			nameValuePair.add(new BasicNameValuePair("memId", ""));	
			nameValuePair.add(new BasicNameValuePair("memPhone", phoneNum));	
			nameValuePair.add(new BasicNameValuePair("authNumber", inputCode));	
			
			// Runs the network call off the UI thread; the reply is handled in onPostExecute on
			// the UI thread.
			new ConfirmThread().execute(nameValuePair);
		} else {
			NeoUtils.toastCustom(mContext, getString(R.string.phone_keyment));
		}
	}

	public class ConfirmThread extends
			AsyncTask<List<NameValuePair>, Void, String> {
		// 리턴값이 onPostExecute 로 넘어감
		public ConfirmThread() {

		}

		@Override
		public void onPostExecute(String results) {
			// A null reply or the "NETWORK" marker ends here with no message to the user.
			if (results!= null) {
				try {
					//NETWORK, error log
					if (!"NETWORK".equalsIgnoreCase(results)) {
						
						JSONObject jObject = new JSONObject(results);
						
						String success_code = jObject.getString("resultCode");
										
						String resultMsg = jObject.getString("resultMsg");
						// Every code other than SUCCESS shows the same generic login error,
						// whatever the server sent.
						if ("SUCCESS".equalsIgnoreCase(success_code)){

							// getString throws JSONException if any of these keys is missing; it
							// is caught below, so nothing is saved and no screen opens.
							String member_id = jObject.getString("member_id");
							String member_name = jObject.getString("member_name");
							String member_confirm = jObject.getString("member_confirm");
							String member_level = jObject.getString("member_level");
							String member_key = jObject.getString("member_key");
							
							saveLoginData(member_id, member_name, member_confirm, member_level, member_key);
						
							
						} else {
							NeoUtils.toastCustom(mContext, mContext.getString(R.string.login_error_msg));
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}

		@Override
		protected String doInBackground(List<NameValuePair>... nameValuePairs) {
			String url = "/memberAuthNumberLogin";
			// execute is given a single list, so index 0 holds the whole parameter set.
			return HttpConnPost.httpLoginPost(nameValuePairs[0], url, mContext);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}
	

	
	private void saveLoginData(String member_id, String member_name,
			String member_confirm, String member_level, String member_key) {

		// commit writes synchronously, so the values are stored before MenuList starts.
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("member_id", member_id);
		editor.putString("member_name", member_name); // 이름
		editor.putString("member_confirm", member_confirm); // 승인
		editor.putString("member_level", member_level); // 레벨
		editor.putString("member_key", member_key); // 회원 고유번호
		editor.commit();
		
		AppControl.member_key = member_key;		
		
		Intent intent = new Intent(mContext, MenuList.class);
		intent.putExtra("MENUCODE", "top");
		// If MenuList is already in the task, the activities above it are finished and it is
		// brought to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

    
    
	private void numRepeat() {

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		
		// Sends the same phone number with an empty id and password under loginType UPHONE.
		nameValuePair.add(new BasicNameValuePair("loginType", "UPHONE"));	
		nameValuePair.add(new BasicNameValuePair("memId", ""));	
		nameValuePair.add(new BasicNameValuePair("memPw", ""));	
		nameValuePair.add(new BasicNameValuePair("memPhone", phoneNum));	

		Log.e("", "nameValuePair:" + nameValuePair);
		
		new NumberThread().execute(nameValuePair);
		
		
		
	}
	
	public class NumberThread extends
		AsyncTask<List<NameValuePair>, Void, String> {
	// 리턴값이 onPostExecute 로 넘어감
	public NumberThread() {
		
	}

	@Override
	public void onPostExecute(String results) {
		Log.e("", "works results: " + results);
		if (results!= null) {
			
			try {
				//NETWORK, error log
				if (!"NETWORK".equalsIgnoreCase(results)) {
					
					JSONObject jObject = new JSONObject(results);
					
					String success_code = jObject.getString("resultCode");
	 				String resultMsg = jObject.getString("resultMsg");
	 				
					// Only a failure is reported, and it shows the server's own resultMsg; a
					// success is silent.
					if (!"SUCCESS".equalsIgnoreCase(success_code)){
	 					
						NeoUtils.toastCustom(mContext, resultMsg);
		 				
						
					}
				} 				
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

	}

	@Override
	protected String doInBackground(List<NameValuePair>... nameValuePairs) {
		String url = "/memberLogin";
		return HttpConnPost.httpLoginPost(nameValuePairs[0], url, mContext);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

}
	
	// 로긴 하지 않고.. 창닫기를 처리하기.
	@Override
	public void onBackPressed() {
		finish();
	}
	

}
