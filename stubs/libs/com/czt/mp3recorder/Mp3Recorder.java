/*
 * Stand-in for the czt mp3recorder library, which can't be had here (it is not in any registry
 * served here and wraps a native MP3 encoder): records the microphone through
 * android.media.AudioRecord on a worker thread into the file given. With no MP3 encoder at hand
 * the file holds 16-bit mono PCM at 44.1 kHz in a WAV container, whatever its name. Callbacks come
 * on the main looper: onStart once recording runs, onRecording with the seconds recorded and the
 * level (RMS, 0..1) of each block read, onMaxDurationReached when the limit ends the recording,
 * onStop(action) after stop(action) has closed the file.
 */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

public class Mp3Recorder {

    private static final String TAG = "Mp3Recorder";
    private static final int SAMPLE_RATE = 44100;
    private static final int HEADER_SIZE = 44;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String outputFile;
    private int maxDuration;
    private Callback callback;
    private volatile boolean recording;
    private Thread worker;

    public interface Callback {
        void onStart();

        void onPause();

        void onResume();

        void onStop(int action);

        void onReset();

        void onRecording(double duration, double volume);

        void onMaxDurationReached();
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    /** Longest recording in seconds; 0 means no limit. */
    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        if (recording) {
            return;
        }
        // A recording ended by its time limit may still be closing its file.
        joinWorker();
        recording = true;
        final String file = outputFile;
        final int limit = maxDuration;
        final Callback listener = callback;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                record(file, limit, listener);
            }
        }, TAG);
        worker.start();
    }

    /**
     * Ends the recording, waits until the file is complete and then calls onStop(action). Does
     * nothing when not recording.
     */
    public void stop(final int action) {
        if (!recording) {
            return;
        }
        recording = false;
        joinWorker();
        final Callback listener = callback;
        post(listener, new Runnable() {
            @Override
            public void run() {
                listener.onStop(action);
            }
        });
    }

    private void joinWorker() {
        if (worker == null) {
            return;
        }
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void record(String file, int limit, final Callback listener) {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10 * 2);
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (RuntimeException e) {
            Log.e(TAG, "microphone unavailable", e);
            recording = false;
            return;
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "microphone unavailable");
            audioRecord.release();
            recording = false;
            return;
        }
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.write(new byte[HEADER_SIZE]);
            audioRecord.startRecording();
            post(listener, new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
            short[] samples = new short[bufferSize / 2];
            byte[] bytes = new byte[samples.length * 2];
            long recorded = 0;
            while (recording) {
                int read = audioRecord.read(samples, 0, samples.length);
                if (read < 0) {
                    Log.e(TAG, "read failed: " + read);
                    break;
                }
                double sum = 0;
                for (int i = 0; i < read; i++) {
                    bytes[i * 2] = (byte) samples[i];
                    bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
                    sum += (double) samples[i] * samples[i];
                }
                out.write(bytes, 0, read * 2);
                recorded += read;
                final double duration = (double) recorded / SAMPLE_RATE;
                final double volume = read > 0 ? Math.sqrt(sum / read) / 32768.0 : 0;
                if (Mp3RecorderUtil.debug) {
                    Log.d(TAG, "recorded " + duration + " s, volume " + volume);
                }
                post(listener, new Runnable() {
                    @Override
                    public void run() {
                        listener.onRecording(duration, volume);
                    }
                });
                if (limit > 0 && duration >= limit) {
                    recording = false;
                    post(listener, new Runnable() {
                        @Override
                        public void run() {
                            listener.onMaxDurationReached();
                        }
                    });
                }
            }
            audioRecord.stop();
            writeHeader(out, recorded * 2);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "recording failed", e);
            recording = false;
        } finally {
            audioRecord.release();
        }
    }

    // RIFF/WAVE header for 16-bit mono PCM, written over the space kept at the start of the file.
    private static void writeHeader(RandomAccessFile out, long dataSize) throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (dataSize + HEADER_SIZE - 8)));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataSize));
    }

    private void post(Callback listener, Runnable runnable) {
        if (listener != null) {
            mainHandler.post(runnable);
        }
    }
}
