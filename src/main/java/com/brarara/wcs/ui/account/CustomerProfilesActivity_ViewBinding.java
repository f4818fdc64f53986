/*
 * Connects CustomerProfilesActivity's layoutContainer field to the view with id layout_container.
 * If no other view is given, the window's decor view is the lookup root. unbind may run only once:
 * it drops the target and nulls the field, and a second call throws IllegalStateException.
 */
package com.brarara.wcs.ui.account;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class CustomerProfilesActivity_ViewBinding implements Unbinder {
    private CustomerProfilesActivity target;

    public CustomerProfilesActivity_ViewBinding(CustomerProfilesActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CustomerProfilesActivity_ViewBinding(CustomerProfilesActivity target, View source) {
        this.target = target;

        target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        CustomerProfilesActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutContainer = null;
    }
}
