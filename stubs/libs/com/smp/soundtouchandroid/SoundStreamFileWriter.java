/*
 * Stand-in for the SoundTouch Android library (com.smp.soundtouchandroid), which can't be had
 * here (it is not in any registry served here and needs its native libsoundtouch). The library's
 * file writer itself is not used by the app, only its listener type, which the app hands to
 * SoundStreamAudioPlayer.setOnProgressChangedListener.
 */
package com.smp.soundtouchandroid;

public class SoundStreamFileWriter {

    public interface FileWritingListener extends OnProgressChangedListener {

        /** The output file is complete (true) or could not be written (false). */
        void onFinishedWriting(boolean success);
    }
}
