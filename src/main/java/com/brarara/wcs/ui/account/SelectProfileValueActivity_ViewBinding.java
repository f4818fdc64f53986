/*
 * Binds the single ListView of SelectProfileValueActivity from lv_optionValues under a source view
 * and nulls it on unbind. The one-argument constructor searches the activity's decor view, and a
 * second unbind throws because target is cleared the first time.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class SelectProfileValueActivity_ViewBinding implements Unbinder {
    private SelectProfileValueActivity target;

    public SelectProfileValueActivity_ViewBinding(SelectProfileValueActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SelectProfileValueActivity_ViewBinding(SelectProfileValueActivity target, View source) {
        this.target = target;

        target.lv_optionValues = Utils.findRequiredViewAsType(source, R.id.lv_optionValues, "field 'lv_optionValues'", ListView.class);
    }

    @Override
    public void unbind() {
        SelectProfileValueActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lv_optionValues = null;
    }
}
