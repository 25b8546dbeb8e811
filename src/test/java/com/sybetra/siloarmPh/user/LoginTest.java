/*
 * Robolectric tests that drive the app from its launcher through the login screen and check both
 * the activity left on top and what ends up in the SILOARM preferences. A successful ID login
 * shows a Popup_Message first, and only its yes button leads to MenuList. The saved member_key is
 * then used to log in again at the next launch. Failures must leave the user on LoginActivity with
 * a toast or an alert. Each test builds its own Device through AppStart, and these fields read the
 * same preferences file the app writes.
 */
package com.sybetra.siloarmPh.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.WebViewActivity;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.AppStart;
import com.sybetra.siloarmPh.main.CountryActivity;
import com.sybetra.siloarmPh.main.MenuList;
import com.sybetra.siloarmPh.util.Popup_Message;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** J3 ID login, J4 key login and J6 the login screen's other ways, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Robolectric gives each test a fresh application, so these preferences start empty in every
     * test and no test sees another's login.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE. The name must match the file the app writes, or every getString
     * below just returns its "" default.
     */
    private final SharedPreferences pref = app.getSharedPreferences("SILOARM", 0);

    @Test
    public void idAndPasswordOpenTheTopMenuAndAreSaved() throws Exception {
        Device device = AppStart.device();
        // logIn's result is compared as an activity: the confirmation popup is on top, not yet the
        // menu.
        assertTrue(AppStart.logIn(device, "reader1", "pass1") instanceof Popup_Message);
        AppStart.tap(device, R.id.popup_yes);
        assertTrue(device.top() instanceof MenuList);
        assertEquals("reader1", pref.getString("member_id", ""));
        assertEquals("Maria Santos", pref.getString("member_name", ""));
        assertFalse(pref.getString("member_key", "").isEmpty());
        // The key is both saved and held in the static AppControl field, and the two must match.
        assertEquals(pref.getString("member_key", ""), AppControl.member_key);
    }

    @Test
    public void aPasswordInMyanmarScriptLogsIn() throws Exception {
        Device device = AppStart.device();
        // The password is not ASCII, so login succeeds only if these characters reach the server's
        // check unchanged. The name is read without answering the popup, which shows it is already
        // saved while the popup is up.
        assertTrue(AppStart.logIn(device, "reader3", "စာဖတ်၃") instanceof Popup_Message);
        assertEquals("Khin Mya", pref.getString("member_name", ""));
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordOnlyShowsAToast() throws Exception {
        Device device = AppStart.device();
        AppStart.start(device);
        // The checks run in a fixed order: an empty ID is reported before an empty password, and
        // both before any server answer.
        AppStart.tap(device, R.id.login_btn);
        assertEquals(app.getString(R.string.login_id_null), AppStart.lastToast());
        AppStart.type(device, R.id.login_id, "reader1");
        AppStart.tap(device, R.id.login_btn);
        assertEquals(app.getString(R.string.login_pw_null), AppStart.lastToast());
        AppStart.type(device, R.id.login_pw, "pass2");
        AppStart.tap(device, R.id.login_btn);
        // Both fields are now filled but the password is wrong, so the server's refusal gives its
        // own toast.
        assertEquals(app.getString(R.string.login_error_msg), AppStart.lastToast());
        assertTrue(device.top() instanceof LoginActivity);
        // A failed login must not leave a key behind, or the next start would try a key login.
        assertEquals("", pref.getString("member_key", ""));
    }

    @Test
    public void theSavedKeyLogsInAgainAtTheNextStart() throws Exception {
        Device device = AppStart.device();
        AppStart.logIn(device, "reader2", "pass2");
        AppStart.tap(device, R.id.popup_yes);
        String key = pref.getString("member_key", "");
        // The key is cleared in memory so that the assertion below proves launch read it back from
        // the preferences.
        AppControl.member_key = "";
        // This is a second launcher start on the same device. Reaching MenuList without typing
        // anything means the saved key logged in.
        Activity menu = device.launch();
        assertTrue(menu instanceof MenuList);
        assertEquals(key, AppControl.member_key);
    }

    @Test
    public void aKeyLoginThatCannotReachTheServerOpensNoMenu() throws Exception {
        Device device = AppStart.loggedIn("reader2", "pass2");
        // At the next start the server can't be reached: the key login's request fails to connect.
        System.setProperty("siloarm.server", "http://127.0.0.1:1");
        assertTrue(device.launch() instanceof LoginActivity);
        // The network error comes as an alert dialog, not a toast, so it is read from the latest
        // AlertDialog Robolectric recorded.
        assertEquals(app.getString(R.string.error_string_network_try_again),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aRefusedKeyFallsBackToTheForm() throws Exception {
        // The key is seeded before the app starts, and commit writes it synchronously, so it is in
        // place when the app reads the preferences at start.
        pref.edit().putString("member_key", "0123456789abcdef0123456789abcdef").commit();
        Device device = AppStart.device();
        AppStart.start(device);
        // A refused key gives the same toast as a wrong password and leaves the form usable, as
        // the ID login that follows shows.
        assertEquals(app.getString(R.string.login_error_msg), AppStart.lastToast());
        AppStart.type(device, R.id.login_id, "reader2");
        AppStart.type(device, R.id.login_pw, "pass2");
        AppStart.tap(device, R.id.login_btn);
        assertTrue(device.top() instanceof Popup_Message);
        assertEquals("reader2", pref.getString("member_id", ""));
    }

    @Test
    public void theLoginScreenOpensRegistrationAndTheCountryChoice() throws Exception {
        Device device = AppStart.device();
        AppStart.start(device);
        AppStart.tap(device, R.id.registration_btn);
        Activity web = device.top();
        assertTrue(web instanceof WebViewActivity);
        // The registration page is chosen by the URL extra the login screen passes to
        // WebViewActivity.
        assertEquals(app.getString(R.string.registration_url), web.getIntent().getStringExtra("URL"));
        assertEquals(app.getString(R.string.phone_join), AppStart.text(web, R.id.tv_header_title));
        // Back closes the web page and returns to the login screen underneath it.
        device.back();
        assertTrue(device.top() instanceof LoginActivity);
        AppStart.tap(device, R.id.select_country_btn);
        assertTrue(device.top() instanceof CountryActivity);
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.select_country_mm_btn).getVisibility());
        // Opening the country choice stores nothing; countryValue stays empty until a country is
        // picked.
        assertEquals("", pref.getString("countryValue", ""));
    }
}
