// Stand-in for the library server, which can't be had here: works out the kind and the length of an uploaded
// board attachment (WAV or MP3) from its bytes, as the board pages need for rtime and for the stored name.
package libraryserver;

import java.nio.charset.StandardCharsets;

final class BoardAudio {
    private static final int[][] BITRATES = {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},   // MPEG-1 layer I
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},      // MPEG-1 layer II
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},       // MPEG-1 layer III
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},      // MPEG-2/2.5 layer I
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};          // MPEG-2/2.5 layers II, III
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private BoardAudio() {
    }

    /** The file ending the bytes call for: ".wav" for a RIFF/WAVE file, ".mp3" otherwise. */
    static String extension(byte[] bytes) {
        return isWav(bytes) ? ".wav" : ".mp3";
    }

    /** The length in whole seconds (at least 1 when there is any sound), 0 when no audio is found. */
    static int seconds(byte[] bytes) {
        double seconds = isWav(bytes) ? wavSeconds(bytes) : mp3Seconds(bytes);
        return seconds > 0 && seconds < 1 ? 1 : (int) Math.round(seconds);
    }

    private static boolean isWav(byte[] bytes) {
        return bytes.length >= 12 && ascii(bytes, 0).equals("RIFF") && ascii(bytes, 8).equals("WAVE");
    }

    /** The data chunk's size over the fmt chunk's byte rate. */
    private static double wavSeconds(byte[] bytes) {
        long byteRate = 0;
        long position = 12;
        while (position + 8 <= bytes.length) {
            String chunk = ascii(bytes, (int) position);
            long size = littleEndian(bytes, (int) position + 4);
            if (chunk.equals("fmt ") && position + 20 <= bytes.length) {
                byteRate = littleEndian(bytes, (int) position + 16);
            } else if (chunk.equals("data")) {
                long data = Math.min(size, bytes.length - position - 8);
                return byteRate > 0 ? data / (double) byteRate : 0;
            }
            position += 8 + size + (size & 1);
        }
        return 0;
    }

    /** The sum of the frames' lengths, walking frame by frame after any ID3v2 tag. */
    private static double mp3Seconds(byte[] bytes) {
        int position = 0;
        if (bytes.length >= 10 && ascii(bytes, 0).startsWith("ID3")) {
            int size = (bytes[6] & 0x7F) << 21 | (bytes[7] & 0x7F) << 14 | (bytes[8] & 0x7F) << 7 | bytes[9] & 0x7F;
            position = 10 + size + ((bytes[5] & 0x10) != 0 ? 10 : 0);
        }
        double seconds = 0;
        while (position + 4 <= bytes.length) {
            int header = (bytes[position] & 0xFF) << 24 | (bytes[position + 1] & 0xFF) << 16
                    | (bytes[position + 2] & 0xFF) << 8 | bytes[position + 3] & 0xFF;
            int version = header >> 19 & 3;       // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
            int layer = header >> 17 & 3;         // 3: layer I, 2: layer II, 1: layer III
            int bitrateIndex = header >> 12 & 15;
            int rateIndex = header >> 10 & 3;
            if ((header & 0xFFE00000) != 0xFFE00000 || version == 1 || layer == 0 || bitrateIndex == 0
                    || bitrateIndex == 15 || rateIndex == 3) {
                position++;
                continue;
            }
            int table = version == 3 ? 3 - layer : layer == 3 ? 3 : 4;
            int bitrate = BITRATES[table][bitrateIndex] * 1000;
            int sampleRate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int padding = header >> 9 & 1;
            int samples = layer == 3 ? 384 : layer == 1 && version != 3 ? 576 : 1152;
            int length = layer == 3 ? (12 * bitrate / sampleRate + padding) * 4
                    : samples / 8 * bitrate / sampleRate + padding;
            seconds += samples / (double) sampleRate;
            position += length;
        }
        return seconds;
    }

    private static String ascii(byte[] bytes, int position) {
        return new String(bytes, position, Math.min(4, bytes.length - position), StandardCharsets.US_ASCII);
    }

    private static long littleEndian(byte[] bytes, int position) {
        return (bytes[position] & 0xFFL) | (bytes[position + 1] & 0xFFL) << 8 | (bytes[position + 2] & 0xFFL) << 16
                | (bytes[position + 3] & 0xFFL) << 24;
    }
}
