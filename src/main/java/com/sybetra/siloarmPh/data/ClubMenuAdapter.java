/*
 * Renders ClubMenu entries as list rows whose text comes from the entry's section number, not from
 * its stored subject. A row is inflated only when no recycled view is offered. Every bind looks
 * its views up again and resets visibility, title text, color, size and background, so no state
 * carries over between rows.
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

public class ClubMenuAdapter extends ArrayAdapter<ClubMenu> {
    private int mResource;
    private ArrayList<ClubMenu> menuList;
    private Context mContext;
	public ClubMenuAdapter(Context context, int layoutResource, ArrayList<ClubMenu> objects) {
		super(context, layoutResource, objects);
		mResource = layoutResource;
		menuList = objects;
		mContext = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mResource, null);
		}
		ClubMenu menu = menuList.get(position);
		if(menu != null) {
			NeoUtils.vResize(v, false);
			v.findViewById(R.id.row).setVisibility(View.VISIBLE);
			((TextView)v.findViewById(R.id.tv_list_num)).setVisibility(View.GONE);
			String clubBoardId = menu.getClubBoardId();
			// Both section and count must be integer strings, or parseInt throws
			// NumberFormatException out of getView.
			int clubBoardSection = Integer.parseInt(menu.getClubBoardSection());
			// the count is parsed but not shown
			Integer.parseInt(menu.getClubBoardCount());
			String menuName = "";
			// Sections 1 to 4 map to fixed labels; any other number leaves menuName empty, which
			// gives a blank title.
			switch(clubBoardSection) {
				case 1 :
					menuName = mContext.getString(R.string.club_intro);
					break;
				case 2 :
					menuName = mContext.getString(R.string.club_alarm);
					break;
				case 3 :
					menuName = mContext.getString(R.string.club_talk);
					break;
				case 4 :
					menuName = mContext.getString(R.string.club_noti);
					break;
				case 5 :
					// A board id that is null, empty or the literal text "null" selects
					// club_markadd; any other id selects club_markdel.
					if(clubBoardId == null || "".equals(clubBoardId) || "null".equals(clubBoardId))
						menuName = mContext.getString(R.string.club_markadd);
					else
						menuName = mContext.getString(R.string.club_markdel);
					break;
			}

			((TextView)v.findViewById(R.id.tv_td_list_title)).setText(menuName);
			((TextView)v.findViewById(R.id.tv_td_list_title)).setTextColor(Color.WHITE);
			((TextView)v.findViewById(R.id.tv_td_list_title)).setTextSize(AppControl.NA_FONT_SIZE);
			v.findViewById(R.id.row).setBackgroundColor(mContext.getResources().getColor(R.color.player_bar_bg));
		}else{
			// A null entry hides the row instead of throwing, and the view is still returned so it
			// can be recycled.
			v.findViewById(R.id.row).setVisibility(View.GONE);
		}
		return v;
	}
}
