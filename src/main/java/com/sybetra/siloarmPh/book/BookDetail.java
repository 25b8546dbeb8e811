/*
 * Shows the title, writer, printer and content passed as intent extras on a read-only detail
 * screen with back and home buttons. Half a second after the layout is filled, a posted runnable
 * moves accessibility focus to the back button, so a screen reader starts from there.
 */
package com.sybetra.siloarmPh.book;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.util.NeoUtils;

public class BookDetail extends CustomActivity implements OnClickListener{
	private TextView tv_header;
	/**
	 * This instance, used for the home navigation.
	 */
	private Context mContext;
	private TextView bookTitle;
	private TextView bookWriter;
	private TextView bookPrinter;
	private TextView bookContent;

	/**
	 * Main-thread handler and runnable used only for the delayed focus move; the runnable looks up
	 * the back button again each time it runs.
	 */
	private Handler mbuttonOn=null;
	private Runnable mBtnRunnable;
	private String mTitle			= "";
	private String mWriter			= "";
	private String mPrinter			= "";
	private String mContent			= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this; 
		setContentView(R.layout.a_book_detail);
		mbuttonOn = new Handler();
		mBtnRunnable = new Runnable() {
			public void run() {
				NeoUtils.grabAccessibilityFocus((Button)BookDetail.this.findViewById(R.id.bt_back));
			}
		};
		
		// A missing extra comes back null, and setText(null) then leaves that view empty.
		mTitle			= getIntent().getStringExtra("TITLE");
		mWriter			= getIntent().getStringExtra("WRITER");
		mPrinter		= getIntent().getStringExtra("PRINTER");
		mContent		= getIntent().getStringExtra("CONTENT");
		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initLayout() {
		Button bt_back	= (Button)findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);

		Button bt_home	= (Button)findViewById(R.id.bt_home);
		bt_home.setOnClickListener(this);
		tv_header		= (TextView)findViewById(R.id.tv_header_title);
		tv_header.setText(getString(R.string.menu_detail));
		
		bookTitle		= (TextView)findViewById(R.id.bookTitle);
		bookWriter		= (TextView)findViewById(R.id.bookWriter);
		bookPrinter		= (TextView)findViewById(R.id.bookPrinter);
		bookContent		= (TextView)findViewById(R.id.bookContent);
		
		bookTitle.setText(mTitle);
		bookWriter.setText(mWriter);
		bookPrinter.setText(mPrinter);
		bookContent.setText(mContent);

		// Runs once, 500 ms after initLayout, on the main thread's looper.
		mbuttonOn.postDelayed(mBtnRunnable, 500L);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			this.onBackPressed();
			break;
			
		case R.id.bt_home:
			NeoUtils.goTopMenu(mContext);
			break;

		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes every key-up: Back finishes the screen, Menu jumps to the top menu, and other
		// keys do nothing.
		if( keyCode==KeyEvent.KEYCODE_BACK ){
			this.onBackPressed();

		}else if( keyCode==KeyEvent.KEYCODE_MENU ){
			NeoUtils.goTopMenu(mContext);
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

}
