/*
 * Renders MyClub items as rows showing the club name, in white at AppControl.NA_FONT_SIZE on
 * player_bar_bg; null entries hide their row.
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

public class MyClubAdapter extends ArrayAdapter<MyClub> {
	private int mResource;
	private ArrayList<MyClub> clubList;
	
	private Context mContext;
	
	/**
	 * Hands the same list to ArrayAdapter and keeps it too, so the superclass's count and this
	 * getView read one shared list.
	 */
	public MyClubAdapter(Context context, int resource, ArrayList<MyClub> bdata) {
		super(context, resource, bdata);
		mResource = resource;
		clubList = bdata;
		mContext = context;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;
		if(view == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(mResource, null);
		}
				
		MyClub club = clubList.get( position );
		if( club != null ) {
			NeoUtils.vResize(view, false);
			// The club code with a trailing dot is written into the number view, which is then
			// hidden, so only the name shows; e.g. code "7" sets "7." but does not display it.
			view.findViewById(R.id.row).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.tv_list_num)).setText(club.getClubCode() + ".");
			((TextView)view.findViewById(R.id.tv_list_num)).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.tv_td_list_title)).setText("" + club.getClubName());
			((TextView)view.findViewById(R.id.tv_td_list_title)).setTextColor(Color.WHITE);
			((TextView)view.findViewById(R.id.tv_td_list_title)).setTextSize(AppControl.NA_FONT_SIZE);
			view.findViewById(R.id.row).setBackgroundColor(mContext.getResources().getColor(R.color.player_bar_bg));
		} else {
			// A null entry collapses the row with GONE, and VISIBLE is set again above so a
			// recycled hidden row reappears for the next non-null club.
			view.findViewById(R.id.row).setVisibility(View.GONE);
		}
		
		return view;
	}

}
