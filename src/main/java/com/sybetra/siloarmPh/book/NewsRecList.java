/*
 * Lists the audio files of one book for a news menu, plays a tapped file in RecPlayer and can
 * download chosen files into app storage. onCreate reads the menu and book from the intent. With
 * an empty book id it first asks /bookList for the newest book (CodeThread) and then loads that
 * book's files from /bookInfo (ListThread); otherwise it goes to /bookInfo directly. A tap sends
 * /bookStreaming (PlayThread), which refills the list and, when resume is enabled, asks
 * /continue.php (ContinueThread) for a saved position before playSt starts the player, sometimes
 * through a popup whose answer arrives in onActivityResult. The callbacks share bookInfo,
 * bookTitle, filePos and the useYn tap guard, so each step relies on the one before it having
 * filled them.
 */
package com.sybetra.siloarmPh.book;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.BookFile;
import com.sybetra.siloarmPh.data.FileListAdapter;
import com.sybetra.siloarmPh.data.GlobalBookFile;
import com.sybetra.siloarmPh.data.GlobalBookFileList;
import com.sybetra.siloarmPh.data.MyBook;
import com.sybetra.siloarmPh.data.MyDetail;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.playdata.RecParser;
import com.sybetra.siloarmPh.player.RecPlayer;
import com.sybetra.siloarmPh.util.NeoUtils;
import com.sybetra.siloarmPh.util.Popup_Message;
import com.sybetra.siloarmPh.util.cProgressView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own button, list-row and text-to-speech init listener, so every tap handled
 * here enters onClick or onItemClick.
 */
public class NewsRecList extends CustomActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextToSpeech.OnInitListener {

    /**
     * Handed to the adapter at construction and emptied in callRecent; PlayThread and playSt read
     * it by position after the adapter has been refilled.
     */
    private ArrayList<BookFile> array_File = null;
    private FileListAdapter bookAdapter;
    private TextToSpeech shortTts;

    private Context mContext;
    private ListView mList;

    private static ProgressDialog dialogCircle;

    /**
     * These are static, so they are shared by every instance of this activity and outlive it;
     * onCreate overwrites the menu values from the intent and the server replies overwrite bookId
     * and bookTitle.
     */
    private static String menuTitle = "";
    private static String menuCode = "", menuUpper = "";
    private static String bookSection = "";
    private static String bookTitle = "";
    private static String bookId = "";
    private String menuType = "";

    /**
     * Posts mBtnRunnable on the main thread so focus moves only after the header text has been
     * set.
     */
    private Handler mbuttonOn = null;

    private TextView tv_header;

    private Button oldBtn, detailBtn;
    private cProgressView cProgressbar;
    private SleepThread sleepThread;

    /**
     * True while the activity still has to find the newest book of the menu; setListView clears it
     * once a file list is shown.
     */
    private boolean recentYn = false;
    private Runnable mBtnRunnable;

    /**
     * Request codes that onActivityResult uses to tell the connection popup from the resume popup.
     */
    private static final int WIFI_ACTIVITY = 1001;
    private static final int LISTEN = 5664;

    /**
     * Holds the "bookInfo" object from the latest successful /bookInfo or /bookStreaming reply;
     * DownTask.onPostExecute and playSt read it.
     */
    private JSONObject bookInfo;
    /**
     * The file chosen by the latest tap, taken from the refreshed list in PlayThread and read by
     * playSt.
     */
    BookFile play_file;

    /**
     * Private preferences that continuecheck reads the stored "member_id" from.
     */
    private SharedPreferences pref;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = NewsRecList.this;

        setContentView(R.layout.a_news_rec);

        pref = getSharedPreferences("SILOARM", Context.MODE_PRIVATE);

        array_File = new ArrayList<BookFile>();

        initLayout();

        // All six extras may be absent, which leaves these fields null.
        menuCode = this.getIntent().getStringExtra("MENU");
        menuUpper = this.getIntent().getStringExtra("MENUUPPER");
        menuType = this.getIntent().getStringExtra("MENUTYPE");
        bookId = this.getIntent().getStringExtra("BOOKID");
        menuTitle = this.getIntent().getStringExtra("TITLE");
        bookSection = this.getIntent().getStringExtra("SECTION");

        // Only an explicit empty string selects recent mode; a missing BOOKID extra gives null,
        // which does not match, so the activity then asks /bookInfo with that value.
        if ("".equals(bookId)) {
            recentYn = true;
        }

        // Language is set asynchronously in onInit once the engine reports ready.
        shortTts = new TextToSpeech(getApplicationContext(), this);

        Log.d("daily", menuType);

        bookAdapter = new FileListAdapter(this, R.layout.i_book_filelist_line2, array_File);

        // Moves accessibility focus to the back button; setTitle posts it 500 ms after the header
        // text changes.
        mBtnRunnable = new Runnable() {
            @Override
            public void run() {
                NeoUtils.grabAccessibilityFocus((Button) findViewById(R.id.bt_back));
            }
        };
        mbuttonOn = new Handler();

        // Starts the request chain; the list stays empty until a reply arrives.
        callRecent();

    }

    @Override
    public void onInit(int status) {
        // Any status other than SUCCESS leaves the engine's default language in place.
        if (status == TextToSpeech.SUCCESS) {
            shortTts.setLanguage(Locale.KOREAN); // 각 나라에 필요한 언어설정
        }

    }

    /**
     * Clears the backing list before any request so a reload never appends to old rows.
     */
    private void callRecent() {
        array_File.clear();

        if (recentYn) {
            getBookCode();
        } else {
            getBookList(menuCode);
        }

    }

    /**
     * Page 1 with one row, sorted by DATE descending, so the reply holds at most the newest book
     * of menuCode; CodeThread then loads that book.
     */
    private void getBookCode() {
        List<NameValuePair> auth = new ArrayList<NameValuePair>();
        auth.add(new BasicNameValuePair("menuCode", menuCode));
        auth.add(new BasicNameValuePair("page", "1"));
        auth.add(new BasicNameValuePair("rows", "1"));
        auth.add(new BasicNameValuePair("searchText", ""));
        auth.add(new BasicNameValuePair("keywordType", "subject"));
        auth.add(new BasicNameValuePair("keywordText", ""));
        auth.add(new BasicNameValuePair("sortTarget", "DATE"));
        auth.add(new BasicNameValuePair("sortType", "DESC"));
        auth.add(new BasicNameValuePair("memberId", AppControl.member_key));

        Log.e("", "getlist: auth:" + auth);

        CodeThread thread = new CodeThread();
        thread.execute(auth);
    }


    /**
     * Uses bookTitle as left by the last /bookInfo reply.
     */
    private void setTitle() {
        tv_header.setText(bookTitle);
        mbuttonOn.postDelayed(mBtnRunnable, 500);
    }


    /**
     * detailBtn starts hidden and is shown only when the download button switches to selection
     * mode.
     */
    private void initLayout() {
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.bt_home).setOnClickListener(this);

        oldBtn = (Button) findViewById(R.id.oldBtn);
        oldBtn.setOnClickListener(this);

        detailBtn = (Button) findViewById(R.id.detailBtn);
        detailBtn.setOnClickListener(this);

        detailBtn.setVisibility(View.GONE);

        tv_header = (TextView) findViewById(R.id.tv_header_title);

        mList = (ListView) findViewById(R.id.booklistView);
        mList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the back button and the back key go through onBackPressed, which only finishes the
        // activity.
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.bt_home:
                NeoUtils.goTopMenu(mContext);
                break;
            case R.id.detailBtn:
                // Select-all toggling works only in selection mode; checkFlag records which label
                // was last shown and stores what the adapter call returns.
                if (downFlag) {
                    if (!checkFlag) {
                        checkFlag = bookAdapter.allChecked();
                        detailBtn.setText(getString(R.string.common_deselect_all));
                        detailBtn.setContentDescription(getString(R.string.common_deselect_all));
                    } else {
                        checkFlag = bookAdapter.allUnchecked();
                        detailBtn.setText(getString(R.string.common_selectall));
                        detailBtn.setContentDescription(getString(R.string.common_selectall));
                    }
                }
                break;
            // Two-step button: the first press shows checkboxes and relabels the buttons, the
            // second downloads what the adapter reports as chosen and leaves selection mode.
            case R.id.downBtn:
                if (downFlag) {
                    ((Button) findViewById(R.id.downBtn)).setEnabled(false);
                    // The button stays disabled until DownTask.onPostExecute enables it again, so
                    // a second download cannot start meanwhile.
                    downMP3(bookAdapter.getDownInfo());
                    downFlag = false;
                } else {

                    if (detailBtn.getVisibility() == View.GONE) {
                        detailBtn.setVisibility(View.VISIBLE);
                    }
                    detailBtn.setText(getString(R.string.common_selectall));
                    detailBtn.setContentDescription(getString(R.string.common_selectall));
                    ((Button) findViewById(R.id.downBtn)).setText(getString(R.string.common_download_start));
                    ((Button) findViewById(R.id.downBtn)).setContentDescription(getString(R.string.common_download_start));
                    bookAdapter.visibleCheckBox(true);
                    bookAdapter.notifyDataSetInvalidated();
                    downFlag = true;
                }
                break;
            case R.id.oldBtn:
                goList();
                break;
            default:
                break;
        }

    }

    /**
     * Reopens BookList for the same menu with an empty SERIAL; CLEAR_TOP reuses an existing
     * BookList in the stack, and finish removes this screen.
     */
    private void goList() {
        Intent newsIntent = new Intent(mContext, BookList.class);
        newsIntent.putExtra("MENU", menuCode);
        newsIntent.putExtra("MENUUPPER", menuUpper);
        newsIntent.putExtra("MENUTYPE", menuType);
        newsIntent.putExtra("TITLE", menuTitle);
        newsIntent.putExtra("SERIAL", "");
        newsIntent.putExtra("SECTION", bookSection);
        newsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newsIntent);
        finish();
    }

    /**
     * Created in DownTask.onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog mDlg;
    /**
     * True while checkboxes are shown for choosing files to download.
     */
    private boolean downFlag = false;

    private void downMP3(ArrayList<BookFile> anInfos) {

        //커스텀 AsyncTask
        DownTask downTask = new DownTask(anInfos);
        downTask.execute();

    }

    /**
     * Runs the downloads off the main thread and reports progress to mDlg through
     * onProgressUpdate.
     */
    class DownTask extends AsyncTask<Object, Object, Boolean> {

        private ArrayList<BookFile> list;

        public DownTask(ArrayList<BookFile> anList) {
            list = anList;
        }

        @Override
        protected void onPreExecute() {
            // The horizontal style gives the dialog a bar that doInBackground fills through
            // publishProgress.
            mDlg = new ProgressDialog(NewsRecList.this.mContext);
            mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDlg.setCanceledOnTouchOutside(false);
            mDlg.setMessage("작업 시작");
            mDlg.show();

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the toast names how many files were requested, for example "3" for three
            // chosen files.
            if (result) {
                NeoUtils.toastCustom(mContext, mContext.getString(R.string.dialog_download, Integer.toString(list.size())));

                try {
                    // Only the id, section and library name from bookInfo are filled; the other
                    // arguments stay null.
                    MyBook book = new MyBook(
                            null,
                            bookInfo.getString("book_id"),
                            null,
                            null,
                            null,
                            null,
                            bookInfo.getString("book_section"),
                            null,
                            bookInfo.getString("book_libname")
                    );

                    ((GlobalBookFileList) getApplication()).setBook_info(book);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sends one "down" count per downloaded file.
                for (BookFile file : list) {
                    GlobalBookFileList.SendCountDetail(mContext, file, "down");
                }

            } else {
                NeoUtils.toastCustom(mContext, getString(R.string.common_download_fail_msg));
            }

            ((Button) findViewById(R.id.downBtn)).setEnabled(true);
            ((Button) findViewById(R.id.downBtn)).setText(getString(R.string.common_download_init));
            ((Button) findViewById(R.id.downBtn)).setContentDescription(getString(R.string.common_download_init));
            // Runs on both success and failure, so the screen always returns to normal list mode.
            bookAdapter.visibleCheckBox(false);
            bookAdapter.notifyDataSetInvalidated();

            mDlg.dismiss();
        }

        @Override
        protected void onProgressUpdate(Object... values) {

            // Messages are ("progress", index, text) or ("max", count); both numbers travel as
            // objects and are parsed back with Integer.parseInt.
            if (values[0].toString().equals("progress")) {
                mDlg.setProgress(Integer.parseInt(values[1].toString()));
                mDlg.setMessage(values[2].toString());
            } else if (values[0].toString().equals("max")) {
                mDlg.setMax(Integer.parseInt(values[1].toString()));
            }

        }

        @Override
        protected Boolean doInBackground(Object... params) {

            // A null list fails at once and shows the failure toast.
            if (list == null) {
                return false;
            }

            try {

                // Files are fetched one after another; for three files the bar shows 0, 1 and 2 of
                // a maximum of 3.
                for (int i = 0; i < list.size(); i++) {

                    // The maximum is published again on each pass but never changes.
                    publishProgress("max", list.size());
                    publishProgress("progress", Integer.toString(i), mContext.getString(R.string.dialog_msg1));

                    // The parser result for the file id loses its "mp3:" prefix before being
                    // appended; a returned "mp3:a/b.mp3" becomes ".../a/b.mp3".
                    String address = Constant.getURLStreamOutPut(mContext) + RecParser.xmlParser(Constant.getURLStreamView(mContext) + list.get(i).getFileId()).replace("mp3:", "");

                    URL url = new URL(address);

                    // Connecting first makes an unreachable server fail here with an IOException
                    // before any folder or file is touched.
                    url.openConnection().connect();

                    BufferedInputStream bInputStream = new BufferedInputStream(url.openStream());

                    // One folder per book title under the app's files directory; a title whose
                    // canonical path leaves that directory, such as "../x", aborts the whole task.
                    File dirFile = new File(getFilesDir().getPath() + "/" + bookTitle);
                    if (!isInside(getFilesDir(), dirFile)) {
                        bInputStream.close();
                        throw new IOException("Invalid directory: " + bookTitle);
                    }
                    // A failed mkdirs is only logged; the FileOutputStream below then throws and
                    // the task ends with false.
                    if (!dirFile.isDirectory()) {
                        if (!dirFile.mkdirs()) {
                            Log.d("down", " 디렉토리 생성 실패 ");
                        }
                    }

                    File dFile;

                    // A non-blank subject names the file; otherwise its index does, for example
                    // "7.mp3".
                    if (list.get(i).getFileSubject() != null && list.get(i).getFileSubject().trim().length() > 0) {
                        dFile = new File(dirFile, list.get(i).getFileSubject() + ".mp3");
                    } else {
                        dFile = new File(dirFile, list.get(i).getFileIdx() + ".mp3");
                    }

                    // Keeps a subject containing path parts from writing outside the book folder.
                    if (!isInside(dirFile, dFile)) {
                        bInputStream.close();
                        throw new IOException("Invalid file name: " + dFile.getName());
                    }

                    // Opening without append replaces a file of the same name from an earlier
                    // download.
                    FileOutputStream fOutputStream = new FileOutputStream(dFile);

                    byte[] buf = new byte[1024];

                    int read = 0;

                    // Copies in 1 KB chunks until the stream reports end of data.
                    while ((read = bInputStream.read(buf)) != -1) {
                        fOutputStream.write(buf, 0, read);
                    }

                    fOutputStream.flush();
                    fOutputStream.close();
                    bInputStream.close();

                }
            } catch (IOException e) {
                // Any IOException stops the loop at the current file; files finished earlier stay
                // on disk and the task reports failure.
                e.printStackTrace();

                return false;
            }

            return true;
        }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first; with base
     * "/d/files", "/d/files/a" passes while "/d/files2" fails because of the appended separator.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(basePath) || path.startsWith(basePath + File.separator);
    }

    /**
     * Asks /bookInfo for the book's details and files; the reply is handled in
     * ListThread.onPostExecute.
     */
    private void getBookList(String aMenuCode) {
        List<NameValuePair> auth = new ArrayList<NameValuePair>();
        auth.add(new BasicNameValuePair("menuCode", aMenuCode));
        auth.add(new BasicNameValuePair("menuSection", bookSection));
        auth.add(new BasicNameValuePair("bookId", bookId));
        auth.add(new BasicNameValuePair("memberId", AppControl.member_key));

        Log.e("", "getlist: auth:" + auth);

        ListThread thread = new ListThread();
        thread.execute(auth);
    }

    /**
     * Clearing recentYn means a later reload in this instance goes straight to /bookInfo with the
     * found bookId.
     */
    public void setListView() {
        mList.setAdapter(bookAdapter);
        bookAdapter.notifyDataSetChanged();

        recentYn = false;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Each tap shows a fresh overlay even when useYn blocks the tap; SleepThread removes it
        // after 500 ms.
        cProgressbar = new cProgressView(this);
        WindowManager.LayoutParams params = cProgressbar.getWindow().getAttributes();
        cProgressbar.getWindow().setAttributes(params);
        cProgressbar.show();
        cProgressView.showYn = true;

        sleepThread = new SleepThread(true);
        sleepThread.start();

        // useYn blocks further taps until playSt opens the player, the request fails, or a popup is
        // cancelled (the resume popup without data).
        if (!useYn) {
            useYn = true;

            filePos = position;

            // Plays at once when mobile data is allowed or NeoUtils reports a suitable connection;
            // otherwise the popup decides, and its answer comes back as WIFI_ACTIVITY.
            if (AppControl.LTE_YN || NeoUtils.getConn(mContext)) {
                playCount();
            } else {
                String msg = getString(R.string.dialog_lteerror);
                Intent popUp = new Intent(mContext, Popup_Message.class)
                        .putExtra("MSG", msg)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivityForResult(popUp, WIFI_ACTIVITY);
            }
        }

    }

    /**
     * Releases the tap guard first so the list accepts taps again when the user returns.
     */
    private void playSt(int argSec) {

        useYn = false;

        // argSec becomes MARKPOS, the start position handed to the player; 0 plays from the
        // beginning.
        mContext.startActivity(
                new Intent(this, RecPlayer.class)
                        .putExtra("ID", play_file.getFileId())
                        .putExtra("TITLE", bookTitle)
                        .putExtra("IDX", filePos)
                        .putExtra("MENUCODE", menuCode)
                        .putExtra("MENUUPPER", menuUpper)
                        .putExtra("MENUTYPE", menuType)
                        .putExtra("BOOKID", bookId)
                        .putExtra("BOOKFILEID", play_file.getBookFileId())
                        .putExtra("BOOKSECTION", bookSection)
                        .putExtra("LIBNAME", libName)
                        .putExtra("MARKPOS", argSec)
                        .putExtra("bookInfo", bookInfo.toString())
                        .putParcelableArrayListExtra("FILELIST", array_File)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        );
    }

    /**
     * Reads the row at filePos before sending, so filePos has to be set by onItemClick first.
     */
    private void playCount() {
        BookFile info = bookAdapter.getItem(filePos);

        List<NameValuePair> auth = new ArrayList<NameValuePair>();
        auth.add(new BasicNameValuePair("menuCode", menuCode));
        auth.add(new BasicNameValuePair("menuSection", bookSection));
        auth.add(new BasicNameValuePair("bookId", bookId));
        auth.add(new BasicNameValuePair("fileIdx", info.getFileIdx()));
        auth.add(new BasicNameValuePair("memberId", AppControl.member_key));
        auth.add(new BasicNameValuePair("playerType", "START"));

        Log.e("", "getlist: auth:" + auth);

        PlayThread thread = new PlayThread();
        thread.execute(auth);


    }

    /**
     * Posts the play request; on SUCCESS the reply also replaces the book details and the whole
     * file list.
     */
    public class PlayThread extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override
        protected String doInBackground(List<NameValuePair>... inParam) {

            return HttpConnPost.httpConnPost(inParam[0], "/bookStreaming", mContext);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        public void onPostExecute(String result) {

            Log.e("", "works results: " + result);

            if (result != null) {
                try {

                    // "NETWORK" is the string the shown code treats as a network failure and never
                    // parses as JSON.
                    if (!"NETWORK".equalsIgnoreCase(result)) {

                        JSONObject obj = new JSONObject(result);

                        String resultCode = obj.getString("resultCode");
                        String resultMsg = obj.getString("resultMsg");

                        if ("SUCCESS".equalsIgnoreCase(resultCode)) {

                            // Replaces the stored book so playSt and DownTask use the details of
                            // this reply.
                            bookInfo = obj.getJSONObject("bookInfo");

                            String book_id = bookInfo.getString("book_id");
                            bookTitle = bookInfo.getString("book_subject");
                            String book_writer = bookInfo.getString("book_writer");
                            String book_printer = bookInfo.getString("book_printer");
                            String book_content = bookInfo.getString("book_content");
                            String book_section = bookInfo.getString("book_section");
                            String book_read = bookInfo.getString("book_read");

                            detail_book = new MyDetail(book_id, bookTitle, book_writer, book_printer, book_content, book_section, book_read);

                            // The list is rebuilt from this reply, and filePos is then looked up
                            // in the new list, not the one that was tapped.
                            bookAdapter.clear();

                            JSONArray fileList = obj.getJSONArray("bookFileList");

                            for (int i = 0; i < fileList.length(); i++) {

                                String book_file_id = fileList.getJSONObject(i).getString("book_file_id");
                                String file_idx = fileList.getJSONObject(i).getString("file_idx");
                                String file_name = fileList.getJSONObject(i).getString("file_name");
                                String file_time = fileList.getJSONObject(i).getString("file_time");
                                String file_subject = fileList.getJSONObject(i).getString("file_subject");
                                String file_id = fileList.getJSONObject(i).getString("file_id");
                                String file_size = fileList.getJSONObject(i).getString("file_size");

                                BookFile file = new BookFile(book_file_id, file_idx, file_name, file_time, file_subject, file_id, file_size);

                                bookAdapter.add(file);
                            }

                            // A reply that no longer lists the tapped file plays nothing.
                            if (filePos < array_File.size()) {
                                play_file = array_File.get(filePos);

                                // Resume checking decides whether playback starts at 0 or at a
                                // saved position.
                                continuecheck(book_id, play_file.getFileId());
                            } else {
                                useYn = false;
                            }

                        } else {
                            NeoUtils.toastCustom(mContext, resultMsg);
                            useYn = false;
                        }
                    } else {
                        useYn = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    useYn = false;
                }
            } else {
                useYn = false;
            }

            if (dialogCircle != null) {
                dialogCircle.dismiss();
            }

        }

    }

    /**
     * Loads the book and its files; a non-SUCCESS code, a "NETWORK" result or a parse error leaves
     * the list unchanged without a message.
     */
    public class ListThread extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override
        protected String doInBackground(List<NameValuePair>... inParam) {

            return HttpConnPost.httpConnPost(inParam[0], "/bookInfo", mContext);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        public void onPostExecute(String result) {

            Log.e("", "works results: " + result);

            if (result != null) {
                try {

                    if (!"NETWORK".equalsIgnoreCase(result)) {

                        JSONObject obj = new JSONObject(result);
                        String resultCode = obj.getString("resultCode");
                        String resultMsg = obj.getString("resultMsg");

                        if ("SUCCESS".equalsIgnoreCase(resultCode)) {

                            bookInfo = obj.getJSONObject("bookInfo");

                            final String book_id = bookInfo.getString("book_id");
                            bookTitle = bookInfo.getString("book_subject");
                            final String book_writer = bookInfo.getString("book_writer");
                            final String book_printer = bookInfo.getString("book_printer");
                            final String book_content = bookInfo.getString("book_content");
                            final String book_section = bookInfo.getString("book_section");
                            String book_read = bookInfo.getString("book_read");

                            // libName is set only here, so playSt sends an empty LIBNAME until a
                            // /bookInfo reply arrives.
                            libName = bookInfo.getString("book_libname");

                            detail_book = new MyDetail(book_id, bookTitle, book_writer, book_printer, book_content, book_section, book_read);

                            bookAdapter.clear();

                            JSONArray fileList = obj.getJSONArray("bookFileList");

                            // Built alongside the adapter rows so the application object holds the
                            // same files in the same order.
                            List<GlobalBookFile> globalFileList = new ArrayList<GlobalBookFile>();

                            for (int i = 0; i < fileList.length(); i++) {

                                final String book_file_id = fileList.getJSONObject(i).getString("book_file_id");
                                final String file_idx = fileList.getJSONObject(i).getString("file_idx");
                                final String file_name = fileList.getJSONObject(i).getString("file_name");
                                final String file_time = fileList.getJSONObject(i).getString("file_time");
                                final String file_subject = fileList.getJSONObject(i).getString("file_subject");
                                final String file_id = fileList.getJSONObject(i).getString("file_id");
                                final String file_size = fileList.getJSONObject(i).getString("file_size");

                                BookFile file = new BookFile(book_file_id, file_idx, file_name, file_time, file_subject, file_id, file_size);

                                GlobalBookFile globalFile = new GlobalBookFile();
                                globalFile.setBookFileId(book_file_id);
                                globalFile.setFileId(file_id);
                                globalFile.setFileIdx(file_idx);
                                globalFile.setFileName(file_name);
                                globalFile.setFileSize(file_size);
                                globalFile.setFileSubject(file_subject);
                                globalFile.setFileTime(file_time);
                                globalFile.getFileSubject();

                                globalFileList.add(globalFile);

                                bookAdapter.add(file);
                            }

                            ((GlobalBookFileList) getApplication()).setList(globalFileList);

                            // The list is shown before the title so the header and delayed focus
                            // change come after the rows exist.
                            setListView();

                            setTitle();

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (dialogCircle != null) {
                dialogCircle.dismiss();
            }

        }

    }

    /**
     * Finds the newest book; each list entry overwrites bookId and bookTitle, so the last one
     * wins, which with rows=1 is the only one.
     */
    public class CodeThread extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override
        protected String doInBackground(List<NameValuePair>... inParam) {

            return HttpConnPost.httpConnPost(inParam[0], "/bookList", mContext);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        public void onPostExecute(String result) {

            Log.e("", "works results: " + result);

            if (result != null) {
                try {

                    if (!"NETWORK".equalsIgnoreCase(result)) {

                        JSONObject obj = new JSONObject(result);
                        String resultCode = obj.getString("resultCode");
                        String resultMsg = obj.getString("resultMsg");

                        if ("SUCCESS".equalsIgnoreCase(resultCode)) {

                            JSONArray bookList = obj.getJSONArray("list");

                            for (int i = 0; i < bookList.length(); i++) {

                                bookId = bookList.getJSONObject(i).getString("book_id");
                                bookTitle = bookList.getJSONObject(i).getString("book_subject");

                            }

                            // Runs even for an empty list, then asking /bookInfo with the
                            // unchanged bookId.
                            getBookList(menuCode);

                        } else {
                            // Only this reply type shows a failure toast for a non-SUCCESS code.
                            NeoUtils.toastCustom(mContext, getString(R.string.search_fail));

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (dialogCircle != null) {
                dialogCircle.dismiss();
            }

        }

    }

    private MyDetail detail_book;

    /**
     * Sent to the player as LIBNAME; empty until ListThread sets it.
     */
    private String libName = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // LISTEN popup: OK resumes at "seektime" from the returned data, CANCELED with data starts
        // from 0, CANCELED without data only releases useYn so taps work again. WIFI_ACTIVITY OK
        // retries the play request, and its CANCELED releases useYn.
        if (resultCode != RESULT_OK) {

            if (resultCode == RESULT_CANCELED) {
                switch (requestCode) {
                    case WIFI_ACTIVITY:
                        useYn = false;

                        break;

                    case LISTEN:

                        if (data != null) {
                            playSt(0);
                        } else {
                            useYn = false;
                        }

                        break;
                }
            }
        } else {
            switch (requestCode) {
                case WIFI_ACTIVITY:
                    // Resends the play request for the same filePos without checking the
                    // connection again.
                    playCount();

                    break;

                case LISTEN:
                    // Bundle.getInt gives 0 when "seektime" is missing, so playback then starts
                    // from the beginning.
                    playSt(data.getExtras().getInt("seektime"));

                    break;

            }
        }
    }

    /**
     * cProgressbar를 보여줄때 지우기 위한 Thread
     *
     */
    class SleepThread extends Thread {
        /**
         * Loop flag; stopThread clears it after the first pass so the thread ends after one
         * dismissal.
         */
        private boolean isPlay = false;
        // The overlay shown with this thread; a later tap puts its own in cProgressbar.
        private final cProgressView progress = cProgressbar;

        /**
         * argIsPlay false makes run return at once without dismissing anything.
         */
        public SleepThread(boolean argIsPlay) {
            this.isPlay = argIsPlay;

        }

        public void stopThread() {
            this.isPlay = false;
        }

        @Override
        public void run() {
            super.run();
            // Waits 500 ms, dismisses its own overlay, clears the shared flag and stops itself.
            while (isPlay) {
                try {
                    Thread.sleep(500);
                    progress.dismiss();
                    cProgressView.showYn = false;
                    Log.d("DIALOG", "DISMISS");
                    stopThread();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Which select-all label is showing; it starts false, so the first press selects all.
     */
    private boolean checkFlag;
    /**
     * Guards against a second tap while a play request or popup for an earlier tap is still
     * pending.
     */
    private boolean useYn = false;
    /**
     * Position of the tapped row, used by playCount, PlayThread and playSt.
     */
    private int filePos = 0;

    /**
     * Returns true for every key, so key-up events never reach the default handling.
     */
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
     * Finishes without setting a result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Releases the speech engine before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (shortTts != null) {
            shortTts.shutdown();
        }
        super.onDestroy();
    }


    /**
     * With resume off, playback starts at position 0 without a request.
     */
    private void continuecheck(String bookid, String filid) {
        if (AppControl.CONTINUE_YN) {
            List<NameValuePair> auth = new ArrayList<NameValuePair>();

            // An empty user id is sent when no member id is stored.
            String user = pref.getString("member_id", "");
            auth.add(new BasicNameValuePair("mode", "request"));
            auth.add(new BasicNameValuePair("userid", user));
            auth.add(new BasicNameValuePair("bookid", bookid));
            auth.add(new BasicNameValuePair("fileid", filid));

            ContinueThread thread = new ContinueThread();
            thread.execute(auth);
        } else {
            playSt(0);
        }
    }


    /**
     * Uses GET, unlike the other requests here; the reply is plain text, not JSON.
     */
    public class ContinueThread extends AsyncTask<List<NameValuePair>, Void, String> {

        @Override
        protected String doInBackground(List<NameValuePair>... inParam) {

            return HttpConnPost.httpConnGet(inParam[0], "/continue.php", mContext);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        public void onPostExecute(String result) {

            if (result != null && !"NETWORK".equalsIgnoreCase(result)) {

                // "nodata" plays from the start; any other reply is parsed as an integer position
                // and offered in the resume popup, whose answer returns as LISTEN.
                if (result.equalsIgnoreCase("nodata")) {
                    playSt(0);
                } else {
                    String msg = getString(R.string.contiue_message);
                    Intent listen = new Intent(mContext, Popup_Message.class)
                            .putExtra("MSG", msg)
                            .putExtra("seektime", Integer.parseInt(result))
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivityForResult(listen, LISTEN);
                }

                Log.e("", "works results: " + result);

            } else {
                // Lets the list accept taps again after a failed or "NETWORK" reply.
                useYn = false;
            }
        }
    }

}
