/*
 * Renders a list of Menu items as rows that show a title and a check mark, visible only for
 * checked items. Each row is inflated from the given layout once and then reused through
 * convertView.
 */
package com.sybetra.siloarmPh.playdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<Menu> {
    private ArrayList<Menu> mMenu;
    private int mResource;
    private ViewHolder vHolder = null;
    /**
     * Chooses the row style in getView. Only 0 fills in the row, so with any other value the rows
     * come back with whatever content they already had.
     */
    private int itemDiv = 0;
    private Context mContext;

    public MenuAdapter(Context context, int resId, ArrayList<Menu> menu, int itemDiv) {
        super(context, resId, menu);
        this.mResource = resId;
        this.mMenu = menu;
        this.itemDiv = itemDiv;
        this.mContext = context;
    }

    class ViewHolder {
        public CheckBox cb_menu = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            vHolder = new ViewHolder();

            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mResource, null);
            // The tag is what lets a recycled convertView hand back its holder in the else branch.
            v.setTag(vHolder);

        } else {
            vHolder = (ViewHolder) v.getTag();
        }
        Menu p = mMenu.get(position);
        // A null entry leaves the view untouched, so a recycled row keeps the previous item's
        // content.
        if (p != null) {
            switch (itemDiv) {
                case 0:
                    // Visibility is set in both branches because a recycled row may still show
                    // another item's check. INVISIBLE keeps the icon's space, so the titles stay
                    // aligned.
                    if (p.isChecked()) {
                        ((ImageView) v.findViewById(R.id.iv_check)).setVisibility(View.VISIBLE);
                        ((ImageView) v.findViewById(R.id.iv_check)).setImageResource(R.drawable.btn_sel_on);
                    } else {
                        ((ImageView) v.findViewById(R.id.iv_check)).setVisibility(View.INVISIBLE);
                    }
                    ((TextView) v.findViewById(R.id.tv_sel_name)).setText(p.getMenuTitle() + "");
                    break;
            }
        }
        return v;
    }
}
