/*
 * Fills each row of the menu list with one string, shown as white text on alternating background
 * colours. The super constructor receives no items, so getCount answers from the held list
 * instead, or 0 when that list is null. Rows are reused through a ViewHolder stored in each view's
 * tag.
 */
package com.sybetra.siloarmPh.notConnect;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class DownBookAdapter extends ArrayAdapter {
	private Context context;
	private int resource;
	private ArrayList<String> list;

	//생성자
	public DownBookAdapter(Context context, int textViewResourceId, ArrayList<String> list) {
		// Only the layout id reaches ArrayAdapter, so its own item store stays empty, and getCount
		// and getView read list instead.
		super(context, textViewResourceId);

		this.context = context;
		this.resource = textViewResourceId;
		this.list = list;
	}

	/*
	 * list의 총 갯수
	 * 
	 *결과: list 총 갯수 
	 */
	public int getCount() {
		if(this.list != null)
			return this.list.size();

		return 0;
	}

	/*
	 * ListView의 getView 함수
	 * @param position: 위치 
	 * @param convertView: view
	 * @param parent: 부모 
	 * 
	 *결과: view 
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, null);

			holder = new ViewHolder();
			holder.file_list_title = (TextView) row.findViewById(R.id.file_list_title);
			holder.row = (RelativeLayout) row.findViewById(R.id.row);
			row.setTag(holder);
		} 

		// A null entry returns the row unfilled; a recycled row then keeps the text and colour it
		// last showed.
		if (this.list.get(position) == null) 
			return row;

		NeoUtils.vResize(row, false);	//크기 재설정
		// The tag holds the holder for both freshly inflated and recycled rows, so reading it here
		// covers either case.
		holder = (ViewHolder) row.getTag();

		holder.file_list_title.setText(this.list.get(position));
		holder.file_list_title.setTextColor(Color.WHITE);
		holder.file_list_title.setTextSize(AppControl.NA_FONT_SIZE);

		// Even positions use player_bar_bg2 and odd ones player_bar_bg, so rows 0 and 2 share one
		// colour and row 1 has the other.
		if(position%2 == 0)
		{
			holder.row.setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg2));
		}
		else
		{
			holder.row.setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg));
		}

		return row;
	}	

	/**
	 * Caches the child views so findViewById runs only when a row is inflated, not on every bind.
	 */
	private static class ViewHolder 
	{
		TextView file_list_title;
		RelativeLayout row;
	}
}
