/*
 * Renders MyMenu entries as striped rows showing the menu name, in white at
 * AppControl.NA_FONT_SIZE; null entries hide their row.
 */
package com.sybetra.siloarmPh.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;

public class MyMenuAdapter extends ArrayAdapter<MyMenu> {
	private int mResource;
	private ArrayList<MyMenu> menuList;
	
	private Context mContext;
	
	/**
	 * Hands the same list to ArrayAdapter and keeps it too, so the superclass's count and this
	 * getView read one shared list.
	 */
	public MyMenuAdapter(Context context, int resource, ArrayList<MyMenu> bdata) {
		super(context, resource, bdata);
		mResource = resource;
		menuList = bdata;
		mContext = context;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;
		if(view == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(mResource, null);
		}
				
		MyMenu menu = menuList.get( position );
		if( menu != null ) {
			NeoUtils.vResize(view, false);
			view.findViewById(R.id.row).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.tv_list_num)).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.tv_td_list_title)).setText("" + menu.getMenuName());
			((TextView)view.findViewById(R.id.tv_td_list_title)).setTextColor(Color.WHITE);
			((TextView)view.findViewById(R.id.tv_td_list_title)).setTextSize(AppControl.NA_FONT_SIZE);
			view.findViewById(R.id.row).setBackgroundColor(mContext.getResources().getColor(R.color.player_bar_bg));
			
			// The parity check decides the final colour and replaces the one set just above: even
			// positions get player_bar_bg2 and odd ones player_bar_bg, e.g. position 0 gives bg2
			// and position 3 gives bg.
			if(position % 2 == 0) {
				view.findViewById(R.id.row).setBackgroundColor(mContext.getResources().getColor(R.color.player_bar_bg2));
			} else {
				view.findViewById(R.id.row).setBackgroundColor(mContext.getResources().getColor(R.color.player_bar_bg));
			}
		} else {
			// VISIBLE is set above for non-null entries, which undoes this GONE when a hidden row
			// is recycled.
			view.findViewById(R.id.row).setVisibility(View.GONE);
		}
		
		return view;
	}
}
