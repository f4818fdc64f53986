package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.handmark.pulltorefresh.library.internal.RunningLoadingLayout;

/**
 * Wraps a scrolling view T and adds a header above it and a footer below it, both outside the
 * visible area. Dragging down while T is at its top (or up while T is at its bottom) pulls the
 * header (footer) into view; releasing after pulling it fully in starts a refresh: the header
 * stays visible and the listener is called. onRefreshComplete hides it again.
 *
 * The pull directions come from the optional ptrMode attribute. Without it, an OnRefreshListener
 * allows pulling from the start only and an OnRefreshListener2 allows both ends.
 *
 * Children written inside the tag in a layout are added to the wrapped view.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /** A pull moves the header by the finger distance divided by this. */
    private static final float FRICTION = 2.0f;
    private static final int SCROLL_DURATION = 200;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum Orientation {
        VERTICAL
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;

    /** Mode from the ptrMode attribute, or null when the layout gives none. */
    private Mode mModeAttr;
    private Mode mMode = Mode.PULL_FROM_START;
    /** The end being pulled or refreshing: PULL_FROM_START or PULL_FROM_END. */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private final int mTouchSlop;
    private float mInitialMotionY, mLastMotionX, mLastMotionY;
    private boolean mIsBeingDragged;
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
            mModeAttr = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, 1)];
            mMode = mModeAttr;
        }

        mRefreshableView = createRefreshableView(context, attrs);
        // The wrapped view is built from the same attributes (dividers, scroll bars...), so it
        // would also take this view's id and visibility; those belong to this view alone.
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setVisibility(View.VISIBLE);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mHeaderLayout = new RunningLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, a);
        mFooterLayout = new RunningLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, a);
        a.recycle();
        super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds the wrapped view, with the attributes of this view's layout tag.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when T shows its first content at the top, so a downward drag pulls the header. */
    protected abstract boolean isReadyForPullStart();

    /** True when T shows its last content at the bottom, so an upward drag pulls the footer. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * Children from the layout go into the wrapped view (a scroll view takes one child).
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
        if (mModeAttr == null) {
            mMode = Mode.PULL_FROM_START;
        }
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
        if (mModeAttr == null) {
            mMode = Mode.BOTH;
        }
    }

    /**
     * Tells the header and footer which fragment shows them; the running layouts keep their
     * last-refresh time under this tag.
     */
    public final void setCurFragmentTag(String tag) {
        mHeaderLayout.setCurFragmentTag(tag);
        mFooterLayout.setCurFragmentTag(tag);
    }

    /**
     * Labels of the header (includeStart) and/or footer (includeEnd).
     */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                if (includeStart) {
                    mHeaderLayout.setPullLabel(pullLabel);
                }
                if (includeEnd) {
                    mFooterLayout.setPullLabel(pullLabel);
                }
            }
        };
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    /**
     * Shows the header as refreshing and calls the listener, as a pull from the start would.
     * doScroll false leaves the header where it is (hidden if not pulled).
     */
    public final void setRefreshing(boolean doScroll) {
        if (isRefreshing()) {
            return;
        }
        mCurrentMode = Mode.PULL_FROM_START;
        setState(State.REFRESHING, doScroll);
    }

    /**
     * Ends a refresh: the header or footer scrolls out of view and is reset.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET, true);
        }
    }

    private LoadingLayout currentLayout() {
        return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
    }

    private void setState(State state, boolean doScroll) {
        mState = state;
        switch (state) {
            case RESET:
                mIsBeingDragged = false;
                mHeaderLayout.reset();
                mFooterLayout.reset();
                smoothScrollTo(0);
                break;
            case PULL_TO_REFRESH:
                currentLayout().pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                currentLayout().releaseToRefresh();
                break;
            case REFRESHING:
                currentLayout().refreshing();
                if (doScroll) {
                    int size = currentLayout().getContentSize();
                    smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? size : -size);
                }
                callRefreshListener();
                break;
        }
    }

    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private void smoothScrollTo(int y) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        if (getScrollY() == y) {
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mScrollAnimator.setDuration(SCROLL_DURATION);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(mRefreshableView, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(mRefreshableView.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(mRefreshableView.getMeasuredHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        mRefreshableView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
        mFooterLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
    }

    /**
     * The wrapped view fills this view; the header sits just above it and the footer just below,
     * so they only show while this view is scrolled.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        mRefreshableView.layout(0, 0, width, height);
        mHeaderLayout.layout(0, -mHeaderLayout.getMeasuredHeight(), width, 0);
        mFooterLayout.layout(0, height, width, height + mFooterLayout.getMeasuredHeight());
    }

    private boolean isReadyForPull() {
        return (mMode.permitsPullFromStart() && isReadyForPullStart())
                || (mMode.permitsPullFromEnd() && isReadyForPullEnd());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                mInitialMotionY = mLastMotionY = event.getY();
                mLastMotionX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && isReadyForPull()) {
                    float dy = event.getY() - mLastMotionY;
                    float dx = event.getX() - mLastMotionX;
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        if (dy >= 1f && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                            startDrag(event, Mode.PULL_FROM_START);
                        } else if (dy <= -1f && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                            startDrag(event, Mode.PULL_FROM_END);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    /**
     * The header (footer) follows from this event on, including this event's distance.
     */
    private void startDrag(MotionEvent event, Mode mode) {
        mLastMotionY = event.getY();
        mLastMotionX = event.getX();
        mIsBeingDragged = true;
        mCurrentMode = mode;
        pullEvent();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the wrapped view does not take the touch (e.g. an empty list).
                if (isReadyForPull()) {
                    mInitialMotionY = mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                } else {
                    float dy = event.getY() - mLastMotionY;
                    if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        startDrag(event, Mode.PULL_FROM_START);
                    } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        startDrag(event, Mode.PULL_FROM_END);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING, true);
                    } else {
                        setState(State.RESET, true);
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Follows the finger: scrolls this view so the header (footer) shows by the pulled distance,
     * and switches between PULL_TO_REFRESH and RELEASE_TO_REFRESH at the layout's full height.
     */
    private void pullEvent() {
        int scroll;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            scroll = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
        } else {
            scroll = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
        }
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        scrollTo(0, scroll);

        LoadingLayout layout = currentLayout();
        int itemDimension = layout.getContentSize();
        if (scroll != 0 && itemDimension > 0) {
            layout.onPull(Math.abs(scroll) / (float) itemDimension);
            // A pull always passes PULL_TO_REFRESH first, even when one move goes past the height.
            if (mState == State.RESET) {
                setState(State.PULL_TO_REFRESH, false);
            }
            if (itemDimension >= Math.abs(scroll)) {
                if (mState != State.PULL_TO_REFRESH) {
                    setState(State.PULL_TO_REFRESH, false);
                }
            } else if (mState != State.RELEASE_TO_REFRESH) {
                setState(State.RELEASE_TO_REFRESH, false);
            }
        }
    }
}
