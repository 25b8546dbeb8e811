/*
 * Shows SingFile songs from a list given through setSingFiles instead of the superclass's own
 * storage. getCount and getView both read that list. Each row keeps its views in a ViewHolder
 * stored as the view's tag, alternates two background colours by position, and shows singer, title
 * and song number. The play button opens SingPlayer with the song's fields and reports a "play"
 * count through GlobalBookFileList.SendCountDetail. The lyrics button opens SingContentActivity
 * with the same fields except fileid, and sends no count.
 */
package com.sybetra.siloarmPh.data;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.SingContentActivity;
import com.sybetra.siloarmPh.player.SingPlayer;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;

// 노래 리스트를 보여주는 어댑터
public class SingSearchAdapter extends ArrayAdapter<SingFile> {

    /**
     * This stays null until setSingFiles is called. While it is null the list reports zero items.
     */
    private ArrayList<SingFile> singFiles;
    private int mResource;
    private Context context;

    public SingSearchAdapter(Context context, int resource) {
        super(context, resource);
        this.mResource = resource;
        this.context = context;
    }

    /**
     * The list reference is replaced, not copied. notifyDataSetInvalidated then makes attached
     * list views rebuild from the new list, and passing null leaves the adapter empty.
     */
    public void setSingFiles(ArrayList<SingFile> sing) {
        singFiles = sing;
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        if(singFiles != null){
            return singFiles.size();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(mResource, null);

            // The holder is built only when a row is first inflated. Recycled rows reuse the
            // holder in their tag, so findViewById runs once per row view.
            ViewHolder vh = new ViewHolder();
            vh.sing_item_layout = convertView.findViewById(R.id.sing_item_layout);
            vh.singer = convertView.findViewById(R.id.singer);
            vh.sing_name = convertView.findViewById(R.id.sing_name);
            vh.sing_code = convertView.findViewById(R.id.sing_code);
            vh.sing_play_btn = convertView.findViewById(R.id.sing_play_btn);
            vh.sing_words_btn = convertView.findViewById(R.id.sing_words_btn);

            convertView.setTag(vh);
        }

        // The song is final so the click listeners created below capture the song bound in this
        // call.
        final SingFile singFile = singFiles.get(position);

        if(singFile != null){
            NeoUtils.vResize(convertView, false);

            final ViewHolder vh = (ViewHolder) convertView.getTag();

            // Even positions get player_bar_bg2 and odd positions get player_bar_bg, so positions
            // 0, 1, 2 come out bg2, bg, bg2.
            if(position %2 == 0){
                vh.sing_item_layout.setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg2));
            } else {
                vh.sing_item_layout.setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg));
            }

            vh.singer.setText(context.getString(R.string.sing_singer, singFile.getSinger()));
            vh.sing_name.setText(singFile.getSubject());
            vh.sing_code.setText(context.getString(R.string.sing_code, String.valueOf(singFile.getNum())) );

            // 플레이 버트 클릭이벤트
            vh.sing_play_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SingPlayer.class);
                    intent.putExtra("subject", singFile.getSubject());
                    intent.putExtra("fileid", singFile.getFileid());
                    intent.putExtra("singer", singFile.getSinger());
                    intent.putExtra("writer", singFile.getWriter());
                    intent.putExtra("songwriter", singFile.getSongwriter());
                    intent.putExtra("content", singFile.getContent());
                    context.startActivity(intent);
                    // The play count is reported after the player activity is started, and only
                    // the play button reports it.
                    GlobalBookFileList.SendCountDetail(context, singFile, "play");
                }
            });

            // 가사 버튼 클릭이벤트
            vh.sing_words_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lyrics screen gets the same text fields as the player but no fileid.
                    Intent intent = new Intent(context, SingContentActivity.class);
                    intent.putExtra("subject", singFile.getSubject());
                    intent.putExtra("singer", singFile.getSinger());
                    intent.putExtra("writer", singFile.getWriter());
                    intent.putExtra("songwriter", singFile.getSongwriter());
                    intent.putExtra("content", singFile.getContent());
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Caches one row's views so they are not searched for again when the row is reused.
     */
    private static class ViewHolder {
        RelativeLayout sing_item_layout;
        TextView singer, sing_name, sing_code;
        Button sing_play_btn, sing_words_btn;
    }
}
