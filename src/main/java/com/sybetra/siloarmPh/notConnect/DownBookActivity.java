/*
 * Shows an offline download menu built from two string-resource entries and opens
 * NoNetworkActivity with the tapped position and the networkFlag this screen received. A
 * networkFlag of 0, which is also the default when the extra is missing, hides the home button and
 * makes back close the whole task with finishAffinity. Any other value only finishes this screen.
 * The back and home buttons both go through onBackPressed, so they follow the same rule.
 */
package com.sybetra.siloarmPh.notConnect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;

public class DownBookActivity extends CustomActivity implements AdapterView.OnItemClickListener {

	//Flag 변수
	private int networkFlag;

	/*
	 * 프로그램 시작
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_down_book);
		//Intent 얻어오기
		Intent intent = getIntent();
		// A missing extra reads as 0 and takes the no-network path below.
		networkFlag = intent.getIntExtra("networkFlag", 0);
		if(networkFlag == 0){
			((Button)findViewById(R.id.bt_home)).setVisibility(View.INVISIBLE);
		}

		//header title
		TextView titleView = (TextView) findViewById(R.id.tv_header_title);
		titleView.setText(getString(R.string.download_menu_title));

		//ListView 세팅
		ListView listView = (ListView) this.findViewById(R.id.down_book_listView);
		ArrayList<String> list = new ArrayList<String>();
		list.add(getString(R.string.download_menu_title1));
		list.add(getString(R.string.download_menu_title2));
		// Position 0 is title1 and position 1 is title2, in the order they were added; that
		// position is what NoNetworkActivity receives.
		listView.setAdapter(new DownBookAdapter(this, R.layout.i_book_filelist_line2, list));
		listView.setOnItemClickListener(this);
	}

	/*
	 * ListView 아이템 클릭
	 * @param position: 선택한 메뉴 위치
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(this, NoNetworkActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("networkFlag", networkFlag);
		// If NoNetworkActivity is already in the task, the activities above it are cleared instead
		// of a second copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/*
	 * onClick 함수
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();

			break;
		// Home first closes this screen, or the whole task when networkFlag is 0, and then calls
		// NeoUtils.goTopMenu.
		case R.id.bt_home:
			//액티비티 종료
			onBackPressed();

			//홈으로 이동
			NeoUtils.goTopMenu(this);

			break;
		}
	}

	/*
	 * onBackPressed 함수
	 */
	@Override
	public void onBackPressed() {
		if(networkFlag == 0){
			//종료
			finishAffinity();
		} else {
			finish();
		}
	}
}
