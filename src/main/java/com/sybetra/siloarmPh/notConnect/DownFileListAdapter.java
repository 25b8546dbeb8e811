/*
 * Formats each downloaded file name through the file_down_title string resource and shows it as
 * white text on alternating row colours. It passes no items to ArrayAdapter and answers getCount
 * from its own list, or 0 when that list is null. The row layout includes a checkbox, which this
 * adapter hides on every bind.
 */
package com.sybetra.siloarmPh.notConnect;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;

class DownFileListAdapter extends ArrayAdapter {

	private Context context;
	private int resource;
	private ArrayList<String> list;			//다운로드 파일 리스트

	/*
	 * 생성자
	 * @param context: 컨텍스트 
	 * @param resId: 아이템레이아웃 
	 * @param list: 다운로드 파일 리스트 
	 */
	DownFileListAdapter(Context context, int resId, ArrayList<String> list) {
		// Only the layout id reaches ArrayAdapter, so its own item store stays empty and getView
		// reads list instead.
		super(context, resId);

		this.context = context;
		this.resource = resId;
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
			// The checkbox is looked up once at inflation so each later bind can hide it without
			// searching again.
			holder.down_CheckBox = (CheckBox) row.findViewById(R.id.down_CheckBox);
			row.setTag(holder);
		} 

		// A null entry returns the row unfilled, and a recycled row keeps the content it last
		// showed.
		if (this.list.get(position) == null) 
			return row;

		NeoUtils.vResize(row, false);	//크기 재설정
		holder = (ViewHolder) row.getTag();

		// The name is passed as the format argument of file_down_title, so a name such as 3
		// appears inside that resource's text rather than on its own.
		holder.file_list_title.setText(context.getString(R.string.file_down_title, this.list.get(position)));
		holder.file_list_title.setTextColor(Color.WHITE);
		holder.file_list_title.setTextSize(AppControl.NA_FONT_SIZE);

		// Even positions use player_bar_bg2 and odd ones player_bar_bg, alternating the row
		// colours.
		if(position%2 == 0)
		{
			holder.row.setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg2));
		}
		else
		{
			holder.row.setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg));
		}
		// Hiding the checkbox on every bind keeps it gone in this list whatever the layout's
		// default visibility is.
		holder.down_CheckBox.setVisibility(View.GONE);

		return row;
	}	

	/**
	 * Caches the child views of an inflated row, including the checkbox that is always hidden
	 * here.
	 */
	private static class ViewHolder 
	{
		TextView file_list_title;
		RelativeLayout row;
		CheckBox down_CheckBox;
	}
}
