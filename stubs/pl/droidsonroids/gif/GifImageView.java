/*
 * A small stand-in written for this project. It replaces GifImageView of android-gif-drawable
 * (pl.droidsonroids.gif), which is left off the class path because its native libraries cannot
 * load on the JVM build host. It is a plain ImageView, so GIF resources show their first frame.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
