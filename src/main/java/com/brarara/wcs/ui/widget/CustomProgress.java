/*
 * The private constructor leaves show as the only way to get one. It builds the box in code and
 * sets it as the dialog content: a vertical layout with a rounded translucent black background, a
 * default ProgressBar and a white message. It then clears the window background so only the
 * rounded box is visible, applies the cancel settings, shows the dialog and returns it.
 */
package com.brarara.wcs.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small dark progress box with a spinner and a message, centred on the screen.
 */
public class CustomProgress extends Dialog {

    private CustomProgress(Context context) {
        super(context);
    }

    /**
     * Builds the dialog, shows it and returns it, so callers can show it again later.
     */
    public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context);
        // Must come before setContentView; the platform refuses window features once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = context.getResources().getDisplayMetrics().density;
        // 16dp, e.g. 32 px at density 2, used around the box and halved as the gap above the
        // message.
        int padding = (int) (16 * density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Alpha 0xCC is 204 of 255, so the box is about 80% opaque black.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        content.setBackground(background);

        content.addView(new ProgressBar(context));
        TextView messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setPadding(0, padding / 2, 0, 0);
        messageView.setText(message);
        content.addView(messageView);

        dialog.setContentView(content);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.setCancelable(cancelable);
        // The listener runs only when the dialog is cancelled (e.g. Back, and only if cancelable
        // is true), not when the caller dismisses it.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
