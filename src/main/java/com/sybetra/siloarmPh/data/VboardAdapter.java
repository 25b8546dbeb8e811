/*
 * Lists MyMenu entries by name, from a list given through setList rather than the superclass's
 * storage. getCount returns the list's size, or zero before any list is set. Each bound row keeps
 * its title and row layout in a ViewHolder tag, draws the name white at AppControl.NA_FONT_SIZE,
 * and alternates two background colours by position.
 */
package com.sybetra.siloarmPh.data;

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

// VboardList
public class VboardAdapter extends ArrayAdapter {

    private Context context;
    private int mResource;
    private ArrayList<MyMenu> vboard_list;

    public VboardAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.mResource = resource;
    }

    /**
     * The reference is stored as given and not copied. notifyDataSetInvalidated makes attached
     * views rebuild, and null empties the list.
     */
    public void setList(ArrayList<MyMenu> vboards) {
        vboard_list = vboards;
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        if(vboard_list != null){
            return vboard_list.size();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(mResource, null);

            // The title and row views are looked up once per inflated row and reused from the tag
            // afterwards.
            ViewHolder vh = new ViewHolder();
            vh.vboardName = convertView.findViewById(R.id.file_list_title);
            vh.row = convertView.findViewById(R.id.row);

            convertView.setTag(vh);
        }

        // A null menu entry skips binding, so the row keeps whatever a recycled view showed last.
        final MyMenu menu = vboard_list.get(position);

        if(menu != null){
            NeoUtils.vResize(convertView, false);

            ViewHolder vh = (ViewHolder) convertView.getTag();

            vh.vboardName.setText(menu.getMenuName());

            vh.vboardName.setTextColor(Color.WHITE);
            vh.vboardName.setTextSize(AppControl.NA_FONT_SIZE);

            // Position 0 gets player_bar_bg2, position 1 gets player_bar_bg, and so on
            // alternating.
            if(position % 2 == 0){
                vh.row.setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg2));
            } else {
                vh.row.setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg));
            }
        }

        return convertView;
    }

    private static class ViewHolder{
        RelativeLayout row;
        TextView vboardName;
    }
}
