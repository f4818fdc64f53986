/*
 * Combines the filter selection arrays of BaseFilterActivity with a normal/edit menu mode and a
 * checked-mark array like BaseEditActivity, leaving getCurrentTab to subclasses. setContentView
 * first makes a new checked array and then lets the superclass make new filter arrays, so all four
 * are reset together on each call. The options menu items must exist before switchMenuItem runs.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brarara.wcs.R;

public abstract class BaseFitlerEditActivity extends BaseFilterActivity {

    protected static enum Mode {
        Normal, Edit
    };

    /**
     * Starts in Normal; only switchMenuItem changes it.
     */
    protected Mode mode = Mode.Normal;// 当前模式 编辑或普通
    protected SparseBooleanArray cbCheckedArr; // 多选标记
    /**
     * Null unless a subclass assigns it; getHandler returns it as is.
     */
    protected Handler handler;

    protected MenuItem mapItem;// 地图按钮
    protected MenuItem editItem;// 选择按钮
    protected MenuItem delItem;// 删除按钮
    protected MenuItem submitItem;// 提交按钮
    protected MenuItem cancleItem;// 取消按钮

    @Override
    public void setContentView(int layoutResID) {
    	cbCheckedArr = new SparseBooleanArray();
    	super.setContentView(layoutResID);
    }
    @Override
    public void setContentView(View view) {
    	cbCheckedArr = new SparseBooleanArray();
    	super.setContentView(view);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource must define all five ids; a missing one leaves a null item, and the
        // setVisible calls throw.
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        mapItem = menu.findItem(R.id.menu_map);
        editItem = menu.findItem(R.id.menu_edit);
        delItem = menu.findItem(R.id.menu_del);
        submitItem = menu.findItem(R.id.menu_submit);
        cancleItem = menu.findItem(R.id.menu_cancle);
        editItem.setVisible(true);
        submitItem.setVisible(false);
        delItem.setVisible(false);
        cancleItem.setVisible(false);
        mapItem.setVisible(false);
        // Returning false tells Android not to display the menu.
        return false;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isEditMode() {
        return mode.equals(Mode.Edit);
    }

    /**
     * Entering edit mode hides the map item. Returning to normal leaves it hidden and never
     * touches the submit item.
     */
    protected void switchMenuItem() {
        if (mode.equals(Mode.Edit)) {
            mode = Mode.Normal;
        } else if (mode.equals(Mode.Normal)) {
            mode = Mode.Edit;
        }
        if (mode.equals(Mode.Edit)) {
            editItem.setVisible(false);
            delItem.setVisible(true);
            cancleItem.setVisible(true);
            mapItem.setVisible(false);
        } else if (mode.equals(Mode.Normal)) {
            editItem.setVisible(true);
            delItem.setVisible(false);
            cancleItem.setVisible(false);
        }
    }

    /**
     * Empty hook; nothing runs at that point here.
     */
    @Override
    protected void onCreateHandledException(Bundle b) {
    }

    /**
     * Throws if called before setContentView, while the array is still null.
     */
    protected void clearCbCheckedArr() {
    	cbCheckedArr.clear();
    }

    public SparseBooleanArray getCbCheckedArr() {
        return cbCheckedArr;
    }

    /**
     * Multi-select is always reported as supported.
     */
    public boolean isCanCheck() {
        return true;
    }

}
