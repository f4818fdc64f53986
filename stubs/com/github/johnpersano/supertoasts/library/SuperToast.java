/*
 * A small stand-in written for this project. It replaces SuperToast from the SuperToasts library
 * (com.github.johnpersano.supertoasts), which no package registry serves. It shows a plain
 * android.widget.Toast.
 */
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast with a duration in milliseconds: up to 2000 ms shows as Toast.LENGTH_SHORT, longer as
 * Toast.LENGTH_LONG (the platform toast knows only those two lengths).
 */
public class SuperToast {

    private final Toast mToast;

    private SuperToast(Toast toast) {
        mToast = toast;
    }

    public static SuperToast create(Context context, String text, int duration) {
        int length = duration <= 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        return new SuperToast(Toast.makeText(context, text, length));
    }

    public SuperToast setGravity(int gravity) {
        mToast.setGravity(gravity, 0, 0);
        return this;
    }

    public void show() {
        mToast.show();
    }
}
