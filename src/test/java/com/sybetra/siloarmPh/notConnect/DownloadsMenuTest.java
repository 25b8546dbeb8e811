/*
 * Tests of the downloads menu from its two routes: as the first screen after a start with no
 * network, and from the row in "My library" when online. The routes differ in the home button,
 * which is hidden offline and visible online, and in where back leads afterwards.
 */
package com.sybetra.siloarmPh.notConnect;

import static com.sybetra.siloarmPh.main.AppStart.pick;
import static com.sybetra.siloarmPh.main.AppStart.rows;
import static com.sybetra.siloarmPh.main.AppStart.tap;
import static com.sybetra.siloarmPh.main.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.main.AppStart;
import com.sybetra.siloarmPh.main.MenuList;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J36 the downloads menu: at a start with no network, and from the menu row after the server's bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsMenuTest {

    @Test
    public void aStartWithNoNetworkOpensItAndBackEndsIt() throws Exception {
        Offline.book("My Book", "1");
        Device device = Offline.start();
        Activity downloads = device.top();
        assertTrue(downloads instanceof DownBookActivity);
        assertEquals("Downloads", text(downloads, R.id.tv_header_title));
        assertEquals(List.of("Offline bookmarks", "Downloaded books"), rows(device));
        // With no network the home button is INVISIBLE; reached from the online menu it is
        // VISIBLE.
        assertEquals(View.INVISIBLE, device.top().findViewById(R.id.bt_home).getVisibility());
        pick(device, "Downloaded books");
        assertEquals(List.of("My Book"), rows(device));
        device.back();
        assertTrue(device.top() == downloads);
        // Here the downloads menu is the first screen, so a second back finishes it instead of
        // returning anywhere.
        device.back();
        assertTrue(downloads.isFinishing());
    }

    @Test
    public void theRowAfterBookmarksInMyLibraryOpensItOnline() {
        Device device = AppStart.device();
        AppStart.logIn(device, "reader1", "pass1");
        tap(device, R.id.popup_yes);
        pick(device, "My library");
        List<String> rows = rows(device);
        // If the row is missing, indexOf gives -1 and rows.get(-2) throws, so the test fails
        // either way unless "Downloads" directly follows "Bookmarks".
        int downloads = rows.indexOf("Downloads");
        assertEquals("Bookmarks", rows.get(downloads - 1));
        pick(device, "Downloads");
        assertTrue(device.top() instanceof DownBookActivity);
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.bt_home).getVisibility());
        device.back();
        assertTrue(device.top() instanceof MenuList);
    }
}
