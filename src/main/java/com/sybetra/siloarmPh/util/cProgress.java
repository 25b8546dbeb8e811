package com.sybetra.siloarmPh.util;

import android.content.Context;

/**
 * The players' loading spinner: the same dialog as cProgressView.
 */
public class cProgress extends cProgressView {

	public cProgress(Context context) {
		super(context);
	}

}
