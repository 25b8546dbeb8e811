/*
 * Wraps an AudioTrack that plays 16-bit PCM in streaming mode. The track starts playing in the
 * constructor, so bytes passed to writeSamples are heard as soon as they are written.
 */
package com.sybetra.siloarmPh.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AndroidAudioDevice
{	
	AudioTrack	track;
	public AndroidAudioDevice(int sampleRate, int channels) {
		int channelConfig = findFormatFromChannels(channels);
		int bufferSize = AudioTrack
				.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

		// The buffer is four times the minimum, so a 4096-byte minimum gives 16384 bytes of room
		// between writes.
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
				AudioFormat.ENCODING_PCM_16BIT, 4 * bufferSize,
				AudioTrack.MODE_STREAM);
		track.play();
	}

	public 
	void flush() {
		track.flush();
	}

	public 
	void writeSamples(byte[] dt, int size) {
		track.write(dt, 0, size);
	}
	
	private int findFormatFromChannels(int channels) {
        switch(channels) {
        case 1:           
            return AudioFormat.CHANNEL_OUT_MONO;            
        case 2:
            return AudioFormat.CHANNEL_OUT_STEREO;
            
        default:
            return -1;
        }
    }

}
