package com.sybetra.siloarmPh.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;

/**
 * Asks the question in the "MSG" extra. Yes returns RESULT_OK with data whose int "seektime" is
 * the "seektime" extra it was given (0 without it); cancel returns RESULT_CANCELED with empty
 * data; back returns RESULT_CANCELED with no data. Callers tell cancel from back by the data.
 */
public class Popup_Message extends CustomActivity implements View.OnClickListener {

	private int seekTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_popup_message);

		seekTime = getIntent().getIntExtra("seektime", 0);
		((TextView) findViewById(R.id.popup_message)).setText(getIntent().getStringExtra("MSG"));

		findViewById(R.id.popup_yes).setOnClickListener(this);
		findViewById(R.id.popup_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_yes:
			setResult(RESULT_OK, new Intent().putExtra("seektime", seekTime));
			break;
		case R.id.popup_cancel:
			setResult(RESULT_CANCELED, new Intent());
			break;
		}
		finish();
	}
}
