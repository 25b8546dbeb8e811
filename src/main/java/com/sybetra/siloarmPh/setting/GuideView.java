/*
 * Shows a help screen. onCreate builds a delayed runnable and then calls initLayout, which sets
 * the title, fills the body from the "HELPINFO" intent extra and posts the runnable. After 500 ms
 * the runnable moves accessibility focus to the back button and voices the title. Back finishes
 * the activity, and home goes through NeoUtils.goTopMenu.
 */
package com.sybetra.siloarmPh.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.util.NeoUtils;

public class GuideView extends CustomActivity implements View.OnClickListener{
    private TextView tv_header, guideContent;

    /**
     * initLayout overwrites this with the "HELPINFO" extra, so it becomes null when the launching
     * intent carried no such extra.
     */
    private String mContent ="";

    private Handler mbuttonOn = null;
    
    private Runnable mBtnRunnable; // 버튼 포커스 이동 속도차 때문에 딜레이를 주기위한 핸들러

	public static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.a_guide);

        mbuttonOn = new Handler();
        
        // This is built before initLayout runs because initLayout posts it; the Handler was
        // created on the main thread, so the runnable runs there after the delay.
        mBtnRunnable = new Runnable(){
			public void run() {
				NeoUtils.grabAccessibilityFocus((Button) findViewById(R.id.bt_back));
				NeoUtils.readingVoice(mContext, getString(R.string.menu_guide));
			}
        };

        initLayout();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initLayout() {
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.bt_home).setOnClickListener(this);

        tv_header = (TextView) findViewById(R.id.tv_header_title);
        tv_header.setText(getString(R.string.menu_guide));

        mContent = getIntent().getStringExtra("HELPINFO");
        
        guideContent = (TextView) findViewById(R.id.guideContent);

        guideContent.setText(mContent);

        mbuttonOn.postDelayed(mBtnRunnable, 500L);
        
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

        }

    }

    @Override
    public void onBackPressed() {
    	finish();
    }
}
