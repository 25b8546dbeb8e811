/*
 * Shows a paged list of books that match a search word, either passed in by the launching Intent
 * or typed, and opens a book's file list when a row is tapped. onCreate takes the first word from
 * the "RecognitionWord" extra and URL-encodes it into searchKey. onResume and each new search call
 * getBookList, which posts the fixed "culture" menu code, pageNo and searchKey to "/bookList"
 * through ListThread. ListThread.onPostExecute parses the JSON reply, refills bookAdapter and sets
 * totalCount, then setTitle derives totalPage and updates the header and page labels. searchKey
 * and pageNo are shared fields that getBookList reads when it is called, so callers must set them
 * before calling it.
 */
package com.sybetra.siloarmPh.book;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.MyBook;
import com.sybetra.siloarmPh.data.MyBookAdapter;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.util.NeoUtils;
import com.sybetra.siloarmPh.util.SpeechRecognizerActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchList extends CustomActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextToSpeech.OnInitListener {

    /**
     * Static reference to the most recently created instance, used as the Context by the
     * background task and the helper calls.
     */
    public static Context mContext;
    private Button bt_search;
    private Button bt_voice;
    private TextView tv_header;

    /**
     * Request code for speech recognition; onActivityResult acts only on results carrying this
     * code.
     */
    private final int GOOGLE_STT = 1000;
    private ListView mList;
    private static ProgressDialog dialogCircle;
    /**
     * menuCode is fixed to "culture" in onCreate and sent with every request; menuTitle is the
     * header text.
     */
    private String menuCode = "", menuTitle = "";
    /**
     * Kept URL-encoded as UTF-8 before it is sent, whether it came from the Intent, the edit box
     * or speech.
     */
    private String searchKey = "";
    private boolean voiceYn = false;
    private int totalCount = 0;
    private EditText et_search;
    private InputMethodManager imm;
    private TextView searchResult;
    private TextView pageNum;
    /**
     * 1-based page counters; totalPage is recomputed from totalCount in setTitle after each
     * successful reply.
     */
    private int totalPage = 1;
    private int pageNo = 1;
    /**
     * Backing list given to bookAdapter in onCreate; onResume clears it before fetching again.
     */
    private ArrayList<MyBook> array_Book = null;

    private MyBookAdapter bookAdapter;
    private TextView textNoList;

    private TextToSpeech shortTts;
    /**
     * mbuttonOn posts mBtnRunnable, which moves accessibility focus to the back button once
     * results are shown.
     */
    private Handler mbuttonOn = null;
    private Runnable mBtnRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.a_search);

        array_Book = new ArrayList<>();
        initLayout();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard so the screen opens on the results instead of the input box.
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        menuCode = "culture";
        menuTitle = getString(R.string.search_result_msg);
        voiceYn = getIntent().getBooleanExtra("Recognition", false);
        searchKey = getIntent().getStringExtra("RecognitionWord");
        try {
            // Encodes a space as "+" and non-ASCII letters as %XX escapes of their UTF-8 bytes;
            // the checked exception must be caught even though UTF-8 is always supported.
            searchKey = URLEncoder.encode(searchKey, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The engine starts asynchronously and reports back through onInit.
        shortTts = new TextToSpeech(getApplicationContext(), this);

        bookAdapter = new MyBookAdapter(SearchList.this,
                R.layout.i_search_list, array_Book);

        // Run 500 ms after setTitle so that focus reaches the back button after the list has been
        // laid out.
        mBtnRunnable = new Runnable() {

            @Override
            public void run() {

                NeoUtils.grabAccessibilityFocus((Button) findViewById(R.id.bt_back));
            }
        };
        mbuttonOn = new Handler();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Korean is selected only when the engine started successfully; otherwise the engine
            // keeps its default language.
            shortTts.setLanguage(Locale.KOREAN);
        }
    }

    @Override
    protected void onResume() {
        // Emptied first so rows from an earlier visit are not shown while the new request runs;
        // pageNo is kept, so returning from a book reloads the same page.
        array_Book.clear();

        // onResume already runs on the UI thread, so this runs at once; the notify only reflects
        // the cleared list, because the new rows arrive later in onPostExecute.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getBookList(menuCode);
                bookAdapter.notifyDataSetChanged();
            }
        });

        super.onResume();
    }

    /**
     * With pageNo 2 and totalPage 5, the visible label is given (2, 5) and the spoken description
     * (5, 2), so each format string takes its arguments in a different order.
     */
    private void setTitle() {
        tv_header.setText(menuTitle);
        searchResult.setText(getString(R.string.search_result, totalCount));
        totalPage = NeoUtils.getListPageMax(totalCount);
        pageNum.setText(getString(R.string.list_count_format_per_no_parenthesis, pageNo, totalPage));
        pageNum.setContentDescription(getString(R.string.list_count_format, totalPage, pageNo));
        // Each successful reply schedules another focus move.
        mbuttonOn.postDelayed(mBtnRunnable, 500);
    }

    private void initLayout() {
        Button backBtn = findViewById(R.id.bt_back);
        backBtn.setOnClickListener(this);
        Button homeBtn = findViewById(R.id.bt_home);
        homeBtn.setOnClickListener(this);

        tv_header = findViewById(R.id.tv_header_title);
        searchResult = findViewById(R.id.searchResult);
        pageNum = findViewById(R.id.pageNum);

        mList = findViewById(R.id.booklistView);
        mList.setOnItemClickListener(this);

        bt_search = findViewById(R.id.bt_search);
        bt_search.setOnClickListener(this);
        bt_voice = findViewById(R.id.bt_voice);
        bt_voice.setOnClickListener(this);
        textNoList = (TextView) findViewById(R.id.textNoList);

        et_search = findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // Only the keyboard's search action starts a search; returning false also lets the
                // default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Log.e("", "EditorInfo.IME_ACTION_SEARCH");
                    goSearch();


                }
                return false;
            }

        });
    }

    /**
     * An empty box only shows a toast and keeps the current results; otherwise the text becomes
     * the new searchKey and the list restarts at page 1.
     */
    private void goSearch() {
        if (et_search.getText().toString().equals("")) {
            Log.e("", "no text");
            NeoUtils.toastCustom(mContext, getString(R.string.search_keynull));
        } else {
            imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            Log.e("", "s text" + et_search.getText().toString());

            searchKey = et_search.getText().toString();
            try {
                searchKey = URLEncoder.encode(searchKey, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            pageNo = 1;
            getBookList(menuCode);
            // The rows are replaced later, when the reply arrives; this notify does not wait for
            // it.
            bookAdapter.notifyDataSetChanged();
        }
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
            // The voice button only shows a hint toast; it does not start speech recognition here.
            case R.id.bt_voice:
                NeoUtils.toastCustom(mContext, getString(R.string.tts_select));
                break;
            case R.id.bt_search:
                goSearch();

                break;
            case R.id.beforeBtn:
                setPage(false);
                break;
            case R.id.nextBtn:
                setPage(true);
                break;
            default:
                break;
        }
    }

    /**
     * Moves one page and fetches again, clamping at both ends. With totalPage 3, "next" from page
     * 3 raises pageNo to 4, which is above 3, so a toast shows and pageNo goes back to 3 with no
     * request; "previous" from page 1 drops it to 0, so a toast shows and it goes back to 1.
     */
    private void setPage(boolean isnext) {
        Log.d("SET PAGE", "PAGE NUM : " + pageNo);
        Log.d("SET PAGE", "TOTAL NUM : " + totalPage);
        if (isnext) {
            pageNo++;
            if (pageNo > totalPage) {
                NeoUtils.toastCustom(mContext, getString(R.string.listview_row_end));
                pageNo = totalPage;
            } else {
                getBookList(menuCode);
            }
        } else {
            pageNo--;
            if (pageNo <= 0) {
                NeoUtils.toastCustom(mContext, getString(R.string.listview_row_start));
                pageNo = 1;
            } else {
                getBookList(menuCode);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == GOOGLE_STT) {
                // The recognizer lists its candidates best first; the top one is put in the box,
                // and goSearch then reads and encodes it from there.
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                searchKey = results.get(0);
                et_search.setText(searchKey);

                goSearch();
            }
        } else {
            if (requestCode == GOOGLE_STT) {
                // Any result other than OK for this code is turned into a message; a null or empty
                // message shows nothing.
                String message = SpeechRecognizerActivity.getErrorString(resultCode);

                if (message != null && message.length() > 0) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The menuCode parameter shadows the field, and callers pass the field. pageNo and searchKey
     * are read at call time, so they must be updated before the call.
     */
    private void getBookList(String menuCode) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("menuCode", menuCode));
        params.add(new BasicNameValuePair("page", "" + pageNo));
        params.add(new BasicNameValuePair("rows", "" + AppControl.SIL_LIST_SIZE));
        params.add(new BasicNameValuePair("searchText", searchKey));
        params.add(new BasicNameValuePair("keywordType", ""));
        params.add(new BasicNameValuePair("keywordText", ""));
        params.add(new BasicNameValuePair("sortTarget", AppControl.SIL_SORTTARGET));
        params.add(new BasicNameValuePair("sortType", AppControl.SIL_SORTTYPE));
        params.add(new BasicNameValuePair("memberId", AppControl.member_key));
        Log.d("down", "검색");
        new ListThread().execute(params);
    }

    /**
     * Called only from onPostExecute on the UI thread. True shows the list and the count; false
     * shows the empty message instead.
     */
    public void setListView(boolean isExist) {
        if (isExist) {
            searchResult.setVisibility(View.VISIBLE);
            textNoList.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
            mList.setOnItemClickListener(this);
            mList.setAdapter(bookAdapter);
            bookAdapter.notifyDataSetChanged();

        } else {
            mList.setVisibility(View.INVISIBLE);
            searchResult.setVisibility(View.GONE);
            textNoList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The network call runs off the UI thread in doInBackground, and onPostExecute then updates
     * the views on the UI thread.
     */
    public class ListThread extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override
        protected String doInBackground(List<NameValuePair>... params) {
            Log.d("down", "params = " + params[0] + "  url = /bookList");
            return HttpConnPost.httpConnPost(params[0], "/bookList", mContext);
        }

        @Override
        protected void onProgressUpdate(Void... result) {
            super.onProgressUpdate(result);
        }

        @Override
        public void onPostExecute(String result) {
            Log.e("", "works results: " + result);

            // A null reply or the "NETWORK" marker leaves the current list and labels unchanged;
            // only the dialog is dismissed.
            if (result != null && !"NETWORK".equalsIgnoreCase(result)) {
                try {
                    JSONObject jsonO = new JSONObject(result);
                    String resultCode = jsonO.getString("resultCode");
                    // The value is not kept, but a reply without "resultMsg" throws here and is
                    // treated like any malformed reply.
                    jsonO.getString("resultMsg");

                    if ("SUCCESS".equalsIgnoreCase(resultCode)) {

                        totalCount = jsonO.getInt("totalCount");
                        JSONArray arrayData = jsonO.getJSONArray("list");

                        Log.d("down", "json data =" + jsonO.toString());

                        // Cleared before adding so that only the current page's rows are shown.
                        // Any field missing from an item throws JSONException, which ends the loop
                        // with the rows added so far and skips setListView and setTitle.
                        bookAdapter.clear();
                        for (int i = 0; i < arrayData.length(); i++) {
                            String menuCode = "";
                            String bookId = "";
                            String subject = "";
                            String writer = "";
                            String printer = "";
                            String content = "";
                            String section = "";
                            String read = "";
                            String libName = "";

                            menuCode = arrayData.getJSONObject(i).getString("menu_code");
                            bookId = arrayData.getJSONObject(i).getString("book_id");
                            subject = arrayData.getJSONObject(i).getString("book_subject");
                            writer = arrayData.getJSONObject(i).getString("book_writer");
                            printer = arrayData.getJSONObject(i).getString("book_printer");
                            content = arrayData.getJSONObject(i).getString("book_content");
                            section = arrayData.getJSONObject(i).getString("book_section");
                            read = arrayData.getJSONObject(i).getString("book_read");
                            libName = arrayData.getJSONObject(i).getString("book_libname");


                            MyBook book = new MyBook(menuCode, bookId, subject, writer, printer, content, section, read, libName);

                            bookAdapter.add(book);
                        }

                        // Whether the list is shown depends on the server's total, not on how many
                        // rows this page holds.
                        if (totalCount > 0) {
                            setListView(true);

                        } else {
                            setListView(false);
                        }

                        setTitle();
                    } else {
                        setListView(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (dialogCircle != null) dialogCircle.dismiss();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // Passes the book's own menu code plus this screen's fixed menu code. With CLEAR_TOP, if
        // BookFileList is already in the task, the activities above it are removed.
        MyBook book = bookAdapter.getItem(position);
        Intent intent = new Intent(mContext, BookFileList.class);
        intent.putExtra("MENU", book.getMenuCode());
        intent.putExtra("MENUUPPER", menuCode);
        intent.putExtra("TITLE", book.getTitle());
        intent.putExtra("SECTION", book.getSection());
        intent.putExtra("BOOKID", book.getBookId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            case KeyEvent.KEYCODE_MENU:
                NeoUtils.goTopMenu(mContext);
                break;
        }

        return true;
    }

    /**
     * If the engine exists and is speaking, speech is stopped; if no engine exists, startTts
     * creates one.
     */
    public void speakText(String txt) {
        if (shortTts != null) {
            if (shortTts.isSpeaking()) {
                shortTts.stop();
                return;
            }
        } else {
            startTts();
        }
    }

    /**
     * Creates the engine only when none exists, then asks the platform to check its voice data.
     */
    private void startTts() {
        if (shortTts == null) {

            shortTts = new TextToSpeech(getApplicationContext(), this);
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // This request code matches neither branch in onActivityResult, so the result of this
            // data check is not acted on.
            startActivityForResult(intent, Constant.MY_DATA_CHECK_CODE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine; shortTts is set in onCreate and never cleared.
        if (shortTts != null) {
            shortTts.shutdown();
        }
        super.onDestroy();
    }
}
