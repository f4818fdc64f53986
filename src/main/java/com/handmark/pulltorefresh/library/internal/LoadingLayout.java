/*
 * Builds the indicator that a pull-to-refresh container shows at its edge: one frame holds a 40dp
 * image with a small spinner over it, and a column of two text lines sits beside it. Each of the
 * four state methods first sets the main label to its pull, release or refreshing text and then
 * calls its *Impl hook, so the subclass's hook runs with the new label already in place. The
 * constructor gets the first image from the subclass.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

/**
 * Header (PULL_FROM_START) or footer (PULL_FROM_END) of a PullToRefreshBase: an image with a
 * progress spinner in its place, the state label and a sub label below it. PullToRefreshBase
 * moves it through reset, pullToRefresh, releaseToRefresh and refreshing; subclasses supply the
 * image and react to each step in the *Impl methods.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

    /**
     * Both sit centered in the same frame; the spinner starts GONE and this class never shows it,
     * so swapping it with the image is up to subclasses.
     */
    protected final ImageView mHeaderImage;
    protected final ProgressBar mHeaderProgress;

    /**
     * Tag of the fragment showing this layout, set through PullToRefreshBase.setCurFragmentTag;
     * null until then.
     */
    protected String curFragmentTag;

    private final LinearLayout mInnerLayout;
    private final TextView mHeaderText;
    private final TextView mSubHeaderText;

    /**
     * Not final because setPullLabel replaces it; the refreshing and release labels are fixed once
     * the constructor reads them.
     */
    private CharSequence mPullLabel;
    private final CharSequence mRefreshingLabel;
    private final CharSequence mReleaseLabel;

    public LoadingLayout(Context context, final PullToRefreshBase.Mode mode,
            final PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        // 10dp scaled by screen density: at a density of 1.5 this is 15 px, used around the row
        // and left of the text column.
        int padding = dp(10);

        mInnerLayout = new LinearLayout(context);
        mInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
        mInnerLayout.setGravity(Gravity.CENTER);
        mInnerLayout.setPadding(padding, padding, padding, padding);

        FrameLayout imageFrame = new FrameLayout(context);
        mHeaderImage = new ImageView(context);
        mHeaderImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageFrame.addView(mHeaderImage, new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.CENTER));
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        imageFrame.addView(mHeaderProgress, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mInnerLayout.addView(imageFrame);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        textLayout.setPadding(padding, 0, 0, 0);
        mHeaderText = new TextView(context);
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderText.setSingleLine(true);
        textLayout.addView(mHeaderText);
        mSubHeaderText = new TextView(context);
        mSubHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mSubHeaderText.setSingleLine(true);
        mSubHeaderText.setVisibility(View.GONE);
        textLayout.addView(mSubHeaderText);
        mInnerLayout.addView(textLayout);

        addView(mInnerLayout, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Only PULL_FROM_END gets the from-bottom wording; every other mode uses the standard pull
        // label.
        if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
            mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
        } else {
            mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        }
        mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);

        mHeaderText.setText(mPullLabel);
        // getDefaultDrawableResId and onLoadingDrawableSet run here, inside this constructor,
        // before any subclass field initializer has run, so their overrides must not depend on
        // those fields.
        setLoadingDrawable(context.getResources().getDrawable(getDefaultDrawableResId()));
    }

    /**
     * applyDimension returns a float and the cast truncates: at a density of 2.625, dp(10) is
     * 26.25 and becomes 26.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Height of the visible content; PullToRefreshBase uses it as the distance to pull before a
     * release starts a refresh.
     */
    public final int getContentSize() {
        // Before the first layout the height is still 0, so the measured height is used; if
        // neither pass has run yet the result is 0.
        return mInnerLayout.getHeight() > 0 ? mInnerLayout.getHeight() : mInnerLayout.getMeasuredHeight();
    }

    public final void setCurFragmentTag(String tag) {
        curFragmentTag = tag;
    }

    public final void setLoadingDrawable(Drawable imageDrawable) {
        mHeaderImage.setImageDrawable(imageDrawable);
        onLoadingDrawableSet(imageDrawable);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        // Only stored: the text on screen keeps the old label until the next pullToRefresh or
        // reset call.
        mPullLabel = pullLabel;
    }

    public final void setLastUpdatedLabel(CharSequence label) {
        // A null or empty label hides the sub line so it takes no space; any other text shows it.
        mSubHeaderText.setText(label);
        setSubHeaderTextVisible(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    public final void setSubHeaderTextVisible(int visibility) {
        mSubHeaderText.setVisibility(visibility);
    }

    public final void onPull(float scaleOfLayout) {
        // Unlike the state methods, this changes no label and hands the scale straight to the
        // subclass.
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        mHeaderText.setText(mPullLabel);
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        mHeaderText.setText(mReleaseLabel);
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        mHeaderText.setText(mRefreshingLabel);
        refreshingImpl();
    }

    /**
     * Sets the same pull label as pullToRefresh, so the two differ only in which hook they call.
     */
    public final void reset() {
        mHeaderText.setText(mPullLabel);
        resetImpl();
    }

    /**
     * Drawable resource shown before the first pull; handed to onLoadingDrawableSet.
     */
    protected abstract int getDefaultDrawableResId();

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    /**
     * @param scaleOfLayout pulled distance divided by the content size; 1 or more means a release
     *                      now refreshes.
     */
    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();
}
