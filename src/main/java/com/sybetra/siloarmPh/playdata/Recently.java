package com.sybetra.siloarmPh.playdata;

import android.net.Uri;

/**
 * The content URI of SILProvider's RECENTLY table.
 */
public class Recently {
    public static final Uri CONTENT_URI = Uri.parse("content://" + SILProvider.AUTHORITIE + "/recently");
}
