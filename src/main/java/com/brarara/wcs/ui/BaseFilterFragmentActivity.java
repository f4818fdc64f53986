/*
 * Holds the same three filter selection arrays as BaseFilterActivity, but creates them in
 * onCreateHandledException instead of setContentView. They therefore survive setContentView calls
 * and are null until that hook runs.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.util.SparseIntArray;

import com.brarara.wcs.base.BaseWebViewActivity;

/**
 * 所有带多选的页面继承此类 使筛选选择弹窗显示列表设置方便
 */
public abstract class BaseFilterFragmentActivity extends BaseWebViewActivity {

    protected SparseIntArray groupSelectedArray;// 组被选中标记数组，用来存储被选中的数据
    protected SparseIntArray childSelectedArray;// 子项被选中标记数组，用来存储被选中的数据
    protected SparseIntArray curGroupIndexArray;// 当前被选中的父项数组，用来存储被选中的数据

    /**
     * A subclass that overrides this without calling super leaves the arrays null, and onDestroy
     * then throws.
     */
    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        groupSelectedArray = new SparseIntArray();
        childSelectedArray = new SparseIntArray();
        curGroupIndexArray = new SparseIntArray();
    }

    public abstract int getCurrentTab();

    public SparseIntArray getGroupSelectedArray() {
        return groupSelectedArray;
    }

    public void setGroupSelectedArray(SparseIntArray groupSelectedArray) {
        this.groupSelectedArray = groupSelectedArray;
    }

    public SparseIntArray getChildSelectedArray() {
        return childSelectedArray;
    }

    public void setChildSelectedArray(SparseIntArray childSelectedArray) {
        this.childSelectedArray = childSelectedArray;
    }

    public SparseIntArray getCurGroupIndexArray() {
        return curGroupIndexArray;
    }

    public void setCurGroupIndexArray(SparseIntArray curGroupIndexArray) {
        this.curGroupIndexArray = curGroupIndexArray;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears after the superclass's onDestroy returns.
        groupSelectedArray.clear();
        childSelectedArray.clear();
        curGroupIndexArray.clear();
    }

}
