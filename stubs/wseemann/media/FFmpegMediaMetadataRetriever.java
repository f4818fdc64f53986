/*
 * A small stand-in written for this project. It replaces FFmpegMediaMetadataRetriever
 * (wseemann.media). That library is served but needs Android native FFmpeg libraries that cannot
 * load on the JVM build host, so it is left off the class path. This one hands the calls to the
 * platform android.media.MediaMetadataRetriever, so it decodes only what the platform can.
 */
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class FFmpegMediaMetadataRetriever {

    /**
     * The frame closest in time to the one asked for, key frame or not.
     */
    public static final int OPTION_CLOSEST = MediaMetadataRetriever.OPTION_CLOSEST;

    private final MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();

    public FFmpegMediaMetadataRetriever() {
    }

    public void setDataSource(String path) throws IllegalArgumentException {
        mRetriever.setDataSource(path);
    }

    /**
     * @param timeUs time position in microseconds
     */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        return mRetriever.getFrameAtTime(timeUs, option);
    }

    public void release() {
        try {
            mRetriever.release();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }
}
