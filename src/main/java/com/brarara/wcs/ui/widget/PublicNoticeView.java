/*
 * Fills the ViewFlipper with one single-line TextView per notice and advances it through a
 * self-reposting Runnable. The delay before each flip is read from the notice currently on
 * display. setNotices, attach and detach each remove the pending flip before scheduling again, so
 * only one is ever queued. Rolling needs at least two notices. Each view's click listener keeps
 * its own notice for openNotice.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brarara.wcs.entity.HotNotice;
import com.brarara.wcs.ui.ActivityActivity;

import java.util.List;

/**
 * One-line headline ticker: shows the notices' titles one at a time, each rolling up after its
 * own interval (seconds; 3 when not set). Tapping a notice with a url opens it in ActivityActivity,
 * as the home banners do.
 */
public class PublicNoticeView extends ViewFlipper {

    /**
     * Used when a notice's interval is zero or negative.
     */
    private static final int DEFAULT_INTERVAL_SECONDS = 3;

    private List<HotNotice> mNotices;

    /**
     * Each run shows the next child and then schedules the flip after it, which keeps the chain
     * going. ViewFlipper wraps from the last child back to the first.
     */
    private final Runnable mFlipRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
            scheduleNextFlip();
        }
    };

    public PublicNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The incoming view rises from one full height below into place, while the outgoing one
        // moves up by its own height. Both take 300 ms, so together the pair rolls upward.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(300);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(300);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * Replaces the shown notices and starts rolling from the first.
     */
    public void setNotices(List<HotNotice> notices) {
        // A flip already queued for the old list is cancelled before the views are replaced.
        removeCallbacks(mFlipRunnable);
        removeAllViews();
        mNotices = notices;
        for (final HotNotice notice : notices) {
            TextView textView = new TextView(getContext());
            textView.setText(notice.getTitle());
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNotice(notice);
                }
            });
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        scheduleNextFlip();
    }

    private void scheduleNextFlip() {
        // With no notices or a single one there is nothing to roll, so nothing is posted.
        if (mNotices == null || mNotices.size() < 2) {
            return;
        }
        // The delay is the interval of the notice now showing, so each notice stays up for its own
        // time.
        int interval = mNotices.get(getDisplayedChild()).getInterval();
        if (interval <= 0) {
            interval = DEFAULT_INTERVAL_SECONDS;
        }
        // Seconds are converted to milliseconds in long arithmetic. An interval of 0 becomes 3,
        // which gives a 3000 ms delay.
        postDelayed(mFlipRunnable, interval * 1000L);
    }

    private void openNotice(HotNotice notice) {
        String url = notice.getUrl();
        // A notice without a url does nothing when tapped.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(getContext(), ActivityActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("url", url);
        intent.putExtra("title", notice.getTitle());
        // The id is put as a long extra.
        intent.putExtra("id", (long) notice.getId());
        getContext().startActivity(intent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Callbacks are removed on detach, so rolling is scheduled again when the view returns to
        // a window.
        removeCallbacks(mFlipRunnable);
        scheduleNextFlip();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the Runnable from reposting itself while the view is detached.
        removeCallbacks(mFlipRunnable);
        super.onDetachedFromWindow();
    }
}
