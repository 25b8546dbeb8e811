/*
 * Stand-in for the SoundTouch Android library (com.smp.soundtouchandroid), which can't be had
 * here (it is not in any registry served here and needs its native libsoundtouch): what a
 * SoundStreamAudioPlayer reports while it plays. Calls come on the looper of the thread that built
 * the player.
 */
package com.smp.soundtouchandroid;

public interface OnProgressChangedListener {

    /** The play position: fraction of the track played (0..1) and position in microseconds. */
    void onProgressChanged(int track, double currentPercentage, long position);

    /** The track played to its natural end (not sent on stop()). */
    void onTrackEnd(int track);

    /** The player failed; the message tells why. */
    void onExceptionThrown(String string);
}
