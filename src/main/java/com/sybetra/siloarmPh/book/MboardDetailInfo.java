/*
 * Shows one message-board post, passed in the launching intent under "info", with its attachment,
 * body and comments. It lets the user download or stream the attachment, re-sort comments, and
 * edit or delete the post or their own comments. onStart calls refreshData, which runs InfoTask to
 * fetch the post as JSON; on success InfoTask replaces mboard and calls refreshUI, which rebuilds
 * the views from mboard. Comments arrive as one string that refreshUI splits into coments, orders
 * with onSort, and links to row buttons by array index. A download runs from onDown's background
 * request, to mHandler on the main thread, to DownloadFilesTask, which writes into Downloads and
 * then opens the file.
 */
package com.sybetra.siloarmPh.book;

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
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.GlobalBookFileList;
import com.sybetra.siloarmPh.data.Mboard;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.player.MiniRecPlayer;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MboardDetailInfo extends CustomActivity implements View.OnClickListener {

	private TextView info_subject,info_writer,info_createdate;
	private LinearLayout mboard_file_layout,coment_top_layout,coment_layout;
	private TextView mboard_file_text,info_contents;
	private Button  coment_sort_btn,mboard_file_btn,mboard_play_btn,mboard_coment_btn,mboard_modify_btn,mboard_del_btn;
	
	/**
	 * The post on screen: set from the intent in onCreate and replaced by InfoTask after each
	 * successful fetch, so the other methods read the newest copy.
	 */
	private Mboard mboard;
	/**
	 * Comment records in display order, each "writer;&&;date;&&;text"; row button tags are indexes
	 * into this array, so it has to be rebuilt together with the rows.
	 */
	private String[] coments;
	
	private Context context;
	/**
	 * true gives ascending order of the date text; false makes onSort reverse it.
	 */
	private boolean coment_sort = true;
	/**
	 * Downloads directory, null until the first DownloadFilesTask reaches its background step; the
	 * task resolves outputFile against it again there.
	 */
	private File path;
	/**
	 * Created by mHandler, then shown, updated and dismissed by DownloadFilesTask.
	 */
	private ProgressDialog progressBar;
	/**
	 * Target of the current download: mHandler picks the name, DownloadFilesTask sets its
	 * directory and opens it afterwards.
	 */
	private File outputFile;

	@Override
	protected void onStart() {
		super.onStart();
		// Refetches each time the screen becomes visible, so edits made in the editor screens
		// opened from here appear on return.
		refreshData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_mboard_detail_info);
		context = this;
		// The "info" extra must be a Mboard, since the header and refreshUI use it before any
		// server copy arrives.
		mboard = (Mboard) getIntent().getSerializableExtra("info");
		((TextView)findViewById(R.id.tv_header_title)).setText(mboard.getSubject());
		Button bt_back = (Button)findViewById(R.id.bt_back);
		Button bt_home = (Button)findViewById(R.id.bt_home);
		bt_back.setOnClickListener(this);
		bt_home.setOnClickListener(this);
		
		info_subject	= (TextView)findViewById(R.id.info_subject);
		info_writer		= (TextView)findViewById(R.id.info_writer);
		info_createdate	= (TextView)findViewById(R.id.info_createdate);
		mboard_file_layout	= (LinearLayout)findViewById(R.id.mboard_file_layout);
		mboard_file_text	= (TextView)findViewById(R.id.mboard_file_text);
		mboard_file_btn		= (Button)findViewById(R.id.mboard_file_btn);
		mboard_file_btn.setOnClickListener(this);
		
		mboard_play_btn	= (Button)findViewById(R.id.mboard_play_btn);
		mboard_play_btn.setOnClickListener(this);
		
		info_contents	= (TextView)findViewById(R.id.info_contents);
		coment_top_layout	= (LinearLayout)findViewById(R.id.coment_top_layout);
		coment_sort_btn	= (Button)findViewById(R.id.coment_sort_btn);
		coment_sort_btn.setOnClickListener(this);
		
		coment_layout	= (LinearLayout)findViewById(R.id.coment_layout);
		mboard_coment_btn	= (Button)findViewById(R.id.mboard_coment_btn);
		mboard_modify_btn	= (Button)findViewById(R.id.mboard_modify_btn);
		mboard_del_btn	= (Button)findViewById(R.id.mboard_del_btn);
		
		mboard_coment_btn.setOnClickListener(this);
		mboard_modify_btn.setOnClickListener(this);
		mboard_del_btn.setOnClickListener(this);
		
		// Draws the intent's copy at once; onStart then requests a fresh one.
		refreshUI();
	}
	
	
	public void refreshData(){
		// Arguments are positional (endpoint path, book id, post id) and must match the order
		// InfoTask reads them in.
		new InfoTask(this).execute("/mboard/mboardinfocontents.php" , mboard.getBookid(), mboard.getId());
	}
	
	public void refreshUI(){
		info_subject	.setText(mboard.getSubject());
		info_writer		.setText(mboard.getWriter());
		info_createdate	.setText(mboard.getCreatedate());
		
		// A blank file name hides the whole attachment row.
		if(mboard.getFilename().trim().length() == 0){
			mboard_file_layout.setVisibility(View.GONE);
			
		} else {
			mboard_file_layout.setVisibility(View.VISIBLE);
			mboard_file_text	.setText(mboard.getFilename());
			mboard_file_text	.setContentDescription(mboard.getFilename());
			// Only names ending in ".mp3" or ".wav", compared case-sensitively, get the play
			// button; any other attachment gets only the download button.
			if(mboard.getFilename().endsWith(".mp3") || mboard.getFilename().endsWith(".wav")){
				mboard_play_btn.setVisibility(View.VISIBLE);
				mboard_file_btn.setVisibility(View.VISIBLE);
			} else {
				mboard_play_btn.setVisibility(View.GONE);
				mboard_file_btn.setVisibility(View.VISIBLE);
			}
		}
		
		info_contents	.setText(mboard.getContents());
		// Post edit and delete buttons appear only when the trimmed writer equals the logged-in
		// member id.
		if(mboard.getWriter().trim().equals(AppControl.member_id)){
			mboard_modify_btn.setVisibility(View.VISIBLE);
			mboard_del_btn.setVisibility(View.VISIBLE);
		} else {
			mboard_modify_btn.setVisibility(View.GONE);
			mboard_del_btn.setVisibility(View.GONE);
		}
		
		// refreshUI runs after every fetch and sort, so the old rows are removed before new ones
		// are inflated.
		coment_layout.removeAllViews();
		// Visibility depends on the count string; any value other than "0" shows the section, even
		// if the comment text is empty.
		if(mboard.getComentsnum().trim().equals("0")){
			coment_top_layout.setVisibility(View.GONE);
			coment_layout.setVisibility(View.GONE);
		} else {
			coment_top_layout.setVisibility(View.VISIBLE);
			coment_layout.setVisibility(View.VISIBLE);
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Records are separated by ":|||:"; the pipes are escaped because split takes a regex,
			// where a bare pipe means alternation.
			coments = mboard.getComents().split(":\\|\\|\\|:");
			// onSort drops blank records, so every entry left is non-blank and k stays equal to
			// the array index.
			coments = onSort();
			int k=0;
			for(String coment : coments){
				if(coment.trim().length() != 0){
					final View vv = inflater.inflate(R.layout.i_mboard_coment_item, null);
					coment_layout.addView(vv);
					
					// Alternates backgrounds by position: rows 0, 2, 4 get player_bar_bg2 and rows
					// 1, 3 get player_bar_bg.
					if(k%2 == 0){
						vv.findViewById(R.id.vboard_item_layout).setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg2));
					} else {
						vv.findViewById(R.id.vboard_item_layout).setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg));
					}
					
					// Parts are writer, date and text in that order; a record with fewer than
					// three parts throws here.
					String[] fields = coment.split(";&&;");
					((TextView)vv.findViewById(R.id.mboard_coment_id)).setText(fields[0]);
					((TextView)vv.findViewById(R.id.mboard_coment_date)).setText(fields[1]);
					((TextView)vv.findViewById(R.id.mboard_coment)).setText(fields[2]);
					
					// Only a comment's own writer sees its buttons; the tag k is how
					// onComentModify and onComentDel find the record in coments.
					if(fields[0].trim().equals(AppControl.member_id)){
						((LinearLayout)vv.findViewById(R.id.mboard_coment_under_layout)).setVisibility(View.VISIBLE);
						((Button)vv.findViewById(R.id.mboard_coment_modfiy_btn)).setTag(k);
						((Button)vv.findViewById(R.id.mboard_coment_del_btn)).setTag(k);
						
						((Button)vv.findViewById(R.id.mboard_coment_modfiy_btn)).setOnClickListener(this);
						((Button)vv.findViewById(R.id.mboard_coment_del_btn)).setOnClickListener(this);
					} else {
						((LinearLayout)vv.findViewById(R.id.mboard_coment_under_layout)).setVisibility(View.GONE);
					}
					
				}
				// k advances for every record, keeping tags equal to array positions.
				k++;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Comment row buttons share this listener with the fixed buttons; they are told apart by
		// view id, and the tag carries the row.
		switch (v.getId()) {
		case R.id.bt_back:		onBackPressed(); break;
		// Goes to the top menu and also closes this screen.
		case R.id.bt_home: 		NeoUtils.goTopMenu(this); onBackPressed(); break;
		case R.id.coment_sort_btn: onComentSort(); 		break;
		case R.id.mboard_file_btn: onDown(); 		break;
		case R.id.mboard_play_btn: onPlay(); 		break;
		case R.id.mboard_coment_btn: onComentCreat(); 	break;
		case R.id.mboard_modify_btn: onModify(); 	break;
		case R.id.mboard_del_btn: onDel(); 			break;
		
		case R.id.mboard_coment_modfiy_btn: onComentModify(v); break;
		case R.id.mboard_coment_del_btn: onComentDel(v);
			break;
		}
	}
	
	/**
	 * Asks the server for the attachment URL off the main thread; a reply starting with "http" is
	 * handed to mHandler to begin the download, and any other reply ends silently.
	 */
	public void onDown(){
		new AsyncTask<Object, Integer, Boolean>(){
			private ProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("bookid", mboard.getBookid()));
				list.add(new BasicNameValuePair("id", mboard.getId()));
				list.add(new BasicNameValuePair("writer", mboard.getWriter()));
				// The request carries book id, post id and writer.
				String url = HttpConnPost.httpConnGet(list, "/mboard/mboard_down_file_move.php", context);
				if(url.trim().startsWith("http")){
					// The trimmed URL travels as the message obj; handleMessage ignores the what
					// value.
					mHandler.obtainMessage(0, url.trim()).sendToTarget();
					return true;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
			}
		}.execute();
	}
	
	/**
	 * Makes the same URL request as onDown, but passes the URL to MiniRecPlayer as "URL" with the
	 * subject as "TITLE" and reports a "play" count.
	 */
	public void onPlay(){
		new AsyncTask<Object, Integer, Boolean>(){
			private ProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("bookid", mboard.getBookid()));
				list.add(new BasicNameValuePair("id", mboard.getId()));
				list.add(new BasicNameValuePair("writer", mboard.getWriter()));
				String url = HttpConnPost.httpConnGet(list, "/mboard/mboard_down_file_move.php", context);
				if(url.trim().startsWith("http")){
					Intent intent = new Intent(context, MiniRecPlayer.class);
					intent.putExtra("URL", url.trim());
					intent.putExtra("TITLE", mboard.getSubject());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					// The player starts and the count is sent inside doInBackground, so both
					// happen before the empty onPostExecute.
					context.startActivity(intent);
					GlobalBookFileList.SendCountDetail(context, mboard,"play");
					return true;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
			}
		}.execute();
	}
	
	/**
	 * Two-button dialog: the first button selects descending order and the second ascending, and
	 * each updates the sort button label and redraws the list.
	 */
	public void onComentSort(){
		NeoUtils.showDialog(context, 
				getString(R.string.app_name),
				getString(R.string.mboard_coment_sort_dialog_title),
				getString(R.string.mboard_coment_sort_2), 
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						coment_sort = false;
						coment_sort_btn.setText(MboardDetailInfo.this.getString(R.string.mboard_coment_sort_2));
						coments = onSort();
						refreshUI();
					}
					
				},
				getString(R.string.mboard_coment_sort_1),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						coment_sort = true;
						coment_sort_btn.setText(MboardDetailInfo.this.getString(R.string.mboard_coment_sort_1));
						coments = onSort();
						refreshUI();
					}
				});
	}
	
	/**
	 * Opens the comment editor with only the post, for a new comment; onComentModify sends the
	 * same post plus the existing record as "info".
	 */
	public void onComentCreat(){
		Intent i = new Intent(context, MboardComentRegister.class);
		i.putExtra("data", mboard);
		startActivity(i);
	}
	
	/**
	 * The post editor receives the book id as "menu_section" and the whole post.
	 */
	public void onModify(){
		Intent intent = new Intent(this, MboardRegister.class);
		intent.putExtra("menu_section", mboard.getBookid());
		intent.putExtra("data", mboard);
		startActivity(intent);	
	}
	
	/**
	 * Asks for confirmation, then sends the delete request behind a spinner and leaves the screen
	 * only when the server answers "1"; any other answer is only logged.
	 */
	public void onDel(){
		NeoUtils.showDialog(context, 
				getString(R.string.app_name),
				getString(R.string.mboard_del_dialog_dic),
				getString(R.string.common_list_del), 
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new AsyncTask<Object, Integer, Boolean>(){
							private ProgressDialog dialog;
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								dialog = new ProgressDialog(context);
								dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								dialog.setMessage(context.getString(R.string.dialog_msg));
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
							}
							
							@Override
							protected void onPostExecute(Boolean result) {
								dialog.dismiss();
								if(result){
									MboardDetailInfo.this.onBackPressed();
								} else {
									Log.d("down", " 실패 ");
								}
							}

							@Override
							protected Boolean doInBackground(Object... params) {
								ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
								list.add(new BasicNameValuePair("bookid", mboard.getBookid()));
								list.add(new BasicNameValuePair("id", mboard.getId()));
								list.add(new BasicNameValuePair("writer", mboard.getWriter()));
								String resultstr = HttpConnPost.httpConnGet(list, "/mboard/mbdelete.php", context);
								// The reply is trimmed first, so a trailing newline or spaces
								// around "1" still count as success.
								if(resultstr.trim().equals("1")){
									return true;
								} else {
									return false;
								}
								
							}
						}.execute();
					}
				},
				getString(R.string.common_cancel),
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
	
	public void onComentModify(View v){
		Intent i = new Intent(context, MboardComentRegister.class);
		i.putExtra("data", mboard);
		// The tag is the row index set in refreshUI; the record goes over as the raw
		// "writer;&&;date;&&;text" string.
		i.putExtra("info", coments[(int)v.getTag()]);
		startActivity(i);
	}
	
	public void onComentDel(View v){
		// Taken before the task starts, so a later rebuild of coments cannot change which record
		// is sent.
		final String coment = coments[(int)v.getTag()];
		new AsyncTask<Object, Integer, Boolean>(){
			private ProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// Refetches whatever the result, so the list always reflects the server's state.
				refreshData();
			}
			
			@Override
			protected Boolean doInBackground(Object... params) {
				String[] fields = coment.split(";&&;");
				ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("bookid", mboard.getBookid()));
				list.add(new BasicNameValuePair("id", mboard.getId()));
				list.add(new BasicNameValuePair("writeflg", 3+""));
				list.add(new BasicNameValuePair("newcoments", coment));
				String resultstr = HttpConnPost.httpConnGet(list, "/mboard/mboard_coments.php", context);
				if(resultstr.trim().equals("1")){
					return true;
				} else {
					return false;
				}
				
			}
		}.execute();
	}
	
	/**
	 * Bound to the main looper so the dialog is built and the task started on the UI thread; the
	 * message obj must be the download URL string.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			final String downloadUrl = (String) msg.obj;
			// The file name is the URL's last path segment, e.g. ".../up/a.mp3" gives "a.mp3".
			String fileName = new File(downloadUrl).getName();
			final String fileExtension = downloadUrl.trim().substring(downloadUrl.trim().lastIndexOf(".")+1, downloadUrl.trim().length());
			progressBar = new ProgressDialog(context);
			progressBar.setMessage("다운로드중");
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Starts indeterminate; the first progress update switches to a percentage, which
			// never happens if the server sends no content length.
			progressBar.setIndeterminate(true);
			progressBar.setCancelable(false);
			outputFile = new File(path, fileName);
			// Removes an earlier copy with the same name; before the first download path is null,
			// so this name is not yet inside Downloads.
			if (outputFile.exists())	outputFile.delete();
			final DownloadFilesTask downloadTask = new DownloadFilesTask(context);
			downloadTask.execute(downloadUrl.trim());
			// Cancelling the dialog cancels the task, which then stops at its next read with
			// result -1.
			progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					downloadTask.cancel(true);
				}
			});
		}
	};
	
	/**
	 * Streams a URL into Downloads on a background thread, holding a partial wake lock so the CPU
	 * keeps running with the screen off, and publishes a percent string plus a text message. Its
	 * result is the byte count written, or -1 on cancel or error.
	 */
	private class DownloadFilesTask extends AsyncTask<String, String, Long> {
	    private PowerManager.WakeLock mWakeLock;
		private Context context;
	    public DownloadFilesTask(Context context) {
	    	  this.context = context;
	    	}
	        @Override
	      protected void onPreExecute() {
	         super.onPreExecute();
	         PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	         mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
	         getClass().getName());
	         // Released in doInBackground's finally block, which runs on every exit path,
	         // including cancel and exceptions.
	         mWakeLock.acquire();
	         progressBar.show();
	        }

			@Override
	       protected Long doInBackground(String... urls) {
	           int count;
	           long total1 =0;
	           InputStream input = null;
	           OutputStream output = null;
	           try {
	               URL url = new URL(urls[0]);
	               URLConnection connection = url.openConnection();
	               connection.connect();

	               // -1 when the server sends no length; no progress is published then.
	               long lenghtOfFile = connection.getContentLength();

	                // Reads through a second stream from url.openStream, not through the
	                // connection opened above.
	                input = new BufferedInputStream(url.openStream(),
	              8192);

	                 path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	            // Places the name picked by mHandler inside the Downloads directory.
	            outputFile =   new File(path,outputFile.getName());
	            output = new FileOutputStream(outputFile);

	                byte data[] = new byte[1024];

	                while ((count =input.read(data) )!= -1) {
	                 if (isCancelled()) {
	                       input.close();
	                       // On cancel AsyncTask calls onCancelled instead of onPostExecute, so
	                       // the dialog is not dismissed by this class.
	                       return (long) -1;
	                        }
	                    total1 += count;

	                 if (lenghtOfFile > 0) {
	                        // Example: 512000 of 1024000 bytes gives per = 50.0 and the message
	                        // "Downloaded 500KB / 1000KB (50%)".
	                        float per = ((float)total1 / lenghtOfFile) * 100;
	           String msg = "Downloaded " +total1 / 1024 +"KB / " +lenghtOfFile / 1024+"KB (" + (int) per + "%)";
	                        // The percent is computed in long arithmetic before the cast:
	                        // (512000*100)/1024000 = 50.
	                        publishProgress(""+(int)((total1*100)/lenghtOfFile), msg);
	                    }
	                    output.write(data, 0, count);
	                }

	                output.flush();
	                output.close();
	                input.close();
	                // the bytes written are the result on success (the length may be unknown, -1)
	                return total1;
	            } catch (Exception e) {
	            Log.e("Error: ", e.getMessage());
	            return (long) -1;
	            } finally {
	                try {
	                  if (output != null)
	                        output.close();
	                    if (input != null)
	                        input.close();
	                } catch (IOException ignored) {
	            }
	                mWakeLock.release();
	        }
	    }
	    @Override
	    protected void onProgressUpdate(String... progress) {
	        super.onProgressUpdate(progress);
	        progressBar.setIndeterminate(false);
	        progressBar.setMax(100);
	        // progress[0] is always the integer string built in doInBackground, so parseInt gets a
	        // valid number.
	        progressBar.setProgress(Integer.parseInt(progress[0]));
	        progressBar.setMessage(progress[1]);
	        }
	    @Override
	    protected void onPostExecute(Long result) {
	        super.onPostExecute(result);
	        progressBar.dismiss();
	            // A zero-byte download also counts as a failure here.
	            if (result > 0) {
	                Uri selectedUri;
	               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	                    try {
	                        selectedUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outputFile);
	                    } catch (IllegalArgumentException e) {
	                        selectedUri = Uri.fromFile(outputFile);
	                    }
	                } else {
	               selectedUri = Uri.fromFile(outputFile);
	                 }


	                Intent intent = new Intent();
	               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent.setAction(android.content.Intent.ACTION_VIEW);
	      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                // The wildcard type lets the system offer any app that can view files.
	                intent.setDataAndType(selectedUri, "*/*");
	                MboardDetailInfo.this.startActivity(intent);
	             } else {
	                Toast.makeText(getApplicationContext(), "다운로드 에러", Toast.LENGTH_LONG).show();
	            }
	            // The "down" count is reported whether or not the download succeeded.
	            GlobalBookFileList.SendCountDetail(context, mboard,"down");
	    }
	}
	
	/**
	 * Orders records by date text: each is rearranged date-first, sorted as a plain string,
	 * reversed when coment_sort is false, then rearranged back, with blank records dropped.
	 * Example: "x;&&;b;&&;1" and "y;&&;a;&&;2" become "b;&&;x;&&;1" and "a;&&;y;&&;2", sort with a
	 * before b, and come back as y's comment, then x's.
	 */
	public String[] onSort(){
		ArrayList<String> subData = new ArrayList<String>();
		for(String coment : coments){
			if(coment.trim().length() != 0){
				String[] fields = coment.split(";&&;");
				subData.add(fields[1]+";&&;"+fields[0]+";&&;"+fields[2]);
			}
		}
		// Whole strings are compared, so equal dates are ordered by writer and then text; string
		// order follows time order only if the date texts share one fixed-width,
		// largest-unit-first format.
		Collections.sort(subData);
		if(!coment_sort){
			Collections.reverse(subData);
		}
		ArrayList<String> newstrings = new ArrayList<String>();
		for(String subdata : subData){
			String[] d = subdata.split(";&&;");
			newstrings.add(d[1]+";&&;"+d[0]+";&&;"+d[2]);
		}
		return newstrings.toArray(new String[0]);
	}
	
	
	
	/**
	 * Fetches the post by book id and id, parses it with Gson into a Mboard and, on success, swaps
	 * it into mboard and redraws.
	 */
	private class InfoTask extends AsyncTask<String, Integer, Boolean>{
		
		Context context;
		InfoTask(Context context){
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				refreshUI();
			}
		}

		@Override
		protected Boolean doInBackground(String... args) {
			//args : (url,bookid,id)
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bookid", args[1]));
			params.add(new BasicNameValuePair("id", args[2]));
			// mboard is assigned on the worker thread, and refreshUI reads it only after
			// onPostExecute hands control back to the main thread.
			String json = HttpConnPost.httpConnGet(params, args[0], context);
			Gson gson = new Gson();
			// A failed request or a post gone from the server keeps the post shown.
			try {
				// Gson returns null for a null or empty reply, which falls through to false;
				// malformed JSON throws JsonParseException, which also ends in false.
				Mboard info = gson.fromJson(json, Mboard.class);
				if(info != null){
					mboard = info;
					return true;
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			return false;
		}
		
	}
}
