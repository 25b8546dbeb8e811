/*
 * Robolectric tests of the app's first screens: the launcher's country picker, the Intro screen it
 * leads to, and where Intro sends the user next. Each test gets a Device from AppStart, starts the
 * app through it, and checks either the intent a screen started or the activity on top. The tests
 * call settle before reading device.top(). State passes between screens through the "SILOARM"
 * shared preferences and static fields on Constant and AppControl, and the tests read those
 * directly.
 */
package com.sybetra.siloarmPh.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.notConnect.DownBookActivity;
import com.sybetra.siloarmPh.user.LoginActivity;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J1 choosing a country and J2 Intro, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class CountryIntroTest {

    @Test
    public void aChosenCountryReachesIntroAndASavedOneForwardsAtOnce() throws Exception {
        Device device = AppStart.device();
        Activity country = device.launch();
        assertTrue(country instanceof CountryActivity);
        // The started intent is read before settle, so the check sees the Intro intent itself and
        // the "countryValue" extra that the click put on it.
        country.findViewById(R.id.select_country_in_btn).performClick();
        Intent intro = shadowOf(country).peekNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("in", intro.getStringExtra("countryValue"));
        device.settle();
        assertTrue(device.top() instanceof LoginActivity);
        // By the time login is on top, the chosen value "in" has become the path "/sillib_in" in
        // Constant.COUNTRYURL.
        assertEquals("/sillib_in", Constant.COUNTRYURL);

        // A second CountryActivity is built after the first run saved the choice. It finishes
        // during setup and forwards straight to Intro with the same value, so the picker is shown
        // only once.
        CountryActivity again = Robolectric.buildActivity(CountryActivity.class).setup().get();
        assertTrue(again.isFinishing());
        intro = shadowOf(again).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("in", intro.getStringExtra("countryValue"));
    }

    @Test
    public void introLoadsTheSettingsAndOpensLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The sort setting is written before the start so the test can see Intro copy it into
        // AppControl.SIL_SORTTARGET. commit writes it at once, before the app reads it.
        app.getSharedPreferences("SILOARM", 0).edit().putString(app.getString(R.string.setting_sorten), "ABC").commit();
        Activity login = AppStart.start(AppStart.device());
        assertTrue(login instanceof LoginActivity);
        // The false default means a missing "AUTH" extra fails this check instead of passing
        // silently.
        assertTrue(login.getIntent().getBooleanExtra("AUTH", false));
        assertEquals("ABC", AppControl.SIL_SORTTARGET);
        assertEquals(Build.MODEL, AppControl.DEVICE_NAME);
    }

    @Test
    public void withNoNetworkIntroOpensTheDownloads() throws Exception {
        Device device = AppStart.device();
        // Taking the network away before start turns Intro's route from login to the downloads
        // screen.
        AppStart.loseNetwork();
        assertTrue(AppStart.start(device) instanceof DownBookActivity);
    }

    @Test
    public void aRefusedPermissionClosesTheApp() throws Exception {
        Device device = AppStart.device();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        Activity intro = AppStart.start(device);
        assertTrue(intro instanceof IntroActivity);
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        // Every entry starts at 0, which equals PERMISSION_GRANTED. Only the last requested
        // permission is answered as denied; the rest count as granted.
        int[] results = new int[request.requestedPermissions.length];
        results[results.length - 1] = PackageManager.PERMISSION_DENIED;
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Answering yes to the dialog that follows the refusal is what closes the app.
        AppStart.answer(device, true);
        assertTrue(device.closed());
    }
}
