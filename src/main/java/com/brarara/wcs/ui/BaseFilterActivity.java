/*
 * Keeps three SparseIntArray selection maps for a filter popup, exposed through getters and
 * setters. Each setContentView replaces all three with empty arrays, and onDestroy clears them
 * after the superclass runs.
 */
package com.brarara.wcs.ui;

import android.util.SparseIntArray;
import android.view.View;

import com.brarara.wcs.base.BaseWebViewActivity;

/**
 * 所有带多选的页面继承此类 使筛选选择弹窗显示列表设置方便
 */
public abstract class BaseFilterActivity extends BaseWebViewActivity {

    /**
     * Created in setContentView, so null before the first call; onDestroy then throws on clear.
     */
    protected SparseIntArray groupSelectedArray;// 组被选中标记数组，用来存储被选中的数据
    protected SparseIntArray childSelectedArray;// 子项被选中标记数组，用来存储被选中的数据
    protected SparseIntArray curGroupIndexArray;// 当前被选中的父项数组，用来存储被选中的数据

    @Override
    public void setContentView(int layoutResID) {
        groupSelectedArray = new SparseIntArray();
        childSelectedArray = new SparseIntArray();
        curGroupIndexArray = new SparseIntArray();
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        groupSelectedArray = new SparseIntArray();
        childSelectedArray = new SparseIntArray();
        curGroupIndexArray = new SparseIntArray();
        super.setContentView(view);
    }

    public abstract int getCurrentTab();

    public SparseIntArray getGroupSelectedArray() {
        return groupSelectedArray;
    }

    /**
     * Setters swap the reference, and a later setContentView replaces it again with an empty
     * array.
     */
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
        // A setter given null makes these clears throw.
        groupSelectedArray.clear();
        childSelectedArray.clear();
        curGroupIndexArray.clear();
    }

}
