/*
 * Runs the start screen. It applies the chosen country's URLs, secures the runtime permissions,
 * loads saved settings into AppControl, and then opens either the login screen or the downloaded
 * books. Startup finishes in onCreate, or in onRequestPermissionsResult when permissions must be
 * requested first, and either way it checks for an active network. With no network it opens
 * DownBookActivity at once. With a network it builds mbuttonOn and mBtnRunnable and calls
 * settingCheck, which posts the runnable after one second or plays the intro sound, whose
 * completion listener then posts it.
 */
package com.sybetra.siloarmPh.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.notConnect.DownBookActivity;
import com.sybetra.siloarmPh.user.LoginActivity;

import java.util.Locale;

public class IntroActivity extends CustomActivity {


    /**
     * Holds the intro player only from playIntro until its completion callback releases it.
     */
    private MediaPlayer mPlayer;

    private Context mContext;

    // 저장된 설정값 불러오기
    private SharedPreferences pref;

    /**
     * 인트로 화면으로 다음으로 넘어가는 시간
     */
    private Handler mbuttonOn = null;
    /**
     * Both mbuttonOn and mBtnRunnable must be assigned before settingCheck or mOnComplete post the
     * runnable.
     */
    private Runnable mBtnRunnable;
    /**
     * The player is released first to free its resources, and navigation then waits one more
     * second after the sound ends.
     */
    MediaPlayer.OnCompletionListener mOnComplete = new MediaPlayer.OnCompletionListener(){
        public void onCompletion(MediaPlayer mp) {
            // 인트로 뮤직 재생이 끝나면 다음 화면으로 넘어간다.
            mPlayer.release();
            mbuttonOn.postDelayed(mBtnRunnable, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The country code arrives as the "countryValue" extra from CountryActivity. A missing
        // value becomes "", which matches none of Constant's codes, so the URL fields keep their
        // previous values apart from the siloarm.server override.
        Bundle bundle = this.getIntent().getExtras();
        //다국어 처리 TYPE 값 받아옴
        Constant.setLanguageUrl(bundle.getString("countryValue",""));

        setContentView(R.layout.a_intro);
        mContext = this;

        Log.d("down", "시작");
        // On API 23 and above, all six permissions are requested together if any one is missing,
        // and startup then continues in onRequestPermissionsResult under request code 2007. Below
        // API 23 startup continues here directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(
                Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED
                )) {
            requestPermissions(new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.GET_ACCOUNTS
            }, 2007);
        } else {
            ConnectivityManager mCVM = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            mbuttonOn = new Handler();
            // A null active network info means there is no connection.
            if(mCVM.getActiveNetworkInfo() != null){
                Log.d("down", "인트로 체크");

                mBtnRunnable = new Runnable(){
                    public void run() {
                        Intent intent = new Intent(mContext, LoginActivity.class);

                        // A Korean locale sends AUTH false and every other locale sends AUTH true.
                        String currentLang = getResources().getConfiguration().locale.getLanguage();
                        if(currentLang.equals(Locale.KOREAN.getLanguage())){
                            intent.putExtra("AUTH", false);
                        } else{
                            intent.putExtra("AUTH", true);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                };

                // "SILOARM" is the same file as Constant.PREF, which is where CountryActivity
                // stored the country choice.
                pref = getSharedPreferences("SILOARM", Context.MODE_PRIVATE);

                settingCheck();
            } else {
                // 인터넷 연결이 없으면 다운로드한 책 화면으로 이동
                Intent intent = new Intent(mContext, DownBookActivity.class);
                startActivity(intent);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode == 2007){
            Log.d("down", "퍼미션 체크");
            // granted ends at 1 only if every entry is PERMISSION_GRANTED. The first denial sets
            // it to 0 and stops the loop, and an empty array leaves it at 0.
            int permitchk = 0;
            int granted = 0;
            for(permitchk= 0 ; permitchk<grantResults.length ; permitchk++){
                if(grantResults[permitchk]!=PackageManager.PERMISSION_GRANTED){
                    Log.d("down", "퍼미션 안됨");
                    granted = 0;
                    break;
                }else{
                    Log.d("down", "퍼미션 허가됨");
                    granted = 1;
                }
            }

            if(granted != 0) {
                Log.d("down", "퍼미션 허가됨");
            }else{

                // Any denial shows a dialog whose single button calls finishAffinity, closing the
                // activities of this task. The return skips the rest of startup.
                AlertDialog alertDialog = new AlertDialog.Builder(
                        mContext).setTitle(getString(R.string.permission_check_title))
                        .setMessage(getString(R.string.permission_check_content))
                        .setPositiveButton(getString(R.string.common_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finishAffinity();
                            }
                        })
                        .create();
                alertDialog.show();

                return;
            }

            // This repeats the network branch from onCreate, so startup resumes once every
            // permission is granted.
            ConnectivityManager mCVM = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            mbuttonOn = new Handler();
            if(mCVM.getActiveNetworkInfo() != null){
                Log.d("down", "인트로 체크");

                mBtnRunnable = new Runnable(){
                    public void run() {
                        Intent intent = new Intent(mContext, LoginActivity.class);

                        String currentLang = getResources().getConfiguration().locale.getLanguage();
                        if(currentLang.equals(Locale.KOREAN.getLanguage())){
                            intent.putExtra("AUTH", false);
                        } else{
                            intent.putExtra("AUTH", true);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                };
                pref = getSharedPreferences("SILOARM", Context.MODE_PRIVATE);
                settingCheck();
            } else {
                Intent intent = new Intent(mContext, DownBookActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Copies saved settings into AppControl's static fields and uses defaults when a key is
     * absent: sort target "DATE", sort order "DESC", play speed 50, info speed 1.0, with the
     * continue, LTE and push flags all true. The keys are string resources, so any code that
     * writes these settings must use the same resource names.
     */
    private void settingCheck() {
        AppControl.CONTINUE_YN = pref.getBoolean(getString(R.string.setting_continueen), true);
        AppControl.LTE_YN = pref.getBoolean(getString(R.string.setting_lteen), true);
        AppControl.SIL_SORTTARGET = pref.getString(getString(R.string.setting_sorten), "DATE");
        AppControl.SIL_SORTTYPE = pref.getString(getString(R.string.setting_sorttype), "DESC");
        AppControl.PlaySpeed_Info = pref.getFloat(getString(R.string.setting_playspeed), 1.0f);
        AppControl.PlaySpeed = pref.getInt(getString(R.string.setting_speeden), 50);
        AppControl.PUSH_YN = pref.getBoolean(getString(R.string.setting_pushen), true);
        AppControl.DEVICE_NAME = android.os.Build.MODEL;

        AudioManager mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // 벨모드 체크 인트로 재생 유무
        switch (mAM.getRingerMode()){
            case AudioManager.RINGER_MODE_SILENT :
                // 무음상태
                mbuttonOn.postDelayed(mBtnRunnable, 1000);
                break;
            case AudioManager.RINGER_MODE_VIBRATE :
                // 진동
                mbuttonOn.postDelayed(mBtnRunnable, 1000);
                break;
            case AudioManager.RINGER_MODE_NORMAL :
                // 음성재생
                playIntro();
                break;
        }
    }

    /**
     * MediaPlayer.create returns an already prepared player, so start can be called at once. The
     * completion listener is attached before start so that the end of playback is not missed.
     */
    private void playIntro(){
        mPlayer = MediaPlayer.create(mContext, R.raw.sintro);
        mPlayer.setOnCompletionListener(mOnComplete);
        mPlayer.start();
    }



}
