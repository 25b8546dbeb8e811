/*
 * Static helpers that build and show "OK" alert dialogs. The message can be a String or a string
 * resource id.
 */
package com.sybetra.siloarmPh.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class cDialog {
    public static ProgressDialog progressDialog;
    private static Context mContext;
    private static Activity mActivity;

    /**
     * A null button listener makes OK simply dismiss the dialog.
     */
    public static void alertDialog(Context mContext, Object obj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setPositiveButton("OK", null);
        if (obj instanceof String) {
            builder.setMessage((String) obj);
        } else {
            // Any non-String object is cast to Integer and used as a string resource id, so other
            // types throw ClassCastException.
            builder.setMessage((Integer) obj);
        }
        builder.show();
    }

    /**
     * Same as above, but the given listener runs when OK is tapped.
     */
    public static void alertDialog(Context mContext, Object obj, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setPositiveButton("OK", listener);

        if (obj instanceof String) {
            builder.setMessage((String) obj);
        } else {
            builder.setMessage((Integer) obj);
        }
        builder.show();
    }

    public static void alertDialog(Context mContext, String title, String message) {
        // An icon resource of 0 leaves the dialog without an icon.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setIcon(0).setPositiveButton("OK", null);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }
}
