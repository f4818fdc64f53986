/*
 * Lays out child labels left to right in rows that wrap when the next label would pass the width,
 * and uses only the first 20 children. onMeasure gives every child the same padding, measures it
 * at its natural size and counts rows to get the height. onLayout repeats the row split, shifts
 * each row right by half its leftover space and starts an alternating left or right animation on
 * each label. generateLables and generateLable append TextViews built from Tags.
 */
package com.brarara.wcs.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.brarara.wcs.R;
import com.brarara.wcs.entity.Tags;

import java.util.ArrayList;

/**
 *	自动换行排列的tag控件
 */
public class WordWrapLabel extends ViewGroup {

    private Animation toLeftAnim;
    private Animation toRightAnim;

    /**
     * Children past this count are measured in onMeasure but never placed by onLayout.
     */
    private static final int MAX_CHILDREN_COUNT = 20;

    //	子元素  -------  padding
    private static final int PADDING_HOR = 30;
    private static final int PADDING_VERTICAL = 15;

    private static final int VERTICAL_MARGIN = 25;
    private static final int HOR_SIDE_MARGIN = 20; //左右边距
    private static final int MIN_PADDING_HOR = 15;

    //	计算最小横向参数
    private static final int MIN_MARGIN_HOR = MIN_PADDING_HOR * 2;


    public WordWrapLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnim(context);
    }

    public WordWrapLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnim(context);
    }

    public WordWrapLabel(Context context) {
        super(context);
        initAnim(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void initAnim(Context context) {
        toLeftAnim = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
        toRightAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount() > MAX_CHILDREN_COUNT ? MAX_CHILDREN_COUNT : getChildCount();

        int usable_width = r - l;
        int index = 0;

        // Each outer pass fills one row, numbered by flag, starting at index. The inner loop
        // counts the k children that fit, each taking its width plus PADDING_HOR. Example: width
        // 300 with children 100 wide gives totals 130 and 260, which fit, then 390, which does
        // not, so k=2, the unused space is 40 and max_offset=(40-30)/2=5.
        for(int flag = 0; index < count; flag++) {
            int j = index;
            int k = 0;
            int currentWidth = 0;

            int max_offset = 0;            //最大水平虚拟偏移

            for(; j < count;) {
                View child = getChildAt(j);
                int childWidth = child.getMeasuredWidth();

                k++;        //一行最大能装k个元素，从1开始

                if(currentWidth + childWidth + PADDING_HOR <= usable_width) {

                    childWidth += PADDING_HOR;
                    currentWidth += childWidth;

                    if(j == count -1) {

                        int noUsedSpace = usable_width - currentWidth;
                        int inner_margin = noUsedSpace / (k*2);

                        max_offset = (noUsedSpace - PADDING_HOR)/2;

                    }

                } else {

                    // A single child wider than the row still gets a row alone at x=0, with its
                    // width clamped below. Keeping k at 1 makes index advance, so the outer loop
                    // cannot repeat forever.
                    if(k == 1) {
                        k = 1;
                        max_offset = 0;
                    } else {
                        k--;

                        int noUsedSpace = usable_width - currentWidth;
                        int inner_margin = noUsedSpace / (k*2);

                        max_offset = (noUsedSpace - PADDING_HOR)/2;

                    }
                    break;
                }

                j++;
            }

            int x = max_offset;
            int order = 1;
            // order starts at 1 and is increased before use, so the first label in every row uses
            // order 2.
            for(int m = index; m < index + k; m++) {
                order++;

                View view = getChildAt(m);
                view.setPadding(PADDING_HOR, PADDING_VERTICAL, PADDING_HOR, PADDING_VERTICAL);
                // measure(0,0) passes UNSPECIFIED specs, so the label reports its natural size
                // including the padding just set.
                view.measure(0, 0);

                int viewWidth = view.getMeasuredWidth();
                int viewHeight = view.getMeasuredHeight();

                if(viewWidth > usable_width) {
                    viewWidth = usable_width;
                }

                int right = x + viewWidth;
                // Rows stack by flag. With 40px labels, row 0 spans 25 to 65 and row 1 spans 90 to
                // 130.
                int bottom = (flag+1)*(viewHeight+VERTICAL_MARGIN);

                Animation currentAnim = getAnimation(order, flag);
                view.startAnimation(currentAnim);
                view.layout(right - viewWidth, bottom - viewHeight, right, bottom);

                x = right + PADDING_HOR;
            }

            int updateValue = k;
            // Advances by k, so the next row starts at the first child that did not fit.
            index = index + updateValue - 1 + 1;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The reported width is the spec size minus 20px on each side, while onLayout uses
        // whatever width the parent assigns.
        int width = MeasureSpec.getSize(widthMeasureSpec) - HOR_SIDE_MARGIN*2;

        int childrenCount = getChildCount();
        int viewCount = childrenCount > MAX_CHILDREN_COUNT ? MAX_CHILDREN_COUNT : childrenCount;

        int height = 0;
        int currentLayoutHeight = 0;
        int totalViewWidth = 0;
        int rowViewCount = 0;

        // Every child, including any past 20, gets the padding and a natural-size measure here.
        // onLayout's fit test reads these widths.
        for(int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setPadding(PADDING_HOR, PADDING_VERTICAL, PADDING_HOR, PADDING_VERTICAL);
            child.measure(0, 0);

        }

        for(int i = 0; i < viewCount;) {
            //初始化值
            rowViewCount = 0;	//	每行能摆放的view数量
            totalViewWidth = 0;	//	每行view的宽度

            //	根据每个view的预计宽度进行布局
            for(int m = i; m < viewCount; m++) {
                View view  = getChildAt(m);
                int viewWidth = view.getMeasuredWidth();

                rowViewCount++;

                // A first child that is too wide breaks with rowViewCount still 1, so it takes a
                // row alone and i still moves forward.
                if(rowViewCount == 1) {
                    if(totalViewWidth + viewWidth + PADDING_HOR > width) {
                        break;
                    }
                } else {
                    if(totalViewWidth + viewWidth + PADDING_HOR > width) {
                        rowViewCount--;
                        break;
                    }
                }

                totalViewWidth += viewWidth + PADDING_HOR;
            }

            height ++ ;
            i = i + rowViewCount - 1 + 1;

            int viewHeight = 0;

            if(getChildAt(0) != null) {
                viewHeight = getChildAt(0).getMeasuredHeight();
            }

            // The row height comes from child 0, so height = rows × (first child height + 25), and
            // no children gives 0.
            currentLayoutHeight = viewHeight + VERTICAL_MARGIN;
        }

        height *= currentLayoutHeight;

        setMeasuredDimension(width, height);
    }

    /**
     * Each tag becomes a TextView with the tag's name as its text and its id as the view tag, so
     * getTag() on a label returns the id.
     */
    public void generateLables(ArrayList<Tags> tagsList) {
        for(int i = 0 ; i < tagsList.size(); i++){
            Tags tags = tagsList.get(i);
            TextView tvTemp = new TextView(this.getContext());
            tvTemp.setText(tags.name);
            tvTemp.setTag(tags.id);
            addView(tvTemp);
        }
    }

    public void generateLable(Tags tags) {
        TextView tvTemp = new TextView(this.getContext());
        tvTemp.setText(tags.name);
        tvTemp.setTag(tags.id);
        addView(tvTemp);
    }

    /**
     * In even rows even orders get toLeftAnim, and odd rows reverse this. So the first label uses
     * push_left_in in row 0 and push_right_in in row 1, and the animations alternate along each
     * row.
     */
    private Animation getAnimation(int order, int flag) {

        if(flag % 2 == 0) {
            if(order % 2 == 0) {
                return toLeftAnim;
            } else {
                return toRightAnim;
            }

        } else {
            if(order % 2 != 0) {
                return toLeftAnim;
            } else {
                return toRightAnim;
            }
        }
    }
}
