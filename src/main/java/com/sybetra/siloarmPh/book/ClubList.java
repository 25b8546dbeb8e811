/*
 * Lists the signed-in member's clubs and opens a club's menu screen when one is tapped. Each
 * onResume sends the member key through ClubListThread, which calls /mylib/clubList when MENUCODE
 * is "dongari1" and /clubList otherwise. A successful reply refills the adapter, binds the list
 * and swaps the header text for the logo; half a second later, focus moves to the back button and
 * the title is read aloud. A TextToSpeech engine is created in onCreate, set to Korean once it has
 * initialized, and shut down in onDestroy.
 */
package com.sybetra.siloarmPh.book;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.MyClub;
import com.sybetra.siloarmPh.data.MyClubAdapter;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubList extends CustomActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextToSpeech.OnInitListener
{
    /**
     * Static reference to the most recently created instance, used as the Context for requests and
     * voice output.
     */
    public static Context mContext;
    private ImageView logo_header;
    private TextView tv_header;
    private ListView mList;
    private MyClubAdapter bookAdapter;
    private String menuCode =  "";
    private String menuTitle =  "";
    private ArrayList<MyClub> array_Club = null;
    private Handler mbuttonOn = null;
    private Runnable mBtnRunnable;

    /**
     * Created in onCreate, recreated by startTts only when null, and released in onDestroy.
     */
    private TextToSpeech shortTts;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.a_club_list);

        array_Club = new ArrayList<MyClub>();

        initLayout();

        // A missing extra leaves this null. "dongari1".equals(menuCode) then stays false, so the
        // default path is used.
        menuCode = getIntent().getStringExtra("MENUCODE");

        shortTts = new TextToSpeech(getApplicationContext(), this);

        bookAdapter = new MyClubAdapter(this, R.layout.i_club_list, array_Club);

        // Posted from setTitle 500 ms after each successful load. It moves accessibility focus to
        // the back button and reads menuTitle aloud.
        mBtnRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                Button btn = (Button) findViewById(R.id.bt_back);
                NeoUtils.grabAccessibilityFocus(btn);
                NeoUtils.readingVoice(mContext, menuTitle);
            }
        };

        mbuttonOn = new Handler();


    }

    @Override
    public void onInit(int status) {
        // The language is set only after a successful initialization.
        if (status == TextToSpeech.SUCCESS) {
            shortTts.setLanguage(Locale.KOREAN);
        }
    }


    protected void onResume()
    {
        // Empties the adapter's backing list before the asynchronous reload; the reply refills it
        // in onPostExecute.
        array_Club.clear();
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                getClubList();
                bookAdapter.notifyDataSetChanged();
            }
        });
        super.onResume();
    }

    private void setTitle()
    {
        // The text header is hidden and the logo image is shown in its place.
        tv_header.setVisibility(View.GONE);
        logo_header.setVisibility(View.VISIBLE);
        mbuttonOn.postDelayed(mBtnRunnable, 500);

    }

    private void initLayout()
    {
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.bt_home).setOnClickListener(this);

        tv_header = (TextView) findViewById(R.id.tv_header_title);
        logo_header = (ImageView) findViewById(R.id.logo_header);

        mList = (ListView) findViewById(R.id.listView1);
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
        }

    }

    private void getClubList()
    {
        List<NameValuePair> auth = new ArrayList<NameValuePair>();
        // Logged before memberId is added, so the log always shows an empty list.
        Log.e("", "getlist: auth:" + auth);
        auth.add(new BasicNameValuePair("memberId", AppControl.member_key));
        new ClubListThread().execute(auth);
    }

    public class ClubListThread extends AsyncTask<List<NameValuePair>, Void, String>
    {
        @Override
        protected String doInBackground(List<NameValuePair>... data)
        {
            String req_url = "/clubList";
            if ("dongari1".equals(menuCode))
            {
                req_url = "/mylib/clubList";
            }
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
            // unchanged, with no message to the user.
            if (result != null && !"NETWORK".equalsIgnoreCase(result))
            {
                try
                {
                    JSONObject rootObject = new JSONObject(result);
                    String resultCode = rootObject.getString("resultCode");
                    String resultMsg = rootObject.getString("resultMsg");

                    if ("SUCCESS".equalsIgnoreCase(resultCode))
                    {
                        JSONArray list = rootObject.getJSONArray("list");

                        bookAdapter.clear();

                        // Each entry needs all five keys. A missing one throws, and setListView
                        // and setTitle are skipped.
                        for (int i = 0; i < list.length(); i++)
                        {
                            String club_id = list.getJSONObject(i).getString("club_id");
                            String club_name = list.getJSONObject(i).getString("club_name");
                            String club_code = list.getJSONObject(i).getString("club_code");
                            String club_idx = list.getJSONObject(i).getString("club_idx");
                            String myclub_id = list.getJSONObject(i).getString("myclub_id");
                            MyClub club = new MyClub(club_id, club_name, club_code, club_idx, myclub_id);
                            bookAdapter.add(club);
                        }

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
        // The title joins the code and the name with a dot, e.g. code "3" and name "Reading" give
        // "3.Reading". menuCode is passed on as MENU.
        MyClub play_book = bookAdapter.getItem(position);

        Intent intent = new Intent(mContext, ClubMenuList.class);
        intent.putExtra("MENU", menuCode);
        intent.putExtra("TITLE", play_book.getClubCode()+"."+play_book.getClubName());
        intent.putExtra("CLUBID", play_book.getClubId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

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

    /**
     * If an engine exists, this only stops speech already in progress. If none exists, startTts
     * creates one.
     */
    public void speakText(String text)
    {
        if (shortTts != null)
        {
            if(shortTts.isSpeaking())
            {
                shortTts.stop();
            }
        }
        else
        {
            startTts();
        }
    }

    /**
     * Creates the engine and starts the platform's TTS data check with
     * Constant.MY_DATA_CHECK_CODE.
     */
    private void startTts()
    {
        if(shortTts == null)
        {
            shortTts = new TextToSpeech(getApplicationContext(), this);

            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

            startActivityForResult(checkIntent, Constant.MY_DATA_CHECK_CODE);
        }

    }
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Releases the speech engine before the activity is torn down.
        if (shortTts != null)
        {
            shortTts.shutdown();
        }
        super.onDestroy();
    }

}
