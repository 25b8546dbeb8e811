/*
 * Shows one page at a time of board posts for the menu section passed in the launching Intent,
 * loading each page from a server. onStart, the paging buttons and a returned search all call
 * refreshData, which runs ListTask. ListTask posts the section, page, row count and optional
 * keyword in the background, then splits the reply into a total count and JSON rows and parses the
 * rows with Gson. The worker thread writes list and total_page, and onPostExecute hands them to
 * the adapter and updates the page label. The fields page, searchFlag and searchText are shared
 * between the click handlers and that task.
 */
package com.sybetra.siloarmPh.book;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.Mboard;
import com.sybetra.siloarmPh.data.MboardDetailAdapter;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class MboardDetailList extends CustomActivity implements View.OnClickListener {

    private String menu_section;
    private String menu_code;
    private String title_str;
    private TextView vboard_page;
    private ListView vboard_detail_list_view;
    private MboardDetailAdapter adapter;
    private ArrayList<Mboard> list;

    private Button vboard_search_btn;
    private boolean searchFlag;
    private String searchText;
    private int ResultCode = 80010;
    /**
     * Request code for the search screen; onActivityResult acts only on results carrying this
     * code.
     */
    private int SearchResultCode = 90001;
    /**
     * Request code for the register screen and startAcvitiyResult. Its results need no handler
     * because onStart reloads the list whenever this screen becomes visible again.
     */
    private int RequestCode = 90010;
    /**
     * One-based page index. It is sent to the server and shown as "page/total_page".
     */
    private int page = 1;
    private int rows = 20;
    /**
     * Stays 0 until the first successful load, so the next-page button only shows a toast until
     * then, since 0 <= page.
     */
    private int total_page = 0;


    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs after onCreate and again on every return from another activity, so the
        // current page is fetched each time the screen is shown.
        refreshData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_mboard_detail_list);

        Intent i= getIntent();
        menu_section = i.getStringExtra("menu_section");
        menu_code = i.getStringExtra("menu_code");
        title_str = i.getStringExtra("TITLE");


        TextView tv_header_title = (TextView)findViewById(R.id.tv_header_title);
        tv_header_title.setText(title_str);

        SharedPreferences pref = getSharedPreferences("SILOARM", Context.MODE_PRIVATE);

        Button vboard_back_btn = (Button)findViewById(R.id.bt_back);
        Button vboard_home_btn = (Button)findViewById(R.id.bt_home);
        Button vboard_prev_page_btn = (Button)findViewById(R.id.vboard_back_btn);
        Button vboard_next_page_btn = (Button)findViewById(R.id.vboard_next_btn);
        vboard_search_btn = (Button)findViewById(R.id.vboard_search_btn);
        Button vboard_register_btn = (Button)findViewById(R.id.vboard_register_btn);
        vboard_detail_list_view = (ListView)findViewById(R.id.vboard_detail_list_view);
        vboard_page = (TextView)findViewById(R.id.vboard_page);

        vboard_back_btn.setOnClickListener(this);
        vboard_home_btn.setOnClickListener(this);
        vboard_prev_page_btn.setOnClickListener(this);
        vboard_next_page_btn.setOnClickListener(this);
        vboard_search_btn.setOnClickListener(this);
        vboard_register_btn.setOnClickListener(this);

        // The adapter starts empty and is filled by ListTask through setList. Setting it here lets
        // a failed load detach it and a later success attach it again.
        adapter =
                new MboardDetailAdapter(this, R.layout.i_mboard_item);
        adapter.setmCode(menu_code);
        adapter.setUserId(pref.getString("member_id", ""));
        vboard_detail_list_view.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.bt_home:
                NeoUtils.goTopMenu(this);
                break;

            case R.id.vboard_back_btn:
                // Page 1 is the lower bound. The page only changes when a reload follows, so the
                // label and the data stay in step.
                if(page <= 1){
                    NeoUtils.toastCustom(this, getString(R.string.vboard_player_toast_msg_back));
                }else{
                    page--;
                    refreshData();
                }
                break;
            case R.id.vboard_next_btn:
                if(total_page <= page){
                    NeoUtils.toastCustom(this, getString(R.string.vboard_player_toast_msg));
                }else{
                    page++;
                    refreshData();
                }
                break;
            case R.id.vboard_search_btn:
                Intent s_intent = new Intent(this, BoardSearchActivity.class);
                s_intent.putExtra("typeCode", 10);
                s_intent.putExtra("mCode", menu_code);
                s_intent.putExtra("TITLE", title_str);
                startActivityForResult(s_intent, SearchResultCode);
                break;
            case R.id.vboard_register_btn:
                Intent intent = new Intent(this, MboardRegister.class);
                intent.putExtra("menu_section", menu_section);
                startActivityForResult(intent, RequestCode);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void startAcvitiyResult(Intent intent) {
        startActivityForResult(intent, RequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == SearchResultCode){
            if(resultCode == RESULT_OK){
                // A blank or whitespace-only keyword turns search mode off instead of searching
                // for spaces. The button text shows the active keyword.
                searchText = data.getStringExtra("searchText");
                if(searchText.trim().length()>0){
                    searchFlag = true;
                    vboard_search_btn.setText(getString(R.string.common_search)+"("+searchText+")");
                    vboard_search_btn.setContentDescription(getString(R.string.common_search)+"("+searchText+")");
                }else{
                    searchFlag = false;
                    vboard_search_btn.setText(getString(R.string.common_search));
                    vboard_search_btn.setContentDescription(getString(R.string.common_search));
                }
                // Resets to page 1 because the filtered result may have fewer pages than the
                // current index.
                page = 1;
                refreshData();
                Log.d("down", " 검색어  = "+searchText);

            }
        }
    }


    //리스트태스크를 수행한다.
    //처음 시작시에도 호출한다.
    public void refreshData() {

        // doInBackground reads these arguments by position: 0 is the path, 1 is the section sent
        // as "bookid", 2 is the page and 3 is the row count.
        new ListTask(MboardDetailList.this).execute("/mboard/mboardinfo.php", menu_section, Integer.toString(page), Integer.toString(rows));
    }


    /**
     * Runs one fetch. A spinner dialog blocks touches outside it until onPostExecute dismisses it.
     */
    private class ListTask extends AsyncTask<String, Integer, Boolean> {

        Context context;

        ProgressDialog mDialog;
        ListTask(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            Intent intent = new Intent();

            mDialog = new ProgressDialog(context);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setMessage(context.getString(R.string.dialog_loading));
            mDialog.show();
        }

        protected Boolean doInBackground(String... urls) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("bookid",urls[1]));
            params.add(new BasicNameValuePair("page", urls[2]));
            params.add(new BasicNameValuePair("rows", urls[3]));
            // The keyword is added only while searchFlag is set, so clearing the search returns
            // the unfiltered list.
            if(searchFlag){
                params.add(new BasicNameValuePair("keyword", searchText));
            }
            String response = HttpConnPost.httpConnGet(params, urls[0], context);

            //게시물이 없으면 실패로 처리한다.
            if(response.equals("[[]]")){
                return false;
            }else if(response.contains("[[]]")){
                if(!response.substring(0, 1).equals("{")){
                    return false;
                }
            }

            //전체게시물수와 데이터를 분리한다.
            String[] resultArr = response.split(":\\|\\|\\|\\|:");
            if (resultArr.length < 2)
            {
                //예외 에러
                return false;
            }

            // Non-digits are stripped from the count before dividing. For example, a count of 45
            // with rows 20 gives ceil(2.25) = 3 pages.
            total_page = (int) Math.ceil(Integer.parseInt(resultArr[0].replaceAll("[^0-9]","").trim()) / (double) rows);
            try {
                // Wraps the row objects in brackets so they parse as one JSON array, then
                // re-serializes the result for Gson.
                resultArr[1] = new JSONArray("["+resultArr[1].trim()+"]").toString();
            } catch (JSONException e) {
                //파싱에 실패하면 첫 글자를 빼고 다시 시도한다.
                try {
                    // The retry drops the first character. If it fails too, resultArr[1] keeps its
                    // raw text and Gson parses that as it is.
                    resultArr[1] = new JSONArray("["+resultArr[1].trim().substring(1)+"]").toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            Gson gson = new Gson();

            Mboard[] m = gson.fromJson(resultArr[1], Mboard[].class);
            // A new list is built on every success, so the adapter never receives rows from a
            // previous page.
            list = new ArrayList<Mboard>();
            Collections.addAll(list, m);

            return true;
        }


        /**
         * Runs on the UI thread after doInBackground, so the view and adapter are touched only
         * here.
         */
        protected void onPostExecute(Boolean result) {
            if(result){
                if(vboard_detail_list_view.getAdapter() == null){
                    vboard_detail_list_view.setAdapter(adapter);
                }
                adapter.setList(list, page);
                adapter.notifyDataSetChanged();
            }else{
                NeoUtils.toastCustom(context, context.getString(R.string.vboard_list_toast_masg));
                // On failure the adapter is detached so rows from the previous page are not shown;
                // the next success attaches it again.
                vboard_detail_list_view.setAdapter(null);
            }
            // The label is updated on failure too. In that case total_page keeps the value from
            // the last successful load.
            vboard_page.setText(String.valueOf(page) + "/" + String.valueOf(total_page));
            mDialog.dismiss();

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back finishes the activity through onBackPressed. Returning true consumes every key-up
        // event, including the menu key.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
        }
        return true;
    }

}
