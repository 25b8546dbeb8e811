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
import java.util.HashMap;

/**
 * Content list with an optional checkbox on each row. Checked rows are kept in delList until
 * setRefresh removes them.
 */
class DownContentAdapter extends ArrayAdapter<String>
{
	private Context context;
	private int resource;
	private ArrayList<String> list;
	private boolean checkBoxFlag;						//체크 박스 플래그
	/**
	 * Keys are row positions and values are the row text at the moment it was checked.
	 */
	private HashMap<Integer, String> delList;			//삭제할 리스트

	//생성자
	DownContentAdapter(Context context, int textViewResourceId, ArrayList<String> list) {
		super(context, textViewResourceId);

		this.context = context;
		this.resource = textViewResourceId;
		this.list = list;
		this.delList = new HashMap<>();
	}

	/*
	 * 체크박스 여부
	 * @param checkBoxFlag: 체크박스 비지블 여부 
	 */
	void visibleCheckBox(boolean checkBoxFlag){
		this.checkBoxFlag = checkBoxFlag;
		// Invalidating makes every visible row bind again, so the new checkbox visibility appears
		// at once.
		this.notifyDataSetInvalidated();
	}

	/*
	 * 전체선택
	 */
	void selectAll(){
		for(int i=0; i<this.list.size(); i++){
			// Every position is marked. Rows already checked are overwritten with the same value.
			this.delList.put(i, this.list.get(i));	//삭제할 리스트에 담기
		}

		this.notifyDataSetInvalidated();
	}
	
	/*
	 * 전체해제
	 */
	void clearAll(){
		this.delList.clear();

		this.notifyDataSetInvalidated();
	}

	/*
	 * list 세팅
	 * @param list: list 
	 */
	public void setList(ArrayList<String> list)
	{
		// Nothing is notified here, and delList keeps positions that refer to the previous list.
		this.list = list;
	}

	/*
	 * list의 총 갯수
	 * 
	 *결과: list 총 갯수 
	 */
	@Override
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, null);
			holder = new ViewHolder();

			//파일 목록 세팅
			holder.file_list_title = (TextView) row.findViewById(R.id.file_list_title);	//파일이름
			holder.row = (RelativeLayout) row.findViewById(R.id.row);
			holder.down_CheckBox = (CheckBox) row.findViewById(R.id.down_CheckBox);
			row.setTag(holder);
		} 

		if (this.list.get(position) == null) 
			return row;

		NeoUtils.vResize(row, false);		//크기 재설정
		holder = (ViewHolder) row.getTag();

		holder.file_list_title.setText(this.list.get(position));
		holder.file_list_title.setTextColor(Color.WHITE);
		holder.file_list_title.setTextSize(AppControl.NA_FONT_SIZE);

		if(position%2 == 0)
		{
			holder.row.setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg2));
		}
		else
		{
			holder.row.setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg));
		}

		//플래그에 따라 checkbox 비지블 세팅 
		if(checkBoxFlag){
			holder.down_CheckBox.setVisibility(View.VISIBLE);
		}else{
			holder.down_CheckBox.setVisibility(View.GONE);
		}

		//삭제할 리스트에 있는경우 체크 표시
		if(delList.containsKey(position)){
			holder.down_CheckBox.setChecked(true);
		}else{
			holder.down_CheckBox.setChecked(false);
		}

		//체크박스 클릭
		holder.down_CheckBox.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				// A click toggles membership: an unchecked row is added and a checked row is
				// removed.
				if(!delList.containsKey(position)){
					delList.put(position, DownContentAdapter.this.list.get(position));	//삭제할 리스트에 담기
				}else{
					delList.remove(position);
				}
			}
		});

		return row;
	}	

	HashMap<Integer, String> getDelList() {
		return delList;
	}

	/*
	 * 리스트 삭제 및 새로고침
	 * @param checkBoxFlag: 체크 박스 플래그 
	 */
	void setRefresh(boolean checkBoxFlag){
		//list의 아이템 삭제
		for(int i=list.size()-1; i>=0; i--){
			// remove(Object) deletes the first entry equal to the stored text. With duplicate
			// names, an earlier copy with the same text is the one removed.
			if(delList.containsKey(i)){
				list.remove(delList.get(i));
			}
		}

		this.checkBoxFlag = checkBoxFlag;
		// Cleared after removal because the stored positions no longer match the shortened list.
		this.delList.clear();
		this.notifyDataSetInvalidated();
	}

	private static class ViewHolder 
	{
		TextView file_list_title;	//파일이름
		RelativeLayout row;			//row
		CheckBox down_CheckBox;
	}
}
