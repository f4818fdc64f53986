/*
 * Only the static showSheet is usable. It builds a bottom-pinned, full-width dialog in code with
 * two rounded white blocks: album and camera rows together, and the cancel row on its own below
 * them. Each row dismisses the dialog and then reports its code. Back and outside taps go through
 * the OnCancelListener wrapper instead. dismiss does not fire onCancel, so one close reports one
 * code.
 */
package com.brarara.wcs.ui.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarara.wcs.R;

/**
 * Bottom sheet offering a picture source: "choose from album" reports 100, "take a photo" 200 and
 * the cancel row 300. Closing it with back or a touch outside reports 400, then calls the cancel
 * listener if one is given.
 */
public class ActionSheet {

    /**
     * The codes are private, so callers compare against the literal values.
     */
    private static final int WHICH_ALBUM = 100;
    private static final int WHICH_CAMERA = 200;
    private static final int WHICH_CANCEL = 300;
    private static final int WHICH_DISMISSED = 400;

    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    private ActionSheet() {
    }

    /**
     * actionSheetSelected is called without a null check on every row tap and on cancel, so it
     * must not be null; cancelListener may be null.
     */
    public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
            final DialogInterface.OnCancelListener cancelListener) {
        final Dialog dialog = new Dialog(context);
        // Must precede setContentView, as with any window feature.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 8dp, e.g. 24 px at density 3. It serves as the sheet's outer padding and as the gap
        // above the cancel block.
        int margin = (int) (8 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin, margin, margin, margin);

        LinearLayout choices = new LinearLayout(context);
        choices.setOrientation(LinearLayout.VERTICAL);
        choices.setBackground(roundedWhite(density));
        choices.addView(newRow(context, density, R.string.select_photo_album, WHICH_ALBUM, dialog, actionSheetSelected));
        choices.addView(newRow(context, density, R.string.mundo_photo, WHICH_CAMERA, dialog, actionSheetSelected));
        root.addView(choices);

        // The cancel row reports 300 through the row path (dismiss), so the cancel wrapper and its
        // 400 are not triggered by it.
        TextView cancel = newRow(context, density, R.string.menu_cancle, WHICH_CANCEL, dialog, actionSheetSelected);
        cancel.setBackground(roundedWhite(density));
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = margin;
        root.addView(cancel, cancelParams);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // A transparent window lets the padding show as gaps between the two rounded blocks.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Set after setContentView so the window spans the full width and is only as tall as its
        // rows.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        // Wraps the caller's listener so any cancel reports 400 first and then forwards the same
        // DialogInterface.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                actionSheetSelected.onClick(WHICH_DISMISSED);
                if (cancelListener != null) {
                    cancelListener.onCancel(d);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    private static GradientDrawable roundedWhite(float density) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(10 * density);
        return background;
    }

    private static TextView newRow(Context context, float density, int textRes, final int which,
            final Dialog dialog, final OnActionSheetSelected actionSheetSelected) {
        TextView row = new TextView(context);
        int padding = (int) (14 * density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(0xFF037BFF);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        row.setText(textRes);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the sheet before the callback runs, e.g. before it
                // starts the camera or the album.
                dialog.dismiss();
                actionSheetSelected.onClick(which);
            }
        });
        return row;
    }
}
