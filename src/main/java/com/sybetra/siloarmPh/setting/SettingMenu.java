/*
 * Settings screen that reads and writes playback and account options, kept both in AppControl
 * static fields and in the "SILOARM" shared preferences, with each change committed at once.
 * initLayout fills the labels from those two sources and wires the listeners, and onClick routes
 * taps to speedSet, the three toggle methods, help, the timer or logout. Turning LTE on and
 * turning push off go through a Popup_Message activity and only take effect in onActivityResult on
 * RESULT_OK; the other switches apply immediately. The sort radio group maps to target and type
 * pairs, and logout runs two chained dialogs before opening CountryActivity.
 */
package com.sybetra.siloarmPh.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.CountryActivity;
import com.sybetra.siloarmPh.player.SleepSet;
import com.sybetra.siloarmPh.util.NeoUtils;
import com.sybetra.siloarmPh.util.Popup_Message;

/**
 * The class implements both listener interfaces itself, so every button and the sort group report
 * back to this one instance.
 */
public class SettingMenu extends CustomActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
    private TextView tv_header,sVerInfo, sIdInfo, sSpeed, sHelp, sTimer, sLogout;
    private ImageButton speedUp, speedDown, checkContinue, checkLte, checkPush;

    /**
     * Local mirrors of the continue, LTE and push switches, which initLayout copies from
     * AppControl.
     */
    private boolean cYn = true, lteYn = true, pYn = true;

    /**
     * Request codes that onActivityResult matches to tell which popup has returned.
     */
    private static final int LTE_ACTIVITY = 1001;
    private static final int PUSH_ACTIVITY = 1002;
    private static final int LISTEN = 5664;

    /**
     * Opened in onCreate before initLayout, which reads member_id from it; the single editor is
     * reused for every commit in this class.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor settingEditor;
    
    private RadioButton sortABC, sortREC;
    private RadioGroup sortChange;
    
    private Handler mbuttonOn = null;
    
    private Runnable mBtnRunnable; // 버튼 포커스 이동 속도차 때문에 딜레이를 주기위한 핸들러
	/**
	 * Set to the current instance in onCreate and used as the context for intents, toasts and
	 * dialogs here.
	 */
	public static Context mContext;
	
	/**
	 * Taken from the launching intent's "HELPINFO" extra and passed on unchanged to GuideView when
	 * help is tapped.
	 */
	private String helpInfo ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.a_setting);
        pref = getSharedPreferences("SILOARM", MODE_PRIVATE);
        settingEditor = pref.edit();
        
        helpInfo = getIntent().getStringExtra("HELPINFO");

        mbuttonOn = new Handler();
        
        // Built before initLayout because initLayout posts it, 500 ms later, on the main-thread
        // handler.
        mBtnRunnable = new Runnable(){
			public void run() {
				NeoUtils.grabAccessibilityFocus((Button) findViewById(R.id.bt_back));
				NeoUtils.readingVoice(mContext, getString(R.string.menu_setting));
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
        tv_header.setText(getString(R.string.menu_setting));
        // Runs once before the first draw, when the back button's measured width is known. The
        // listener removes itself and returns false, which cancels that one draw pass.
        findViewById(R.id.bt_back).getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Titles longer than 10 characters get side margins equal to the back button's
                // width, e.g. a 120 px button gives 120 px on the left and the right. Shorter
                // titles are centred in the parent instead.
                if (getString(R.string.menu_setting).length() > 10) {
                    int backWidth = findViewById(R.id.bt_back).getMeasuredWidth();
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    param.setMargins(backWidth, 0, backWidth, 0);
                    tv_header.setLayoutParams(param);
                } else {
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    tv_header.setLayoutParams(param);
                }
                findViewById(R.id.bt_back).getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        sHelp = (TextView) findViewById(R.id.goHelp);
        sHelp.setOnClickListener(this);

        sVerInfo = (TextView) findViewById(R.id.verInfo);
        // The same string goes into both the visible text and the content description, so a screen
        // reader announces exactly what is shown.
        sVerInfo.setText(getString(R.string.setting_verinfo) + " " + NeoUtils.getAppVersion(mContext));
        sVerInfo.setContentDescription(getString(R.string.setting_verinfo) + " " + NeoUtils.getAppVersion(mContext));

        sIdInfo = (TextView) findViewById(R.id.idInfo);
        // When no member_id is stored, the label is followed by just a trailing space.
        sIdInfo.setText(getString(R.string.setting_idinfo) + " " + pref.getString("member_id", ""));
        sIdInfo.setContentDescription(getString(R.string.setting_idinfo) + " "+ pref.getString("member_id", ""));

        sSpeed = (TextView) findViewById(R.id.volText);
        // This shows AppControl.PlaySpeed, while speedSet works from the stored preference value.
        sSpeed.setText(AppControl.PlaySpeed+"");
        speedUp = (ImageButton)findViewById(R.id.volUpBtn);
        speedUp.setOnClickListener(this);
        speedDown = (ImageButton)findViewById(R.id.volDownBtn);
        speedDown.setOnClickListener(this);

        checkContinue = (ImageButton)findViewById(R.id.checkContinue);
        checkContinue.setOnClickListener(this);
        checkLte = (ImageButton)findViewById(R.id.checkLte);
        checkLte.setOnClickListener(this);
        checkPush = (ImageButton)findViewById(R.id.checkPush);
        checkPush.setOnClickListener(this);

        // The continue flag starts from AppControl and is flipped on each tap; LTE and push are
        // set from AppControl on each tap, so a cancelled question leaves the next tap asking again.
        cYn = AppControl.CONTINUE_YN;
        if (cYn) {
            checkContinue.setContentDescription(getString(R.string.continueY));
            checkContinue.setBackgroundResource(R.drawable.sel_btn_on);
        } else {
            checkContinue.setContentDescription(getString(R.string.continueN));
            checkContinue.setBackgroundResource(R.drawable.sel_btn_off);
        }

        lteYn = AppControl.LTE_YN;
        if (lteYn) {
            checkLte.setContentDescription(getString(R.string.lteY));
            checkLte.setBackgroundResource(R.drawable.sel_btn_on);
        } else {
            checkLte.setContentDescription(getString(R.string.lteN));
            checkLte.setBackgroundResource(R.drawable.sel_btn_off);
        }

        pYn = AppControl.PUSH_YN;
        if (pYn) {
            checkPush.setContentDescription(getString(R.string.pushY));
            checkPush.setBackgroundResource(R.drawable.sel_btn_on);
        } else {
            checkPush.setContentDescription(getString(R.string.pushN));
            checkPush.setBackgroundResource(R.drawable.sel_btn_off);
        }

        sTimer = (TextView) findViewById(R.id.goTimer);
        sTimer.setOnClickListener(this);

        sLogout = (TextView) findViewById(R.id.goLogout);
        sLogout.setOnClickListener(this);

        // The listener is attached before the saved selection is restored, so the setChecked calls
        // below fire onCheckedChanged and write the sort pair back to preferences. A target other
        // than ABC or DATE leaves both buttons unchecked.
        sortChange = (RadioGroup)findViewById(R.id.sortChange);
        sortChange.setOnCheckedChangeListener(this);
        sortABC = (RadioButton)findViewById(R.id.sortAbc);
        sortREC = (RadioButton)findViewById(R.id.sortRec);

        String mTarget = AppControl.SIL_SORTTARGET;

        if("ABC".equals(mTarget)){
        	sortABC.setChecked(true);
        }else if("DATE".equals(mTarget)){
        	sortREC.setChecked(true);
        }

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

            // Up passes false and down passes true to speedSet.
            case R.id.volUpBtn:
                speedSet(false);
                break;

            case R.id.volDownBtn:
                speedSet(true);
                break;

            case R.id.checkContinue:
                cYn = !cYn;
                checkContinueYn(cYn);
                break;

            case R.id.checkLte:
                // Turning LTE on only takes effect after the confirmation popup returns RESULT_OK.
                lteYn = !AppControl.LTE_YN;
                checkLteYn(lteYn);
                break;

            case R.id.checkPush:
                // As with LTE, the new push value comes from AppControl rather than pYn. Switching
                // push off waits for the popup, while switching it on applies at once.
                pYn = !AppControl.PUSH_YN;
                checkPushYn(pYn);
                break;

            case R.id.goHelp:
                Intent goHelpInfo = new Intent(mContext, GuideView.class);
                goHelpInfo.putExtra("HELPINFO", helpInfo);
                goHelpInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goHelpInfo);
                break;

            case R.id.goTimer:
                Intent goTimerView = new Intent(mContext, SleepSet.class);
                
                goTimerView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from being called on this
                // activity as the timer screen opens.
                goTimerView.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                
                startActivity(goTimerView);
                break;

            case R.id.goLogout:
                goLogout();
                break;

        }

    }

    /**
     * Applies a continue state to the button image, its spoken description, AppControl and the
     * stored preference together, so all four stay in step.
     */
    private void checkContinueYn(boolean check) {
        if (check) {
            checkContinue.setContentDescription(getString(R.string.continueY));
            checkContinue.setBackgroundResource(R.drawable.sel_btn_on);
            AppControl.CONTINUE_YN = true;
            settingEditor.putBoolean(getString(R.string.setting_continueen), true).commit();
        } else {
            checkContinue.setContentDescription(getString(R.string.continueN));
            checkContinue.setBackgroundResource(R.drawable.sel_btn_off);
            AppControl.CONTINUE_YN = false;
            settingEditor.putBoolean(getString(R.string.setting_continueen), false).commit();
        }
    }

    /**
     * Switching off applies immediately. Switching on only opens the confirmation popup, and the
     * switch keeps its old state until onActivityResult sees RESULT_OK for LTE_ACTIVITY.
     */
    private void checkLteYn(boolean check) {
        if (check) {
            String msg = getString(R.string.dialog_ltealert);
            Intent lteActivity = new Intent(mContext, Popup_Message.class);
            lteActivity.putExtra("MSG", msg);
            lteActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(lteActivity, LTE_ACTIVITY);
        } else {
            checkLte.setContentDescription(getString(R.string.lteN));
            checkLte.setBackgroundResource(R.drawable.sel_btn_off);
            AppControl.LTE_YN = false;
            settingEditor.putBoolean(getString(R.string.setting_lteen), false).commit();
        }
    }

    /**
     * Mirrors checkLteYn with the direction reversed: enabling push applies at once, while
     * disabling needs the popup's RESULT_OK under PUSH_ACTIVITY.
     */
    private void checkPushYn(boolean check) {
        if (check) {
            checkPush.setContentDescription(getString(R.string.pushY));
            checkPush.setBackgroundResource(R.drawable.sel_btn_on);
            AppControl.PUSH_YN = true;
            settingEditor.putBoolean(getString(R.string.setting_pushen), true).commit();
        } else {
            String msg = getString(R.string.dialog_pushalert);
            Intent pushActivity = new Intent(mContext, Popup_Message.class);
            pushActivity.putExtra("MSG", msg);
            pushActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(pushActivity, PUSH_ACTIVITY);
        }
    }

    /**
     * Steps the speed by 10 within the range 10 to 100, starting from the stored value or from 50
     * when none is stored. For example, 50 down gives 40, which is saved, shown and copied to
     * AppControl.PlaySpeed. At 10, a further down only shows the minimum toast; at 100, a further
     * up only shows the maximum toast.
     */
    private void speedSet(boolean down) {
        int currSpeed = pref.getInt(getString(R.string.setting_speeden), 50);
        if (down) {//Down
            if (currSpeed > 10) {
                currSpeed -= 10;
                settingEditor.putInt(getString(R.string.setting_speeden), currSpeed).commit();
                sSpeed.setText(currSpeed+"");
                AppControl.PlaySpeed = currSpeed;
                NeoUtils.toastCustom(mContext, getString(R.string.setting_decrease, currSpeed));
            } else {
                NeoUtils.toastCustom(mContext, getString(R.string.setting_demax));
            }
        } else {//Up
            if (currSpeed < 100) {
                currSpeed += 10;
                settingEditor.putInt(getString(R.string.setting_speeden), currSpeed).commit();
                sSpeed.setText(currSpeed+"");
                AppControl.PlaySpeed = currSpeed;
                NeoUtils.toastCustom(mContext, getString(R.string.setting_increase, currSpeed));
            } else {
                NeoUtils.toastCustom(mContext, getString(R.string.setting_inmax));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code changes nothing, so the switch and its stored value keep their
        // previous state.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LTE_ACTIVITY:
                    checkLte.setContentDescription(getString(R.string.lteY));
                    checkLte.setBackgroundResource(R.drawable.sel_btn_on);
                    AppControl.LTE_YN = true;
                    settingEditor.putBoolean(getString(R.string.setting_lteen), true).commit();
                    break;
    
                case PUSH_ACTIVITY:
                    checkPush.setContentDescription(getString(R.string.pushN));
                    checkPush.setBackgroundResource(R.drawable.sel_btn_off);
                    AppControl.PUSH_YN = false;
                    settingEditor.putBoolean(getString(R.string.setting_pushen), false).commit();
                    break;
                    
                case LISTEN:
                	Toast.makeText(mContext, "이어듣기", Toast.LENGTH_SHORT).show();
                	break;
    
            }
        }
    }
    /**
     * Asks for confirmation first, and cancel does nothing. On OK it clears the in-memory key and
     * the stored id and key, then shows the bare ID label. A second dialog follows, and its OK
     * removes the stored country value, opens CountryActivity with CLEAR_TOP and finishes this
     * screen.
     */
    private void goLogout(){

        NeoUtils.showDialog(mContext, getString(R.string.setting_logout), getString(R.string.dialog_logout), getString(R.string.common_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						AppControl.member_key = "";

						settingEditor.putString("member_id","");
						settingEditor.putString("member_key","");
						// The keys are stored as empty strings rather than removed, so later reads
						// of member_id return an empty value rather than a caller's default.
						settingEditor.commit();

                        sIdInfo.setText(getString(R.string.setting_idinfo));
                        sIdInfo.setContentDescription(getString(R.string.setting_idinfo));

						NeoUtils.showDialog(mContext, getString(R.string.setting_logout), getString(R.string.dialog_logoutok), getString(R.string.common_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
                                        settingEditor.remove("countryValue").commit();

                                        Intent goCountry = new Intent(mContext, CountryActivity.class);
                                        goCountry.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(goCountry);
                                        finish();

									}
								});
					}
				}, getString(R.string.common_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

    }

    /**
     * Back only closes this screen, since every switch change is already saved when it is made.
     */
    @Override
    public void onBackPressed() {
    	finish();
    }

	/**
	 * Reads the group's current selection instead of checkedId. The recent button maps to DATE
	 * descending, and anything else, including a cleared group, maps to ABC ascending. Each pair
	 * is set in AppControl and committed to preferences.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(sortChange.getCheckedRadioButtonId() == R.id.sortRec){
			AppControl.SIL_SORTTARGET = "DATE";
			AppControl.SIL_SORTTYPE = "DESC";
			settingEditor.putString(getString(R.string.setting_sorten), "DATE").commit();
			settingEditor.putString(getString(R.string.setting_sorttype), "DESC").commit();
		}else{
			AppControl.SIL_SORTTARGET = "ABC";
			AppControl.SIL_SORTTYPE = "ASC";
			settingEditor.putString(getString(R.string.setting_sorten), "ABC").commit();
			settingEditor.putString(getString(R.string.setting_sorttype), "ASC").commit();
        }
    }
}
