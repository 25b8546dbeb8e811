/*
 * Builds a read-only text screen for one song from Intent extras, adding views in order to one
 * vertical layout: the subject, then the writer, songwriter and singer lines, then the "content"
 * text with one view per line. The subject view is kept in textView so that accessibility focus
 * can be sent to it at creation and again on each resume. Back finishes the activity, and the
 * other button goes to the top menu.
 */
package com.sybetra.siloarmPh.book;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class SingContentActivity extends CustomActivity implements
		View.OnClickListener {
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_sing_content);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.sing_content_layout);
		
		final Button backBtn = (Button) findViewById(R.id.bt_back);
		final Button homeBtn = (Button) findViewById(R.id.bt_home);
		layout.addView(newTextView(getIntent().getStringExtra("subject")+"\n\n"));
		// Right after the add, the last child is the subject view just created.
		textView = (TextView) layout.getChildAt(layout.getChildCount()-1);
		layout.getChildAt(layout.getChildCount()-1).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
		layout.addView(newTextView(getString(R.string.sing_content_writer,getIntent().getStringExtra("writer"))));
		layout.addView(newTextView(getString(R.string.sing_content_songwriter,getIntent().getStringExtra("songwriter"))));
		layout.addView(newTextView(getString(R.string.sing_content_singer,getIntent().getStringExtra("singer"))+"\n\n"));
		// getBytes and InputStreamReader both use the platform default charset, so the text
		// round-trips. readLine splits on \n, \r or \r\n and drops the terminators, so a blank
		// line becomes an empty view.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(getIntent()
				.getStringExtra("content").getBytes());
		BufferedReader buffreader = new BufferedReader(new InputStreamReader(
				inputStream));
		try {
			String line = null;
			while ((line = buffreader.readLine()) != null) {
				layout.addView(newTextView(line));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Runnable mHidden = new Runnable() {
			@Override
			public void run() {
				textView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			}
		};
		// Two seconds after each resume, the subject view announces focus again (on the UI thread)
		// so a screen reader lands on the title.
		textView.postDelayed(mHidden, 2000);
	}
	/**
	 * Each view fills the width and shows white text on black.
	 */
	public TextView newTextView(String text){
		TextView tView = new TextView(this);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		tView.setLayoutParams(lParams);
		tView.setBackgroundColor(Color.BLACK);
		tView.setTextColor(Color.WHITE);
		tView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		// setTextSize with no unit uses sp, so this call replaces the dip size set on the line
		// above.
		tView.setTextSize(24);
		tView.setText(text);
		return tView;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		}
		
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Any other clicked view, which here can only be the home button, opens the top menu.
		if(v.getId()==R.id.bt_back){
			onBackPressed();
		}else{
			NeoUtils.goTopMenu(this);
		}
	}

}
