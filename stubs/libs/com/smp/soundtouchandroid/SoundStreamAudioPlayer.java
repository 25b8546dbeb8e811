/*
 * Stand-in for the SoundTouch Android library (com.smp.soundtouchandroid), which can't be had
 * here (it is not in any registry served here and needs its native libsoundtouch): a player for a
 * file path or http URL at a chosen tempo (speed with the pitch kept) and pitch shift in
 * semitones. It plays through android.media.MediaPlayer, whose PlaybackParams do the time
 * stretching and pitch shifting. The source is opened synchronously in the constructor, so the
 * duration is known at once; the player starts paused. Listener calls are posted to the looper of
 * the thread that built the player: progress at least once a second while playing, onTrackEnd
 * once at a natural end (never on stop()), onExceptionThrown on a MediaPlayer error, after which
 * the player is stopped.
 */
package com.smp.soundtouchandroid;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;

import java.io.IOException;

public class SoundStreamAudioPlayer implements Runnable {

    private static final long PROGRESS_INTERVAL_MS = 250;

    private final int id;
    private final Handler handler;
    private final MediaPlayer player;
    private final long durationUs;
    private float tempo;
    private float pitchSemi;
    private boolean paused = true;
    private boolean started;
    private boolean ended;
    private boolean stopped;
    private OnProgressChangedListener progressListener;

    private final Runnable progressReport = new Runnable() {
        @Override
        public void run() {
            reportProgress(player.getCurrentPosition() * 1000L);
            if (!paused && !ended && !stopped) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public SoundStreamAudioPlayer(int id, String fileName, float tempo, float pitchSemi)
            throws IOException {
        this.id = id;
        this.tempo = tempo;
        this.pitchSemi = pitchSemi;
        handler = new Handler();
        player = new MediaPlayer();
        try {
            player.setDataSource(fileName);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player.release();
            throw e;
        }
        durationUs = player.getDuration() * 1000L;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stopped) {
                            return;
                        }
                        ended = true;
                        handler.removeCallbacks(progressReport);
                        reportProgress(durationUs);
                        if (progressListener != null) {
                            progressListener.onTrackEnd(SoundStreamAudioPlayer.this.id);
                        }
                    }
                });
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, final int what, final int extra) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stopped) {
                            return;
                        }
                        // A failed MediaPlayer can't be used again, so the player ends here.
                        stop();
                        if (progressListener != null) {
                            progressListener.onExceptionThrown("MediaPlayer error " + what + " (" + extra + ")");
                        }
                    }
                });
                return true;
            }
        });
    }

    /** MediaPlayer decodes and plays on its own threads, so there is no loop to run here. */
    @Override
    public void run() {
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressListener = listener;
    }

    /** Length of the track in microseconds. */
    public long getDuration() {
        return durationUs;
    }

    /** Starts or resumes playing at the current tempo and pitch. */
    public void start() {
        paused = false;
        if (stopped) {
            return;
        }
        started = true;
        ended = false;
        // With a non-zero speed this already starts a prepared or paused player.
        player.setPlaybackParams(playbackParams());
        player.start();
        handler.removeCallbacks(progressReport);
        handler.post(progressReport);
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(progressReport);
        // MediaPlayer may only pause once it has been started.
        if (!stopped && started) {
            player.pause();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /** Ends playback for good and frees the player; no further callbacks arrive. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        paused = true;
        handler.removeCallbacksAndMessages(null);
        player.release();
    }

    /** Moves to the position given in microseconds; it must lie within the track. */
    public void seekTo(long timeUs) {
        if (timeUs < 0 || timeUs > durationUs) {
            throw new IllegalArgumentException(timeUs + " is not a valid seek time.");
        }
        if (stopped) {
            return;
        }
        ended = false;
        player.seekTo((int) (timeUs / 1000));
    }

    public float getTempo() {
        return tempo;
    }

    /** Playback speed (1.0 = normal) with the pitch kept. */
    public void setTempo(float tempo) {
        this.tempo = tempo;
        applyWhilePlaying();
    }

    public float getPitchSemi() {
        return pitchSemi;
    }

    /** Pitch shift in semitones (0 = none) with the speed kept. */
    public void setPitchSemi(float pitchSemi) {
        this.pitchSemi = pitchSemi;
        applyWhilePlaying();
    }

    // A paused player takes the new values on start(): setting a non-zero speed would resume it.
    private void applyWhilePlaying() {
        if (!paused && !ended && !stopped) {
            player.setPlaybackParams(playbackParams());
        }
    }

    private PlaybackParams playbackParams() {
        return new PlaybackParams()
                .setSpeed(tempo)
                .setPitch((float) Math.pow(2.0, pitchSemi / 12.0));
    }

    private void reportProgress(long positionUs) {
        if (progressListener != null) {
            progressListener.onProgressChanged(id, durationUs > 0 ? (double) positionUs / durationUs : 0, positionUs);
        }
    }
}
