/*
 * Shows one page of a club board's audio files and starts playback of a chosen file in RecPlayer.
 * onCreate reads the club, board and section from the launching intent and builds the adapter.
 * Each onResume asks the server for page pageNo through ListThread, whose reply fills the adapter,
 * binds it to the list and refreshes the page counter. Tapping a row either asks continue.php for
 * a saved position through ContinueThread or first shows a connectivity popup whose OK result
 * repeats that check. The popups' results arrive in onActivityResult, which picks the start offset
 * passed to playSt.
 */
package com.sybetra.siloarmPh.book;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.BookFile;
import com.sybetra.siloarmPh.data.FileListAdapter;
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

public class ClubBoardList extends CustomActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Static reference to the most recently created instance, used as the Context for requests,
     * toasts and popups, including from the AsyncTask callbacks.
     */
    public static Context mContext;
    /**
     * Request codes for startActivityForResult that onActivityResult switches on: WIFI_ACTIVITY
     * for the connectivity popup, LISTEN for the resume popup.
     */
    private static final int WIFI_ACTIVITY = 1001;
    private static final int LISTEN = 5664;

    private SharedPreferences pref;

    private Button beforeBtn, nextBtn;
    private TextView pageNum;
    private ListView mList;
    private FileListAdapter bookAdapter;

    /**
     * Sent to RecPlayer as a JSON string. Only PlayThread's success handler replaces it, so
     * otherwise RecPlayer receives an empty object.
     */
    private JSONObject bookInfo = new JSONObject();
    BookFile play_book;
    private TextView tv_header;
    private Runnable mBtnRunnable;

    private String clubId =  "";
    private String clubBoardId =  "";
    /**
     * Selects the header title in initLayout (1 to 4) and is sent to the server as clubSection.
     */
    private int clubSection = 0;
    private String menuTitle =  "";
    private int totalCount = 0;
    private int totalPage = 1;
    /**
     * One-based current page, clamped to the range 1 to totalPage by setPage.
     */
    private int pageNo = 1;
    /**
     * Passed to the adapter's constructor, so clearing it in onResume empties the shown rows
     * before the reload arrives.
     */
    private ArrayList array_Book = null;
    /**
     * The current page's files in list order, replaced on every successful load and handed to
     * RecPlayer as FILELIST.
     */
    private ArrayList array_File = null;
    private Handler mbuttonOn = null;
    /**
     * The tapped row's file_idx parsed as an int; sent to RecPlayer as IDX.
     */
    private int filePos = 0;

    private String mBookId = "";
    private String mPrinter = "";
    private String mSection = "";
    private String libName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.a_board_list);

        pref = getSharedPreferences("SILOARM", Context.MODE_PRIVATE);

        array_Book = new ArrayList<BookFile>();
        array_File = new ArrayList<BookFile>();

        clubId = getIntent().getStringExtra("CLUBID");
        clubBoardId = getIntent().getStringExtra("BOARDID");
        // A missing SECTION extra defaults to 1, which selects the intro title.
        clubSection = getIntent().getIntExtra("SECTION", 1);
        totalCount = getIntent().getIntExtra("TOTALCOUNT", 0);

        // Must run after clubSection is read and mContext is set, because it picks the header
        // title with mContext.getString.
        initLayout();

        bookAdapter = new FileListAdapter(this, R.layout.i_board_list, array_Book);

        // Moves accessibility focus to the back button; setTitle posts it with a delay after each
        // successful load.
        mBtnRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                Button btn = (Button) findViewById(R.id.bt_back);
                NeoUtils.grabAccessibilityFocus(btn);
            }
        };

        mbuttonOn = new Handler();


    }

    protected void onResume()
    {
        // The notifyDataSetChanged below runs before the asynchronous reply arrives, so it only
        // shows the cleared list; ListThread rebinds the list when the reply comes.
        array_Book.clear();
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                getBoardList();
                bookAdapter.notifyDataSetChanged();
            }
        });
        super.onResume();
    }

    private void setTitle()
    {
        // totalPage comes from totalCount, which is read only from the launching intent and never
        // from the server reply. The shown text gets (pageNo, totalPage), while the spoken
        // description gets (totalPage, pageNo) in its own format.
        totalPage = NeoUtils.getListPageMax(totalCount);
        pageNum.setText(getString(R.string.list_count_format_per_no_parenthesis, pageNo, totalPage));
        pageNum.setContentDescription(getString(R.string.list_count_format, totalPage, pageNo));
        // Every successful load posts another focus request 500 ms later.
        mbuttonOn.postDelayed(mBtnRunnable, 500);

    }

    private void initLayout()
    {
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.bt_home).setOnClickListener(this);

        tv_header = (TextView) findViewById(R.id.tv_header_title);
        // Any other section value leaves menuTitle empty, and that empty title is also what
        // RecPlayer receives as TITLE.
        switch (clubSection){
            case 1:
                menuTitle = mContext.getString(R.string.club_intro);
                break;
            case 2:
                menuTitle = mContext.getString(R.string.club_alarm);
                break;
            case 3:
                menuTitle = mContext.getString(R.string.club_talk);
                break;
            case 4:
                menuTitle = mContext.getString(R.string.club_noti);
                break;

        }
        tv_header.setText(menuTitle);

        pageNum = (TextView)findViewById(R.id.pageNum);
        beforeBtn = (Button) findViewById(R.id.beforeBtn);
        beforeBtn.setOnClickListener(this);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);

        mList = (ListView) findViewById(R.id.booklistView);
        mList.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.bt_home:
                NeoUtils.goTopMenu(mContext);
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
     * true moves forward, false back. Example with totalPage 3 on page 3: next raises pageNo to 4,
     * which exceeds 3, so a toast shows, pageNo returns to 3 and no request is sent. Going back
     * from page 1 behaves the same way at the lower bound.
     */
    private void setPage(boolean state)
    {
        if (state == true)
        {
            pageNo++;
            if (pageNo > totalPage)
            {
                NeoUtils.toastCustom(mContext, getString(R.string.listview_row_end));
                pageNo = totalPage;
            } else
            {
                getBoardList();
            }
        } else
        {
            pageNo--;
            if (pageNo < 1)
            {
                NeoUtils.toastCustom(mContext, getString(R.string.listview_row_start));
                pageNo = 1;
            } else
            {
                getBoardList();
            }
        }
    }

    private void getBoardList()
    {
        // The page and rows fields select the slice; rows is always AppControl.SIL_LIST_SIZE, so
        // it must match the page size used by getListPageMax.
        List<NameValuePair> auth = new ArrayList<NameValuePair>();
        auth.add(new BasicNameValuePair("clubId", clubId));
        auth.add(new BasicNameValuePair("clubSection", clubSection+""));
        auth.add(new BasicNameValuePair("clubBoardId", clubBoardId));
        auth.add(new BasicNameValuePair("memberId", AppControl.member_key));
        auth.add(new BasicNameValuePair("page", pageNo+""));
        auth.add(new BasicNameValuePair("rows", AppControl.SIL_LIST_SIZE+""));
        Log.e("", "getlist: auth:" + auth);
        new ListThread().execute(auth);
    }

    public class ListThread extends AsyncTask<List<NameValuePair>, Void, String>
    {
        @Override
        protected String doInBackground(List<NameValuePair>... data)
        {
            // The relative path is resolved against a base address inside HttpConnPost.
            String req_url = "/clubBoardList";
            return HttpConnPost.httpConnPost(data[0], req_url, mContext);
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(String result)
        {
            Log.e("", "works results: " + result);
            // A null or "NETWORK" reply, a non-SUCCESS code and a JSONException all leave the list
            // as it was, with no message to the user.
            if (result != null && !"NETWORK".equalsIgnoreCase(result))
            {
                try
                {
                    JSONObject rootObject = new JSONObject(result);
                    String resultCode = rootObject.getString("resultCode");
                    String resultMsg = rootObject.getString("resultMsg");

                    if ("SUCCESS".equalsIgnoreCase(resultCode))
                    {
                        // This local bookInfo shadows the field, which stays unchanged. mBookId,
                        // taken from club_board_id, is the id that the continue check and
                        // RecPlayer later receive.
                        JSONObject bookInfo = rootObject.getJSONObject("clubBoardInfo");
                        JSONArray bookList = rootObject.getJSONArray("fileList");

                        bookAdapter.clear();

                        mBookId = bookInfo.getString("club_board_id");
                        // The result is discarded, but a missing key still throws JSONException
                        // and ends the update after the adapter has already been cleared.
                        bookInfo.getString("club_board_subject");

                        mSection = bookInfo.getString("club_board_section");
                        bookInfo.getString("club_board_read");

                        bookAdapter.clear();
                        // A new list is created, not cleared, so the list object handed to an
                        // earlier intent is left as it was.
                        array_File = new ArrayList<BookFile>();

                        // Each entry needs all seven keys. A missing one throws, and setListView
                        // and setTitle are then skipped.
                        for (int i = 0; i < bookList.length(); i++)
                        {
                            String book_file_id = bookList.getJSONObject(i).getString("book_file_id");
                            String file_idx = bookList.getJSONObject(i).getString("file_idx");
                            String file_name = bookList.getJSONObject(i).getString("file_name");
                            String file_time = bookList.getJSONObject(i).getString("file_time");
                            String file_subject = bookList.getJSONObject(i).getString("file_subject");
                            String file_id = bookList.getJSONObject(i).getString("file_id");
                            String file_size = bookList.getJSONObject(i).getString("file_size");

                            BookFile book = new BookFile(book_file_id, file_idx, file_name, file_time, file_subject, file_id, file_size);
                            bookAdapter.add(book);
                            array_File.add(book);
                        }

                        // setTitle runs after the rows are added, so the page counter and focus
                        // request follow a completed load.
                        setListView();
                        setTitle();

                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

    public void setListView()
    {
        mList.setOnItemClickListener(this);
        mList.setAdapter(bookAdapter);
        bookAdapter.notifyDataSetChanged();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // file_idx must parse as an integer, or a NumberFormatException is thrown. play_book stays
        // set so the WIFI_ACTIVITY result can repeat the check for the same file.
        play_book = bookAdapter.getItem(position);
        filePos = Integer.parseInt(play_book.getFileIdx());
        if (AppControl.LTE_YN || NeoUtils.getConn(mContext))
        {
            continuecheck(mBookId, play_book.getFileId());
        }
        else
        {
            String Msg = getString(R.string.dialog_lteerror);
            Intent intent = new Intent(mContext, Popup_Message.class);
            intent.putExtra("MSG", Msg);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, WIFI_ACTIVITY);
        }

    }

    private void playSt(int markPos)
    {
        // markPos is the start offset: 0 plays from the beginning, and otherwise it is the
        // seektime that came from continue.php through the resume popup. The activity is started
        // through mContext, the latest instance.
        mContext.startActivity(new Intent(this, RecPlayer.class)
                .putExtra("ID", play_book.getFileId())
                .putExtra("TITLE", menuTitle)
                .putExtra("IDX", filePos)
                .putExtra("MENUCODE", "dongari")
                .putExtra("MENUUPPER", "dongari")
                .putExtra("MENUTYPE", "dongari")
                .putExtra("BOOKID", mBookId)
                .putExtra("BOOKFILEID", play_book.getBookFileId())
                .putExtra("BOOKPRINTER", mPrinter)
                .putExtra("BOOKSECTION", mSection)
                .putExtra("MARKPOS", markPos)
                .putExtra("LIBNAME", "dongari")
                .putExtra("bookInfo", bookInfo.toString())
                .putParcelableArrayListExtra("FILELIST", array_File)
                .putExtra("PlayStyle", 1)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Posts a START event for this board to /bookStreaming; PlayThread handles the reply, using
     * clubBoardId as the bookId.
     */
    private void playCount()
    {
        List<NameValuePair> auth = new ArrayList<NameValuePair>();
        auth.add(new BasicNameValuePair("menuCode", "dongari"));
        auth.add(new BasicNameValuePair("menuSection", clubSection+""));
        auth.add(new BasicNameValuePair("bookId", clubBoardId));
        auth.add(new BasicNameValuePair("memberId", AppControl.member_key));
        auth.add(new BasicNameValuePair("playerType", "START"));
        Log.e("", "getlist: auth:" + auth);
        new PlayThread().execute(auth);
    }

    public class PlayThread extends AsyncTask<List<NameValuePair>, Void, String>
    {
        @Override
        protected String doInBackground(List<NameValuePair>... data)
        {
            String req_url = "/bookStreaming";
            return HttpConnPost.httpConnPost(data[0], req_url, mContext);
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(String result)
        {
            Log.e("", "works results: " + result);
            if (result != null && !"NETWORK".equalsIgnoreCase(result))
            {
                try
                {
                    JSONObject rootObject = new JSONObject(result);
                    String resultCode = rootObject.getString("resultCode");
                    String resultMsg = rootObject.getString("resultMsg");

                    if ("SUCCESS".equalsIgnoreCase(resultCode))
                    {
                        // On success, the field bookInfo, mBookId, mPrinter, mSection and libName
                        // are replaced with the book-level values from this reply.
                        bookInfo = rootObject.getJSONObject("bookInfo");
                        mBookId = bookInfo.getString("book_id");
                        String book_subject = bookInfo.getString("book_subject");
                        String book_writer = bookInfo.getString("book_writer");
                        mPrinter = bookInfo.getString("book_printer");
                        String book_content = bookInfo.getString("book_content");
                        mSection = bookInfo.getString("book_section");
                        String book_read = bookInfo.getString("book_read");
                        libName = bookInfo.getString("book_libname");

                        bookAdapter.clear();
                        // Rows go into array_Book, not through bookAdapter.add, after the adapter
                        // has been cleared.
                        JSONArray bookList = rootObject.getJSONArray("bookFileList");
                        for (int i = 0; i < bookList.length(); i++)
                        {
                            String book_file_id = bookList.getJSONObject(i).getString("book_file_id");
                            String file_idx = bookList.getJSONObject(i).getString("file_idx");
                            String file_name = bookList.getJSONObject(i).getString("file_name");
                            String file_time = bookList.getJSONObject(i).getString("file_time");
                            String file_subject = bookList.getJSONObject(i).getString("file_subject");
                            String file_id = bookList.getJSONObject(i).getString("file_id");
                            String file_size = bookList.getJSONObject(i).getString("file_size");
                            BookFile book = new BookFile(book_file_id, file_idx, file_name, file_time, file_subject, file_id, file_size);
                            array_Book.add(book);
                        }
                        // filePos is used as a zero-based list index here. For example, a file_idx
                        // of "2" picks the third entry, and an index past the end throws
                        // IndexOutOfBoundsException.
                        BookFile file = (BookFile) array_Book.get(filePos);

                        continuecheck(mBookId, file.getFileId());

                    }
                    else
                    {
                        NeoUtils.toastCustom(mContext, resultMsg);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the connectivity popup repeats the resume check. RESULT_OK from the
        // resume popup requires data carrying a seektime extra, which becomes the start offset.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case WIFI_ACTIVITY:
                    continuecheck(mBookId, play_book.getFileId());
                    break;
                case LISTEN:
                    int seekTime = data.getExtras().getInt("seektime");
                    playSt(seekTime);
                    break;
            }
        }
        else if (resultCode == RESULT_CANCELED)
        {
            // A cancelled resume popup plays from the start only when it returned an intent; a
            // cancel with null data starts nothing.
            switch (requestCode)
            {
                case LISTEN:
                    if (data != null)
                    {
                        playSt(0);
                    }
                    break;
            }
        }
    }

    /**
     * Returns true for every key, consuming all key-up events. Menu goes to the top menu and back
     * finishes this screen.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            NeoUtils.goTopMenu(mContext);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
        }
        return true;
    }

    public void onBackPressed()
    {
        finish();
    }

    /**
     * When AppControl.CONTINUE_YN is false, the server is skipped and playback starts at 0. The
     * user id comes from the member_id preference (empty if unset), not from AppControl.member_key
     * as in the other requests.
     */
    private void continuecheck(String id, String file_id)
    {
        if (AppControl.CONTINUE_YN)
        {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            String mid = pref.getString("member_id", "");

            param.add(new BasicNameValuePair("mode", "request"));
            param.add(new BasicNameValuePair("userid", mid));
            param.add(new BasicNameValuePair("bookid", id));
            param.add(new BasicNameValuePair("fileid", file_id));
            new ContinueThread().execute(param);
        }
        else
        {
            playSt(0);
        }
    }

    public class ContinueThread extends AsyncTask<List<NameValuePair>, Void, String>
    {
        protected String doInBackground(List<NameValuePair>... param)
        {
            String url = "/continue.php";
            // Unlike the other tasks, this one sends a GET through httpConnGet.
            return HttpConnPost.httpConnGet(param[0], url, mContext);
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPostExecute(String result)
        {
            // A null or "NETWORK" reply starts no playback at all.
            if (result != null && !"NETWORK".equalsIgnoreCase(result))
            {
                // "nodata" means no saved position, so play from the start. Any other body is
                // parsed as an integer seek time, and a non-numeric body throws
                // NumberFormatException.
                if (result.equalsIgnoreCase("nodata"))
                {
                    playSt(0);
                }
                else
                {
                    String Msg = getString(R.string.contiue_message);
                    Intent intent = new Intent(mContext, Popup_Message.class);
                    intent.putExtra("MSG", Msg);
                    intent.putExtra("seektime", Integer.parseInt(result));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, LISTEN); // 이어 듣기
                }
                Log.e("", "works results: " + result);
            }
        }

    }
}
