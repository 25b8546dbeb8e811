/*
 * Lists the files in the folder named by the TITLE extra, which sits under the app's internal
 * files directory, showing each name with ".mp3" removed. A tap opens DownFilePlayer with the
 * folder path, the full name list and the tapped position. While the folder is read, any name that
 * is not all digits sets newsFlag. Lists of numeric names are then sorted by number, while news
 * lists keep the order listFiles returned. If the folder does not exist, the list stays empty and
 * an empty ListView is shown.
 */
package com.sybetra.siloarmPh.notConnect;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

public class DownFileListActivity extends CustomActivity implements AdapterView.OnItemClickListener {
	private File file;
	private String title;

	private int networkFlag;							//Flag 변수
	private ArrayList<String> list;				//list 변수
	private boolean newsFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_file_list);

		//Intent 얻어오기
		Intent intent = getIntent();
		title = intent.getStringExtra("TITLE");	//책 이름 얻어오기
		networkFlag = intent.getIntExtra("networkFlag", 0);
		if(networkFlag == 0){
			((Button)findViewById(R.id.bt_home)).setVisibility(View.INVISIBLE);
		}

		//header title
		TextView titleView = (TextView) findViewById(R.id.tv_header_title);
		titleView.setText(title);

		//list 생성
		list = new ArrayList<>();

		//경로가 있을 때만 파일 목록 세팅
		file = getDirPath(title);
		// getDownFileList must run before sortFile because it is what sets the newsFlag that
		// sortFile checks.
		if(file.exists()){
			//리스트 세팅(파일 갯수 만큼)
			getDownFileList();
			sortFile(list, newsFlag);
		}

		//list 어댑터 세팅
		DownFileListAdapter fAdapter = new DownFileListAdapter(this, R.layout.i_book_filelist_line2, list);				
		ListView listView = (ListView) this.findViewById(R.id.fileListView);
		listView.setAdapter(fAdapter);
		listView.setOnItemClickListener(this);
	}

	public File getDirPath(String title) {
		// The path is plain string concatenation, so a null title gives a folder literally named
		// "null".
		return new File(getFilesDir().getPath()+"/"+title);
	}

	public void sortFile(ArrayList<String> list, boolean newsFlag) {
		//뉴스 타입이면 리턴(날짜 타입)
		if(newsFlag) return;

		//정렬
		Collections.sort(list, new Comparator<String>(){
			@Override
			public int compare(String a, String b) {
				// Compares by numeric value, so "10" sorts after "9", unlike ordinary string
				// order.
				if( Integer.parseInt(a) > Integer.parseInt(b)){
					return 1;
				}else if( Integer.parseInt(a) < Integer.parseInt(b)){
					return -1;
				}
				return 0;
			}
		});
	}

	private void getDownFileList() {
		// Names are appended in whatever order listFiles returns them.
		for(int i = 0; i< file.listFiles().length; i++){
			list.add(file.listFiles()[i].getName().replace(".mp3", ""));
			//파일명이 숫자가 아니면 날짜 타입
			if(!newsFlag && !Pattern.matches("^[0-9]*$", list.get(list.size()-1))){
				newsFlag = true;
			}
		}
	}

	/*
	 * onClick 함수
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_home:
			//액티비티 종료
			onBackPressed();

			//홈으로 이동
			NeoUtils.goTopMenu(this);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back only finishes this screen, whatever networkFlag is.
		this.finish();
	}

	/*
	 * KeyUp Event
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release. Returning true for every key also consumes any other
		// key-up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//취소 버튼 클릭
			onBackPressed();	//백버튼 구현
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DownFilePlayer.class);
		intent.putExtra("dirPath", file.getPath());
		intent.putExtra("networkFlag", networkFlag);
		intent.putExtra("newsFlag", newsFlag);							//플레이어에서 사용할 뉴스플래그
		intent.putExtra("position", position);
		intent.putExtra("title", title);
		// The position indexes this same sorted list, so the player can find the tapped name in
		// downFiles.
		intent.putStringArrayListExtra("downFiles", list);
		startActivity(intent);
	}
}
