/*
 * Shows song search results. onCreate reads the search code, the key and the URL from its intent
 * and starts SearchThread. SearchThread posts them with mtype "sing", parses the reply with Gson
 * into the singFiles field, and hands that list to the adapter on the main thread. A network
 * failure or empty reply instead shows a toast and closes the screen.
 */
package com.sybetra.siloarmPh.book;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.SingFile;
import com.sybetra.siloarmPh.data.SingSearchAdapter;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SingSearchList extends CustomActivity implements View.OnClickListener {
	private Context context;
	private ProgressDialog progressDialog;
	private SingSearchAdapter searchAdapter;
	private ArrayList<SingFile> singFiles;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_sing_search_list);
		context = this;
		
		ListView list = (ListView) findViewById(R.id.sing_search_list);
		Button btnHeaderBack = (Button) findViewById(R.id.bt_back);
		Button btnHeaderHome = (Button) findViewById(R.id.bt_home);
		((TextView)findViewById(R.id.tv_header_title)).setText(getString(R.string.sing_search_title));
		
		String searchKey = getIntent().getStringExtra("searchText");
		String url = getIntent().getStringExtra("url");
		String searchCode = getIntent().getStringExtra("searchCode");
		
		btnHeaderBack.setOnClickListener(this);
		btnHeaderHome.setOnClickListener(this);
		searchAdapter = new SingSearchAdapter(this, R.layout.i_search_item);
		list.setAdapter(searchAdapter);
		
		// Order matters: doInBackground reads params[0] as the parameter name, [1] as its value
		// and [2] as the URL.
		new SearchThread().execute(searchCode, searchKey, url);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Only back and home have this listener, so any other id means home.
		if (v.getId() == R.id.bt_back) {
			onBackPressed();
		} else {
			NeoUtils.goTopMenu(this);
		}
	}
	
	
	private class SearchThread extends AsyncTask<String, Void, Boolean> {
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (!result) {
				Toast.makeText(context, getString(R.string.sing_toast_msg), Toast.LENGTH_LONG).show();
				onBackPressed();
			} else {
				searchAdapter.setSingFiles(singFiles);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			
			postParams.add(new BasicNameValuePair("mtype","sing"));
			// The search code is the field name, e.g. searchCode "num" with key "123" posts
			// num=123.
			postParams.add(new BasicNameValuePair(params[0] , params[1]));
			
			String result = HttpConnPost.httpConnPostSearch(postParams, params[2]);

			// an empty result comes back as "[[]]", a failed request as "NETWORK"
			if (result.equals("NETWORK") || result.equals("[[]]") || (result.contains("[[]]") && !result.substring(0,1).equals("{"))) {
				return false;
			}
			
			Gson gson = new Gson();
			// Brackets are added so a body of comma-separated objects, such as {..},{..}, parses
			// as one JSON array.
			SingFile[] singFile = gson.fromJson("[" + result + "]", SingFile[].class);
			// Replaced on each run, and read in onPostExecute only after this returns true.
			singFiles = new ArrayList<SingFile>();
			Collections.addAll(singFiles, singFile);
			
			return true;
		}
	}
}
