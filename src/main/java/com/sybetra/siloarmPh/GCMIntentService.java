package com.sybetra.siloarmPh;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.CountryActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Receives GCM messages. When push is enabled, it stores the "data" extra and hands it to the
 * handler, which posts a notification.
 */
public class GCMIntentService extends GCMBaseIntentService{
	private static final String TAG = "===GCMIntentService===";
	private NotificationManager nm;

	String c2dm_msg_0 = null;
	String c2dm_msg_1 = null;
	String c2dm_msg_2 = null;

	/**
	 * The no-argument Handler is bound to the looper of the thread that creates the service.
	 * PUSH_YN is checked again at delivery time. Each message carries its own text, so a second
	 * push that arrives before the first is shown does not replace it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Context context = getApplicationContext();

			if( AppControl.PUSH_YN ){
				addNotifyBar((String) msg.obj);
			}
		}
	};

	public GCMIntentService(){
		super("YOUR_GCM_SENDER_ID");
	}
	
	public void onReceive(Context context, Intent intent){
		String receiveId = "";
		Log.i(TAG ,"Device registered: receiveId = " +receiveId);
	}
	
    @Override
    protected void onRegistered(Context context, String regId) {
        Log.i(TAG, "Device registered: regId = " + regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
    }
		
    @Override
	protected void onMessage(Context context, Intent intent){
    	
    	SharedPreferences pref = getSharedPreferences("SILOARM", Activity.MODE_PRIVATE);
    	
		String action = intent.getAction();
		// Only the C2DM RECEIVE action is handled. Other actions are ignored.
		if(action.equals("com.google.android.c2dm.intent.RECEIVE")){
			if( AppControl.PUSH_YN ){
				c2dm_msg_0 = intent.getExtras().getString("data");

				Log.e("PUSH", "MESSAGE=" + c2dm_msg_0+" / PushYN : "+AppControl.PUSH_YN);
				GET_GCM();
			}
		}
    }
    
	public void showMsg(String msg, int pushNo){
	}
    
	
	/**
	 * The worker thread only hands the stored message to the handler, so the notification is built
	 * on the handler's thread. The stored message is taken and cleared here, on the thread that
	 * stored it.
	 */
	public void GET_GCM() {
		final String pushMsg = c2dm_msg_0;
		c2dm_msg_0 = null;
		new Thread(new Runnable() {
			public void run() {

				handler.obtainMessage(0, pushMsg).sendToTarget();
			}
		}).start();
	}
	
	
	 private void addNotifyBar(String pushMsg) {

		 nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		 Notification badgeNotification;
		 String strMessage = pushMsg;
		 try {
			 // If decoding throws, the raw, untrimmed message is used as the text.
			 strMessage = URLDecoder.decode(strMessage.trim(), "UTF-8").replace("+", "%20");
		 } catch (UnsupportedEncodingException e) {
			 e.printStackTrace();
		 }

		 // Incrementing pushSeq gives each notification its own id, so messages stack instead of
		 // replacing one another.
		 AppControl.pushSeq ++;
		 Intent badgeIntent = new Intent(this, CountryActivity.class);
		 badgeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 PendingIntent badgePending = PendingIntent.getActivity(this, 0, badgeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		 String title = getString(R.string.common_alarm)+" "+strMessage;
		 String text = getString(R.string.app_name);
		 badgeNotification = new Notification(R.drawable.appicon, title, System.currentTimeMillis());
		 badgeNotification.flags = Notification.FLAG_ONGOING_EVENT;
		 badgeNotification.flags = Notification.FLAG_AUTO_CANCEL;
		 badgeNotification.contentIntent = badgePending;
		 nm.notify(AppControl.pushSeq,badgeNotification);
	 }
	
	
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

}
