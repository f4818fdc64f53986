/*
 * The constructor adds three children to the RelativeLayout: two horizontal containers pinned to
 * the left and right edges at full height, then the title centred in the whole bar. addLeftAction
 * and addRightAction both go through createButton. It picks the kind of view by testing
 * getDrawable in a fixed order: empty, http or https address, "wcs" prefix, anything else. The
 * click listener of every button only forwards to the action's performAction with the tapped view.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Action bar content a web page configures (BaseWebViewActivity.configActionBar): a centred title,
 * buttons on the left and buttons on the right. On each side an added action goes after (to the
 * right of) the ones added before.
 *
 * The drawable of an action picks how its button looks: an http(s) address is an image loaded
 * from there, a name starting with "wcs" the drawable ic_&lt;name&gt; ("-" read as "_"), any other
 * name an icon-font icon "{name}"; an action without one shows its title.
 */
public class CustomActionBarView extends RelativeLayout {

    /**
     * A button of the bar.
     */
    public interface Action {
        /**
         * Image address, "wcs-..." drawable name or icon name; empty for a text button.
         */
        String getDrawable();

        String getTitle();

        void performAction(View view);
    }

    private final TextView titleView;

    private final LinearLayout leftActionsView;

    private final LinearLayout rightActionsView;

    public CustomActionBarView(Context context) {
        super(context);

        // Wrap width and full height let CENTER_VERTICAL line up buttons of different heights in
        // the middle of the bar.
        leftActionsView = new LinearLayout(context);
        leftActionsView.setOrientation(LinearLayout.HORIZONTAL);
        leftActionsView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftActionsView, leftParams);

        rightActionsView = new LinearLayout(context);
        rightActionsView.setOrientation(LinearLayout.HORIZONTAL);
        rightActionsView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightActionsView, rightParams);

        // The title is centred on the whole bar, not on the space between the side groups. Added
        // last, it draws above them where they overlap.
        titleView = new TextView(context);
        titleView.setTextAppearance(context, androidx.appcompat.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void addLeftAction(Action action) {
        leftActionsView.addView(createButton(action));
    }

    public void addRightAction(Action action) {
        rightActionsView.addView(createButton(action));
    }

    private View createButton(final Action action) {
        Context context = getContext();
        String drawable = action.getDrawable();
        // 48dp squares with 12dp padding. At density 2 that is a 96 px button whose image gets the
        // inner 48 px.
        int size = dp(48);
        int padding = dp(12);
        View button;
        // Tested first, and TextUtils.isEmpty is true for null too, so the startsWith below never
        // runs on a null drawable.
        if (TextUtils.isEmpty(drawable)) {
            TextView textView = new TextView(context);
            textView.setTextAppearance(context, androidx.appcompat.R.style.TextAppearance_AppCompat_Widget_ActionBar_Menu);
            textView.setGravity(Gravity.CENTER);
            textView.setText(action.getTitle());
            textView.setPadding(padding, 0, padding, 0);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            button = textView;
        } else if (URLUtil.isHttpUrl(drawable) || URLUtil.isHttpsUrl(drawable)) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            // The image is fetched and set later by the shared Universal Image Loader instance.
            // Until then the button shows nothing.
            ImageLoader.getInstance().displayImage(drawable, imageView);
            button = imageView;
        } else if (drawable.startsWith("wcs")) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            // For example "wcs-share" looks up drawable "ic_wcs_share". Only "-" is replaced, and
            // the lookup runs in the app's own package.
            int resId = getResources().getIdentifier("ic_" + drawable.replace("-", "_"), "drawable",
                    context.getPackageName());
            // With no such resource the button stays clickable but shows no image.
            if (resId != 0) {
                imageView.setImageResource(resId);
            }
            button = imageView;
        } else {
            IconTextView iconTextView = new IconTextView(context);
            iconTextView.setTextAppearance(context, androidx.appcompat.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
            iconTextView.setGravity(Gravity.CENTER);
            // Iconify reads "{name}" as an icon of its fonts, e.g. "{fa-search}".
            iconTextView.setText("{" + drawable + "}");
            iconTextView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            button = iconTextView;
        }
        // Image and icon buttons have no text, so the title is their accessible label.
        button.setContentDescription(action.getTitle());
        button.setClickable(true);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                action.performAction(view);
            }
        });
        return button;
    }

    private int dp(int value) {
        // Adding 0.5 before the cast rounds to the nearest pixel. At density 1.5, 48dp gives 72.5,
        // which becomes 72, and 12dp gives 18.5, which becomes 18.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
