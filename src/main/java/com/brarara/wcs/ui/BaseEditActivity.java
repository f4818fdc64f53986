/*
 * Adds a normal/edit mode to the filter activity: the options menu is inflated once, its items are
 * kept in fields, and switchMenuItem flips the mode and swaps which items are visible. A
 * SparseBooleanArray of checked marks is created anew on each setContentView, so it is usable only
 * after that call and loses its marks whenever the content view is set again.
 */
package com.brarara.wcs.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brarara.wcs.R;

public class BaseEditActivity extends BaseFilterActivity {

    protected static enum Mode {
        Normal, Edit
    };

    /**
     * Starts in Normal; only switchMenuItem changes it.
     */
    protected Mode mode = Mode.Normal;// 当前模式 编辑或普通
    protected SparseBooleanArray cbCheckedArr; // 多选标记
    /**
     * Returned by getHandler. Nothing here assigns it, so it is null unless a subclass sets it.
     */
    protected Handler handler;

    protected MenuItem searchItem;// 搜索按钮
    protected MenuItem moreItem;// 更多按钮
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
        // The menu resource must define every id looked up here; a missing one leaves a null item,
        // and the setVisible calls below throw. searchItem and moreItem keep the visibility set in
        // the resource.
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        searchItem = menu.findItem(R.id.menu_item_search);
        moreItem = menu.findItem(R.id.menu_more);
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
        // Returning false from onCreateOptionsMenu tells Android not to display the menu.
        return false;
    }

    @Override
    public int getCurrentTab() {
        // Always reports tab 0.
        return 0;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isEditMode() {
        return mode.equals(Mode.Edit);
    }

    /**
     * Requires onCreateOptionsMenu to have run, since it uses the item fields. Entering edit mode
     * hides the map item, but leaving it does not show the map item again, and the submit item is
     * never touched.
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

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
    }

    /**
     * 清除多选标记数组
     */
    protected void clearCbCheckedArr() {
        cbCheckedArr.clear();
    }

    public SparseBooleanArray getCbCheckedArr() {
        return cbCheckedArr;
    }

    /**
     * 是否支持多选功能
     * 
     * @return
     */
    public boolean isCanCheck() {
        return true;
    }

}
