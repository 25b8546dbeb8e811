/*
 * Robolectric tests of the main menu reached after a login: the push question that follows login,
 * walking the menu tree down and back up, a rejected member key, and search by voice and by typed
 * text. Each test logs in through AppStart, answers the popup, then drives the screens by row
 * label or view id and reads device.top() for the current screen. Menus are compared with exact
 * lists of row labels, so each list fixes both the entries and their order. The member key and
 * push choice sit in the "SILOARM" preferences and in static fields on AppControl.
 */
package com.sybetra.siloarmPh.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.BookFileList;
import com.sybetra.siloarmPh.book.SearchList;
import com.sybetra.siloarmPh.data.MyBook;
import com.sybetra.siloarmPh.player.LivePlayer;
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

/** J7 the menu tree and J8 search, after a login from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MenuListTest {

    @Test
    public void theMenuTreeAsksAboutPushThenGoesDownAndUp() throws Exception {
        Device device = AppStart.device();
        Activity popup = AppStart.logIn(device, "reader1", "pass1");
        assertTrue(popup instanceof Popup_Message);
        // Cancel is recorded in two places: the first-push flag in preferences becomes true, and
        // AppControl.PUSH_YN becomes Boolean.FALSE.
        AppStart.tap(device, R.id.popup_cancel);
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app.getSharedPreferences("SILOARM", 0).getBoolean(app.getString(R.string.setting_firstpush), false));
        assertEquals(Boolean.FALSE, AppControl.PUSH_YN);

        // The same MenuList object stays on top while the user goes down and back up the tree.
        // Later checks therefore read its header, logo and search views directly.
        MenuList menu = (MenuList) device.top();
        assertEquals(Arrays.asList("Audio library", "My library", "Live radio", "Clubs", "Voice posts", "Song corner",
                "Voice board", "Greeting from the library", "Library homepage", "Help and settings"), AppStart.rows(device));
        AppStart.pick(device, "Audio library");
        assertEquals("Audio library", AppStart.text(menu, R.id.tv_header_title));
        // Inside "Audio library" the search bar is shown and the one-line notice carries the
        // month's text.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.l_search).getVisibility());
        assertEquals("New this month: Daily News every morning and three new study books.",
                AppStart.text(menu, R.id.oneLineMent));
        assertEquals(Arrays.asList("Novels", "Essays", "Daily News", "Health Weekly", "Study books", "Series",
                "Reading Hour"), AppStart.rows(device));
        // The live row plays itself, though the menu also held the hidden notice and search rows.
        assertTrue(AppStart.pick(device, "Reading Hour") instanceof LivePlayer);
        // The player takes its header title from the label of the row that was picked.
        assertEquals("Reading Hour", AppStart.text(device.top(), R.id.tv_header_title));
        device.back();
        AppStart.pick(device, "Series");
        // "Series" opens a further level with its own two rows, so the tree is deeper than two
        // levels.
        assertEquals(Arrays.asList("Tales of the Sea", "River Stories"), AppStart.rows(device));
        device.back();
        // Back steps up one level at a time: from the series list to the category with its "Audio
        // library" header restored, then to the top menu, where the logo header shows again.
        assertEquals("Audio library", AppStart.text(menu, R.id.tv_header_title));
        device.back();
        assertEquals("Audio library", AppStart.rows(device).get(0));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.logo_header).getVisibility());
        AppStart.pick(device, "My library");
        // The download row's label comes from the file_down_layout_title string resource, and it
        // must sit directly after "Bookmarks".
        assertEquals(Arrays.asList("Bookmarks", app.getString(R.string.file_down_layout_title), "Recently heard",
                "Newest books"), AppStart.rows(device));
    }

    @Test
    public void anUnknownKeySendsTheUserBackToLogin() throws Exception {
        Device device = AppStart.device();
        AppStart.logIn(device, "reader2", "pass2");
        AppStart.tap(device, R.id.popup_yes);
        // The server no longer knows the member's key.
        AppControl.member_key = "unknown";
        // The key is changed both in memory and in the saved preferences, so the next request
        // carries the unknown key whichever copy it reads.
        RuntimeEnvironment.getApplication().getSharedPreferences("SILOARM", 0).edit().putString("member_key", "unknown").commit();
        AppStart.pick(device, "Audio library");
        // A rejected key leads to three things: the error-key toast, a return to login, and a
        // login screen whose latest toast is the login error and whose login button is visible for
        // a new attempt.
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
        // The test triggers the recognizer created last, so each tap on the voice button must come
        // before the trigger that answers it.
        AppStart.tap(device, R.id.bt_voice);
        // A recognizer error closes the listening screen; the menu says what went wrong.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        device.settle();
        assertTrue(device.top() instanceof MenuList);
        // The no-match message is the string resource formatted with an empty argument, so it
        // matches the text the menu shows.
        assertEquals(device.top().getString(R.string.error_string_no_match, ""), ShadowToast.getTextOfLatestToast());
        AppStart.tap(device, R.id.bt_voice);
        Bundle heard = new Bundle();
        // One recognized word, "river", opens SearchList with the "Recognition" extra set to true.
        // It lists four matches, with the numbered parts first in descending order: 3, 2, 1.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("river")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        device.settle();
        SearchList search = (SearchList) device.top();
        assertTrue(search.getIntent().getBooleanExtra("Recognition", false));
        assertEquals(Arrays.asList("River Stories 3", "River Stories 2", "River Stories 1", "The River Nurse"), AppStart.rows(device));
        device.back();

        // The typed search starts only when the IME search action is sent to the field, followed
        // by settle.
        AppStart.type(device, R.id.et_search, "sea");
        ((EditText) device.top().findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        device.settle();
        search = (SearchList) device.top();
        assertEquals(Arrays.asList("Tales of the Sea 3", "Tales of the Sea 2", "Tales of the Sea 1"), AppStart.rows(device));
        // The first adapter item is read as a MyBook. The test then picks it by title and checks
        // the BOOKID extra against that book's id.
        MyBook first = (MyBook) ((ListView) search.findViewById(R.id.booklistView)).getAdapter().getItem(0);
        assertTrue(AppStart.pick(device, first.getTitle()) instanceof BookFileList);
        assertEquals(first.getBookId(), device.top().getIntent().getStringExtra("BOOKID"));
    }
}
