/*
 * Base activity for player screens that adds speech and small UI helpers. onCreate stores the
 * instance in the static mContext and starts a TextToSpeech engine. It also launches the engine's
 * voice-data check, whose result arrives in onActivityResult and opens the data installer when the
 * check fails. The other methods are independent helpers: a dialog that ignores touches outside
 * it, a bottom toast with a custom layout, music-volume steps of a tenth of the maximum, language
 * and lock-screen checks, and formatting of second counts as hours, minutes and seconds through
 * string resources.
 */
package com.sybetra.siloarmPh.player;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;

import java.util.Locale;

public class RecBaseActivity extends CustomActivity implements TextToSpeech.OnInitListener{
	private final int MY_DATA_CHECK_CODE = 1234;
    protected TextToSpeech mTts;
	/**
	 * Static and overwritten by each onCreate, so it points at the most recently created screen of
	 * this type; toastCustom builds its Toast with it.
	 */
	public static Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		startTts();
	}

	public void showDialog(String message, String btnTxt, DialogInterface.OnClickListener listener) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(btnTxt, listener)
				.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	/**
	 * Stops any speech in progress first. With no engine yet, it only starts one, which then
	 * reports readiness to onInit.
	 */
	public void speakText(String str) {
		if(mTts != null){
			if (mTts.isSpeaking())
				mTts.stop();
			if(checkTTSSupportLanguage()) {
				if(checkKeyguardMode()){
					return;
				}else{
				}
			}
		}else{
			startTts();
		}
	}

	protected void toastCustom(String result) {
		LayoutInflater inflater = getLayoutInflater();
		View customToastroot = inflater.inflate(R.layout.p_toast_border, (ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) customToastroot.findViewById(R.id.text);

		Toast customtoast = new Toast(mContext);

		text.setText(result);
		// Shown at the bottom, raised by 50 pixels.
		customtoast.setGravity(Gravity.BOTTOM, 0, 50);
		customtoast.setDuration(Toast.LENGTH_SHORT);
		customtoast.setView(customToastroot);
		customtoast.show();
	}

	/**
	 * The compound assignment truncates the double sum back to int. With maximum 15 and volume 7
	 * the step is 1.5, so up gives 8 while down gives 5. With a maximum below 10 the step is under
	 * 1, so an upward press leaves the volume unchanged.
	 */
	public void keyVolumeUp(Context context) {
      AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
      int Volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

      int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      Volume += maxVolume*0.1;

      // FLAG_PLAY_SOUND plays the system feedback tone for the change.
      mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Volume, AudioManager.FLAG_PLAY_SOUND);
      Toast.makeText(context, "Volume Up = " + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC),Toast.LENGTH_SHORT);
	}

	public void keyVolumeDown(Context context) {
		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int Volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Volume -= maxVolume*0.1;

		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Volume, AudioManager.FLAG_PLAY_SOUND);
		Toast.makeText(context, "Volume Down = " + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC),Toast.LENGTH_SHORT);
	}

	/**
	 * Creates the engine once, with the application context and this activity as the init
	 * listener, and asks for the data check under MY_DATA_CHECK_CODE.
	 */
	private void startTts() {
		if(mTts == null) {
			mTts = new TextToSpeech(getApplicationContext(), this);
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A passed check needs nothing; any other result opens the engine's installer for voice
		// data.
		if (requestCode == MY_DATA_CHECK_CODE) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
			} else {
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
	}

	public void onInit(int status) {
	}

	/**
	 * Subclasses that override onDestroy call this one, which shuts the engine down.
	 */
	@Override
	protected void onDestroy() {
		if (mTts != null) {
			mTts.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * Requires a created engine. Any result other than missing data or not supported counts as
	 * available, so a match on language alone, without country or variant, still passes.
	 */
	public boolean checkTTSSupportLanguage(){
		Locale requestLocale = Locale.getDefault();
		if ( mTts.isLanguageAvailable(requestLocale) != TextToSpeech.LANG_MISSING_DATA && mTts.isLanguageAvailable(requestLocale) != TextToSpeech.LANG_NOT_SUPPORTED )
			return true;
		return false;
	}

	/**
	 * True while the lock screen is up and restricts input.
	 */
	public boolean checkKeyguardMode(){
		KeyguardManager manager = (KeyguardManager)getSystemService(getApplicationContext().KEYGUARD_SERVICE);
		if( manager.inKeyguardRestrictedInputMode() ){
			return true;
		}else{
			return false;
		}
	}
    /**
     * Splits the seconds into parts and pads each part below 10 with a zero: 3725 gives hour 1,
     * minute 2 and second 5, formatted as 01, 02, 05. Hours are not wrapped, so 360000 seconds
     * gives 100.
     */
    public String calTime(int timee){
        int miniute = 0, hour = 0, second = timee % 60;
        miniute = timee / 60;

        if(miniute >= 60){
            hour = miniute / 60;
            miniute = miniute % 60;
        }

		String timehour="";
		timehour+=hour;
		String timeminute="";
		timeminute+=miniute;
		String timesecond="";
		timesecond+=second;

		if(hour < 10){
			timehour = "0"+hour;
		}
		if(miniute < 10){
			timeminute = "0"+miniute;
		}
		if(second < 10){
			timesecond = "0"+second;
		}

        return getString(R.string.player_format_time,timehour,timeminute,timesecond);
    }
	/**
	 * Uses the same split and padding as calTime, but fills the string_date_set resource instead
	 * of player_format_time.
	 */
	public String calTextTime(int timee){
		int miniute = 0, hour = 0, second = timee % 60;
		miniute = timee / 60;

		if(miniute >= 60){
			hour = miniute / 60;
			miniute = miniute % 60;
		}

		String timehour="";
		timehour+=hour;
		String timeminute="";
		timeminute+=miniute;
		String timesecond="";
		timesecond+=second;

		if(hour < 10){
			timehour = "0"+hour;
		}
		if(miniute < 10){
			timeminute = "0"+miniute;
		}
		if(second < 10){
			timesecond = "0"+second;
		}

		return getString(R.string.string_date_set,timehour,timeminute,timesecond);
	}
}
