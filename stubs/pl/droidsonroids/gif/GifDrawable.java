/*
 * A small stand-in written for this project. It replaces GifDrawable of android-gif-drawable
 * (pl.droidsonroids.gif). That library is served but needs Android native libraries that cannot
 * load on the JVM build host, so it is left off the class path. This one shows the GIF's first
 * frame only (no animation), decoded by BitmapFactory.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

    /**
     * Reads the GIF from the stream; the stream is not closed. Throws IOException when the data
     * cannot be decoded.
     */
    public GifDrawable(InputStream stream) throws IOException {
        super(Resources.getSystem(), decodeFirstFrame(stream));
    }

    private static Bitmap decodeFirstFrame(InputStream stream) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        if (bitmap == null) {
            throw new IOException("GIF data could not be decoded");
        }
        return bitmap;
    }
}
