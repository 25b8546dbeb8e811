/*
 * Runs one speech recognition session and returns its outcome to whichever activity started it.
 * onCreate builds a recognition intent, picks the language from a saved preference, and starts a
 * SpeechRecognizer that reports to the listener. The listener posts READY and END messages to
 * mHandler, which switches between the progress bar and the speech UI; END also schedules a FINISH
 * five seconds later. A result comes back as RESULT_OK with the recognizer's bundle, and an error
 * comes back as its raw error code. The overridden finish tears down the recognizer and any
 * pending messages, and getErrorString needs onCreate to have run so that mContext is set.
 */
package com.sybetra.siloarmPh.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;

public class SpeechRecognizerActivity extends CustomActivity {
	private static final String TAG = "SpeechRecognizer";
	private ProgressBar mProgress;
	private SharedPreferences pref;

    SpeechRecognizer mRecognizer = null;
	
    /**
     * Message codes for mHandler: READY shows the speech UI, END shows the progress bar and arms
     * the timeout, FINISH closes the screen.
     */
    private final int READY	 = 0;
    private final int END	 = 1;
    private final int FINISH = 2;
    /**
     * Static, so it keeps the most recently created instance; getErrorString reads it to resolve
     * string resources.
     */
    private static  Context	 mContext;
    /**
     * Key in the "SILOARM" preferences whose value picks the recognition language.
     */
    private final String country = "countryValue";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.speech_recognizer);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		
		// onCreate already runs on the UI thread, so this block runs at once rather than being
		// queued.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
				pref = getSharedPreferences("SILOARM", Context.MODE_PRIVATE);
				// A missing key returns "", so any value other than "en" (in any case) selects
				// "in"; for example "EN" gives "en-US" and no stored value gives "in".
				if (pref.getString(country, "").equalsIgnoreCase("en")) {
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
				}
				else {
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "in");
				}
				mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
				mRecognizer.setRecognitionListener(listener);
				mRecognizer.startListening(intent);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
	
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Destroying and nulling the recognizer stops further listener callbacks and makes a second
	 * finish call skip the destroy step. Clearing the queued messages keeps a pending FINISH from
	 * calling finish again five seconds later.
	 */
	@Override
	public void finish() {
		if (mRecognizer != null) {
			mRecognizer.destroy();
			mRecognizer = null;
		}
		mHandler.removeMessages(READY);
		mHandler.removeMessages(END);
		mHandler.removeMessages(FINISH);
		
		super.finish();
	}
	
	/**
	 * Built during construction on the main thread, so its messages are handled on the UI thread,
	 * where the views may be touched.
	 */
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch ( msg.what )
            {
            case READY:
                mProgress.setVisibility(View.INVISIBLE);
                findViewById( R.id.stt_ui ).setVisibility(View.VISIBLE);
                break;
            case END:
                mProgress.setVisibility(View.VISIBLE);
                findViewById( R.id.stt_ui ).setVisibility(View.INVISIBLE);
                // close the screen if no result arrives within 5 seconds
                sendEmptyMessageDelayed( FINISH, 5000L );
                break;
            case FINISH:
            	finish();
                break;
            }
        }

	};
	
	RecognitionListener listener = new RecognitionListener() {
		@Override
		public void onResults(Bundle results) {
			Log.d(TAG, "onResults()");
			// Drops an END that has not been handled yet, so the screen does not flip back to the
			// progress bar or schedule FINISH after the result.
			mHandler.removeMessages(END);
			Intent intent = new Intent();
			// Copies the recognizer's result bundle into the reply intent, so the caller reads the
			// recognition keys from its extras.
			intent.putExtras(results);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		
		@Override
		public void onReadyForSpeech(Bundle params) {
			Log.d(TAG, "onReadyForSpeech()");
			mHandler.sendEmptyMessage(READY);
		}
		
		@Override
		public void onEndOfSpeech() {
			Log.d(TAG, "onEndOfSpeech()");
			mHandler.sendEmptyMessage(END);
		}
		
		@Override
		public void onPartialResults(Bundle partialResults) {
			Log.d(TAG, "onPartialResults()");
		}
		
		@Override
		public void onEvent(int eventType, Bundle params) {
			Log.d(TAG, "onEvent() - " + eventType);
		}
		
		@Override
		public void onError(int error) {
			String message;
	        // This switch only builds log text; the user-facing text comes from getErrorString.
	        switch (error) {
            case SpeechRecognizer.ERROR_SERVER:
                message = "onError(SpeechRecognizer.ERROR_SERVER)";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
            	message = "onError(SpeechRecognizer.ERROR_NETWORK)";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            	message = "onError(SpeechRecognizer.ERROR_NETWORK_TIMEOUT)";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
            	message = "onError(SpeechRecognizer.ERROR_CLIENT)";
                break;
            case SpeechRecognizer.ERROR_AUDIO:
            	message = "onError(SpeechRecognizer.AUDIO)";
            	break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
            	message = "onError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT)";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
            	message = "onError(SpeechRecognizer.ERROR_NO_MATCH)";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
            	message = "onError(SpeechRecognizer.ERROR_RECOGNIZER_BUSY)";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
            	message = "onError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS)";
            	break;
	        default:
	        	message = "onError(SpeechRecognizer.Unknown Error - " + error + ")";
	        	break;
	        }
	        Log.e(TAG, message);
	        // The raw error number becomes the result code, and getErrorString maps it to text.
	        setResult(error);
	        // Closes the screen after every error, including a speech timeout or no match, so the
	        // caller decides whether to start again.
	        finish();
		}
		
		@Override
		public void onRmsChanged(float rmsdB) {}
		
		@Override
		public void onBufferReceived(byte[] buffer) {
			Log.d(TAG, "onBufferReceived() - " + buffer.length + "bytes");
		}
		
		@Override
		public void onBeginningOfSpeech() {
			Log.d(TAG, "onBeginningOfSpeech()");
		}
	};
	
	/**
	 * Maps a recognizer error code to a localized string. Network and network-timeout errors share
	 * one message, and codes not listed return "". Uses the static mContext, so at least one
	 * instance must have been created first.
	 */
	public static String getErrorString(int error) {
		String message = "";
		switch (error) {
        case SpeechRecognizer.ERROR_NETWORK:
        case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            message = mContext.getString(R.string.error_string_network,"");
            break;
        case SpeechRecognizer.ERROR_CLIENT:
            message = mContext.getString(R.string.error_string_client,"");
            break;
        case SpeechRecognizer.ERROR_AUDIO:
        	message = mContext.getString(R.string.error_string_audio_input,"");
        	break;
        case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
            message = mContext.getString(R.string.error_string_speech_timeout,"");
            break;
        case SpeechRecognizer.ERROR_NO_MATCH:
            message = mContext.getString(R.string.error_string_no_match,"");
            break;
        case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
            message = mContext.getString(R.string.error_string_recognizer_busy,"");
            break;
        case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
        	message = mContext.getString(R.string.error_string_insufficient_permissions,"");
        	break;
        case SpeechRecognizer.ERROR_SERVER:
        	message = mContext.getString(R.string.error_string_server,"");
        	break;
        }
        return message;
	}
}
