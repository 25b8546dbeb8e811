/*
 * Lets the user pick one of five sleep-timer entries and saves the choice in the "SILOARM"
 * preferences. onCreate builds the list and adapter, adds the entries and checks the one at the
 * stored index, which defaults to 2. A tap checks only that row, and setSleep stores both the
 * index and its matching timer value.
 */
package com.sybetra.siloarmPh.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.playdata.Menu;
import com.sybetra.siloarmPh.playdata.MenuAdapter;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;

public class SleepSet extends RecBaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private Button bt_back;
	private ListView mList;
	public Context mContext;
	private SharedPreferences pref;
	private SharedPreferences.Editor settingEditor;
	/**
	 * Holds the value stored under setting_timer, derived from sleepPos in setSleep.
	 */
	private int sleepSet = 0;
	private int sleepPos = 0;

	private ArrayList<Menu> array_Menu;
	private MenuAdapter menuAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		setContentView(R.layout.a_sleep);

		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);

		pref = mContext.getSharedPreferences("SILOARM",
				Context.MODE_PRIVATE);
		settingEditor = pref.edit();

		init_layout();
		// The stored index chooses the checked row; with nothing stored, the third entry (index 2)
		// is checked.
		addMenus(pref.getInt(getString(R.string.setting_sleep), 2));

		setTitle(getString(R.string.player_timer_set));
	}

	/**
	 * result must be 0 to 4; any other index makes get throw.
	 */
	private void addMenus(int result){
		// Add Menu 코드
		Menu item1 = new Menu(getString(R.string.set_sleep1));
		Menu item2 = new Menu(getString(R.string.set_sleep2));
		Menu item3 = new Menu(getString(R.string.set_sleep3));
		Menu item4 = new Menu(getString(R.string.set_sleep4));
		Menu item5 = new Menu(getString(R.string.set_sleep5));
		array_Menu.add(0,item1);// 메뉴를 추가합니다.
		array_Menu.add(1,item2);// 메뉴를 추가합니다.
		array_Menu.add(2,item3);// 메뉴를 추가합니다.
		array_Menu.add(3,item4);// 메뉴를 추가합니다.
		array_Menu.add(4,item5);// 메뉴를 추가합니다.
		array_Menu.get(result).setChecked(true);
		menuAdapter.notifyDataSetChanged();
	}
	
	
	/** 레이아웃 설정 */
	private void init_layout() {

		array_Menu = new ArrayList<Menu>();
		menuAdapter = new MenuAdapter(mContext, R.layout.i_sel_contra,
				array_Menu, 0);

		mList = (ListView) findViewById(R.id.listView1);
		mList.setOnItemClickListener(this);
		mList.setAdapter(menuAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.bt_home:
			NeoUtils.goTopMenu(mContext);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Single choice: every row but the tapped one is unchecked.
		for (int i = 0; i < array_Menu.size(); i++) {
			if (i == position) {
				array_Menu.get(i).setChecked(true);
			} else {
				array_Menu.get(i).setChecked(false);
			}
		}
		menuAdapter.notifyDataSetChanged();
		setSleep(position);
		
		
	}

	private void setSleep(int s) {
		sleepPos = s;
		// Maps the row to its stored value, e.g. position 3 gives 60; positions outside 0 to 4
		// keep the previous value.
		switch (s) {
		case 0:
			sleepSet = 5;
			break;
		case 1:
			sleepSet = 15;
			break;
		case 2:
			sleepSet = 30;
			break;
		case 3:
			sleepSet = 60;
			break;
		case 4:
			sleepSet = 120;
			break;

		}
		// The index restores the checkmark on the next visit, and the value under setting_timer is
		// what other screens read.
		settingEditor.putInt(getString(R.string.setting_sleep), sleepPos)
				.commit();
		settingEditor.putInt(getString(R.string.setting_timer), sleepSet)
				.commit();
	}

	@Override
	public void onBackPressed() {
		// Finishes the activity before the default back handling runs.
		finish();
		super.onBackPressed();
	}
}
