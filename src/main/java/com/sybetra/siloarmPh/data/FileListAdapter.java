/*
 * Shows BookFile entries as list rows with optional checkboxes and tracks which rows are selected
 * so the caller can collect them. Selection lives in checkList, keyed by row position, where a
 * present key means checked. The checkbox, the title click and allChecked/allUnchecked all edit
 * it; getView reads it back to restore each recycled row. getDownInfo turns it into the chosen
 * files and empties it, and visibleCheckBox only sets a flag that getView reads on the next
 * redraw.
 */
package com.sybetra.siloarmPh.data;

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
import java.util.Iterator;

public class FileListAdapter extends ArrayAdapter<BookFile> {
    private int mResource;
    private ArrayList<BookFile> bookList;
    private Context mContext;
    private boolean checkBoxFlag = false;
    /**
     * Keys are positions into bookList, not file ids, so a selection only refers to the right
     * files while the list keeps its order; every value stored is true.
     */
    private HashMap<Integer, Boolean> checkList;

    public FileListAdapter(Context context, int layoutResource, ArrayList<BookFile> objects) {
        super(context, layoutResource, objects);
        mResource = layoutResource;
        bookList = objects;
        mContext = context;
        checkList = new HashMap<Integer, Boolean>();
    }

    public void visibleCheckBox(boolean flag) {
        checkBoxFlag = flag;
    }

    /**
     * Puts every position from 0 to size-1 and redraws; returns true, the new all-checked state.
     * On an empty list nothing is put.
     */
    public boolean allChecked() {
        for(int i = 0; i < bookList.size(); i++) {
            checkList.put(i, true);
        }
        notifyDataSetInvalidated();
        return true;
    }

    /**
     * Empties the selection and refreshes; returns false, the new state.
     */
    public boolean allUnchecked() {
        checkList.clear();
        notifyDataSetChanged();
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = null;
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mResource, null);

            // The holder is built only when inflating and kept in the view's tag, so recycled rows
            // reuse the same looked-up views.
            holder = new ViewHolder();
            holder.file_list_title = (TextView) v.findViewById(R.id.file_list_title);
            holder.row = (RelativeLayout) v.findViewById(R.id.row);
            holder.down_CheckBox = (CheckBox) v.findViewById(R.id.down_CheckBox);
            v.setTag(holder);
        }
        BookFile book = bookList.get(position);
        if(book != null) {
            NeoUtils.vResize(v, false);
            v.findViewById(R.id.row).setVisibility(View.VISIBLE);
            final ViewHolder rowHolder = (ViewHolder) v.getTag();
            // A null or empty subject falls back to the file_down_title string formatted with the
            // file index.
            if(book.getFileSubject() != null && !"".equals(book.getFileSubject())) {
                rowHolder.file_list_title.setText(""+book.getFileSubject());
            } else {
                rowHolder.file_list_title.setText(mContext.getString(R.string.file_down_title, (book.getFileIdx())));
            }
            rowHolder.file_list_title.setTextColor(Color.WHITE);
            rowHolder.file_list_title.setTextSize(AppControl.NA_FONT_SIZE);
            if(position%2 == 0) {
                rowHolder.row.setBackgroundColor(mContext.getResources().getColor(R.color.player_bar_bg2));
            } else {
                rowHolder.row.setBackgroundColor(mContext.getResources().getColor(R.color.player_bar_bg));
            }

            if(rowHolder.down_CheckBox != null) {
                // A recycled row may still show another position's mark, so the check state is set
                // from checkList on every bind.
                if (checkList.containsKey(position)) {
                    rowHolder.down_CheckBox.setChecked(true);
                } else {
                    rowHolder.down_CheckBox.setChecked(false);
                }

                // Listeners are replaced on every bind so each captures this row's current
                // position; the checkbox has already toggled itself, so only the map is updated.
                rowHolder.down_CheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkList.containsKey(position)) {
                            checkList.remove(position);
                        } else {
                            checkList.put(position, true);
                        }
                    }
                });

                if (checkBoxFlag) {
                    rowHolder.down_CheckBox.setVisibility(View.VISIBLE);
                    // With checkboxes shown, tapping the title toggles both the box and the map,
                    // keeping them in step.
                    rowHolder.file_list_title.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (checkList.containsKey(position)) {
                                rowHolder.down_CheckBox.setChecked(false);
                                checkList.remove(position);
                            } else {
                                rowHolder.down_CheckBox.setChecked(true);
                                checkList.put(position, true);
                            }

                        }
                    });
                    rowHolder.file_list_title.setClickable(true);
                } else {
                    // With checkboxes hidden, the title listener is removed and the title made
                    // unclickable, so a recycled row cannot change the selection.
                    rowHolder.down_CheckBox.setVisibility(View.GONE);
                    rowHolder.file_list_title.setOnClickListener(null);
                    rowHolder.file_list_title.setClickable(false);
                }
            }
        }else{
            v.findViewById(R.id.row).setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Collects the selected files in HashMap key order, which need not match list order, then
     * clears the selection, so a second call returns an empty list until rows are checked again.
     */
    public ArrayList<BookFile> getDownInfo() {
        ArrayList<BookFile> list = new ArrayList<BookFile>();
        Iterator<Integer> iter = checkList.keySet().iterator();
        while (iter.hasNext()) {
            int idx = iter.next();
            list.add(bookList.get(idx));
        }
        checkList.clear();
        return list;
    }

    private static class ViewHolder {
        CheckBox down_CheckBox;
        TextView file_list_title;
        RelativeLayout row;
    }
}
