/*
 * Connects MainActivity's three image views (the lock and the settings and mine tips) to views by
 * id, and clears them on unbind. The one-argument constructor searches the activity's decor view,
 * so it needs the content view to be set first. Each lookup fails when the id is missing or the
 * view is not an ImageView.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.imgVLock = Utils.findRequiredViewAsType(source, R.id.mine_lock, "field 'imgVLock'", ImageView.class);
        target.settingsTip = Utils.findRequiredViewAsType(source, R.id.settings_tip, "field 'settingsTip'", ImageView.class);
        target.mineTip = Utils.findRequiredViewAsType(source, R.id.mine_tip, "field 'mineTip'", ImageView.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // unbind works once; a second call throws because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgVLock = null;
        target.settingsTip = null;
        target.mineTip = null;
    }
}
