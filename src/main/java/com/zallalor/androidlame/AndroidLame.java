package com.zallalor.androidlame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

/**
 * MP3 encoder for the recorder, built by {@link LameBuilder}. It hands the 16-bit PCM samples to
 * the pure-Java LAME port (jump3r) and returns the MP3 bytes LAME produced for them.
 */
public class AndroidLame {

    private final LameEncoder encoder;

    AndroidLame(LameBuilder builder) {
        // The input is always the two sample arrays given to encode, as 16-bit signed
        // little-endian stereo frames.
        AudioFormat source = new AudioFormat(builder.inSampleRate, 16, 2, true, false);
        int outChannels = Integer.bitCount(builder.outChannels);
        Map<String, Object> properties = new HashMap<>();
        properties.put(LameEncoder.P_BITRATE, builder.outBitrate);
        properties.put(LameEncoder.P_VBR, false);
        if (outChannels == 1) {
            properties.put(LameEncoder.P_CHMODE, "mono");
        }
        AudioFormat target = new AudioFormat(LameEncoder.MPEG1L3, builder.outSampleRate, AudioSystem.NOT_SPECIFIED,
                outChannels, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false, properties);
        encoder = new LameEncoder(source, target);
    }

    /**
     * Encodes the first samples values of left and right (one value per channel per frame) and
     * writes the MP3 bytes ready so far into mp3buf. Returns the number of bytes written, which is
     * 0 while LAME is still filling its first frame.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * 4];
        for (int i = 0; i < samples; i++) {
            pcm[i * 4] = (byte) left[i];
            pcm[i * 4 + 1] = (byte) (left[i] >> 8);
            pcm[i * 4 + 2] = (byte) right[i];
            pcm[i * 4 + 3] = (byte) (right[i] >> 8);
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    public void close() {
        encoder.close();
    }
}
