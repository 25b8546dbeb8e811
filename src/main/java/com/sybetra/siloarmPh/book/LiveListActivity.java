/*
 * Lists a fixed set of live channels and opens LivePlayer on the tapped one. onCreate builds
 * LiveInfo entries (index, channel label, stream address), binds them to a LiveListAdapter and
 * wires the header buttons. A tap sends the whole list plus the tapped position. Back closes the
 * screen, and home returns to the top menu.
 */
package com.sybetra.siloarmPh.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.data.LiveInfo;
import com.sybetra.siloarmPh.data.LiveListAdapter;
import com.sybetra.siloarmPh.player.LivePlayer;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;

public class LiveListActivity extends CustomActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	private LiveListAdapter liveListAdapter;
	private LiveInfo liveInfo ;
	/**
	 * Raw list of LiveInfo entries; it is also sent whole to LivePlayer as a parcelable list
	 * extra.
	 */
	private ArrayList liveList;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_live_list);
		
		context = this;
		liveList = new ArrayList();
		
		// The first argument matches the entry's list position, from 0 to 7.
		liveInfo = new LiveInfo(0, "SBS", "rtsp://203.0.113.10:8082/test1");
		liveList.add(liveInfo);
		
		liveInfo = new LiveInfo(1, "KBS1", "rtsp://203.0.113.10:8082/test1");
		liveList.add(liveInfo);
		
		liveInfo = new LiveInfo(2, "KBS2", "rtsp://203.0.113.10:8082/test1");
		liveList.add(liveInfo);
		
		liveInfo = new LiveInfo(3, "MBC", "rtsp://ebsonairandaod.ebs.co.kr/fmradiobandiaod/bandiappaac");
		liveList.add(liveInfo);
		
		liveInfo = new LiveInfo(4, "YTN", "rtsp://ebsonairandaod.ebs.co.kr/fmradiobandiaod/bandiappaac");
		liveList.add(liveInfo);
		
		liveInfo = new LiveInfo(5, "JTBC", "rtsp://ebsonairandaod.ebs.co.kr/fmradiobandiaod/bandiappaac");
		liveList.add(liveInfo);
		
		liveInfo = new LiveInfo(6, "TVN", "rtsp://ebsonairandaod.ebs.co.kr/fmradiobandiaod/bandiappaac");
		liveList.add(liveInfo);
		
		liveInfo = new LiveInfo(7, "스포TV", "rtsp://ebsonairandaod.ebs.co.kr/fmradiobandiaod/bandiappaac");
		liveList.add(liveInfo);
		
		Button button_back = (Button)findViewById(R.id.bt_back);
		Button button_home = (Button)findViewById(R.id.bt_home);
		TextView tv_header	= (TextView)findViewById(R.id.tv_header_title);
		
		ListView listView = (ListView)findViewById(R.id.liveListView);
		
		// Reuses the book file-list row layout for each channel row.
		liveListAdapter = new LiveListAdapter(this, R.layout.i_book_filelist);
		liveListAdapter.setList(liveList);
		listView.setAdapter(liveListAdapter);
		
		tv_header.setText(getString(R.string.live_title));
		button_back.setOnClickListener(this);
		button_home.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, LivePlayer.class);
		// For example, tapping the third row sends 2, which is also the index given to that
		// entry's LiveInfo.
		intent.putExtra("position", position);
		intent.putParcelableArrayListExtra("liveList", liveList);
		Log.d("down", "list size =" + position);
		
		// CLEAR_TOP reuses a LivePlayer already in the task instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
	}
	
	 // aosKey Event
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Only Back is handled; returning true also swallows every other key-up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return true;
	}
	
    @Override
    public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View view) {
		// Any view other than the back button (only the home button is wired) goes to the top
		// menu.
		if(view.getId() == R.id.bt_back ){
			onBackPressed();
		}else{
			NeoUtils.goTopMenu(this);
		}
		
	}

	
}
