/*
 * Splits the padded height into 28 equal slots and uses the same split both to draw each entry and
 * to map a touch's y to an entry. mChoose is shared between onTouchEvent and onDraw. A touch sets
 * it to the slot under the finger and invalidates, so onDraw paints that entry black and bold.
 * ACTION_UP and ACTION_CANCEL reset it to -1, which clears the highlight. The next touch on the
 * same entry then reports it again.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brarara.wcs.R;

/**
 * Vertical letter index beside the city lists: the "locate" and "hot" entries, then A to Z.
 * Touching or sliding over it reports the entry under the finger to the listener, once per
 * change of entry.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private final String[] mLetters;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    /**
     * Index into mLetters of the entry under the finger, or -1 while nothing is touched.
     */
    private int mChoose = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Two fixed entries plus 26 letters: index 0 is locate, 1 is hot, and letter 'A' + k sits
        // at k + 2.
        mLetters = new String[28];
        mLetters[0] = context.getString(R.string.city_locate);
        mLetters[1] = context.getString(R.string.hot);
        for (int i = 0; i < 26; i++) {
            mLetters[i + 2] = String.valueOf((char) ('A' + i));
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float itemHeight = height / (float) mLetters.length;
        // Text fills 80% of a slot but never exceeds 12sp. For example, a 560px padded height
        // gives 20px slots and 16px text, unless 12sp is smaller.
        mPaint.setTextSize(Math.min(itemHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < mLetters.length; i++) {
            mPaint.setColor(i == mChoose ? Color.BLACK : Color.DKGRAY);
            mPaint.setFakeBoldText(i == mChoose);
            // Adds half a slot to reach the slot's centre, then subtracts half of descent plus
            // ascent (ascent is negative) so the glyphs are centred on it rather than sitting on
            // it.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(mLetters[i], getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The touch's share of the padded height, scaled to 28 slots. For example, 300px into a
        // 560px height gives 15, which is 'N'. Casting truncates toward zero, so a touch less than
        // one slot above the top still maps to entry 0.
        int index = (int) ((event.getY() - getPaddingTop()) / height * mLetters.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                break;
            default:
                // Touches dragged past either end are ignored. Staying on the same slot sends no
                // repeat callback.
                if (index != mChoose && index >= 0 && index < mLetters.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(mLetters[index]);
                    }
                    invalidate();
                }
                break;
        }
        // Claims every event of the gesture so the moves and the up keep arriving here.
        return true;
    }
}
