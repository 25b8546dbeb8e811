/*
 * Binds a list of Mboard posts to rows that show number, subject, writer and date, and wires three
 * actions on each row. Tapping a row opens MboardDetailInfo with the post. The delete button
 * appears only when the writer equals the set user id; it asks for confirmation and then posts a
 * delete request. The play button appears only for .mp3 or .wav files; it asks the server for a
 * file URL and opens MiniRecPlayer. The owning screen must call setUserId and setList before rows
 * are bound, and after a delete succeeds the Context, which must be an MboardDetailList, reloads
 * the data.
 */
package com.sybetra.siloarmPh.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.book.MboardDetailInfo;
import com.sybetra.siloarmPh.book.MboardDetailList;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.player.MiniRecPlayer;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Extends the raw ArrayAdapter with no items of its own, so rows come from the list field and the
 * getCount override, not from the superclass's storage.
 */
public class MboardDetailAdapter extends ArrayAdapter {
	public Context context;
	private int mResource;
	private int page;
	private String mCode;
	private String userId;
	private ArrayList list;
	
	public MboardDetailAdapter(Context context, int res) {
		super(context, res);
		this.context = context;
		mResource = res;
	}
	
	public void setmCode(String code){
		mCode = code;
	}
	
	public void setUserId(String userId){
		this.userId = userId;
	}

	/**
	 * Keeps the caller's list by reference together with its page, then calls
	 * notifyDataSetInvalidated so the ListView rebuilds every row from the new data.
	 */
	public void setList(ArrayList<Mboard> array, int page) {
		this.page = page;
		list = array;
		this.notifyDataSetInvalidated();
	}

	/**
	 * Leaves removal to the hosting screen: it casts the context to MboardDetailList and calls
	 * refreshData, so this adapter only works inside that activity.
	 */
	private void removeItem() {
		((MboardDetailList)context).refreshData();
	}

	@Override
	public int getCount() {
		
		// Before setList has been called, reports zero rows so the ListView shows nothing.
		if(list != null){
			return list.size();
		}else{
			return 0;
		}
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		View view = v;
		ViewHolder holder = null;
		
		// Child views are looked up and cached in a ViewHolder only for a freshly inflated row; a
		// recycled row already carries its holder as a tag.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(mResource, null);
			
			holder = new ViewHolder();
			holder.vboard_item = (LinearLayout)view.findViewById(R.id.vboard_item_layout);
			holder.vboard_num = (TextView)view.findViewById(R.id.vboard_num);
			holder.vboard_title = (TextView)view.findViewById(R.id.vboard_title);
			holder.vboard_writer = (TextView)view.findViewById(R.id.vboard_writer);
			holder.vboard_date = (TextView)view.findViewById(R.id.vboard_date);
			holder.vboard_play_btn = (Button)view.findViewById(R.id.vboard_play_btn);
			holder.vboard_delete_btn = (Button)view.findViewById(R.id.vboard_delete_btn);
			view.setTag(holder);
			
		}
		
		final Mboard vboard = (Mboard) list.get(position);
		
		if (vboard != null) {
			NeoUtils.vResize(view, false);
			holder = (ViewHolder)view.getTag();
			holder.vboard_num.setText(context.getString(R.string.vboard_detail_num, vboard.getNum()));
			holder.vboard_title.setText(context.getString(R.string.vboard_detail_subject, vboard.getSubject()));
			holder.vboard_writer.setText(context.getString(R.string.vboard_detail_writer, vboard.getWriter()));
			
			//날짜 형식 설정.
			SimpleDateFormat oldFormat = new SimpleDateFormat(context.getString(R.string.vboard_dateFormat));
			String date = null;
			// Parses the stored date and formats it back with the same resource pattern; on a
			// ParseException the trace is printed and date stays null, which the TextView shows as
			// empty.
			try {
				Date oldDate = oldFormat.parse(vboard.getCreatedate());
				date = oldFormat.format(oldDate);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}			
			holder.vboard_date.setText(date);
			
			// Listeners are set again on every bind so that a recycled row does not keep the
			// handler of the post it showed before.
			holder.vboard_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, MboardDetailInfo.class);
					intent.putExtra("info", vboard);
					context.startActivity(intent);
				}
			});
			
			//홀수, 짝수 bg 설정.
			if(position % 2 == 0) {
				// Even positions (0, 2, ...) get player_bar_bg2 and odd ones get player_bar_bg;
				// both branches set a colour, so a recycled row never keeps its old stripe.
				holder.vboard_item.setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg2));
			} else {
				holder.vboard_item.setBackgroundColor(context.getResources().getColor(R.color.player_bar_bg));
			}
			
			//본인꺼라면 삭제 버튼 설정.
			if(userId.equals(vboard.getWriter())){
				holder.vboard_delete_btn.setVisibility(View.VISIBLE);
				holder.vboard_delete_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						NeoUtils.showDialog(context, context.getString( R.string.app_name ),
								context.getString( R.string.mboard_del_dialog_dic ), context.getString( R.string.common_list_del ),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										
										// Runs the delete request off the main thread, showing a
										// spinner that ignores outside touches from onPreExecute
										// until onPostExecute.
										new AsyncTask<Object, Integer, Boolean>() {
											ProgressDialog dialog;
											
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
											protected void onPostExecute(Boolean aBoolean) {
												
												dialog.dismiss();
												// On true, reloads the whole list through the
												// hosting activity rather than dropping the row
												// locally; on false, only logs.
												if (aBoolean) {
													removeItem();
												} else {
													Log.d("down", " 실패 ");
												}
											}

											@Override
											protected Boolean doInBackground( Object... params ) {
												// Sends this row's bookid, id and writer to
												// mbdelete.php through HttpConnPost.httpConnGet.
												ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair> ();
												nameValuePairs.add( new BasicNameValuePair( "bookid", ((Mboard)list.get(position)).getBookid() ) );
												nameValuePairs.add( new BasicNameValuePair( "id", ((Mboard)list.get(position)).getId() ) );
												nameValuePairs.add( new BasicNameValuePair( "writer", ((Mboard)list.get(position)).getWriter() ) );
												String downURL = "";
												downURL = HttpConnPost.httpConnGet( nameValuePairs, "/mboard/mbdelete.php", context );
												// Counts as success only when the trimmed reply is
												// exactly "1": e.g. " 1\n" passes, while "0" or "ok"
												// fails.
												if( downURL.trim().equals("1") ) {
													return true;
												} else {
													return false;
												}
											}
										}.execute();
																				
									}
								}, context.getString( R.string.common_cancel ), new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										
									}
								});
					}
				});
				
			} else {
				holder.vboard_delete_btn.setVisibility(View.GONE);
			}
			
			//음성 게시판이 아니면 감추기 위해.
			if(("").equals(vboard.getFilename()) 
					|| !vboard.getFilename().endsWith(".mp3") && !vboard.getFilename().endsWith(".wav")){
				// Because && binds tighter than ||, the button is hidden when the filename is
				// empty or ends in neither .mp3 nor .wav; e.g. "talk.mp3" shows it, while
				// "note.txt" and "" hide it.
				holder.vboard_play_btn.setVisibility(View.GONE);
				
			} else {
				holder.vboard_play_btn.setVisibility(View.VISIBLE);
				holder.vboard_play_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Fetches the file location in the background behind the same spinner;
						// onPostExecute only dismisses the spinner, whatever the result.
						new AsyncTask<Object, Integer, Boolean>() {
							ProgressDialog dialog;
							
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								
								dialog = new ProgressDialog( context );
								dialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
								dialog.setMessage( context.getString( R.string.dialog_msg ) );
								
								dialog.setCanceledOnTouchOutside( false );
								dialog.show();
							}
							
							@Override
							protected void onPostExecute(Boolean aBoolean) {
								
								dialog.dismiss();
							}

							@Override
							protected Boolean doInBackground( Object... params ) {
								ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair> ();
								nameValuePairs.add( new BasicNameValuePair( "bookid", ((Mboard)list.get(position)).getBookid() ) );
								nameValuePairs.add( new BasicNameValuePair( "id", ((Mboard)list.get(position)).getId() ) );
								nameValuePairs.add( new BasicNameValuePair( "writer", ((Mboard)list.get(position)).getWriter() ) );
								String downURL = "";
								// Posts the same bookid, id and writer pairs to
								// mboard_down_file_move.php, whose reply is read as the file URL.
								downURL = HttpConnPost.httpConnGet( nameValuePairs, "/mboard/mboard_down_file_move.php", context );
								// A trimmed reply that does not start with "http" returns false;
								// an http reply that ends in neither .mp3 nor .wav still returns
								// true but opens nothing.
								if( downURL.trim().startsWith( "http" ) ) {
									if(downURL.trim().endsWith(".mp3") || downURL.trim().endsWith(".wav")) {
										// Opens MiniRecPlayer with the URL and the post's subject,
										// using FLAG_ACTIVITY_CLEAR_TOP so a player already in the
										// task is brought forward rather than stacked again, and
										// then reports a "play" count through
										// GlobalBookFileList.SendCountDetail.
										Intent intent = new Intent( context, MiniRecPlayer.class );
										intent.putExtra( "URL", downURL.trim() );
										intent.putExtra( "TITLE", ((Mboard)list.get(position)).getSubject());
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										context.startActivity( intent );
										
										//재생 카운트
										GlobalBookFileList.SendCountDetail(context, list.get(position), "play");
									}
								} else {
									return false;
								}
								return true;
							}
						}.execute();
						
					}
				});
			}
				
		}
		
		return view;
	}
	
	/**
	 * Caches a row's child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	private static class ViewHolder {
		LinearLayout vboard_item;
		TextView vboard_num;
		TextView vboard_title;
		TextView vboard_writer;
		TextView vboard_date;
		Button vboard_play_btn;
		Button vboard_delete_btn;
	}
	
}
