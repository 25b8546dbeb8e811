/*
 * Shows LiveInfo entries as alternating-color rows titled with the live name. The entries live in
 * a separate list set through setList rather than in ArrayAdapter's own store, and getCount and
 * getView both read that list.
 */
package com.sybetra.siloarmPh.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;

public class LiveListAdapter extends ArrayAdapter<String> {
    private ArrayList<LiveInfo> list;
    private Context context;
	private int mResource;
    public LiveListAdapter(Context context, int layoutResource) {
        // No objects are passed to the superclass, so its own count stays 0 unless items are added
        // through ArrayAdapter.
        super(context, layoutResource);
        this.context = context;
        mResource = layoutResource;
    }
    @Override
   public int getCount() {
       // Before setList is called the superclass count, 0 for the empty store, is used, so no rows
       // are requested while list is null.
       return (list != null)? list.size() : super.getCount();
   }
   /**
    * Only stores the reference; no change notification is sent here.
    */
   public void setList(ArrayList<LiveInfo> list) {
       this.list = list;
   }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mResource, null);

			holder = new ViewHolder();
			holder.file_list_title = (TextView) v.findViewById(R.id.file_list_title);
            holder.row = (RelativeLayout) v.findViewById(R.id.row);
			v.setTag(holder);
		}
		LiveInfo live = list.get(position);
		if(live != null) {
            NeoUtils.vResize(v, false);
            v.findViewById(R.id.row).setVisibility(View.VISIBLE);
            ViewHolder rowHolder = (ViewHolder) v.getTag();
            rowHolder.file_list_title.setText(live.getLiveName());

            // Position 0 and other even rows use player_bar_bg2, odd rows player_bar_bg.
            if (position % 2 == 0) {
                rowHolder.row.setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg2));
            } else {
                rowHolder.row.setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg));
            }
		}else{
			v.findViewById(R.id.row).setVisibility(View.GONE);
		}

		return v;
	}
	private static class ViewHolder {
		TextView file_list_title;
        RelativeLayout row;
	}
}
