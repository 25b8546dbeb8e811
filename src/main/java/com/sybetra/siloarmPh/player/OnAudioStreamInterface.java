/*
 * Declares the playback events that a listener of an AudioStreamPlayer receives: start, stop,
 * error, buffering and pause with the player, and duration and current position in seconds.
 */
package com.sybetra.siloarmPh.player;

public interface OnAudioStreamInterface {
    public void onAudioPlayerStart(AudioStreamPlayer abs);
    public void onAudioPlayerStop(AudioStreamPlayer abs);
    public void onAudioPlayerError(AudioStreamPlayer abs);
    public void onAudioPlayerBuffering(AudioStreamPlayer abs);
    public void onAudioPlayerDuration(int seconds);
    public void onAudioPlayerCurrentTime(int seconds);
    public void onAudioPlayerPause(AudioStreamPlayer abs);
}
