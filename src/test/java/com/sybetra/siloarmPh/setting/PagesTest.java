/*
 * Robolectric tests cover the join page, opened directly, and web pages shown in the app's web
 * view screen. The join test collects the intents the join page sends out and checks that back
 * closes the page. The homepage test loads the page through the menu, then drives its
 * WebViewClient and WebChromeClient by hand with links and alert text taken from the page source.
 * It also checks a zip download and the links that lead back to the menu. The homepage helper logs
 * in only when the menu is not already on top, and the link helper finds addresses in the page's
 * HTML.
 */
package com.sybetra.siloarmPh.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.WebViewActivity;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.AppStart;
import com.sybetra.siloarmPh.main.MenuList;
import com.sybetra.siloarmPh.user.JoinView;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** J41 the join page, opened directly, and J43 the web pages of "url" menu rows. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * The application context, used to read string resources to compare with what the screens
     * show.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theJoinPageOpensTheLinkAndTheDialer() throws Exception {
        Device device = AppStart.device();
        JoinView join = device.launch(JoinView.class);
        assertEquals(app.getString(R.string.menu_guide), AppStart.text(join, R.id.tv_header_title));
        assertEquals(View.GONE, join.findViewById(R.id.bt_home).getVisibility());
        AppStart.tap(device, R.id.joinLink);
        AppStart.tap(device, R.id.joinCall);
        // takeOutside returns the intents sent out of the app, in order: first the link, then the
        // dialer.
        List<Intent> sent = device.takeOutside();
        assertEquals(2, sent.size());
        assertEquals(Intent.ACTION_VIEW, sent.get(0).getAction());
        assertEquals(Uri.parse(app.getString(R.string.join_link)), sent.get(0).getData());
        assertEquals(Intent.ACTION_DIAL, sent.get(1).getAction());
        assertEquals("tel", sent.get(1).getData().getScheme());
        AppStart.tap(device, R.id.bt_back);
        assertTrue(device.closed());
    }

    @Test
    public void theHomepageRowShowsThePageWithItsLinksAlertsAndZip() throws Exception {
        Device device = AppStart.device();
        WebView web = homepage(device);
        String url = shadowOf(web).getLastLoadedUrl();
        // The address ends with the member key from index 11 on; a key shorter than 11 characters
        // would make substring throw.
        String path = "/ph/web/index.html?pone=ok&fromid=" + AppControl.member_key.substring(11);
        assertEquals(AppStart.server().url() + path, url);
        String page = AppStart.page(path);
        assertTrue(page.contains("Welcome, member " + AppControl.member_key.substring(11) + "."));
        WebViewClient client = shadowOf(web).getWebViewClient();

        shadowOf(web).setCanGoBack(true); // as after a page visited before this one
        // A true result means the client handled the link itself instead of loading it. The
        // go-back count shows the link made the web view go back.
        assertTrue(client.shouldOverrideUrlLoading(web, link(page, "siloam::web::webback")));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // Captures the text between the single quotes of the first alert('...') call in the page
        // source.
        Matcher alert = Pattern.compile("alert\\('([^']*)'\\)").matcher(page);
        assertTrue(alert.find());
        // A one-element array lets the JsResult callback lambda record the answer.
        boolean[] confirmed = {false};
        // A true result from onJsAlert means the app shows the alert in its own dialog. Answering
        // that dialog with yes confirms the JsResult.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, url, alert.group(1), new JsResult(result -> confirmed[0] = result.getResult())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New audio books arrive every Monday", shadowOf(dialog).getMessage().toString());
        AppStart.answer(device, true);
        assertTrue(confirmed[0]);

        // Clears the intents sent so far, so get(0) below is the intent that opens the downloaded
        // zip.
        device.takeOutside();
        assertTrue(client.shouldOverrideUrlLoading(web, link(page, "/downlink/")));
        device.settle();
        assertEquals(app.getString(R.string.dialog_download, "CB11.zip"), AppStart.lastToast());
        File zip = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/CB11.zip");
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Reads entries until getNextEntry returns null; only the entry names are kept.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
        }
        assertEquals(List.of("CB11/01.mp3", "CB11/02.mp3", "CB11/03.mp3"), entries);
        Intent open = device.takeOutside().get(0);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/zip", open.getType());
        // The zip is opened through the app's FileProvider content address, not through a file
        // path.
        assertEquals("content://com.sybetra.siloarmPh.fileprovider/external/Download/CB11.zip", open.getData().toString());

        assertTrue(client.shouldOverrideUrlLoading(web, link(page, "siloam::web::home")));
        device.settle();
        assertTrue(device.top() instanceof MenuList);
        // The home link closed the web screen, so the homepage is opened again from the menu to
        // test the back link. This time homepage skips the login.
        web = homepage(device);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(page, "siloam::web::back")));
        device.settle();
        assertTrue(device.top() instanceof MenuList);
    }

    /** A page given by its https address loads as given; an alert with a bare percent sign shows its text. */
    @Test
    public void anHttpsPageLoadsAsGivenAndItsAlertShowsItsText() {
        Device device = AppStart.device();
        WebViewActivity page = (WebViewActivity) device.launch(new Intent(app, WebViewActivity.class)
                .putExtra("URL", "https://www.example.org/sale.html").putExtra("TITLE", "Sale"));
        WebView web = page.findViewById(R.id.webview);
        // startsWith lets the loaded address carry anything after the given https address.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.example.org/sale.html"));
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "https://www.example.org/sale.html",
                "Up to 50% off", new JsResult(result -> { })));
        assertEquals("Up to 50% off", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** From the top menu (logging in first if need be), the homepage row's screen and its web view. */
    private static WebView homepage(Device device) {
        // Logs in, answering yes to the question after login, only when the menu is not on top
        // yet.
        if (!(device.top() instanceof MenuList)) {
            AppStart.logIn(device, "reader1", "pass1");
            AppStart.tap(device, R.id.popup_yes);
        }
        WebViewActivity page = (WebViewActivity) AppStart.pick(device, "Library homepage");
        assertEquals("Library homepage", AppStart.text(page, R.id.tv_header_title));
        return page.findViewById(R.id.webview);
    }

    /** The page's link whose address contains part. */
    private static String link(String page, String part) {
        // Scans href="..." values in page order and returns the first that contains part. If none
        // matches, it throws an AssertionError that names part.
        Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
        while (href.find()) {
            if (href.group(1).contains(part)) {
                return href.group(1);
            }
        }
        throw new AssertionError("no link with " + part);
    }
}
