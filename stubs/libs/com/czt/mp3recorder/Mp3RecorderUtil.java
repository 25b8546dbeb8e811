/*
 * Stand-in for the czt mp3recorder library, which can't be had here (it is not in any registry
 * served here and wraps a native MP3 encoder): its one-time setup. The stand-in needs nothing from
 * the context; the debug flag makes Mp3Recorder log its progress.
 */
package com.czt.mp3recorder;

import android.content.Context;

public class Mp3RecorderUtil {

    static boolean debug;

    public static void init(Context context, boolean debug) {
        Mp3RecorderUtil.debug = debug;
    }
}
