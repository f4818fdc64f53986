package com.brarara.wcs.ui.widget.ImageSlider.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * One page of a SliderLayout: an image loaded from a url, an optional description and a bundle
 * for the caller's own data. The setters return the slider so they can be chained. A tap on the
 * page goes to the OnSliderClickListener.
 */
public abstract class BaseSliderView {

    public enum ScaleType {
        Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context mContext;
    private final Bundle mBundle = new Bundle();
    private String mUrl;
    private String mDescription;
    private ScaleType mScaleType = ScaleType.Fit;
    private OnSliderClickListener mOnSliderClickListener;
    private View mView;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    protected String getDescription() {
        return mDescription;
    }

    /**
     * The page's view, built on first use and then reused.
     */
    public View getView() {
        if (mView == null) {
            mView = createView();
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSliderClickListener != null) {
                        mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                    }
                }
            });
        }
        return mView;
    }

    protected abstract View createView();

    /**
     * Loads the image url into target with the chosen scale type.
     */
    protected void bindImage(ImageView target) {
        if (mScaleType == ScaleType.Fit) {
            target.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        Glide.with(mContext).load(mUrl).into(target);
    }
}
