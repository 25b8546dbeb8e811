/*
 * Shows a guide screen with a header, a web link and a phone link. onCreate sets the layout,
 * builds a runnable, then calls initLayout, which wires the click handlers and posts that runnable
 * half a second later to move accessibility focus to the back button and read the title aloud.
 * Clicks go through onClick, which opens a browser or the dialer with implicit intents whose URIs
 * come from string resources.
 */
package com.sybetra.siloarmPh.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.util.NeoUtils;

public class JoinView extends CustomActivity implements View.OnClickListener{
	
	///////////////// 공통 컴포넌트 //////////////////////
	public static Context mContext;
	private TextView tv_header;
	
	private TextView guideContent;
	private TextView joinLink,joinCall;
	private Handler mbuttonOn = null;
	private Runnable mBtnRunnable;
	
	private String mContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.a_join);   
		
		// A Handler built with no arguments runs its posts on the thread that created it, here the
		// UI thread, so the runnable may touch views.
		mbuttonOn = new Handler();

		// 화면 진입 후 뒤로가기 버튼에 접근성 포커스를 주고 제목을 읽어준다.
		mBtnRunnable = new Runnable() { 
		     @Override 
		    public void run() {
		    	NeoUtils.grabAccessibilityFocus((Button) findViewById(R.id.bt_back));
		    	NeoUtils.readingVoice(mContext, getString(R.string.menu_guide));
		     }
		};		
		
		// initLayout posts mBtnRunnable, so it has to be called after the runnable is assigned
		// above.
		initLayout();
	}
	   
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initLayout(){
		
		findViewById(R.id.bt_back).setOnClickListener(this);
		// With the home button hidden, the bt_home case in onClick only runs if this button is
		// shown again.
		findViewById(R.id.bt_home).setVisibility(View.GONE);
		
		tv_header = (TextView) findViewById(R.id.tv_header_title);
        tv_header.setText(getString(R.string.menu_guide));
        
        guideContent = (TextView) findViewById(R.id.guideContent);
        
        
        joinLink = (TextView) findViewById(R.id.joinLink);
        joinLink.setOnClickListener(this);
        joinCall = (TextView) findViewById(R.id.joinCall);
        joinCall.setOnClickListener(this);
        
        // The 500 ms delay gives the layout time to attach before focus is moved and the title is
        // spoken.
        mbuttonOn.postDelayed(mBtnRunnable, 500);
        
	}

	/******************
	 * @Overrides onClickListener
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 ******************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.bt_home:
				NeoUtils.goTopMenu(mContext);
				break;
				
			case R.id.bt_back:
				onBackPressed();
				break;
				
			case R.id.joinLink:
				goLink();
				break;
				
			case R.id.joinCall:
				goCall();
				break;
		}
	}
    
	// http 링크 연결
	private void goLink(){
		// startActivity throws ActivityNotFoundException if no installed app handles this URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.join_link)));  
		startActivity(intent);
	}
	// 전화 발신
	private void goCall(){
		// ACTION_DIAL only opens the dialer with the number filled in and places no call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.join_callnum)));
        startActivity(intent);

		
	}
	@Override
    public void onBackPressed() {
		// finish closes only this screen and returns to the one beneath it.
		finish();
    }
	
    
}
