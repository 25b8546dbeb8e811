package com.sybetra.siloarmPh.conn;

import android.app.Activity;

/**
 * Common base of the app's screens. It adds nothing to Activity: the subclasses override the
 * lifecycle, key and result methods themselves, each with its own visibility.
 */
public class CustomActivity extends Activity {
}
