/*
 * Zooms by drawing, not by layout: dispatchDraw shifts by mTranslateX/Y and then scales by mScale,
 * while the scale detector and one-finger panning update those three values and call invalidate.
 * Intercepting touches from children once a second finger is down or the view is zoomed routes the
 * gesture here, and onTouchEvent passes unzoomed single-finger touches on to the RecyclerView.
 */
package net.sourceforge.ralsario.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that can be pinched to zoom (1x to 3x) once setEnableScale(true) is called. While
 * zoomed, one finger pans the enlarged grid within its bounds; zooming back to 1x returns to
 * normal scrolling.
 */
public class ZoomRecyclerView extends RecyclerView {

    /**
     * The lower bound of the zoom is 1x, enforced in onScale.
     */
    private static final float MAX_SCALE = 3f;

    private final ScaleGestureDetector mScaleDetector;
    private boolean mEnableScale;
    private float mScale = 1f;
    /**
     * Kept within [size - size * mScale, 0] by clampTranslation, so at 1x both are 0.
     */
    private float mTranslateX, mTranslateY;
    private float mLastX, mLastY;
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

    public ZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A scale of 2.5 pinched by 1.5 gives 3.75, which is clamped to 3.
                float newScale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
                // This is the ratio actually applied after clamping, e.g. 3 / 2.5 = 1.2, so the
                // focus math matches the drawn scale.
                float factor = newScale / mScale;
                // Zoom about the fingers' focus point.
                mTranslateX = detector.getFocusX() - (detector.getFocusX() - mTranslateX) * factor;
                // With focus x 100, translation 0 and factor 2: 100 - 100 * 2 = -100, which keeps
                // the content under the fingers in place.
                mTranslateY = detector.getFocusY() - (detector.getFocusY() - mTranslateY) * factor;
                mScale = newScale;
                clampTranslation();
                invalidate();
                return true;
            }
        });
    }

    public void setEnableScale(boolean enableScale) {
        mEnableScale = enableScale;
    }

    private void clampTranslation() {
        // For a width of 1000 at 2x, minX is -1000, so panning stops where the enlarged grid's
        // edge meets the view's edge.
        float minX = getWidth() - getWidth() * mScale;
        float minY = getHeight() - getHeight() * mScale;
        mTranslateX = Math.min(0, Math.max(mTranslateX, minX));
        mTranslateY = Math.min(0, Math.max(mTranslateY, minY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Takes the gesture away from child views when pinching or already zoomed.
        if (mEnableScale && (e.getPointerCount() > 1 || mScale > 1f)) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mEnableScale) {
            return super.onTouchEvent(e);
        }
        // Fed every event so it sees each pointer go down and up.
        mScaleDetector.onTouchEvent(e);
        if (mScale <= 1f && e.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = e.getPointerId(0);
                mLastX = e.getX();
                mLastY = e.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Restart panning from whichever finger stays first.
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScaleDetector.isInProgress()) {
                    break;
                }
                // An invalid id gives -1, so panning restarts from pointer 0 without moving and
                // the content does not jump.
                int index = e.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    mActivePointerId = e.getPointerId(0);
                    mLastX = e.getX(0);
                    mLastY = e.getY(0);
                    break;
                }
                mTranslateX += e.getX(index) - mLastX;
                mTranslateY += e.getY(index) - mLastY;
                mLastX = e.getX(index);
                mLastY = e.getY(index);
                clampTranslation();
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Translate then scale means content point p is drawn at translation + scale * p, the same
        // model onScale uses.
        canvas.translate(mTranslateX, mTranslateY);
        canvas.scale(mScale, mScale);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
