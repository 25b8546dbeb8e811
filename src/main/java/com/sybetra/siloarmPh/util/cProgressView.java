/*
 * A dialog with no title and no dimming behind it, on a transparent background, that shows the
 * no_progress layout.
 */
package com.sybetra.siloarmPh.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.sybetra.siloarmPh.R;

public class cProgressView extends Dialog{

	public static boolean showYn =false;
	
	public cProgressView(Context context) {
		
		super(context);
		
		// This must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.no_progress); 

	}

}
