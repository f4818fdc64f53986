package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker of strings: the selected one is drawn large in the middle, its neighbours
 * smaller and fainter above and below. Dragging moves the list; on release it settles on the
 * nearest string and reports it to the listener.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(int position, String text);
    }

    private List<String> mDataList = new ArrayList<>();
    private int mSelected;
    /** How far the list is dragged from the selected row, in pixels (down is positive). */
    private float mMoveLen;
    private float mLastDownY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener mSelectListener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * The strings to pick from; the first is selected.
     */
    public void setData(List<String> datas) {
        mDataList = datas;
        mSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * Shows the string at this position as selected, without telling the listener.
     */
    public void setSelected(int selected) {
        mSelected = selected;
        mMoveLen = 0;
        invalidate();
    }

    private float rowHeight() {
        return Math.max(getHeight(), 1) / 5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDataList.isEmpty()) {
            return;
        }
        float row = rowHeight();
        float maxTextSize = row * 0.55f;
        for (int offset = -3; offset <= 3; offset++) {
            int index = mSelected + offset;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float distance = offset * row + mMoveLen;
            float scale = Math.max(0f, 1f - Math.abs(distance) / (getHeight() / 2f));
            mPaint.setTextSize(maxTextSize * (0.6f + 0.4f * scale));
            mPaint.setColor(Color.argb((int) (80 + 175 * scale), 0x33, 0x33, 0x33));
            float y = getHeight() / 2f + distance - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(mDataList.get(index), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                float row = rowHeight();
                // Whole rows dragged past change the selection, within the list's ends.
                while (mMoveLen > row / 2 && mSelected > 0) {
                    mSelected--;
                    mMoveLen -= row;
                }
                while (mMoveLen < -row / 2 && mSelected < mDataList.size() - 1) {
                    mSelected++;
                    mMoveLen += row;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null && !mDataList.isEmpty()) {
                    mSelectListener.onSelect(mSelected, mDataList.get(mSelected));
                }
                break;
        }
        return true;
    }
}
