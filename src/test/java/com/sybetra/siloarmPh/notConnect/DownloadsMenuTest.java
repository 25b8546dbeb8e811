package com.sybetra.siloarmPh.notConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.data.MyMenu;
import com.sybetra.siloarmPh.main.AppStart;
import com.sybetra.siloarmPh.main.MenuList;

import host.Device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J36 the downloads menu: at a start with no network, and from the menu row after the server's bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsMenuTest {
    @BeforeClass
    public static void startServer() {
        AppStart.server();
    }

    @Test
    public void aStartWithNoNetworkOpensItAndBackEndsIt() throws Exception {
        Offline.book("My Book", "1");
        Device device = Offline.start();
        Activity downloads = device.top();
        assertTrue(downloads instanceof DownBookActivity);
        assertEquals("Downloads", Offline.text(downloads, R.id.tv_header_title));
        assertEquals(List.of("Offline bookmarks", "Downloaded books"), Offline.rows(device, R.id.down_book_listView));
        assertEquals(View.INVISIBLE, device.top().findViewById(R.id.bt_home).getVisibility());
        Offline.pick(device, R.id.down_book_listView, 1);
        assertEquals(List.of("My Book"), Offline.rows(device, R.id.down_listView));
        device.back();
        assertTrue(device.top() == downloads);
        device.back();
        assertTrue(downloads.isFinishing());
    }

    @Test
    public void theRowAfterBookmarksInMyLibraryOpensItOnline() {
        Device device = new Device();
        device.prepare();
        device.launch();
        Offline.tap(device, R.id.select_country_ph_btn);
        ((EditText) device.top().findViewById(R.id.login_id)).setText("reader1");
        ((EditText) device.top().findViewById(R.id.login_pw)).setText("pass1");
        Offline.tap(device, R.id.login_btn);
        Offline.tap(device, R.id.popup_yes);
        ListView menu = device.top().findViewById(R.id.listView1);
        pick(device, menu, names(menu).indexOf("My library"));
        List<String> rows = names(menu);
        int downloads = rows.indexOf("Downloads");
        assertEquals("Bookmarks", rows.get(downloads - 1));
        pick(device, menu, downloads);
        assertTrue(device.top() instanceof DownBookActivity);
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.bt_home).getVisibility());
        device.back();
        assertTrue(device.top() instanceof MenuList);
    }

    private static List<String> names(ListView menu) {
        List<String> names = new ArrayList<>();
        for (int row = 0; row < menu.getAdapter().getCount(); row++) {
            names.add(((MyMenu) menu.getAdapter().getItem(row)).getMenuName());
        }
        return names;
    }

    private static void pick(Device device, ListView menu, int row) {
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        device.settle();
    }
}
