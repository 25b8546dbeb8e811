/*
 * Robolectric tests drive the settings screen reached from the menu's help row. The settings
 * helper logs reader1 in and opens that screen. The tests check that each switch, speed step, sort
 * choice and sleep timer choice changes both the matching AppControl field and the "SILOARM"
 * preferences. Turning push off and turning LTE on ask a question first; cancelling or backing out
 * of that question leaves the switch as it was. Logout clears the stored key and ids, then starts
 * over at the country screen.
 */
package com.sybetra.siloarmPh.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.BookList;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.AppStart;
import com.sybetra.siloarmPh.main.CountryActivity;
import com.sybetra.siloarmPh.playdata.Menu;
import com.sybetra.siloarmPh.player.SleepSet;
import com.sybetra.siloarmPh.user.LoginActivity;
import com.sybetra.siloarmPh.util.Popup_Message;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** J40 the settings screen from the menu's help row: switches, speed, sort, help, sleep timer, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingMenuTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Opens the same "SILOARM" file as the app; mode 0 is Context.MODE_PRIVATE.
     */
    private final SharedPreferences pref = app.getSharedPreferences("SILOARM", 0);

    /** Logs reader1 in (push on at the first-run question) and taps the help row. */
    private static SettingMenu settings(Device device) {
        AppStart.logIn(device, "reader1", "pass1");
        AppStart.tap(device, R.id.popup_yes);
        return (SettingMenu) AppStart.pick(device, "Help and settings");
    }

    /**
     * Fails unless a Popup_Message is on top, then returns that popup's message text.
     */
    private String question(Device device) {
        assertTrue(device.top() instanceof Popup_Message);
        return AppStart.text(device.top(), R.id.popup_message);
    }

    @Test
    public void theHelpRowOpensSettingsThatKeepEachChoice() throws Exception {
        Device device = AppStart.device();
        SettingMenu settings = settings(device);
        assertEquals("App version 2.2", AppStart.text(device.top(), R.id.verInfo));
        assertEquals("User ID: reader1", AppStart.text(device.top(), R.id.idInfo));

        // The continue switch turns off at once, with no question, and the defaults passed to
        // getBoolean are the opposite of the expected value so a missing key would fail.
        AppStart.tap(device, R.id.checkContinue);
        assertFalse(AppControl.CONTINUE_YN);
        assertFalse(pref.getBoolean(app.getString(R.string.setting_continueen), true));
        assertEquals(app.getString(R.string.continueN), settings.findViewById(R.id.checkContinue).getContentDescription());

        // Turning push off asks first, but turning it back on in the next tap does not ask.
        AppStart.tap(device, R.id.checkPush);
        assertEquals(app.getString(R.string.dialog_pushalert), question(device));
        AppStart.tap(device, R.id.popup_yes);
        assertFalse(AppControl.PUSH_YN);
        assertFalse(pref.getBoolean(app.getString(R.string.setting_pushen), true));
        AppStart.tap(device, R.id.checkPush);
        assertTrue(AppControl.PUSH_YN);
        assertEquals(app.getString(R.string.pushY), settings.findViewById(R.id.checkPush).getContentDescription());

        // LTE works the other way round: turning it off does not ask, while turning it on asks and
        // only a yes turns it on.
        AppStart.tap(device, R.id.checkLte);
        assertFalse(AppControl.LTE_YN);
        AppStart.tap(device, R.id.checkLte);
        assertEquals(app.getString(R.string.dialog_ltealert), question(device));
        AppStart.tap(device, R.id.popup_yes);
        assertTrue(AppControl.LTE_YN);
        assertTrue(pref.getBoolean(app.getString(R.string.setting_lteen), false));

        // One step up reads 60 and is stored under setting_speeden.
        AppStart.tap(device, R.id.volUpBtn);
        assertEquals("60", AppStart.text(device.top(), R.id.volText));
        assertEquals("Speed raised to 60.", AppStart.lastToast());
        assertEquals(60, pref.getInt(app.getString(R.string.setting_speeden), 0));

        AppStart.tap(device, R.id.goHelp);
        assertTrue(device.top() instanceof GuideView);
        assertTrue(AppStart.text(device.top(), R.id.guideContent).startsWith("Choose a menu with the list."));
        device.back();

        AppStart.tap(device, R.id.goTimer);
        SleepSet timer = (SleepSet) device.top();
        ListView rows = timer.findViewById(R.id.listView1);
        // Row 2 starts checked. Picking "1 hour" checks row 3 and unchecks row 2, and stores 3 as
        // the sleep row and 60 as the timer value.
        assertTrue(((Menu) rows.getAdapter().getItem(2)).isChecked());
        AppStart.pick(device, "1 hour");
        assertTrue(((Menu) rows.getAdapter().getItem(3)).isChecked());
        assertFalse(((Menu) rows.getAdapter().getItem(2)).isChecked());
        assertEquals(3, pref.getInt(app.getString(R.string.setting_sleep), -1));
        assertEquals(60, pref.getInt(app.getString(R.string.setting_timer), -1));
        device.back();

        // The sort order is the one the book lists ask the server for.
        AppStart.tap(device, R.id.sortAbc);
        // Sort by name is stored as the pair ABC and ASC.
        assertEquals("ABC", pref.getString(app.getString(R.string.setting_sorten), ""));
        assertEquals("ASC", pref.getString(app.getString(R.string.setting_sorttype), ""));
        AppStart.tap(device, R.id.bt_back);
        AppStart.pick(device, "Audio library", "Novels");
        assertTrue(device.top() instanceof BookList);
        List<String> titles = AppStart.rows(device);
        List<String> sorted = new ArrayList<>(titles);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        // More than one row is required so the order check cannot pass on a list that is trivially
        // sorted.
        assertTrue(titles.size() > 1);
        assertEquals(sorted, titles);
    }

    @Test
    public void theSpeedStopsAtTenAndAtAHundred() throws Exception {
        Device device = AppStart.device();
        settings(device);
        // Five taps step 60, 70, 80, 90, 100; the sixth tap is past the top, so only the
        // setting_inmax toast shows and the value stays 100.
        for (int speed = 60; speed <= 100; speed += 10) {
            AppStart.tap(device, R.id.volUpBtn);
        }
        AppStart.tap(device, R.id.volUpBtn);
        assertEquals(app.getString(R.string.setting_inmax), AppStart.lastToast());
        assertEquals("100", AppStart.text(device.top(), R.id.volText));
        assertEquals(100, AppControl.PlaySpeed);
        // Nine taps step from 90 down to 10; the tenth shows setting_demax and leaves 10 both on
        // screen and in the preferences.
        for (int speed = 90; speed >= 10; speed -= 10) {
            AppStart.tap(device, R.id.volDownBtn);
        }
        assertEquals("Speed lowered to 10.", AppStart.lastToast());
        AppStart.tap(device, R.id.volDownBtn);
        assertEquals(app.getString(R.string.setting_demax), AppStart.lastToast());
        assertEquals("10", AppStart.text(device.top(), R.id.volText));
        assertEquals(10, pref.getInt(app.getString(R.string.setting_speeden), 0));
    }

    @Test
    public void aCancelledQuestionLeavesTheSwitchAndTheNextTapAsksAgain() throws Exception {
        Device device = AppStart.device();
        SettingMenu settings = settings(device);
        AppStart.tap(device, R.id.checkLte);
        // The second tap asks to turn LTE on. Cancel leaves it off and keeps the lteN description.
        AppStart.tap(device, R.id.checkLte);
        AppStart.tap(device, R.id.popup_cancel);
        assertFalse(AppControl.LTE_YN);
        assertEquals(app.getString(R.string.lteN), settings.findViewById(R.id.checkLte).getContentDescription());
        AppStart.tap(device, R.id.checkLte);
        assertEquals(app.getString(R.string.dialog_ltealert), question(device));
        AppStart.tap(device, R.id.popup_yes);
        assertTrue(AppControl.LTE_YN);

        AppStart.tap(device, R.id.checkPush);
        // Backing out of the push question counts as not answering, so push stays on in both the
        // field and the preferences.
        device.back();
        assertTrue(AppControl.PUSH_YN);
        assertTrue(pref.getBoolean(app.getString(R.string.setting_pushen), false));
        AppStart.tap(device, R.id.checkPush);
        assertEquals(app.getString(R.string.dialog_pushalert), question(device));
    }

    @Test
    public void logoutForgetsTheKeyAndStartsOverAtTheCountry() throws Exception {
        Device device = AppStart.device();
        settings(device);
        AppStart.tap(device, R.id.goLogout);
        // After the yes, the key and id are stored as empty strings. The "x" defaults show the
        // keys still exist rather than having been removed.
        AppStart.answer(device, true);
        assertEquals("", AppControl.member_key);
        assertEquals("", pref.getString("member_key", "x"));
        assertEquals("", pref.getString("member_id", "x"));
        assertEquals(app.getString(R.string.setting_idinfo), AppStart.text(device.top(), R.id.idInfo));

        // A second dialog confirms the logout; its yes opens the country screen with countryValue
        // removed from the preferences.
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_logoutok), shadowOf(second).getMessage().toString());
        AppStart.answer(device, true);
        assertTrue(device.top() instanceof CountryActivity);
        assertFalse(pref.contains("countryValue"));
        AppStart.tap(device, R.id.select_country_ph_btn);
        assertTrue(device.top() instanceof LoginActivity);
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.login_btn).getVisibility());
    }
}
