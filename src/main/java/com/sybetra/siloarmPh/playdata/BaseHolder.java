/*
 * Tags a view with this holder so adapters can fetch it back with getTag.
 */
package com.sybetra.siloarmPh.playdata;

import android.view.View;

public class BaseHolder {


    public BaseHolder() {
    }

    public BaseHolder(View v) {
        set(v);
    }

    public View set(View view) {
        view.setTag(this);
        return view;
    }
}
