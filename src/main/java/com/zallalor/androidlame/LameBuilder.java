package com.zallalor.androidlame;

/**
 * Collects the encoder settings for {@link AndroidLame}. Every setter returns the builder so the
 * calls can be chained, and build() hands the settings to a new encoder.
 */
public class LameBuilder {

    int inSampleRate = 44100;
    /**
     * The channel configuration the recorder passes (AudioFormat.CHANNEL_IN_MONO or
     * CHANNEL_IN_STEREO); its number of set bits is the number of output channels.
     */
    int outChannels;
    int outBitrate = 128;
    int outSampleRate = 44100;

    public LameBuilder setInSampleRate(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    public LameBuilder setOutChannels(int outChannels) {
        this.outChannels = outChannels;
        return this;
    }

    /**
     * Constant bitrate in kbps, for example 32.
     */
    public LameBuilder setOutBitrate(int outBitrate) {
        this.outBitrate = outBitrate;
        return this;
    }

    public LameBuilder setOutSampleRate(int outSampleRate) {
        this.outSampleRate = outSampleRate;
        return this;
    }

    public AndroidLame build() {
        return new AndroidLame(this);
    }
}
