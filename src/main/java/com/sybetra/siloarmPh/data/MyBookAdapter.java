/*
 * Renders MyBook items as single-line rows showing only the title, in white at
 * AppControl.NA_FONT_SIZE on the player_bar_bg colour, with the number column hidden.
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

public class MyBookAdapter extends ArrayAdapter<MyBook> {
	private int mResource;
	private ArrayList<MyBook> bookList;
	
	private Context mContext;
	
	/**
	 * Hands the same list to ArrayAdapter and keeps it too, so the count and getView both read one
	 * shared list.
	 */
	public MyBookAdapter(Context context, int resource, ArrayList<MyBook> bdata) {
		super(context, resource, bdata);
		mResource = resource;
		bookList = bdata;
		mContext = context;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;
		if(view == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(mResource, null);
		}
				
		MyBook book = bookList.get( position );
		// A null entry collapses the row with GONE; VISIBLE is set again for non-null entries
		// because rows are recycled, and the "" prefix turns a null title into the text "null".
		if( book != null ) {
			NeoUtils.vResize(view, false);
			view.findViewById(R.id.row).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.tv_list_num)).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.tv_td_list_title)).setText("" + book.getTitle());
			((TextView)view.findViewById(R.id.tv_td_list_title)).setTextColor(Color.WHITE);
			((TextView)view.findViewById(R.id.tv_td_list_title)).setTextSize(AppControl.NA_FONT_SIZE);
			view.findViewById(R.id.row).setBackgroundColor(mContext.getResources().getColor(R.color.player_bar_bg));
		} else {
			view.findViewById(R.id.row).setVisibility(View.GONE);
		}
		
		return view;
	}

}
