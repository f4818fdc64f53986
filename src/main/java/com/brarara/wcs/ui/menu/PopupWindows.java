package com.brarara.wcs.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the drop-down menus (QuickAction, MultiCheckAction): owns the PopupWindow and the
 * window manager. Subclasses give the content view with setContentView, call preShow before
 * sizing and showing mWindow, and close it with dismiss. The popup takes focus and a touch
 * outside it closes it.
 */
public class PopupWindows {

    protected Context mContext;
    protected PopupWindow mWindow;
    protected WindowManager mWindowManager;

    public PopupWindows(Context context) {
        mContext = context;
        mWindow = new PopupWindow(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Sets up the window before it is shown: transparent background (so an outside touch closes
     * it), the full window width (both menus span the screen), content height until the caller
     * sets one, focusable and touchable.
     */
    protected void preShow() {
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
    }

    public void setContentView(View root) {
        mWindow.setContentView(root);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
