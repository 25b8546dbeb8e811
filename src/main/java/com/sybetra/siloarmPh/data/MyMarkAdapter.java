/*
 * Renders MyMark bookmarks as rows titled by subject and file index. In edit mode it adds a check
 * icon that reflects each mark's checked flag. setEdit only stores the mode, so the caller must
 * trigger a redraw for the icons to appear or disappear.
 */
package com.sybetra.siloarmPh.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;

public class MyMarkAdapter extends ArrayAdapter<MyMark> {
	private int mResource;
	private ArrayList<MyMark> bookList;
	private Context mContext;
	
	/**
	 * Edit-mode flag, a boxed Boolean that starts false and is read on every bind.
	 */
	private Boolean editYn = false;
	
	public MyMarkAdapter(Context context, int resource, ArrayList<MyMark> bdata) {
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
				
		MyMark book = bookList.get( position );
		if( book != null ) {
			NeoUtils.vResize(view, false);
			view.findViewById(R.id.row).setVisibility(View.VISIBLE);
			
			// Out of edit mode the check icon is GONE and takes no space; in edit mode it shows
			// btn_sel_on for checked marks and btn_sel_off for the rest.
			if(editYn) {
				((ImageView)view.findViewById(R.id.iv_check)).setVisibility(View.VISIBLE);
				if(book.getChecked()){
					((ImageView)view.findViewById(R.id.iv_check)).setImageResource(R.drawable.btn_sel_on);
				} else {
					((ImageView)view.findViewById(R.id.iv_check)).setImageResource(R.drawable.btn_sel_off);
				}
			} else {
				((ImageView)view.findViewById(R.id.iv_check)).setVisibility(View.GONE);
			}
			((TextView)view.findViewById(R.id.tv_list_num)).setVisibility(View.GONE);
			// A null, empty or literal "null" subject shows common_notitle; otherwise the title is
			// the subject, a space, and file_down_title formatted with fileIdx, e.g. subject
			// "Poems" with index "2".
			if(book.getSubject() == null || "".equals(book.getSubject()) || "null".equals(book.getSubject()) ) {
				((TextView)view.findViewById(R.id.tv_td_list_title)).setText(mContext.getString(R.string.common_notitle));
			} else {
				((TextView)view.findViewById(R.id.tv_td_list_title)).setText(book.getSubject() + " " + mContext.getString(R.string.file_down_title, book.getFileIdx()));
			}
			((TextView)view.findViewById(R.id.tv_td_list_title)).setTextColor(Color.WHITE);
			((TextView)view.findViewById(R.id.tv_td_list_title)).setTextSize(AppControl.NA_FONT_SIZE);
			view.findViewById(R.id.row).setBackgroundColor(mContext.getResources().getColor(R.color.player_bar_bg));
		} else {
			view.findViewById(R.id.row).setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * Does not notify the list; rows change only when getView next runs, for example after
	 * notifyDataSetChanged.
	 */
	public void setEdit(boolean bool){
		this.editYn = bool;
	}

}
