/*
 * Shows a country picker on first launch and remembers the choice, so later launches go straight
 * to the intro screen. onCreate reads the "countryValue" entry from the preferences file named by
 * Constant.PREF. When that entry is empty it wires up the three buttons; otherwise it applies the
 * stored code. Both paths call language_setting to switch the app locale, then Intro_act_move,
 * which passes the same code to IntroActivity under the same key, where it selects the server
 * URLs.
 */
package com.sybetra.siloarmPh.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;

import java.util.Locale;

public class CountryActivity extends CustomActivity {

    private Context mContext;

    // UI
    private TextView tv_header, country_content, country_ph, country_in, country_mm;
    private ImageButton select_country_ph_btn, select_country_in_btn, select_country_mm_btn;


    // 저장된 설정값 불러오기
    private SharedPreferences pref;
    /**
     * Serves as both the preference key and the intent extra key that IntroActivity reads with
     * getString("countryValue").
     */
    private final String country = "countryValue";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_selectcountry);
        mContext = this;

        // 저장된 국가값 불러오기
        pref = getSharedPreferences(Constant.PREF, Context.MODE_PRIVATE);
        String mPref = pref.getString(country, "");

        // An empty stored value means no country has been chosen yet, so the picker is shown; any
        // other value skips the picker entirely.
        if(mPref.equals("") || mPref == null) {
            IdCombine();
            setEvent();
        } else{
            language_setting(mPref);
            Intro_act_move(mPref);
        }


    }


    /**
     * Binds the view fields; it must run before setEvent, which uses each of them.
     */
    private void IdCombine() {
        tv_header = (TextView) findViewById(R.id.tv_header_title);
        country_content = (TextView)findViewById(R.id.country_content);
        country_ph = (TextView)findViewById(R.id.country_ph);
        country_in = (TextView)findViewById(R.id.country_in);
        country_mm = (TextView)findViewById(R.id.country_mm);
        select_country_ph_btn = (ImageButton) findViewById(R.id.select_country_ph_btn);
        select_country_in_btn = (ImageButton) findViewById(R.id.select_country_in_btn);
        select_country_mm_btn = (ImageButton) findViewById(R.id.select_country_mm_btn);
    }


    private void setEvent() {
        tv_header.setText(getString(R.string.selectcountry_title));
        country_content.setText(getString(R.string.selectcountry_content));
        country_ph.setText(getString(R.string.selectcountry_Philippines));
        country_in.setText(getString(R.string.selectcountry_Indonesia));
        country_mm.setText(getString(R.string.selectcountry_Myanmar));
        select_country_ph_btn.setOnClickListener(btnclick);
        select_country_in_btn.setOnClickListener(btnclick);
        select_country_mm_btn.setOnClickListener(btnclick);
    }


    /**
     * Maps each button to a country code: Philippines "en", Indonesia "in", Myanmar "my". These
     * are the same codes that Constant.setLanguageUrl recognises.
     */
    private View.OnClickListener btnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String mCurrentPref = "";
            switch(v.getId()) {
                case R.id.select_country_ph_btn :
                    mCurrentPref = "en";
                    break;
                case R.id.select_country_in_btn :
                    mCurrentPref = "in";
                    break;
                case R.id.select_country_mm_btn :
                    mCurrentPref = "my";
                    break;
            }

            if (!mCurrentPref.equals("")) {

            }

            // commit writes synchronously, so the choice is stored before this activity finishes.
            SharedPreferences.Editor ed = pref.edit();
            ed.putString(country,mCurrentPref);
            ed.commit();

            language_setting(mCurrentPref);
            Intro_act_move(mCurrentPref);

        }
    };

    /**
     * Sets both the JVM default locale and the base context's resource configuration, so strings
     * loaded after this call follow the chosen language.
     */
    private void language_setting(String countryCode) {
        /**
         * 언어 기본값설정
         * en = 필리핀, in = 인도네시아, my = 미얀마
         **/
        Locale mLocale = new Locale(countryCode);
        Locale.setDefault(mLocale);
        Configuration config = new Configuration();
        config.locale = mLocale;
        getBaseContext().getResources().updateConfiguration(
                config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * finish is called before the intro starts, so going back does not return to the picker.
     */
    private void Intro_act_move(String countryCode) {
        Intent intent = new Intent(mContext, IntroActivity.class);
        intent.putExtra(country, countryCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);

    }

}
