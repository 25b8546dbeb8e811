package com.sybetra.siloarmPh.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.BookFileList;
import com.sybetra.siloarmPh.book.SearchList;
import com.sybetra.siloarmPh.data.MyBook;
import com.sybetra.siloarmPh.user.LoginActivity;
import com.sybetra.siloarmPh.util.Popup_Message;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J7 the menu tree and J8 search, after a login from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MenuListTest {

    @Test
    public void theMenuTreeAsksAboutPushThenGoesDownAndUp() throws Exception {
        Device device = AppStart.device();
        Activity popup = AppStart.logIn(device, "reader1", "pass1");
        assertTrue(popup instanceof Popup_Message);
        AppStart.tap(device, R.id.popup_cancel);
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app.getSharedPreferences("SILOARM", 0).getBoolean(app.getString(R.string.setting_firstpush), false));
        assertEquals(Boolean.FALSE, AppControl.PUSH_YN);

        MenuList menu = (MenuList) device.top();
        ListView list = menu.findViewById(R.id.listView1);
        assertEquals(Arrays.asList("Audio library", "My library", "Live radio", "Clubs", "Voice posts", "Song corner",
                "Voice board", "Greeting from the library", "Library homepage", "Help and settings"), AppStart.rows(list));
        AppStart.pick(list, "Audio library");
        device.settle();
        assertEquals("Audio library", ((TextView) menu.findViewById(R.id.tv_header_title)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.l_search).getVisibility());
        assertEquals("New this month: Daily News every morning and three new study books.",
                ((TextView) menu.findViewById(R.id.oneLineMent)).getText().toString());
        assertEquals(Arrays.asList("Novels", "Essays", "Daily News", "Health Weekly", "Study books", "Series"),
                AppStart.rows(list));
        AppStart.pick(list, "Series");
        device.settle();
        assertEquals(Arrays.asList("Tales of the Sea", "River Stories"), AppStart.rows(list));
        device.back();
        assertEquals("Audio library", ((TextView) menu.findViewById(R.id.tv_header_title)).getText().toString());
        device.back();
        assertEquals("Audio library", AppStart.rows(list).get(0));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.logo_header).getVisibility());
        AppStart.pick(list, "My library");
        device.settle();
        assertEquals(Arrays.asList("Bookmarks", app.getString(R.string.file_down_layout_title), "Recently heard",
                "Newest books"), AppStart.rows(list));
    }

    @Test
    public void anUnknownKeySendsTheUserBackToLogin() throws Exception {
        Device device = AppStart.device();
        AppStart.logIn(device, "reader2", "pass2");
        AppStart.tap(device, R.id.popup_yes);
        // The server no longer knows the member's key.
        AppControl.member_key = "unknown";
        RuntimeEnvironment.getApplication().getSharedPreferences("SILOARM", 0).edit().putString("member_key", "unknown").commit();
        AppStart.pick(device.top().findViewById(R.id.listView1), "Audio library");
        device.settle();
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.dialog_errorkey)));
        assertTrue(device.top() instanceof LoginActivity);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_error_msg), AppStart.lastToast());
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.login_btn).getVisibility());
    }

    @Test
    public void searchByVoiceAndByTextListsBooksThatOpenTheirFiles() throws Exception {
        Device device = AppStart.device();
        AppStart.logIn(device, "reader1", "pass1");
        AppStart.tap(device, R.id.popup_yes);
        AppStart.tap(device, R.id.bt_voice);
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("river")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        device.settle();
        SearchList search = (SearchList) device.top();
        assertTrue(search.getIntent().getBooleanExtra("Recognition", false));
        assertEquals(Arrays.asList("River Stories 3", "River Stories 2", "River Stories 1", "The River Nurse"), titles(search));
        device.back();

        EditText field = device.top().findViewById(R.id.et_search);
        field.setText("sea");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        device.settle();
        search = (SearchList) device.top();
        assertEquals(Arrays.asList("Tales of the Sea 3", "Tales of the Sea 2", "Tales of the Sea 1"), titles(search));
        MyBook first = (MyBook) ((ListView) search.findViewById(R.id.booklistView)).getAdapter().getItem(0);
        ((ListView) search.findViewById(R.id.booklistView)).performItemClick(null, 0, 0);
        device.settle();
        assertTrue(device.top() instanceof BookFileList);
        assertEquals(first.getBookId(), device.top().getIntent().getStringExtra("BOOKID"));
    }

    private static List<String> titles(SearchList search) {
        ListView list = search.findViewById(R.id.booklistView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MyBook) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }
}
