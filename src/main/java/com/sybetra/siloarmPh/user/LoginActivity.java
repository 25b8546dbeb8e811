/*
 * Sign-in entry screen that picks one of three paths when created: a stored member key is sent to
 * the server for automatic login, a known phone number redirects to PhoneLogin, and otherwise the
 * ID and password form is wired up. Both server calls run as AsyncTasks that post name/value pairs
 * through HttpConnPost and, on a SUCCESS result code, open MenuList at its top menu. Login results
 * and settings are kept in the private "SILOARM" preferences and copied into static AppControl
 * fields. The form widgets and the input manager exist only after init_component has run, and that
 * happens only on the paths that need the form.
 */
package com.sybetra.siloarmPh.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.WebViewActivity;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.main.CountryActivity;
import com.sybetra.siloarmPh.main.MenuList;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends CustomActivity implements View.OnClickListener {

    /**
     * Opened in onCreate and read again by onResume and the KeyThread callback, so onCreate must
     * run before either.
     */
    private static SharedPreferences pref;
    /**
     * Set to this activity in onCreate; the AsyncTasks use it for HTTP calls, toasts and intents
     * after the background work finishes.
     */
    public static Context mContext;
    private EditText mEdit_Id;
    private EditText mEdit_Pw;
    private Button mLoginBtn;
    private long backKeyPressedTime = 0;
    static boolean loginSuccess = false;
    private TextView tv_header;
    private ImageView logo_header;
    static String loginParam = "";
    private static final String ID_KEY = "android_id";
    private static final Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
    InputMethodManager imm;
    private String phoneNum = "";
    private String deviceId = "";
    /**
     * Key loaded from the "member_key" preference; when it is not empty, onCreate tries automatic
     * login with it instead of showing the form.
     */
    private String memberKey = "";
    /**
     * True when the launching intent carries AUTH, as PhoneLogin's ID-login button sends; it
     * blocks every redirect to PhoneLogin so the ID form is shown instead.
     */
    private boolean idAuth = false;
    SharedPreferences.Editor settingEditor;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        pref = getSharedPreferences("SILOARM", Context.MODE_PRIVATE);

        setContentView(R.layout.a_login);

        // When the root check reports true, a dialog is shown whose OK button kills this process.
        if(NeoUtils.checkRooting()) {
            Log.e("", "rooting");
            NeoUtils.showDialog(mContext, getString(R.string.app_name), getString(R.string.msg_rooting), getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    moveTaskToBack(true);
                }
            });
        }else {
            Log.e("", "no rooting");
        }

        idAuth = getIntent().getBooleanExtra("AUTH", false);

        // The registration and country buttons become visible and get their click listener only
        // when the UI language is not Korean.
        if(!getResources().getConfiguration().locale.getLanguage().equals(Locale.KOREAN.getLanguage())) {
            findViewById(R.id.registration_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.registration_btn).setOnClickListener(this);
        }

        if(!getResources().getConfiguration().locale.getLanguage().equals(Locale.KOREAN.getLanguage())) {
            findViewById(R.id.select_country_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.select_country_btn).setOnClickListener(this);

        }

        settingEditor = pref.edit();

        // Requests the messaging instance token asynchronously; only a successful task with a
        // non-empty token updates AppControl.registration_Id, and that can happen after a login
        // request has already been sent.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                if(task != null && task.getResult() != null && task.getResult().getToken().length() != 0){
                    // Get new Instance ID token
                    AppControl.registration_Id = task.getResult().getToken();
                }

            }
        });
        phoneNum = getMyPhoneNum(mContext);

        memberKey = pref.getString("member_key","");


        findViewById(R.id.bt_back).setVisibility(View.GONE);
        findViewById(R.id.bt_home).setVisibility(View.GONE);

        // Stored key first; without one, a non-empty phone number sends the user to PhoneLogin
        // unless idAuth is set, and only the remaining case builds the form.
        if(!"".equals(memberKey)) {
            keyLogin();
        }else{
            if(phoneNum != null && !"".equals(phoneNum) && !idAuth){
                Intent i = new Intent(mContext, PhoneLogin.class);
                i.putExtra("PHONE", phoneNum);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }else {
                init_component();
            }
        }

    }



    /**
     * Binds the header, the two text fields and the login button. imm is assigned here, and both
     * the login click and the password editor action need it; the button listener is attached here
     * too, so a login click cannot arrive before imm exists.
     */
    private void init_component(){
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        findViewById(R.id.bt_back).setVisibility(View.GONE);
        findViewById(R.id.bt_home).setVisibility(View.GONE);
        tv_header = (TextView) findViewById(R.id.tv_header_title);
        logo_header = (ImageView) findViewById(R.id.logo_header);

        tv_header.setVisibility(View.GONE);
        logo_header.setVisibility(View.VISIBLE);

        mEdit_Id = (EditText)findViewById(R.id.login_id);

        mEdit_Id.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        mEdit_Pw = (EditText)findViewById(R.id.login_pw);
        mEdit_Pw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action with a non-zero action code submits the form, for example Done
                // gives 6 & IME_MASK_ACTION = 6; a plain Enter reported as IME_NULL (0) returns
                // false and is left to the framework.
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
                    imm.hideSoftInputFromWindow(mEdit_Pw.getWindowToken(), 0);
                    goLogin();
                    return true;
                }
                return false;
            }
        });

        mLoginBtn = (Button)findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);
    }

    private void checkAppVersion(){
        String appVer = getAppVersion();
        Log.e("", "Server Version="+"");
        Log.e("", "App Version="+appVer);
        Double.parseDouble(appVer);
        Double.parseDouble("");
    }
    /**
     * Looks up the android_id row in the Google services content provider and returns column 1
     * parsed as a decimal long and rewritten in hex, so "255" becomes "ff"; it returns null when
     * there is no row, fewer than two columns, or a value that does not parse.
     */
    public static String getAndroidId(Context ctx) {

        Log.i("siloam","here in getAndroidId");
        String selection = null;
        String[] selArgs = { ID_KEY };
        Cursor c = ctx.getContentResolver().query(URI, null, selection, selArgs, null);
        if (!c.moveToFirst() || c.getColumnCount() < 2)
            return null;
        try {
            Log.i("siloam","getAndroidId() : "+Long.toHexString(Long.parseLong(c.getString(1))));
            return Long.toHexString(Long.parseLong(c.getString(1)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns the versionName from this package's PackageInfo, or an empty string if the package
     * lookup throws.
     */
    private String getAppVersion(){

        PackageInfo info;
        String version = "";
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Tries the market details page for this package first; if starting that intent throws, the
     * same intent is reused with the given url.
     */
    private void goUpdate(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Double-press exit: a back press later than WAITTIME_FOR_BACKBUTTON after the previous one
     * only records the time and shows a toast, while a second press within that window sends the
     * task back, finishes the task's activities and kills the process.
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
            case R.id.login_btn:
                imm.hideSoftInputFromWindow(mEdit_Pw.getWindowToken(), 0);
                goLogin();
                break;
            case R.id.select_country_btn:
                // commit writes synchronously, so the stored country is removed before
                // CountryActivity starts; this screen then finishes.
                settingEditor.remove("countryValue").commit();
                Intent callCountry = new Intent(mContext, CountryActivity.class);
                callCountry.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(callCountry);
                finish();
                break;
            case R.id.registration_btn:
                Intent webActivity = new Intent(mContext, WebViewActivity.class);
                webActivity.putExtra("URL", getString(R.string.registration_url));
                webActivity.putExtra("TITLE", getString(R.string.phone_join));
                startActivity(webActivity);
                break;
        }
        // Clearing the timestamp means a back press after any button click shows the toast again
        // instead of exiting.
        backKeyPressedTime = 0;
    }

    /**
     * On every resume the stored countryValue becomes the default locale and is pushed into the
     * base context's resource configuration, so resources loaded afterwards follow that language.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String countryValue = pref.getString("countryValue", "");
        Locale lc = new Locale(countryValue);
        Locale.setDefault(lc);

        Configuration configuration = new Configuration();

        configuration.locale = lc;

        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Automatic login: sends the stored key with loginType UKEY to /memberKeyLogin, and KeyThread
     * acts on the reply.
     */
    private void keyLogin() {
        List<NameValuePair> nameValuePair = new ArrayList<>();

        nameValuePair.add(new BasicNameValuePair("memKey", memberKey));
        nameValuePair.add(new BasicNameValuePair("loginType", "UKEY"));

        new KeyThread().execute(nameValuePair);
    }

    /**
     * Requires both fields to be non-empty, showing a toast and returning otherwise; the request
     * uses loginType UID with an emptied phone number.
     */
    private void goLogin() {
        String strId = mEdit_Id.getText().toString();
        String strPw = mEdit_Pw.getText().toString();

        if (strId.equals("") || strId.length() <= 0 || strId == null) {
            NeoUtils.toastCustom(mContext, getString(R.string.login_id_null));
            return;
        }
        if (strPw.equals("") || strPw.length() <= 0 || strPw == null) {
            NeoUtils.toastCustom(mContext, getString(R.string.login_pw_null));
            return;
        }

        phoneNum = "";

        List<NameValuePair> nameValuePair = new ArrayList<>();
        nameValuePair.add(new BasicNameValuePair("loginType", "UID"));

        nameValuePair.add(new BasicNameValuePair("memId", strId));
        nameValuePair.add(new BasicNameValuePair("memPw", strPw));
        nameValuePair.add(new BasicNameValuePair("memPhone", phoneNum));
        new ConfirmThread().execute(nameValuePair);

    }

    @Override public void onBackPressed() {
        finish();
    }
    /**
     * Saves the five member values with a synchronous commit, so the next onCreate finds
     * member_key and logs in by key; it then puts the key in AppControl and opens MenuList. The
     * memberKey parameter here shadows the field.
     */
    private void saveLoginData(String memberId, String memberName, String memberConfirm, String memberLevel, String memberKey) {

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("member_id",       memberId);
        editor.putString("member_name",     memberName);
        editor.putString("member_confirm",  memberConfirm);

        editor.putString("member_level",    memberLevel);
        editor.putString("member_key",      memberKey);
        editor.commit();

        //전역변수 셋팅
        AppControl.member_key = memberKey;

        Intent callMenuList = new Intent(mContext, MenuList.class);
        callMenuList.putExtra("MENUCODE", "top");
        callMenuList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(callMenuList);
    }


    /**
     * Always returns an empty string, which callers treat as no phone number.
     */
    public static String getMyPhoneNum(Context mContext) {
        return "";
    }

    /**
     * Password login task: posts the form pairs to /memberLogin off the main thread and handles
     * the reply on it.
     */
    public class ConfirmThread extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override protected String doInBackground(List<NameValuePair>... params) {
            String url = "/memberLogin";
            return HttpConnPost.httpLoginPost(params[0], url, mContext);
        }

        @Override public void onPostExecute(String results) {
            // A null reply or the NETWORK marker is dropped without feedback; a reply without
            // resultCode or resultMsg throws JSONException and is only logged.
            if (results != null) {
                try {
                    if(!"NETWORK".equalsIgnoreCase(results)){

                        JSONObject jsonObject = new JSONObject(results);
                        String resultCode = jsonObject.getString("resultCode");
                        String resultMsg = jsonObject.getString("resultMsg");
                        // SUCCESS needs all five member fields; if any is missing, getString
                        // throws before saveLoginData runs and nothing is saved.
                        if ("SUCCESS".equalsIgnoreCase(resultCode)) {
                            String member_id = jsonObject.getString("member_id");
                            String member_name = jsonObject.getString("member_name");
                            String member_confirm = jsonObject.getString("member_confirm");
                            String member_level = jsonObject.getString("member_level");
                            String memberKey = jsonObject.getString("member_key");
                            saveLoginData(member_id, member_name, member_confirm, member_level,memberKey);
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

    /**
     * Key login task: same transport as ConfirmThread but against /memberKeyLogin, and its failure
     * paths fall back to phone or ID login.
     */
    public class KeyThread extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override protected String doInBackground(List<NameValuePair>... params) {
            String url = "/memberKeyLogin";
            return HttpConnPost.httpLoginPost(params[0], url, mContext);
        }

        @Override public void onPostExecute(String results) {
            Log.e("down", "works results: " + results);

            try {
                if (results != null && !"NETWORK".equalsIgnoreCase(results)) {
                    JSONObject jsonObject = new JSONObject(results);
                    String resultCode = jsonObject.getString("resultCode");
                    String resultMsg = jsonObject.getString("resultMsg");

                    Log.d("RESUL",resultCode);
                    Log.d("MSG",resultMsg);
                    if ("SUCCESS".equalsIgnoreCase(resultCode)) {


                        //기존의 설정을 다시 가지고 온다.
                        Log.d("AppControl","기본정보 가지고 오기");

                        // Copies saved playback, sort and push settings into AppControl, with
                        // defaults when unset: true for the three flags, DATE and DESC for
                        // sorting, 1.0 for PlaySpeed_Info and 50 for PlaySpeed.
                        if(pref.getBoolean(getString(R.string.setting_continueen), true)){
                            AppControl.CONTINUE_YN = true;
                        }else{
                            AppControl.CONTINUE_YN = false;
                        }
                        if(pref.getBoolean(getString(R.string.setting_lteen), true)){
                            AppControl.LTE_YN = true;
                        }else{
                            AppControl.LTE_YN = false;
                        }
                        AppControl.SIL_SORTTARGET = pref.getString(getString(R.string.setting_sorten), "DATE");
                        AppControl.SIL_SORTTYPE = pref.getString(getString(R.string.setting_sorttype), "DESC");
                        AppControl.PlaySpeed_Info = pref.getFloat(getString(R.string.setting_playspeed), 1.0F);
                        AppControl.PlaySpeed = pref.getInt(getString(R.string.setting_speeden), 50);

                        if(pref.getBoolean(getString(R.string.setting_pushen), true)){
                            AppControl.PUSH_YN = true;
                        }else{
                            AppControl.PUSH_YN = false;
                        }
                        AppControl.DEVICE_NAME = Build.MODEL;


                        Log.d("AppControl","기본정보 : "+AppControl.CONTINUE_YN );
                        Log.d("AppControl","기본정보 : "+AppControl.LTE_YN );
                        Log.d("AppControl","기본정보 : "+AppControl.SIL_SORTTARGET );
                        Log.d("AppControl","기본정보 : "+AppControl.SIL_SORTTYPE );
                        Log.d("AppControl","기본정보 : "+AppControl.PlaySpeed_Info );
                        Log.d("AppControl","기본정보 : "+AppControl.PUSH_YN );
                        Log.d("AppControl","기본정보 : "+AppControl.DEVICE_NAME);


                        // Uses the outer field loaded from preferences, because this branch reads
                        // no member fields from the reply.
                        AppControl.member_key = memberKey;
                        Intent callMenuList = new Intent(mContext, MenuList.class);
                        callMenuList.putExtra("MENUCODE", "top");
                        callMenuList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(callMenuList);
                    }else {
                        // A rejected key shows an error toast and then goes to phone login or the
                        // ID form by the same rule as onCreate.
                        NeoUtils.toastCustom(mContext, mContext.getString(R.string.login_error_msg));
                        if(phoneNum != null && !"".equals(phoneNum) && !idAuth){
                            Intent i = new Intent(mContext, PhoneLogin.class);
                            i.putExtra("PHONE", phoneNum);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }else {
                            init_component();
                        }
                    }
                }
                else{
                    // A null reply or the NETWORK marker shows a dialog whose OK sends the task
                    // back, finishes and kills the process.
                    NeoUtils.showDialog(mContext, getString(R.string.app_name), getString(R.string.error_string_network_try_again), getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            moveTaskToBack(true);
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                }
            } catch (JSONException e) {
                // Unparseable reply: with a usable phone number it shows the key error toast and
                // opens PhoneLogin; otherwise it builds the form without a message.
                e.printStackTrace();
                if(phoneNum != null && !"".equals(phoneNum) && !idAuth){
                    NeoUtils.toastCustom(mContext, getString(R.string.dialog_errorkey));
                    Intent i = new Intent(mContext, PhoneLogin.class);
                    i.putExtra("PHONE", phoneNum);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }else{
                    init_component();
                }
            }

        }

        @Override protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
