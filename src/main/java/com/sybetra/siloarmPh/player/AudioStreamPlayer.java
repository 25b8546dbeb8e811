/*
 * Plays a media path through SoundStreamAudioPlayer at an adjustable tempo and relays its
 * lifecycle to an OnAudioStreamInterface listener. Callers set the listener and path, then call
 * play(). play() reports buffering, builds the player, reports duration and start, and launches
 * the player on a new thread. Progress callbacks are reduced to whole-second position updates.
 * pause, stop, pauseToPlay and seekTo act only while a player exists, and the end of a track tears
 * the player down one second later. The tempo is shared through the static
 * AppControl.PlaySpeed_Info.
 */
package com.sybetra.siloarmPh.player;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.util.NeoUtils;
import com.smp.soundtouchandroid.SoundStreamAudioPlayer;
import com.smp.soundtouchandroid.SoundStreamFileWriter;

import java.io.IOException;

public class AudioStreamPlayer {
    private static final String TAG = "AudioStreamPlayer";
    public boolean isPause = false;
    /**
     * Latest playback position in microseconds, taken from the progress callback.
     */
    long time_cutt;

    private String mMediaPath;
    /**
     * Read from the shared AppControl.PlaySpeed_Info when this object is built, so the last chosen
     * speed carries over to new instances.
     */
    private float mCurrentSpeed = AppControl.PlaySpeed_Info;

    private SoundStreamAudioPlayer mAudioPlayer;
    protected OnAudioStreamInterface mListener = null;
    public enum State {
        Stopped,
        Prepare,
        Buffering,
        Playing,
        Pause
    }
    State mState  = State.Stopped;

    public AudioStreamPlayer()  {
        mState = State.Stopped;
    }

    public void setOnAudioStreamInterface(OnAudioStreamInterface listener) {
        this.mListener = listener;
    }

    public State getState() {
        return this.mState;
    }

    public void setUrlString(String url) {
        mMediaPath = url;
    }

    /**
     * setUrlString must come first, because mMediaPath is handed to the new player as it stands.
     */
    public void play() throws IOException {
        this.mState = State.Prepare;
        mAudioPlayerHandler.onAudioPlayerBuffering(AudioStreamPlayer.this);
        decodeLoop();
    }

    private void decodeLoop(){
        try {

            mAudioPlayer = new SoundStreamAudioPlayer(0,mMediaPath, mCurrentSpeed, 0.0f);
            // The duration is divided by 1,000,000 to turn microseconds into seconds before it is
            // sent to the listener.
            mAudioPlayerHandler.onAudioPlayerDuration(Integer.parseInt(String.valueOf(mAudioPlayer.getDuration()/1000/1000)));

            mAudioPlayerHandler.onAudioPlayerPlayerStart(this);
            // The playback loop runs on its own thread while start() sets it playing. time_cutt
            // and current are reset for the new track.
            new Thread(mAudioPlayer).start();
            mAudioPlayer.start();
            time_cutt = 0;
            current = 0;
            mState = State.Playing;

            mAudioPlayer.setOnProgressChangedListener(new SoundStreamFileWriter.FileWritingListener() {
                @Override
                public void onFinishedWriting(boolean success) {
                    NeoUtils.logging("onFinishedWriting");
                }

                @Override
                public void onProgressChanged(int track, double progress, long time_micros) {

                    time_cutt = time_micros;

                    // report only when the whole-second position changes
                    if(current != (int) Math.floor(time_cutt/1000.0f/1000.0f)){
                        // For example, 2,500,000 µs floors to 2 and is sent once; nothing more is
                        // sent until the position reaches 3,000,000 µs and gives 3.
                        current = (int) Math.floor(time_cutt/1000.0f/1000.0f);
                        mAudioPlayerHandler.onAudioPlayerCurrentTime(current);

                    }
                }

                @Override
                public void onTrackEnd(int track) {
                    NeoUtils.logging("onTrackEnd");

                    // new Handler() binds to the looper of whichever thread calls onTrackEnd, so
                    // the delayed teardown runs on that thread.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            releaseResources(true);
                            mState = State.Stopped;
                            isPause = true;
                            mAudioPlayerHandler.onAudioPlayerStop(AudioStreamPlayer.this);
                        }
                    };

                    // Teardown runs 1000 ms after the end. Afterwards mAudioPlayer is null, so
                    // pause, stop, pauseToPlay and seekTo do nothing until play() is called again.
                    handler.postDelayed(runnable, 1000);


                }

                @Override
                public void onExceptionThrown(String err) {
                    // A player error only notifies the listener and leaves both the state and the
                    // player as they are.
                    mAudioPlayerHandler.onAudioPlayerError(AudioStreamPlayer.this);
                }
            });


        } catch (IOException e) {
            e.printStackTrace();
            // The stream could not be opened: the listener is told instead of waiting in Prepare.
            mState = State.Stopped;
            mAudioPlayerHandler.onAudioPlayerError(AudioStreamPlayer.this);
        }
    }
    public void release() {
        // stop() halts playback, but releaseResources(false) skips its teardown. mAudioPlayer
        // therefore stays set, and later pause or seek calls still reach it.
        stop();
        releaseResources(false);
    }


    /**
     * With true, stops the player, drops the reference, and interrupts time_thread if one is set.
     * With false it does nothing.
     */
    private void releaseResources(Boolean releasePlayer) {
        if (mAudioPlayer != null && releasePlayer) {
            mAudioPlayer.stop();
            mAudioPlayer = null;

            if(time_thread != null){
                time_thread.interrupt();
                time_thread = null;
            }
        }
    }
    
    public void pause() {

        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
            isPause = true;
            mState = State.Pause;
            mAudioPlayerHandler.onAudioPlayerPause();
        }

    }
    
    /**
     * Unlike pause, stop sends no listener callback, does not clear the player and leaves isPause
     * unchanged.
     */
    public void stop() {

        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            mState = State.Stopped;
        }

    }

    /**
     * Toggles according to isPause rather than mState and, unlike pause, sends no listener
     * callback.
     */
    public void pauseToPlay(){

        if (mAudioPlayer != null) {
            if(isPause ){
                mAudioPlayer.start();
                isPause = false;
                mState = State.Playing;

            }else{
                mAudioPlayer.pause();
                isPause = true;
                mState = State.Pause;
            }
            
        }
    }

    /**
     * Converts seconds to microseconds in long arithmetic: 3600 s becomes 3,600,000,000, which
     * would overflow int. Does nothing without a player (none opened, or the track has ended).
     */
    public void seekTo(int seconds) {
        if (mAudioPlayer != null) {
            mAudioPlayer.seekTo(seconds * 1000L * 1000L);
        }
    }

    /**
     * Adds 0.2 per call, but only while the speed is below 2.2. The new value is saved to the
     * shared AppControl.PlaySpeed_Info.
     */
    public void setSpeedUp() {

        if (mCurrentSpeed < 2.2f) {
            mCurrentSpeed = mCurrentSpeed + 0.2f;
            AppControl.PlaySpeed_Info = mCurrentSpeed;
            // Without a player the speed is kept for the next one.
            if (mAudioPlayer != null) {
                mAudioPlayer.setTempo(mCurrentSpeed);
            }
        }
    }

    public void setSpeedDown() {

        // Subtracts 0.2 per call, but only while the speed is above 1.0. Like setSpeedUp, it saves
        // the value for later players and applies it to a live one.
        if (mCurrentSpeed > 1.0f) {

            mCurrentSpeed = mCurrentSpeed - 0.2f;
            AppControl.PlaySpeed_Info = mCurrentSpeed;
            if (mAudioPlayer != null) {
                mAudioPlayer.setTempo(mCurrentSpeed);
            }
        }
    }

    /**
     * Interrupted and cleared by releaseResources when it is set.
     */
    Thread time_thread;

    /**
     * Last whole second sent to onAudioPlayerCurrentTime; reset to 0 for each new track.
     */
    int current = 0;
    @SuppressLint("HandlerLeak")
    class DelegateHandler extends Handler {
        public void onAudioPlayerPlayerStart(AudioStreamPlayer player) {
            if (mListener != null) {
                mListener.onAudioPlayerStart(player);
            }
        }
        public void onAudioPlayerStop(AudioStreamPlayer player) {
            if (mListener != null) {
                mListener.onAudioPlayerStop(player);
            }
        }
        public void onAudioPlayerError(AudioStreamPlayer player) {
            if (mListener != null) {
                mListener.onAudioPlayerError(player);
            }
        }
        public void onAudioPlayerBuffering(AudioStreamPlayer player) {
            if (mListener != null) {
                mListener.onAudioPlayerBuffering(player);
            }
        }
        public void onAudioPlayerDuration(int duration) {
            if (mListener != null) {
                mListener.onAudioPlayerDuration(duration);
            }
        }
        public void onAudioPlayerCurrentTime(int time) {
            if (mListener != null) {
                mListener.onAudioPlayerCurrentTime(time);
            }
        }
        public void onAudioPlayerPause() {
            if (mListener != null) {
                mListener.onAudioPlayerPause(AudioStreamPlayer.this);
            }
        }
        @Override
        public void handleMessage(Message msg) {
        }
    }
    private DelegateHandler mAudioPlayerHandler = new DelegateHandler();
}
