/*
 * Shows either saved bookmarks (position 0) or the download folders under the app's files
 * directory as a paged list, and lets the user select and delete entries or open one. onCreate
 * fills totalFileList through getBookmarkList or getDownLoadList, and setTitle then copies the
 * current page into fileList for the adapter. Deletion runs in DelTask off the UI thread, then
 * reloads the full list and redraws the page. Bookmarks are kept as a JSON array under "bookmark"
 * in shared preferences, and a result from the player screen reloads them.
 */
package com.sybetra.siloarmPh.notConnect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.data.DownloadFile;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class NoNetworkActivity extends CustomActivity implements AdapterView.OnItemClickListener{
	/**
	 * Mode chosen by the caller's "position" extra: 0 means bookmarks, any other value means
	 * download folders.
	 */
	private int position;
	private int pageNo = 1;
	/**
	 * When 0, the home button is hidden; the value is passed on to the screens opened from here.
	 */
	private int networkFlag;
	private Context context;
	private String path;
	private TextView pageNum;
	/**
	 * Holds only the rows of the current page, or is the same object as totalFileList when
	 * everything fits on one page.
	 */
	private ArrayList<String> fileList;
	private ArrayList<String> totalFileList;
	/**
	 * In bookmark mode, entry k here produces row k of totalFileList, which is why onItemClick can
	 * index it by absolute row.
	 */
	private ArrayList<DownloadFile> bookmarkList;
	private SharedPreferences pref;
	private DownContentAdapter contentAdapter;
	private Button editBtn, allSetectBtn, dirDelBtn; //편집, 전체선택, 삭제
	/**
	 * delFlag is true while edit mode shows checkboxes; chkFlag is true after "select all".
	 */
	private boolean delFlag, chkFlag;
	private ProgressDialog progressDialog;

	private int totalPage = 1, totalCount=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_no_network);
		context = NoNetworkActivity.this;

		path = getFilesDir().getPath();
		pref = getSharedPreferences("SILOARM", MODE_PRIVATE);

		networkFlag = getIntent().getIntExtra("networkFlag", 0);
		position = getIntent().getIntExtra("position", 0);

		if (networkFlag == 0) {
			Button btn = (Button) findViewById(R.id.bt_home);
			btn.setVisibility(View.INVISIBLE);
		}

		editBtn = (Button)findViewById(R.id.editBtn);//편집버튼
		allSetectBtn = (Button)findViewById(R.id.allSelectBtn); //전체선택
		dirDelBtn = (Button)findViewById(R.id.dirDelBtn);//삭제버튼
		pageNum = (TextView) findViewById(R.id.down_pageNum); //현재페이지/총 페이지

		// Both loaders fill only totalFileList and totalCount; the adapter must exist before
		// setTitle at the end of onCreate draws the first page.
		if(position==0) {
			((TextView) findViewById(R.id.tv_header_title)).setText(getString(R.string.download_menu_title1));
			getBookmarkList();
		}else{
			((TextView) findViewById(R.id.tv_header_title)).setText(getString(R.string.download_menu_title2));
			getDownLoadList();
		}

		ListView listView = (ListView) findViewById(R.id.down_listView);

		fileList = new ArrayList<>();

		contentAdapter = new DownContentAdapter(this, R.layout.i_book_filelist_line2, fileList);
		listView.setAdapter(contentAdapter);
		listView.setOnItemClickListener(this);

		setTitle();
	}

	/**
	 * Rows are built as "title fileName", the same string bookmarkDel matches against. With no
	 * stored JSON the list stays empty, but bookmarkList and totalCount keep their earlier values.
	 */
	public void getBookmarkList() {
		String json = pref.getString("bookmark", "");
		totalFileList = new ArrayList<>();
		if(json.length() > 0){
			Gson gson = new Gson();
			DownloadFile[] array = gson.fromJson(json, DownloadFile[].class);
			bookmarkList = new ArrayList<>();
			Collections.addAll(bookmarkList, array);
			totalCount = bookmarkList.size();

			for (DownloadFile downloadFile :
					bookmarkList) {
				totalFileList.add(downloadFile.getTitle() +" "+  downloadFile.getFileName());
			}
		}
	}

	/**
	 * Sorts by integer value only when every name is digits (newsFlag false), so "10","2","9"
	 * becomes "2","9","10"; otherwise the listFiles order is kept.
	 */
	public void sortFile(ArrayList<String> fileList, boolean newsFlag){

		if(!newsFlag) {
			Collections.sort(fileList, new Comparator<String>() {
				@Override
				public int compare(String object1, String object2) {
					if(Integer.parseInt(object1) > Integer.parseInt(object2)){
						return 1;
					}else if(Integer.parseInt(object1) < Integer.parseInt(object2)){
						return -1;
					}else {
						return 0;
					}
				}
			});
		}
	}

	public File getDirPath(String title){
		return new File(getFilesDir().getPath() + "/" + title);
	}

	/**
	 * Only directories become rows, newest modification first; totalCount is first the raw entry
	 * count and is then replaced by the directory count.
	 */
	public void getDownLoadList() {
		File file = new File(path);
		File[] files = file.listFiles();
		totalFileList = new ArrayList<>();
		if (file.exists()) {
			totalCount = files.length;
			Arrays.sort(files, new Comparator() {
				public int compare(Object o1, Object o2) {

					if (((File) o1).lastModified() > ((File) o2).lastModified()) {
						return -1;
					} else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			for(int i = 0; i < files.length; i++) {
				if (files[i].isDirectory())
					totalFileList.add(files[i].getName());
			}
			totalCount = totalFileList.size();
		}
	}
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.bt_back:
				onBackPressed();
				break;
			case R.id.bt_home:
				onBackPressed();
				NeoUtils.goTopMenu(this);
				break;
			case R.id.editBtn: //편집
				Log.d("down", "delflag ="+delFlag);
				// Toggles edit mode; entering it is refused with a toast when the current page has
				// no rows.
				if(delFlag){
					delFlag = false;
					contentAdapter.visibleCheckBox(false);
					btnVisible(View.GONE);
				}else{
					if(fileList.size() >0) {
						delFlag = true;
						contentAdapter.visibleCheckBox(true);
						btnVisible(View.VISIBLE);
					}else{
						Toast.makeText(this, getString(R.string.search_fail), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.allSelectBtn://전체선택
				if(!chkFlag) {
					contentAdapter.selectAll();
					chkFlag = true;
					allSetectBtn.setText(getString(R.string.common_deselect_all));
				}else{
					allSetectBtn.setText(getString(R.string.common_selectall));
					contentAdapter.clearAll();
					chkFlag = false;

				}
				break;
			case R.id.dirDelBtn://삭제버튼
				// The adapter's selection map is handed to DelTask; its values are the row
				// strings.
				HashMap<Integer, String> delList = contentAdapter.getDelList();
				new DelTask().execute(delList);
				break;
			case R.id.down_beforeBtn: //이전
				setPage(false);
				break;
			case R.id.down_nextBtn: //다음
				setPage(true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	//pagination
	private void setPage(boolean nextBtn) {
		if (nextBtn) {
			if (++pageNo > totalPage) {
				NeoUtils.toastCustom(this, getString(R.string.listview_row_end));
				pageNo = totalPage;
			} else {
				setTitle();
			}
		} else {
			if (--pageNo <= 0) {
				NeoUtils.toastCustom(this, getString(R.string.listview_row_start));
				pageNo = 1;
			} else {
				setTitle();
			}
		}
	}

	private void setTitle() {
		totalPage = NeoUtils.getListPageMax(totalCount);
		// An empty list yields no pages, so at least one is kept and the "1/1" display and setPage
		// bounds stay valid. A list that shrank past the current page shows its last page.
		totalPage = totalPage <= 0 ? 1 : totalPage;
		pageNo = Math.min(pageNo, totalPage);
		pageNum.setText(getString(R.string.list_count_format_per_no_parenthesis, pageNo, totalPage));
		contentAdapter.clear();

		// With a page size of 10 and 23 rows, page 3 copies indices 20 to 29 but stops at 22
		// through the break.
		if (totalFileList.size() > AppControl.SIL_LIST_SIZE) {
			fileList.clear();
			// 페이징 처리
			for (int i = (pageNo - 1) * AppControl.SIL_LIST_SIZE; i < AppControl.SIL_LIST_SIZE * pageNo; i++) {
				fileList.add(totalFileList.get(i));
				if (i == totalFileList.size() - 1) break;//마지막 리스트
			}
		} else {
			// Aliases the full list, so later changes to either list are seen through both.
			fileList = totalFileList;
		}

		contentAdapter.setList(fileList);
		contentAdapter.notifyDataSetInvalidated();

	}

	/**
	 * The edit button is always shown opposite to the select-all and delete buttons.
	 */
	public void btnVisible(int visible) {
		allSetectBtn.setVisibility(visible);
		dirDelBtn.setVisibility(visible);
		if(visible == View.VISIBLE){
			editBtn.setVisibility(View.GONE);
		}else{
			editBtn.setVisibility(View.VISIBLE);
		}
	}

	private class DelTask extends AsyncTask<HashMap<Integer, String>, Object, Object>{

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getString(R.string.dialog_msg));
			progressDialog.show();
		}

		@SafeVarargs
		@Override
		protected final Object doInBackground(HashMap<Integer, String>... hashMaps) {
			// Only the first map passed to execute is used.
			HashMap<Integer, String> delList = hashMaps[0];
			if(position==0){
				bookmarkDel(delList);
			}else{
				downloadFileDel(delList);
			}
			return null;
		}

		/**
		 * Each child is deleted before its folder because File.delete removes only empty
		 * directories; failures are logged and the loop goes on.
		 */
		private void downloadFileDel(HashMap<Integer, String> hashMaps){

			for (Integer key : hashMaps.keySet()) {
				File file = new File(getFilesDir().getPath() + "/" + hashMaps.get(key));
				if (file.isDirectory()) {
					for (int i = file.listFiles().length - 1; i >= 0; i--) {
						if (file.listFiles()[i].delete()) {
							Log.d("down", "삭제 성공");
						} else {
							Log.d("down", "삭제 실패");
						}
					}
				}
				if (file.delete()) {
					Log.d("down", "삭제 완료");
				}
			}
		}

		private void bookmarkDel(HashMap<Integer, String> hashMaps){
			// A copy-on-write list lets entries be removed while it is being iterated; every
			// bookmark whose "title fileName" matches a selected value is dropped, duplicates
			// included.
			CopyOnWriteArrayList<DownloadFile> newList = new CopyOnWriteArrayList<>();
			newList.addAll(bookmarkList);

			for (DownloadFile bookmarkFile : newList) {
				String target = bookmarkFile.getTitle()  + " " + bookmarkFile.getFileName();

				if(hashMaps.containsValue(target)){
					newList.remove(bookmarkFile);
				}
			}

			String json = new Gson().toJson(newList);
			pref.edit().putString("bookmark", json).apply();
			bookmarkList = new ArrayList<>(newList);
		}

		@Override
		protected void onPostExecute(Object o) {
			// Runs on the UI thread after the background work; since delFlag is still true, the
			// final performClick leaves edit mode and hides the buttons.
			progressDialog.dismiss();
			contentAdapter.setRefresh(delFlag);
			// The whole list is read again, so the page count and later pages follow the deletion.
			if(position==0){
				getBookmarkList();
			}else{
				getDownLoadList();
			}
			setTitle();
			editBtn.performClick();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The player is started with request 80001; result 90001 means bookmarks changed there, so
		// they are reloaded and the page redrawn.
		if(requestCode == 80001 && resultCode==90001){
			Log.d("down", "갱신");
			getBookmarkList();
			setTitle();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

		if(position==0) {
			// Converts the row on the page into an index into bookmarkList: with a page size of
			// 10, row 3 on page 2 becomes 13.
			i += (pageNo - 1) * AppControl.SIL_LIST_SIZE;
			Intent subIntent = new Intent(this, DownFilePlayer.class);
			File dirPath = null;
			ArrayList<String> downFileList = new ArrayList<>();
			boolean newsFlag = false;
			int index = 0;
			if (position == 0) {

				dirPath = getDirPath(bookmarkList.get(i).getTitle());
				if (!dirPath.exists()) {
					NeoUtils.toastCustom(this, "해당 폴더가 존재 하지 않습니다.");
					return;
				}

				// Names are stored without ".mp3"; one name that is not all digits sets newsFlag
				// and keeps the listing unsorted.
				for (int j=0; j<dirPath.listFiles().length; j++) {
					downFileList.add(dirPath.listFiles()[j].getName().replace(".mp3", ""));
					if(!newsFlag && !Pattern.matches("^[0-9]*$",downFileList.get(downFileList.size()-1))){
						newsFlag=true;
					}
				}
				sortFile(downFileList, newsFlag);
				// Finds the bookmarked file in the sorted list; a negative index means the file is
				// gone from the folder.
				index = downFileList.indexOf(bookmarkList.get(i).getFileName().replace(".mp3", ""));
				if (index < 0) {
					NeoUtils.toastCustom(this, getString(R.string.player_is_empty));
					return;
				}
			}

			subIntent.putExtra("dirPath", dirPath.getPath());
			subIntent.putExtra("networkFlag", networkFlag);
			subIntent.putExtra("newsFlag", newsFlag);
			subIntent.putExtra("position", index);
			subIntent.putExtra("title", bookmarkList.get(i).getTitle());
			subIntent.putStringArrayListExtra("downFiles", downFileList);
			subIntent.putExtra("flag", true);
			// Passes the stored time so the player can start from the bookmarked point.
			subIntent.putExtra("seektime", bookmarkList.get(i).getTime());

			startActivityForResult(subIntent, 80001);
		}else{
			Intent intent = new Intent(this, DownFileListActivity.class);
			// Here i is used as is, because fileList holds exactly the rows of the current page.
			intent.putExtra("TITLE", fileList.get(i));
			intent.putExtra("networkFlag", networkFlag);
			intent.putExtra("position", position);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}
}
