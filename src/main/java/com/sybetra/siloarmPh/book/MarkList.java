/*
 * Shows the member's bookmarks one page at a time, lets the user select and delete them, and plays
 * a tapped bookmark in RecPlayer. Each resume clears the adapter and calls getMarkList, whose
 * MarkListThread posts the page request, fills the adapter and then calls setMarkList to recompute
 * the page count. A tap stores the row in filePos, and playCount runs at once or after a
 * confirmation popup returns. playCount stores the mark's menu code, position and file index in
 * fields. PlayThread then fetches the book's file list, picks the matching file and calls playSt,
 * which reads those fields into the player intent. Edit mode reuses the list rows: the check flags
 * on array_Mark decide which marks delMark sends to the server.
 */
package com.sybetra.siloarmPh.book;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.BookFile;
import com.sybetra.siloarmPh.data.MyMark;
import com.sybetra.siloarmPh.data.MyMarkAdapter;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.player.RecPlayer;
import com.sybetra.siloarmPh.util.NeoUtils;
import com.sybetra.siloarmPh.util.Popup_Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkList extends CustomActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code for the mobile-data confirmation popup; its OK result calls playCount in
     * onActivityResult.
     */
    private static final int WIFI_ACTIVITY = 1001;
    /**
     * Request code for the delete confirmation popup; its OK result sends one delete request per
     * checked mark.
     */
    private static final int DELETE_REQ = 1002;

    /**
     * Static reference set in onCreate; the toasts, popups, HTTP calls and inner AsyncTasks all
     * use it as their Context.
     */
    public static Context mContext;

    private String menuTitle = "";
    private TextView tv_header;
    private RelativeLayout layout_pageBtn;
    private RelativeLayout buttonLayout;//버튼비저블처리
    private Button editBtn;
    private Button allBtn;
    private Button delBtn;
    private TextView pageNum, textNoList;
    private Button beforeBtn;
    private Button nextBtn;
    private ListView mList;

    private MyMarkAdapter bookAdapter;
    /**
     * Total number of bookmarks reported by the server; setImageLayout turns it into totalPage.
     */
    private int totalCount = 0;
    /**
     * Starts at 1 so setPage has a valid upper bound before the first response arrives.
     */
    private int totalPage = 1;

    /**
     * Replaced by each successful PlayThread response and passed to the player as a JSON string in
     * playSt.
     */
    private JSONObject bookInfo;

    /**
     * Handed to the adapter's constructor; selection, select-all and delete read marks from it by
     * the positions the list view reports.
     */
    private ArrayList<MyMark> array_Mark = null;
    private Handler mbuttonOn = null;
    private Runnable mBtnRunnable;
    /**
     * One-based page sent as "page"; setPage keeps it between 1 and totalPage.
     */
    private int pageNo = 1;

    /**
     * True while in edit mode; it switches onItemClick from playing to toggling selection and
     * makes Back leave edit mode first.
     */
    private boolean editYn = false;

    /**
     * Row of the tapped mark; playCount reads it, possibly only after the mobile-data popup has
     * returned.
     */
    private int filePos = 0;
    /**
     * Playback position parsed from the bookmark by playCount and passed to the player as MARKPOS.
     */
    private int markPos = 0;   //북마크 포지션
    /**
     * Rebuilt by PlayThread from the server's file list and passed whole to the player as
     * FILELIST.
     */
    private ArrayList array_File = null;

    /**
     * Tracks only the last select-all press, not the individual checks; it flips on every press.
     */
    private boolean allSelected = false;
    private String libName = "";
    BookFile play_file;

    /**
     * Menu code of the mark being played, set by playCount and sent as three separate extras in
     * playSt.
     */
    String tmpCode = "";
    /**
     * File index of the bookmark, set by playCount; PlayThread compares each file's file_idx
     * against it.
     */
    int recentPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.a_mark_list);
        Log.d("down", "호출");

        array_Mark = new ArrayList<MyMark>();
        array_File = new ArrayList<BookFile>();
        getIntent().getStringExtra("MENU");
        // The adapter is built over array_Mark, which exists before initLayout runs.
        bookAdapter = new MyMarkAdapter(this, R.layout.i_mark_list, array_Mark);
        initLayout();

        // Moves accessibility focus to the back button and reads the header aloud; getMarkList
        // posts it with a 500 ms delay so the list screen has time to draw.
        mBtnRunnable = new Runnable() {
            @Override
            public void run() {
                NeoUtils.grabAccessibilityFocus((Button) findViewById(R.id.bt_back));
                NeoUtils.readingVoice(mContext, menuTitle);
            }
        };
        mbuttonOn = new Handler();
    }

    @Override
    protected void onResume() {
        // Clears and reloads on every resume, including returns from the player and the popups, so
        // the list reflects any changes made elsewhere.
        bookAdapter.clear();
        // onResume already runs on the UI thread, so runOnUiThread runs getMarkList straight away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                getMarkList();
            }
        });
        super.onResume();
    }

    private void initLayout() {
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.bt_home).setOnClickListener(this);
        tv_header = (TextView) findViewById(R.id.tv_header_title);

        layout_pageBtn = (RelativeLayout) findViewById(R.id.layout_pageBtn);
        buttonLayout = (RelativeLayout) findViewById(R.id.buttonLayout);
        editBtn = (Button) findViewById(R.id.editBtn);
        editBtn.setOnClickListener(this);

        allBtn = (Button) findViewById(R.id.allBtn);
        allBtn.setOnClickListener(this);

        delBtn = (Button) findViewById(R.id.delBtn);
        delBtn.setOnClickListener(this);

        pageNum = (TextView) findViewById(R.id.pageNum);
        beforeBtn = (Button) findViewById(R.id.beforeBtn);
        beforeBtn.setOnClickListener(this);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);

        mList = (ListView) findViewById(R.id.listView1);
        mList.setOnItemClickListener(this);

        textNoList = (TextView) findViewById(R.id.textNoList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;

            case R.id.bt_home:
                NeoUtils.goTopMenu(mContext);
                break;

            case R.id.editBtn:
                getEdit();
                break;

            case R.id.allBtn:
                allCheck();
                break;

            case R.id.delBtn:
                delPopup();
                break;

            case R.id.beforeBtn:
                setPage(false);
                break;

            case R.id.nextBtn:
                setPage(true);
                break;
        }

    }


    /**
     * Enters edit mode: shows select-all and delete, hides paging, and tells the adapter to draw
     * the rows as selectable.
     */
    private void getEdit() {    //편집 처리
        editYn = true;
        editBtn.setVisibility(View.GONE);
        allBtn.setVisibility(View.VISIBLE);
        delBtn.setVisibility(View.VISIBLE);
        layout_pageBtn.setVisibility(View.GONE);

        bookAdapter.setEdit(true);
        bookAdapter.notifyDataSetChanged();
    }


    /**
     * Sets every mark to the opposite of the last select-all state. For example, if the user
     * checks all rows by tapping, allSelected is still false, so the next press checks them all
     * again rather than clearing them.
     */
    private void allCheck() {
        if (allSelected) {
            allSelected = false;
            for (int i = 0; i < array_Mark.size(); i++) {
                array_Mark.get(i).setChecked(false);
            }
        } else {
            allSelected = true;
            for (int i = 0; i < array_Mark.size(); i++) {
                array_Mark.get(i).setChecked(true);
            }
        }
        bookAdapter.notifyDataSetChanged();
    }


    /**
     * Scans every mark for a check. With none checked it only shows a toast; otherwise it opens
     * the confirmation popup, whose result arrives in onActivityResult under DELETE_REQ.
     */
    private void delPopup() {       //리스트에서 선택된 mark 삭제 팝업을 띄운다
        boolean checked = false;
        for (int i = 0; i < array_Mark.size(); i++) {
            if (array_Mark.get(i).getChecked()) {
                checked = true;
            }
        }

        if (!checked) {
            NeoUtils.toastCustom(mContext, getString(R.string.dialog_noreccheck));

        } else {
            String msg = "";
            msg = mContext.getString(R.string.dialog_recdel);

            Intent popupintent = new Intent(mContext, Popup_Message.class);
            popupintent.putExtra("MSG", msg);
            popupintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(popupintent, DELETE_REQ);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("", "@edit resultCode = " + resultCode + ", requestCode= " + requestCode);

        // Only RESULT_OK is acted on, so cancelling either popup leaves the screen unchanged. On
        // return, Android calls onResume after this method, and onResume reloads the list while
        // the delete requests may still be in flight.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {

                    // WIFI_ACTIVITY: the user agreed to play over mobile data.
                    case WIFI_ACTIVITY:
                        playCount();
                        break;

                    // Sends one delete request per checked mark, each on its own AsyncTask. Their
                    // finishing order is not fixed. Any non-OK result is ignored here.
                    case DELETE_REQ:
                        //리스트 삭제 서버 요청
                        for (int i = 0; i < array_Mark.size(); i++) {
                            if (array_Mark.get(i).getChecked()) {
                                delMark(array_Mark.get(i).getBookId(), array_Mark.get(i).getSection(), array_Mark.get(i).getLibname(),
                                        array_Mark.get(i).getMarkId());
                            }
                        }
                        break;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Builds the form fields that identify one bookmark for the member and posts them on a new
     * DelThread. Unlike the other requests, it goes through httpLoginPost.
     */
    private void delMark(String bookId, String section, String libname, String markid) {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

        nameValuePair.add(new BasicNameValuePair("memberId", AppControl.member_key));
        nameValuePair.add(new BasicNameValuePair("bookId", bookId));
        nameValuePair.add(new BasicNameValuePair("bookmarkId", markid));
        nameValuePair.add(new BasicNameValuePair("bookSection", section));
        nameValuePair.add(new BasicNameValuePair("bookLibname", libname));


        Log.e("", "nameValuePair:" + nameValuePair);
        new DelThread().execute(nameValuePair);
    }

    /**
     * Reverses getEdit and shows paging again; the check flags on the marks are left as they were.
     */
    private void cancelEdit() {
        editYn = false;
        editBtn.setVisibility(View.VISIBLE);
        allBtn.setVisibility(View.GONE);
        delBtn.setVisibility(View.GONE);
        layout_pageBtn.setVisibility(View.VISIBLE);

        bookAdapter.setEdit(false);
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * Moves one page and reloads, or clamps and shows a toast at either end. For example, with
     * totalPage 3 and pageNo 3, "next" raises pageNo to 4, which is over the limit, so it shows
     * the end toast, sets pageNo back to 3 and sends no request.
     */
    private void setPage(boolean next) {
        if (next) {
            pageNo++;
            if (pageNo > totalPage) {
                NeoUtils.toastCustom(mContext, getString(R.string.listview_row_end));
                pageNo = totalPage;
            } else {
                getMarkList();
            }
        } else {
            pageNo--;
            if (pageNo < 1) {
                NeoUtils.toastCustom(mContext, getString(R.string.listview_row_start));
                pageNo = 1;
            } else {
                getMarkList();
            }
        }
    }


    private void setImageLayout(boolean vview) {
        layout_pageBtn.setVisibility(View.VISIBLE);

        // totalPage is recomputed from the latest totalCount on every successful load, so the
        // bounds used by setPage follow the server's count.
        totalPage = NeoUtils.getListPageMax(totalCount);
        // The visible label gets pageNo then totalPage, while the spoken description string gets
        // totalPage then pageNo, so each resource has to expect its own argument order.
        pageNum.setText(getString(R.string.list_count_format_per_no_parenthesis, pageNo, totalPage));
        pageNum.setContentDescription(getString(R.string.list_count_format, totalPage, pageNo));
    }

    /**
     * Resets the header and buttons, schedules the focus-and-speak runnable again, and requests
     * page pageNo with AppControl.SIL_LIST_SIZE rows; the response is handled in MarkListThread.
     */
    private void getMarkList() {
        tv_header.setText(getString(R.string.menu_bookmark));
        layout_pageBtn.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);//버튼비저블처리

        mbuttonOn.postDelayed(mBtnRunnable, 500);

        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

        Log.e("", "getlist: auth:" + nameValuePair);

        nameValuePair.add(new BasicNameValuePair("memberId", AppControl.member_key));
        nameValuePair.add(new BasicNameValuePair("page", "" + pageNo));
        nameValuePair.add(new BasicNameValuePair("rows", "" + AppControl.SIL_LIST_SIZE));
        Log.d("down", "memberid =" + AppControl.member_key);
        Log.d("down", "page =" + pageNo);
        Log.d("down", "rows =" + AppControl.SIL_LIST_SIZE);

        new MarkListThread().execute(nameValuePair);
    }


    /**
     * Called only after the adapter has been refilled. It re-attaches the adapter and listener,
     * then updates the page label from the new totalCount.
     */
    public void setMarkList() {
        mList.setOnItemClickListener(this);
        mList.setAdapter(bookAdapter);

        setImageLayout(false);
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * In edit mode a tap flips the mark's check and appends the selected or deselected text to the
     * row title for screen readers. Otherwise, marks whose subject equals the no-title string are
     * refused with a toast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (editYn) { //mark 선택처리
            if (array_Mark.get(position).getChecked()) {
                array_Mark.get(position).setChecked(false);
                view.setContentDescription(((TextView) view.findViewById(R.id.tv_td_list_title)).getText().toString() + getString(R.string.common_deselected));
            } else if (!(array_Mark.get(position).getChecked())) {
                array_Mark.get(position).setChecked(true);
                view.setContentDescription(((TextView) view.findViewById(R.id.tv_td_list_title)).getText().toString() + getString(R.string.common_selected));
            }
            bookAdapter.notifyDataSetChanged();

        } else {  //음성파일 플레이시  / 주의와 경고 팝업을 띄운다.
            final MyMark myBook = bookAdapter.getItem(position);

            if (getString(R.string.common_notitle).equals(myBook.getSubject())) {
                NeoUtils.toastCustom(mContext, getString(R.string.error_marknull));
            } else {
                // Stored before any popup is opened, because on the confirmation path playCount
                // reads it later from onActivityResult.
                filePos = position;
                // If either AppControl.LTE_YN or NeoUtils.getConn is true, playback starts at
                // once; otherwise the user must confirm the popup first.
                if (AppControl.LTE_YN || NeoUtils.getConn(mContext)) {    //lTE일때 play카운트
                    playCount();

                } else {
                    String msg = mContext.getString(R.string.dialog_lteerror);

                    Intent popupintent = new Intent(mContext, Popup_Message.class);
                    popupintent.putExtra("MSG", msg);
                    popupintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(popupintent, WIFI_ACTIVITY);
                }
            }

        }
    }

    /**
     * Must run only after PlayThread has set play_file, bookInfo, libName and array_File, since
     * the intent reads them all. IDX is zero-based: a file_idx of "3" is sent as 2, and a
     * non-numeric idx throws NumberFormatException.
     */
    private void playSt(String fileId, String title, String id, String idx, String section) {

        Intent intent = new Intent(MarkList.this, RecPlayer.class)
                .putExtra("ID", fileId)
                .putExtra("TITLE", title)
                .putExtra("IDX", Integer.parseInt(idx) - 1)
                .putExtra("MENUCODE", tmpCode)
                .putExtra("MENUUPPER", tmpCode)
                .putExtra("MENUTYPE", tmpCode)
                .putExtra("BOOKID", id)
                .putExtra("BOOKFILEID", play_file.getBookFileId())
                .putExtra("BOOKSECTION", section)
                .putExtra("MARKPOS", markPos)
                .putExtra("LIBNAME", libName)
                .putExtra("bookInfo", bookInfo.toString())
                .putParcelableArrayListExtra("FILELIST", array_File)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mContext.startActivity(intent);



    }

    /**
     * Posts the playCount fields to "/bookStreaming". A null or "NETWORK" result is ignored
     * without any message to the user.
     */
    public class PlayThread extends AsyncTask<List<NameValuePair>, Void, String> {
        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return HttpConnPost.httpConnPost(params[0], "/bookStreaming", mContext);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        public void onPostExecute(final String result) {
            Log.d("PlayThread Mark", "works results: " + result);
            if (result != null) {
                if (!("NETWORK".equalsIgnoreCase(result))) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String resultCode = object.getString("resultCode");
                        String resultMsg = object.getString("resultMsg");

                        if ("SUCCESS".equalsIgnoreCase(resultCode)) {


                            bookInfo = object.getJSONObject("bookInfo");
                            String book_id = bookInfo.getString("book_id");
                            String book_subject = bookInfo.getString("book_subject");
                            // The getString results are discarded, but org.json's getString throws
                            // JSONException when a key is missing, so each such key must be
                            // present or the mark will not play.
                            bookInfo.getString("book_writer");
                            bookInfo.getString("book_printer");
                            bookInfo.getString("book_content");
                            String book_section = bookInfo.getString("book_section");
                            bookInfo.getString("book_read");
                            libName = bookInfo.getString("book_libname");

                            JSONArray secArry = object.getJSONArray("bookFileList");

                            // Replaced rather than appended to, so FILELIST holds only this book's
                            // files.
                            array_File = new ArrayList<BookFile>();
                            BookFile MyBoo = null;
                            for (int i = 0; i < secArry.length(); i++) {
                                String book_file_id = secArry.getJSONObject(i).getString("book_file_id");
                                String file_idx = secArry.getJSONObject(i).getString("file_idx");
                                String file_name = secArry.getJSONObject(i).getString("file_name");
                                String file_time = secArry.getJSONObject(i).getString("file_time");
                                String file_subject = secArry.getJSONObject(i).getString("file_subject");
                                String file_id = secArry.getJSONObject(i).getString("file_id");
                                String file_size = secArry.getJSONObject(i).getString("file_size");
                                Log.d("MARKLIST", file_name);

                                MyBoo = new BookFile(book_file_id, file_idx, file_name, file_time,
                                        file_subject, file_id, file_size);
                                array_File.add(MyBoo);
                            }

                            play_file = null;
                            for (int i = 0; i < array_File.size(); i++) {
                                BookFile BF = (BookFile) array_File.get(i);
                                // Picks the file whose file_idx equals the bookmark's file index
                                // from playCount. If none matches, play_file stays null and the
                                // mark is not played.
                                if (recentPos == Integer.parseInt(BF.getFileIdx())) {
                                    Log.d("MARKLIST FOR", BF.getFileName());
                                    Log.d("MARKLIST FOR", BF.getFileIdx());
                                    play_file = (BookFile) array_File.get(i);
                                    break;
                                }
                            }
                            if (play_file == null) {
                                NeoUtils.toastCustom(mContext, getString(R.string.error_marknull));
                            } else {
                                // Clears the rows before leaving for the player; onResume reloads
                                // them when the user comes back.
                                bookAdapter.clear();
                                playSt(play_file.getFileId(), book_subject, book_id, play_file.getFileIdx(), book_section);
                            }


                        } else {
                            NeoUtils.toastCustom(mContext, resultMsg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }


    /**
     * Posts the page request to "/mylib/bookmarkList". On SUCCESS it hides the empty-list text,
     * stores totalCount and rebuilds the adapter; any other result code shows the empty text. A
     * null or "NETWORK" result changes nothing.
     */
    public class MarkListThread extends AsyncTask<List<NameValuePair>, Void, String> {
        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return HttpConnPost.httpConnPost(params[0], "/mylib/bookmarkList", mContext);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        public void onPostExecute(final String result) {
            Log.e("down", "works results: " + result);
            if (result != null) {
                if (!("NETWORK".equalsIgnoreCase(result))) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String resultCode = object.getString("resultCode");
                        object.getString("resultMsg");

                        if ("SUCCESS".equalsIgnoreCase(resultCode)) {
                            textNoList.setVisibility(View.GONE);
                            totalCount = object.getInt("totalCount");

                            JSONArray secArry = object.getJSONArray("list");
                            // Cleared just before the rows are added so pages never mix, even when
                            // onResume has already cleared it.
                            bookAdapter.clear();

                            MyMark MyBoo = null;
                            String book_id, book_libname;
                            for (int i = 0; i < secArry.length(); i++) {
                                book_id = secArry.getJSONObject(i).getString("book_id");
                                book_libname = secArry.getJSONObject(i).getString("book_libname");
                                String book_writer = secArry.getJSONObject(i).getString("book_writer");
                                String book_subject;
                                // For the "dongari" library the row title is the writer plus the
                                // club talk-list string, and book_subject is not read.
                                if ("dongari".equals(book_libname)) {
                                    book_subject = book_writer + getString(R.string.club_talk_list);
                                } else {
                                    book_subject = secArry.getJSONObject(i).getString("book_subject");
                                }
                                String book_printer = secArry.getJSONObject(i).getString("book_printer");
                                String book_read = secArry.getJSONObject(i).getString("book_read");
                                String book_write_date = secArry.getJSONObject(i).getString("book_write_date");
                                String book_section = secArry.getJSONObject(i).getString("book_section");

                                String bookmark_id = secArry.getJSONObject(i).getString("bookmark_id");
                                String bookmark_position = secArry.getJSONObject(i).getString("bookmark_position");
                                String bookmark_fileid = secArry.getJSONObject(i).getString("bookmark_fileid");
                                String bookmark_file_idx = secArry.getJSONObject(i).getString("bookmark_file_idx");
                                String bookmark_date = secArry.getJSONObject(i).getString("bookmark_date");

                                String menu_code = secArry.getJSONObject(i).getString("menu_code");
                                String club_subject = secArry.getJSONObject(i).getString("menu_name");

                                MyBoo = new MyMark(book_id, book_subject, book_writer, book_printer,
                                        book_read, book_write_date, book_libname, book_section,
                                        bookmark_id, bookmark_position, bookmark_fileid, bookmark_file_idx,
                                        bookmark_date, menu_code, club_subject);
                                bookAdapter.add(MyBoo);
                            }

                            // Only reached if every row parsed; a JSONException partway through
                            // skips it and shows the empty-list text instead.
                            setMarkList();

                        } else {
                            textNoList.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        textNoList.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    /**
     * Reads the mark at filePos and stores its menu code, position and file index, which
     * PlayThread and playSt read later. A non-numeric position or index throws
     * NumberFormatException before any request is sent.
     */
    private void playCount() {
        MyMark myMark = array_Mark.get(filePos);
        tmpCode = myMark.getMenuCode();
        markPos = Integer.parseInt(myMark.getMarkPosition());
        recentPos = Integer.parseInt(myMark.getFileIdx());

        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

        nameValuePair.add(new BasicNameValuePair("menuCode", myMark.getMenuCode()));
        nameValuePair.add(new BasicNameValuePair("menuSection", myMark.getSection()));
        nameValuePair.add(new BasicNameValuePair("bookId", myMark.getBookId()));
        nameValuePair.add(new BasicNameValuePair("fileIdx", myMark.getFileIdx()));
        nameValuePair.add(new BasicNameValuePair("memberId", AppControl.member_key));
        // Sent as the fixed value "START" on every play request made from this screen.
        nameValuePair.add(new BasicNameValuePair("playerType", "START"));

        Log.e("", "getlist: auth:" + nameValuePair);

        new PlayThread().execute(nameValuePair);
    }

    /**
     * Posts one bookmark deletion to "/mylib/deleteBookmark". Its result only needs to parse,
     * because the list is reloaded by onResume rather than by this task.
     */
    public class DelThread extends AsyncTask<List<NameValuePair>, Void, String> {
        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            return HttpConnPost.httpLoginPost(params[0], "/mylib/deleteBookmark", mContext);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        public void onPostExecute(final String result) {
            Log.e("DelThread", "works results: " + result);
            if (result != null) {
                if (!("NETWORK".equalsIgnoreCase(result))) {
                    try {
                        JSONObject object = new JSONObject(result);
                        object.getString("resultCode");
                        object.getString("resultMsg");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        if (editYn) {
            cancelEdit();

        } else {
            finish();
        }
    }


}
