/*
 * Phone-number login screen opened with the number in the PHONE extra, which fills the input in
 * advance. Submitting posts loginType UPHONE with an empty id and password to /memberLogin, and a
 * SUCCESS reply opens KeyLogin with the number that was sent. The other buttons open the
 * registration page in an external viewer or return to LoginActivity, flagged to show the ID form.
 */
package com.sybetra.siloarmPh.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLogin extends CustomActivity implements View.OnClickListener {
    /**
     * Set in onCreate; ConfirmThread uses it for the HTTP call, toasts and the KeyLogin intent.
     */
    public static Context mContext;
    private long backKeyPressedTime = 0;
    InputMethodManager imm;
    private TextView tv_header;
    private ImageView logo_header;
    private EditText mEdit_Phone;
    private Button mLoginBtn;
    private Button mJoinBtn;
    private Button mIdBtn;
    private String phoneNum = "";
    private String strId = "";
    /**
     * Number captured at submit time, so the KeyLogin intent carries what was sent even if the
     * field is edited while the request runs.
     */
    private String strPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.a_phonelogin);
        // Read before init_component, which copies it into the phone field.
        phoneNum = getIntent().getStringExtra("PHONE");
        init_component();

    }

    private void init_component() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Compares the upper-cased UI language with Locale.KOREAN as text, "KO" against "KO"; for
        // any other language phone_1 to phone_3 are hidden but keep their layout space, while
        // phone_4 and phone_5 are removed from the layout.
        if(!getResources().getConfiguration().locale.getLanguage().toUpperCase().
                equals(Locale.KOREAN.toString().toUpperCase())) {
            findViewById(R.id.phone_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.phone_2).setVisibility(View.INVISIBLE);
            findViewById(R.id.phone_3).setVisibility(View.INVISIBLE);
            findViewById(R.id.phone_4).setVisibility(View.GONE);
            findViewById(R.id.phone_5).setVisibility(View.GONE);
        }

        tv_header = (TextView) findViewById(R.id.tv_header_title);
        logo_header = (ImageView) findViewById(R.id.logo_header);

        tv_header.setVisibility(View.GONE);
        findViewById(R.id.bt_back).setVisibility(View.GONE);
        findViewById(R.id.bt_home).setVisibility(View.GONE);

        logo_header.setVisibility(View.VISIBLE);


        mEdit_Phone = (EditText)findViewById(R.id.phone_num);
        mEdit_Phone.setText(phoneNum);

        mEdit_Phone.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        mLoginBtn = (Button)findViewById(R.id.call_btn);
        mLoginBtn.setOnClickListener(this);

        mJoinBtn = (Button)findViewById(R.id.guide_btn);
        mJoinBtn.setOnClickListener(this);

        mIdBtn = (Button)findViewById(R.id.idlogin_btn);
        mIdBtn.setOnClickListener(this);

    }



    /**
     * Same double-press exit as LoginActivity: a first back press records the time and shows a
     * toast, and a second one within WAITTIME_FOR_BACKBUTTON sends the task back, finishes its
     * activities and kills the process.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(System.currentTimeMillis() > backKeyPressedTime + Constant.WAITTIME_FOR_BACKBUTTON) {
                backKeyPressedTime = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.toast_back_end), Toast.LENGTH_SHORT).show();
            } else {
                moveTaskToBack(true);
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        return false;
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.call_btn:
                imm.hideSoftInputFromWindow(mEdit_Phone.getWindowToken(), 0);
                goLogin();
                break;
            case R.id.guide_btn:
                imm.hideSoftInputFromWindow(mEdit_Phone.getWindowToken(), 0);

                // Opens the registration URL with ACTION_VIEW, so the link leaves the app for
                // whichever handler takes it, unlike LoginActivity's in-app WebViewActivity.
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(getString(R.string.registration_url)));
                startActivity(webIntent);

                break;
            case R.id.idlogin_btn:
                // AUTH true makes LoginActivity skip its redirect back here and show the ID form;
                // CLEAR_TOP removes activities above an existing LoginActivity in the task.
                Intent callLogin = new Intent(mContext, LoginActivity.class);
                callLogin.putExtra("AUTH", true);
                callLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(callLogin);
                break;
        }
        // Any click clears the back-press timestamp, so the next back press shows the toast again.
        backKeyPressedTime = 0;
    }


    /**
     * An empty field shows a toast and sends nothing; otherwise the pairs are logged and passed to
     * ConfirmThread.
     */
    private void goLogin() {

        strPhone = mEdit_Phone.getText().toString();
        if (strPhone.equals("") || strPhone.length() <= 0 || strPhone == null) {
            NeoUtils.toastCustom(mContext, getString(R.string.phone_num_null));
            return;
        }

        List<NameValuePair> nameValuePair = new ArrayList<>();
        nameValuePair.add(new BasicNameValuePair("loginType", "UPHONE"));
        nameValuePair.add(new BasicNameValuePair("memId", ""));
        nameValuePair.add(new BasicNameValuePair("memPw", ""));
        nameValuePair.add(new BasicNameValuePair("memPhone", strPhone));

        Log.e("", "nameValuePair:"+nameValuePair);
        new ConfirmThread().execute(nameValuePair);

    }

    @Override public void onBackPressed() {
        finish();
    }


    public class ConfirmThread extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override protected String doInBackground(List<NameValuePair>... params) {
            String url = "/memberLogin";
            return HttpConnPost.httpLoginPost(params[0], url, mContext);
        }

        /**
         * Null and NETWORK replies are ignored silently, and a JSON error, including a missing
         * resultCode or resultMsg, is only printed; a SUCCESS code continues to KeyLogin and any
         * other code shows a toast.
         */
        @Override public void onPostExecute(String results) {
            Log.e("", "works results: " + results);
            if (results != null) {
                try {
                    if(!"NETWORK".equalsIgnoreCase(results)){

                        JSONObject jsonObject = new JSONObject(results);
                        String resultCode = jsonObject.getString("resultCode");
                        String resultMsg = jsonObject.getString("resultMsg");
                        if ("SUCCESS".equalsIgnoreCase(resultCode)) {
                            Intent callKeyLogin = new Intent(mContext, KeyLogin.class);
                            callKeyLogin.putExtra("PHONE", strPhone);
                            callKeyLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(callKeyLogin);
                        }else {
                            NeoUtils.toastCustom(mContext, mContext.getString(R.string.login_error_msg));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

}
