/*
 * Starts the app, then launches PhoneLogin directly on top of it and requests an authentication
 * number for a phone number typed with dashes. The number the test server's outbox recorded for
 * the digits-only form is typed into KeyLogin. Tapping call_btn again must send a different
 * number, and only the resent one logs in. The login is expected to save reader1, the member the
 * server links to this phone.
 */
package com.sybetra.siloarmPh.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.main.AppStart;
import com.sybetra.siloarmPh.util.Popup_Message;

import host.Device;
import libraryserver.LibraryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J5 phone login (dormant from Login: started directly, as the host may). */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Test
    public void aPhoneNumberAndTheTextedAuthNumberLogIn() throws Exception {
        LibraryServer server = AppStart.server();
        Device device = AppStart.device();
        AppStart.start(device);
        device.launch(PhoneLogin.class);
        AppStart.type(device, R.id.phone_num, "0917-123-4567");
        AppStart.tap(device, R.id.call_btn);
        assertTrue(device.top() instanceof KeyLogin);
        String sent = server.outbox().lastAuthNumber("09171234567");
        AppStart.tap(device, R.id.call_btn);
        String resent = server.outbox().lastAuthNumber("09171234567");
        // A resend must issue a new number, so the first one is never typed.
        assertNotEquals(sent, resent);
        AppStart.type(device, R.id.check_num, resent);
        AppStart.tap(device, R.id.bt_login);
        assertTrue(device.top() instanceof Popup_Message);
        assertEquals("reader1", RuntimeEnvironment.getApplication().getSharedPreferences("SILOARM", 0).getString("member_id", ""));
    }
}
