/*
 * Uploads strings and files as one multipart POST to the base address plus a path, showing a
 * horizontal progress dialog while the body is sent. Its arguments are positional: path, a map of
 * string fields, a map of file parts, a base name, and an optional file name. Progress comes from
 * CustomMultipartEntity, which reports bytes written; these are turned into a percentage of the
 * body's total length. The result, 1 for HTTP 200 and 0 for any other status or exception, is
 * passed to the handler as the message's what value.
 */
package com.sybetra.siloarmPh.conn;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.main.Constant;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpLoadAsyncTask extends AsyncTask<Object, Integer, Integer> {

    private Context context;
    private ProgressDialog mDialog;
    private Handler handler;
    private long totalSize;

    /**
     * Cancelling the dialog calls this listener, which does nothing, so the upload keeps running.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    };

    public UpLoadAsyncTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

    }

    @Override
    protected Integer doInBackground(Object... params) {


        int result = 0;
        // The casts follow the argument order: a wrong type or fewer than four arguments throws,
        // and the catch turns that into result 0.
        String urlStr = (String) params[0];
        HashMap<String, String> strings = (HashMap<String, String>) params[1];
        HashMap<String, File> files = (HashMap<String, File>) params[2];
        String baseName = (String) params[3];
        String ipAddr = Constant.Foreign_Country_URL_BASE + Constant.COUNTRYBASEURL;

        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(ipAddr + urlStr);

            CustomMultipartEntity entity = new CustomMultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE,
                    new CustomMultipartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {

                            // The percentage of totalSize sent so far, e.g. 250 of 1000 bytes
                            // gives 25.
                            publishProgress((int) ((num / (float) totalSize) * 100));
                        }
                    });
            for (String key : strings.keySet()) {
                entity.addPart(key, new StringBody(strings.get(key), Charset.forName("UTF-8")));
            }
            for (String key : files.keySet()) {

                // Every file part gets the same upload name: base + ".mp3", unless a fifth
                // argument is given and isn't "0.mp3". With base "12", a fifth argument "a.mp3"
                // gives "a.mp3", and "0.mp3" gives "12.mp3".
                String mp3Name = (String) params[3] + ".mp3";
                if (params.length == 5) {
                    mp3Name = (String) params[4];

                    if (mp3Name.equals("0.mp3")) {
                        mp3Name = (String) params[3] + ".mp3";
                    }
                }

                entity.addPart(key, new FileBody(files.get(key), ContentType.DEFAULT_BINARY, mp3Name));
            }
            // Set before execute, because the progress callback divides by it while the body is
            // being written.
            totalSize = entity.getContentLength();
            mDialog.setMax(100);
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            // Only status 200 counts as success; the body is read just for the log.
            result = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? 1 : 0;
            String serverResponse = EntityUtils
                    .toString(response.getEntity());
            Log.d("down", "result = " + serverResponse);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mDialog.dismiss();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        mDialog.dismiss();
        // The handler receives 1 or 0 as the message's what field.
        handler.sendEmptyMessage(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mDialog = new ProgressDialog(context);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(cancelListener);
        mDialog.setMessage(context.getString(R.string.dialog_msg1));
        mDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        mDialog.setProgress(values[0]);
    }

}
