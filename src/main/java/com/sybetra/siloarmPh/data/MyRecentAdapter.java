/*
 * Binds a list of MyRecent entries to rows inflated from the layout passed to the constructor, and
 * reuses a recycled row when one is given. Each non-null entry shows its subject, a space, its
 * file index and "회"; when the subject is null, empty or the literal string "null", it shows the
 * no-title string instead. The list number is hidden, and the title is drawn white at
 * AppControl.NA_FONT_SIZE on a fixed background.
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

// 최근 열람 리스트를 보여주기 위한 어댑터
public class MyRecentAdapter extends ArrayAdapter<MyRecent> {

    private int mResource;
    private Context mContext;
    /**
     * This holds the same list object passed to the constructor, and getView reads entries from it
     * by position.
     */
    private ArrayList<MyRecent> bookList;

    public MyRecentAdapter(Context context, int resource, ArrayList<MyRecent> objects) {
        super(context, resource, objects);
        this.mResource = resource;
        this.bookList = objects;
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mResource, null);
        }

        // A null entry is allowed in the list. It hides the row instead of failing.
        MyRecent book = bookList.get(position);

        if (book != null) {
            NeoUtils.vResize(v, false);
            // A recycled row may have been hidden by an earlier null entry, so every non-null
            // entry makes it visible again.
            v.findViewById(R.id.row).setVisibility(View.VISIBLE);

            TextView tv_list_num = v.findViewById(R.id.tv_list_num);
            tv_list_num.setVisibility(View.GONE);

            if (book.getSubject() == null || "".equals(book.getSubject()) ||
                    "null".equals(book.getSubject())) {
                TextView tv_td_list_title = v.findViewById(R.id.tv_td_list_title);
                tv_td_list_title.setText(mContext.getString(R.string.common_notitle));
            } else {
                TextView tv_td_list_title = v.findViewById(R.id.tv_td_list_title);
                // For example, subject "A" with file index 3 shows "A 3회".
                tv_td_list_title.setText(book.getSubject() + " " + book.getFileIdx() + "회");
            }

            //제목글씨색
            TextView tv_td_list_title = v.findViewById(R.id.tv_td_list_title);
            tv_td_list_title.setTextColor(Color.WHITE);

            tv_td_list_title.setTextSize(AppControl.NA_FONT_SIZE);

            // 배경색깔
            v.findViewById(R.id.row).setBackgroundColor(mContext.getResources().getColor(R.color.player_bar_bg));

        } else {
            // The row is set to GONE rather than removed, so a later non-null bind into this
            // recycled view must show it again.
            v.findViewById(R.id.row).setVisibility(View.GONE);
        }

        return v;
    }
}
