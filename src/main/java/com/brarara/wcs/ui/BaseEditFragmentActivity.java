/*
 * Gives a web-view activity the same normal/edit menu mode as BaseEditActivity, but keeps no
 * checked-mark array of its own: subclasses store it behind clearCbCheckedArr and getCbCheckedArr.
 * onCreateOptionsMenu must run before switchMenuItem, which reads the stored items.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;

public abstract class BaseEditFragmentActivity extends BaseWebViewActivity {

    protected static enum Mode {
        Normal, Edit
    };

    protected Mode mode = Mode.Normal;// 当前模式 编辑或普通

    protected Handler handler;

    protected MenuItem mapItem;// 地图按钮
    protected MenuItem editItem;// 选择按钮
    protected MenuItem delItem;// 删除按钮
    protected MenuItem submitItem;// 提交按钮
    protected MenuItem cancleItem;// 取消按钮

    /**
     * Both setContentView overrides only delegate to the superclass.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        editItem = menu.findItem(R.id.menu_edit);
        delItem = menu.findItem(R.id.menu_del);
        submitItem = menu.findItem(R.id.menu_submit);
        cancleItem = menu.findItem(R.id.menu_cancle);
        // A menu resource missing any of these ids leaves a null item, and the setVisible calls
        // throw.
        mapItem = menu.findItem(R.id.menu_map);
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
     * Unlike BaseEditActivity, this toggle never changes the map item's visibility.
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
    protected void onCreateHandledException(Bundle savedInstanceState) {
    }

    /**
     * 清除多选标记数组
     */
    protected abstract void clearCbCheckedArr();

    /**
     * Returns the subclass's checked-mark array.
     */
    public abstract SparseBooleanArray getCbCheckedArr();
}
