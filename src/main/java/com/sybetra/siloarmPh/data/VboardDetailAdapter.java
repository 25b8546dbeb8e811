/*
 * Binds Vboard posts to rows that show number, subject, writer and creation date, and lets the
 * user open, edit or delete a post. The context must be a VboardDetailList, because deleting and
 * editing cast it to call refreshData and startAcvitiyResult. Call setUserId before any row is
 * drawn, since the edit/delete check reads both master and userId. Call setmCode and setList with
 * the page as well, because their values go into the player intent. Tapping a row opens
 * VboardPlayer with the whole list and the tapped position. Delete posts to the server in the
 * background and then has the activity reload everything.
 */
package com.sybetra.siloarmPh.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.VboardDetailList;
import com.sybetra.siloarmPh.book.VboardRegister;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.player.VboardPlayer;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// VboardDetailList 어댑터 정의
public class VboardDetailAdapter extends ArrayAdapter {
    private Context context;
    private int mResource;
    /**
     * This is a raw list holding Vboard items. It is handed whole to the player as a parcelable
     * list extra.
     */
    private ArrayList list;
    private String mCode;
    /**
     * This holds the ids of users who may edit or delete any post, whoever wrote it.
     */
    private ArrayList<String> master;
    private String userId;
    /**
     * This is the page number of the current list. It is only forwarded to the player.
     */
    private int page;

    public VboardDetailAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.mResource = resource;
    }

    public void setmCode(String code){
        mCode = code;
    }

    public void setUserId(String id, ArrayList<String> list){
        userId = id;
        master = list;
    }

    /**
     * The page is stored with the list so a tap can tell the player which page the positions
     * belong to.
     */
    public void setList(ArrayList<Vboard> vboards, int page) {
        this.page = page;
        list = vboards;
        this.notifyDataSetInvalidated();
    }

    // 아이템 삭제 메소드(모든 데이터 다시 가져오기)
    public void removeItem() {
        ((VboardDetailList)context).refreshData();
    }

    @Override
    public int getCount() {
        // The count is overridden because the superclass holds no items, and it reports zero until
        // setList runs.
        if(list != null){
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(mResource, null);

            ViewHolder vh = new ViewHolder();
            vh.vboard_item = convertView.findViewById(R.id.vboard_item_layout);
            vh.vboard_num = convertView.findViewById(R.id.vboard_num);
            vh.vboard_title = convertView.findViewById(R.id.vboard_title);
            vh.vboard_writer = convertView.findViewById(R.id.vboard_writer);
            vh.vboard_date = convertView.findViewById(R.id.vboard_date);
            vh.vboard_update_btn = convertView.findViewById(R.id.vboard_update_btn);
            vh.vboard_delete_btn = convertView.findViewById(R.id.vboard_delete_btn);

            convertView.setTag(vh);
        }

        // Every item is cast to Vboard, so the list must hold only Vboard objects.
        final Vboard data = (Vboard) list.get(position);

        if(data != null){
            NeoUtils.vResize(convertView, false);
            ViewHolder vh = (ViewHolder) convertView.getTag();

            vh.vboard_num.setText(context.getString(R.string.vboard_detail_num, data.getNum()));
            vh.vboard_title.setText(context.getString(R.string.vboard_detail_subject, data.getSubject()));
            vh.vboard_writer.setText(context.getString(R.string.vboard_detail_writer, data.getWriter()));
            // createDate stays null when the post has no date or the date does not parse. The date
            // line is then filled with null.
            String createDate = null;
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.vboard_dateFormat));
            try {
                if(data.getCreatedate() != null){
                    Date date = sdf.parse(data.getCreatedate());
                    // The same pattern both parses and formats, so the text is only re-rendered in
                    // that pattern, and SimpleDateFormat's default leniency rolls over
                    // out-of-range fields.
                    createDate = sdf.format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            vh.vboard_date.setText(context.getString(R.string.vboard_detail_createDate, createDate));

            // 아이템 클릭 이벤트
            vh.vboard_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position, page, mCode and list are read when the row is tapped.
                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing VboardPlayer in the task and
                    // closes the activities above it.
                    Intent i = new Intent(context, VboardPlayer.class);
                    i.putExtra("MENUCODE", mCode);
                    i.putExtra("POSITION", position);
                    i.putExtra("PAGE", page);
                    i.putParcelableArrayListExtra("FILELIST", list);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                    Log.d("down", "아이템 클릭");

                    // The play count is sent for the tapped post after the player has been
                    // started.
                    GlobalBookFileList.SendCountDetail(context, list.get(position), "play");
                }
            });

            // 0 or 1, 배경색 2개
            if(position % 2 == 0){
                vh.vboard_item.setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg2));
            } else {
                vh.vboard_item.setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg));
            }

            // 관리자 또는 작성자와 userId 같을 경우 update, delete 버튼
            if(master.indexOf(userId) > -1 || userId.equals(data.getWriter())){
                // The delete and update listeners are attached only in this branch. Other rows
                // just hide the buttons.
                vh.vboard_update_btn.setVisibility(View.VISIBLE);
                vh.vboard_delete_btn.setVisibility(View.VISIBLE);
                vh.vboard_delete_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap starts a new AsyncTask. onPreExecute runs on the UI thread and
                        // shows a spinner that a touch outside it cannot dismiss.
                        new AsyncTask<Object, Integer, Boolean>() {
                            private ProgressDialog dialog;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                dialog = new ProgressDialog(context);
                                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                dialog.setMessage(context.getString(R.string.dialog_msg));
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }

                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                // After the dialog closes, success makes the activity re-fetch all
                                // data rather than drop the row locally. Failure is only logged.
                                dialog.dismiss();
                                if (aBoolean){
                                    removeItem();
                                } else {
                                    Log.d("down", " 실패 ");
                                }
                            }

                            @Override
                            protected Boolean doInBackground(Object... objects) {
                                ArrayList<NameValuePair> param = new ArrayList<>();
                                // The item is read from list at the time the task runs, using the
                                // position captured when the row was bound.
                                param.add(new BasicNameValuePair("bookid", ((Vboard) list.get(position)).getBookid()));
                                param.add(new BasicNameValuePair("id", ((Vboard) list.get(position)).getId()));

                                String result = HttpConnPost.httpConnGet(param, "/vboard/vbdelete.php", context);

                                // Only the exact response "1" counts as a successful delete. Any
                                // other text, such as "0", is treated as failure.
                                if(result.equals("1")){
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }.execute();
                    }
                });

                vh.vboard_update_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // type 1 and recordFlag true are passed along with the post's fields.
                        // Starting through the activity's startAcvitiyResult sends the result back
                        // to the activity, not to this adapter.
                        Intent intent = new Intent(context, VboardRegister.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("bookid", ((Vboard) list.get(position)).getBookid());
                        intent.putExtra("id", ((Vboard) list.get(position)).getId());
                        intent.putExtra("writer", ((Vboard) list.get(position)).getWriter());
                        intent.putExtra("subject", ((Vboard) list.get(position)).getSubject());
                        intent.putExtra("fileid", ((Vboard) list.get(position)).getFileid());
                        intent.putExtra("time", ((Vboard) list.get(position)).getRtime());
                        intent.putExtra("recordFlag", true);
                        ((VboardDetailList)context).startAcvitiyResult(intent);
                        Log.d("down", "업데이트");
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the buttons' space, so rows line up whether or
                // not the user owns the post.
                vh.vboard_update_btn.setVisibility(View.INVISIBLE);
                vh.vboard_delete_btn.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Caches one row's views, found once at inflation and reused through the view tag.
     */
    private static class ViewHolder{
        LinearLayout vboard_item;
        TextView vboard_num, vboard_title, vboard_writer, vboard_date;
        Button vboard_update_btn, vboard_delete_btn;
    }
}
