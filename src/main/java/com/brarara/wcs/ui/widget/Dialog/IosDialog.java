/*
 * Unlike ActionSheet, the constructor builds a fixed frame once and the caller fills it before
 * calling show. In mItemsLayout the title row always sits at index 0, and the item rows added by
 * setSheetItems follow it. The cancel row calls cancel(), so it ends up like Back or an outside
 * tap: any cancel listener set on the dialog runs. An item tap uses dismiss() instead.
 */
package com.brarara.wcs.ui.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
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
import com.brarara.wcs.entity.SheetItem;

import java.util.List;

/**
 * Action sheet rising from the bottom of the screen: an optional title, one row per sheet item
 * and a separate cancel row. Tapping an item closes the sheet and reports the item's id (not its
 * row) to the listener; cancel, back or a touch outside just close it.
 */
public class IosDialog extends Dialog {

    /**
     * Child 0 of mItemsLayout; setSheetItems relies on that index when it removes the old rows.
     */
    private final TextView mTitleView;
    private final LinearLayout mItemsLayout;
    /**
     * Kept because roundedWhite and newRow read it, including when setSheetItems runs after
     * construction.
     */
    private final float mDensity;

    public IosDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Assigned before roundedWhite and newRow are first called; set later, those would read 0
        // and give square corners and no padding.
        mDensity = context.getResources().getDisplayMetrics().density;
        int margin = (int) (8 * mDensity);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin, margin, margin, margin);

        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        mItemsLayout.setBackground(roundedWhite());
        mTitleView = newRow(context, Color.GRAY, 13);
        // GONE takes no space, so without a title the block begins with the first item.
        mTitleView.setVisibility(View.GONE);
        mItemsLayout.addView(mTitleView);
        root.addView(mItemsLayout);

        TextView cancel = newRow(context, Color.BLACK, 17);
        cancel.setText(R.string.menu_cancle);
        cancel.setBackground(roundedWhite());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so an OnCancelListener on the dialog also hears
                // this row.
                cancel();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = margin;
        root.addView(cancel, cancelParams);

        setContentView(root);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    private GradientDrawable roundedWhite() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(10 * mDensity);
        return background;
    }

    private TextView newRow(Context context, int textColor, int textSizeSp) {
        TextView row = new TextView(context);
        int padding = (int) (14 * mDensity);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(textColor);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        return row;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Once called, the title row stays visible, even for empty text; no method hides it again.
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the rows with one per item, in list order.
     */
    public void setSheetItems(List<SheetItem> items, final OnSheetMyItemClickListner listener) {
        // Removes every row after the title. With only the title present the count is 1 - 1 = 0;
        // with four children it removes three, from index 1.
        mItemsLayout.removeViews(1, mItemsLayout.getChildCount() - 1);
        // items must not be null; an empty list leaves only the title row. listener is used
        // unchecked when a row is tapped.
        for (final SheetItem item : items) {
            TextView row = newRow(getContext(), 0xFF037BFF, 17);
            row.setText(item.getName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() does not fire onCancel, so choosing an item reports only the
                    // item's id.
                    dismiss();
                    listener.onClickItem(item.getId());
                }
            });
            mItemsLayout.addView(row);
        }
    }
}
