/*
 * Provides a screen for writing a new comment on a board entry or editing an existing one, with
 * the entry taken from the intent extra "data". Whether the extra "info" is present picks the
 * mode: it sets the title and button labels, and in edit mode it fills the text box with the
 * stored content. On register, empty text is rejected. Otherwise a string of writer, timestamp and
 * content is built and posted on a background task to mboard_coments.php. A reply of "1" closes
 * the screen, and any other reply shows a toast.
 */
package com.sybetra.siloarmPh.book;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.conn.CustomActivity;
import com.sybetra.siloarmPh.conn.HttpConnPost;
import com.sybetra.siloarmPh.data.Mboard;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.util.NeoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MboardComentRegister extends CustomActivity implements View.OnClickListener
{
	/**
	 * Kept so the dialog, the toasts and the background HTTP call can reach the activity from
	 * inside anonymous classes.
	 */
	private Context context;
    private TextView vboard_user_id;
    private EditText vboard_content_editText;
    private Button   vboard_register_btn; 
    private Mboard mboard;
    /**
     * The original stored comment string; null means new-comment mode, and non-null means edit
     * mode for that comment.
     */
    private String coment;
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.a_mboard_coment_register);
        context = this;
		// Supplies the bookid and id sent with both kinds of request.
		mboard = (Mboard)getIntent().getSerializableExtra("data");
		coment = getIntent().getStringExtra("info");
		
        TextView title = (TextView)findViewById(R.id.tv_header_title);
        if(coment == null) {
        	title.setText(getString(R.string.mboard_coment_btn));
        } else {
        	title.setText(getString(R.string.mboard_coment_modify_btn));
        }
		Button backbtn = (Button)findViewById(R.id.bt_back) ;
		Button homebtn = (Button)findViewById(R.id.bt_home) ;
		
		backbtn.setOnClickListener(MboardComentRegister.this) ;
		homebtn.setOnClickListener(MboardComentRegister.this) ;

		{
			vboard_user_id = (TextView)findViewById(R.id.vboard_user_id); 
			// Shows the current member id, the same value later used as the writer field of the
			// saved comment.
			vboard_user_id.setText(AppControl.member_id);
		}
		
		{
			vboard_content_editText = (EditText)findViewById(R.id.vboard_content_editText);
		}

		{
			vboard_register_btn = (Button)findViewById(R.id.vboard_register_btn);
			vboard_register_btn.setOnClickListener(MboardComentRegister.this);	
			if(coment == null) {
				vboard_register_btn.setText(getString(R.string.mboard_coment_btn));
				vboard_register_btn.setContentDescription(getString(R.string.mboard_coment_btn));
			} else {
				vboard_register_btn.setText(getString(R.string.mboard_coment_modify_btn));
				vboard_register_btn.setContentDescription(getString(R.string.mboard_coment_modify_btn));
			}
		}
		// Stored comment format: writer;&&;date;&&;content
		if(coment != null) {
		    // Relies on the string having at least three segments, and takes the content as the
		    // third.
		    String[] com_detail = coment.split(";&&;");
		    vboard_content_editText.setText(com_detail[2]);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()) {
		// Back only closes this screen, so nothing typed is sent.
		case R.id.bt_back : onBackPressed();
			break ;
		
		case R.id.bt_home : 
			// Home opens the top menu and then also closes this screen, so it is not left on the
			// back stack.
			NeoUtils.goTopMenu(MboardComentRegister.this) ;
			onBackPressed();
			break;
			
		case R.id.vboard_register_btn : onRegister();
			break ;
		}
	}

	public void onRegister()
	{
		// Whitespace-only text counts as empty, so the user sees a dialog and no request is made.
		if (vboard_content_editText.getText().toString().trim().length() == 0)
		{
        	NeoUtils.showDialog(context, getString(R.string.app_name), 
			getString(R.string.mboard_coment_nocontent_dialog_title), getString(R.string.mboard_coment_sort_1), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}) ;
        	return ;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Built on the UI thread and declared final so the background task can capture it, in the
		// same separator layout that onCreate splits.
		final String newcoments = AppControl.member_id + ";&&;" + formatter.format(new Date()) + ";&&;" + vboard_content_editText.getText().toString().trim();
		// The mode chosen in onCreate decides which request is sent.
		if(coment == null) {
			new AsyncTask<Object, Integer, Boolean>()     
			{
				private ProgressDialog dialog;
				@Override
				protected void onPreExecute()
				{
					super.onPreExecute();
				}
			 
				@Override
				protected void onPostExecute(Boolean result)
				{
					// Closes the screen once the comment is saved; on failure it stays with its text.
					if (result) {
						onBackPressed();
					} else {
						NeoUtils.toastCustom(context, getString(R.string.vboard_upload_toast_msg1));
					}
				}
				@Override
				protected Boolean doInBackground(Object... params) {
					ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("bookid", mboard.getBookid()));
					param.add(new BasicNameValuePair("id", mboard.getId()));
					// Flag "1" sends only the new comment string.
					param.add(new BasicNameValuePair("writeflg", "1"));
					param.add(new BasicNameValuePair("newcoments", newcoments));
				
					String retVal = HttpConnPost.httpConnGet(param, "/mboard/mboard_coments.php", context) ;
					// Succeeds only when the trimmed reply is exactly "1", so "1\n" counts but "0"
					// or any error text fails.
					if (retVal.trim().equals("1"))
					{
						return true;
					} else {
						return false ;
					}
				}
			}.execute();  
		} else {
			new AsyncTask<Object, Integer, Boolean>()     
			{
				private ProgressDialog dialog;
				@Override
				protected void onPreExecute()
				{
					super.onPreExecute();
				}
			 
				@Override
				protected void onPostExecute(Boolean result)
				{
					// Same outcome handling as the new-comment path: close on success, toast and
					// keep the text on failure.
					if (result) {
						onBackPressed();
					} else {
						NeoUtils.toastCustom(context, getString(R.string.vboard_upload_toast_msg1));
					}
				}
				@Override
				protected Boolean doInBackground(Object... params) {
					ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("bookid", mboard.getBookid()));
					param.add(new BasicNameValuePair("id", mboard.getId()));
					// Flag "2" is the edit request.
					param.add(new BasicNameValuePair("writeflg", "2"));
					param.add(new BasicNameValuePair("newcoments", newcoments));
					// Sends the unchanged original string alongside the rebuilt one, which carries
					// a fresh timestamp and the current member id.
					param.add(new BasicNameValuePair("oricoments", coment));
				
					String retVal = HttpConnPost.httpConnGet(param, "/mboard/mboard_coments.php", context) ;
					// The same exact-"1" test decides whether the edit succeeded.
					if (retVal.trim().equals("1"))
					{
						return true;
					} else {
						return false ;
					}
				}
			}.execute();
		}
	}
}
