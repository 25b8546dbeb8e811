/*
 * Shows the web page named in the launching intent inside a WebView, under a header with the
 * intent's title and with back and home buttons, and 500 ms after loading starts it announces the
 * title for accessibility. The WebViewClient handles custom siloam::web:: links and sends any URL
 * containing Constant.URL_DOWNZIP to a DownloadThread, which saves the file to the external
 * Downloads folder behind a progress dialog. When the download succeeds, connectZip opens the
 * saved file as application/zip. url_curr is shared by the WebView callback and the task, so no
 * second download starts while one is running.
 */
package com.sybetra.siloarmPh.book;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.Constant;
import com.sybetra.siloarmPh.main.MenuList;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

public class WebViewActivity extends CustomActivity {

	private Context context;
	/**
	 * URL of the latest download; doInBackground takes the saved file name from this field, not
	 * from its own argument.
	 */
	private String downUrl = "";
	private String mTitle = "";
	private Handler mbuttonOn = null;
	private Runnable mBtnRunnable;


	private long backKeyPressedTime = 0;

	/**
	 * Set just before a download starts and reset to null when the task fails or finishes, so
	 * repeated taps on a download link start at most one download.
	 */
	public String url_curr = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_webview);

		context = this;

		Button btn_back = (Button) findViewById(R.id.bt_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btn_home = (Button) findViewById(R.id.bt_home);
		btn_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity always finishes first; the top menu is opened only when
				// MenuList.mContext is set, and otherwise the button just closes this screen.
				finish();
				if (MenuList.mContext != null) {
					NeoUtils.goTopMenu(context);
				}
			}
		});

		mTitle = getIntent().getStringExtra("TITLE");
		TextView tv_title = (TextView) findViewById(R.id.tv_header_title);
		tv_title.setText(mTitle);

		mbuttonOn = new Handler();
		// Posted 500 ms after the page load is requested: it moves accessibility focus to the back
		// button and speaks the title.
		mBtnRunnable = new Runnable() {

			public void run() {
				NeoUtils.grabAccessibilityFocus((Button) findViewById(R.id.bt_back));
				NeoUtils.readingVoice(context, mTitle);
			}

		};

		final WebView webView = (WebView) findViewById(R.id.webview);
		webView.setVerticalScrollbarOverlay(true);

		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setBuiltInZoomControls(true);
		ws.setPluginState(WebSettings.PluginState.ON_DEMAND);
		ws.setSupportZoom(true);
		ws.setBlockNetworkImage(false);
		ws.setLoadsImagesAutomatically(true);
		ws.setUseWideViewPort(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE); // 캐시안씀

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
													String url) {

				Log.e("SHOULDURL", url);
				// Download links are checked before the siloam::web:: links and are never loaded
				// in the WebView; returning true cancels the navigation even when a download is
				// already running and the tap is ignored.
				if (url.contains(Constant.URL_DOWNZIP)) {
					if (url_curr == null) {

						url_curr = url;
						downZip(url);
					}
					return true;
				} else {
					// home and back both close the activity, while webback steps back through the
					// WebView's own history.
					if (url.startsWith("siloam::web::home")) {
						finish();
						return true;
					} else if (url.startsWith("siloam::web::webback")) {
						view.goBack();
						return true;
					} else if (url.startsWith("siloam::web::back")) {
						finish();
						return true;
					}
					// Any other link loads in this same WebView rather than in an outside browser.
					view.loadUrl(url);
					return false;
				}

			}

			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {

				NeoUtils.toastCustom(context, description);

			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(final WebView view, final String url,
									 final String message, final JsResult result) {

				// A text that is not URL-encoded (a "%" without two hex digits) shows as given.
				String msg = message;
				try {
					msg = URLDecoder.decode(message, "UTF-8");
				} catch (UnsupportedEncodingException | IllegalArgumentException e1) {
					e1.printStackTrace();
				}

				// The dialog cannot be cancelled, so the only way to close it is OK, which
				// confirms the JsResult and lets the page's script go on.
				new AlertDialog.Builder(WebViewActivity.this).setTitle(getString(R.string.app_name))
						.setMessage(msg)
						.setPositiveButton(getString(R.string.common_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setCancelable(false).create().show();

				// Returning true tells the WebView the alert is handled here, so it shows no
				// default dialog of its own.
				return true;
			}

		});


		String url = getIntent().getExtras().getString("URL");
		if (!url.contains("http://") && !url.contains("https://")) {
			url = "http://" + url;
		}

		// With a member_key shorter than 11 characters the URL loads unchanged; otherwise the
		// characters from index 11 on are sent as fromid, e.g. a 15-character key sends its last
		// 4.
		if (AppControl.member_key.length() < 11) {
			webView.clearCache(true);
			webView.loadUrl(url);

			mbuttonOn.postDelayed(mBtnRunnable, 500);

		} else {

			String appendUrl = url + "?pone=ok&fromid="
					+ AppControl.member_key.substring(11,
					AppControl.member_key.length());
			Log.e("URL", appendUrl);
			webView.clearCache(true);
			webView.loadUrl(appendUrl);

			mbuttonOn.postDelayed(mBtnRunnable, 500);
		}

	}


	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// Both paths are canonical, so "../x.zip" resolves outside the folder and fails the check;
		// the added separator stops a sibling such as "Downloads2/x.zip" from matching the
		// "Downloads" prefix.
		return target.startsWith(base + File.separator);
	}

	// 다운로드 시작
	private void downZip(String url) {
		downUrl = url;
		new DownloadThread().execute(url);

	}

	// 파일 다운로드
	public class DownloadThread extends AsyncTask<String, String, String> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread before doInBackground runs, so onProgressUpdate can always
			// reach it; the user cannot dismiss it.
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle("DownLoad..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * Runs off the UI thread: it streams the response in 1024-byte chunks to the Downloads
		 * folder and returns the decoded file name, or null on any exception.
		 */
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				URL url = new URL(f_url[0]);

				URLConnection connection = url.openConnection();
				connection.connect();

				// Byte count reported by the server, used as the denominator of the progress
				// percentage.
				int lenghtOfFile = connection.getContentLength();

				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				// 파일명
				String filePath = URLDecoder.decode(
						(downUrl.replace(Constant.URL_DOWNZIP,
								"").trim()), "UTF-8");
				// URLDecoder already turned every "+" into a space, so any "+" left here came from
				// "%2B": "a%2Bb.zip" decodes to "a+b.zip" and is saved as "a%20b.zip".
				filePath = filePath.replace("+", "%20");

				// Output stream
				// 경로
				File dirFile = new File(Environment
						.getExternalStorageDirectory()
						.toString()
						+ "/"
						+ Environment.DIRECTORY_DOWNLOADS);

				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}

				File outFile = new File(dirFile.getPath() + "/" + filePath);
				// A name that resolves outside Downloads is refused before any file is created,
				// and the catch below clears url_curr.
				if (!isInsideDir(dirFile, outFile)) {
					input.close();
					throw new IOException("Invalid file name: " + filePath);
				}

				OutputStream output = new FileOutputStream(outFile);
				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;

					// Percentage of the reported length, e.g. 512 of 2048 bytes gives "25".
					publishProgress("" + (int) (total * 100 / lenghtOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();

				return filePath;
			} catch (Exception e) {
				// Returning null makes onPostExecute skip the toast and the viewer.
				url_curr = null;
				e.printStackTrace();
				return null;
			}

		}

		protected void onProgressUpdate(String... progress) {

			progressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String filename) {
			progressDialog.dismiss();
			url_curr = null;
			// A null name means the download failed, so the user sees no toast and no file is
			// opened.
			if (filename != null) {
				try {
					NeoUtils.toastCustom(context,
							getString(R.string.dialog_download, filename));
					connectZip(filename);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	// 파일 연결
	private void connectZip(String filename) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// From Android N on, the file is shared through the app's FileProvider as a content URI
		// with a read grant; older versions pass a plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			File file = new File(Environment.getExternalStorageDirectory()
					.toString()
					+ "/"
					+ Environment.DIRECTORY_DOWNLOADS
					+ "/"
					+ filename);

			Uri fileUri = FileProvider.getUriForFile(context,
					"com.sybetra.siloarmPh.fileprovider", file);
			intent.setDataAndType(fileUri, "application/zip");

			// The viewer is started only if the file exists, and nothing is shown otherwise.
			if(file.exists())
			{
				startActivity(intent);
			}

		} else {
			File file = new File(Environment.getExternalStorageDirectory()
					.toString()
					+ "/"
					+ Environment.DIRECTORY_DOWNLOADS
					+ "/"
					+ filename );
			intent.setDataAndType(
					Uri.fromFile(file),
					"application/zip");

			if(file.exists())
			{
				startActivity(intent);
			}

		}


	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up is consumed because the method returns true, and only the back key closes
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		backKeyPressedTime = 0;
		return true;
	}
}
