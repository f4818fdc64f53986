/*
 * ButterKnife view binding for LiteSettingActivity. The constructors look up each annotated view
 * by id in a source view and assign it to the matching package-visible field, and unbind sets
 * those fields back to null. The one-argument constructor uses the activity window's decor view as
 * the source. Every lookup is required, so a missing id or a view of the wrong type fails at bind
 * time, and the error message names the quoted field.
 */
package com.brarara.wcs.ui.lite;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.UpdateProgress;

public class LiteSettingActivity_ViewBinding implements Unbinder {
  private LiteSettingActivity target;

  public LiteSettingActivity_ViewBinding(LiteSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LiteSettingActivity_ViewBinding(LiteSettingActivity target, View source) {
    this.target = target;

    target.txtVClearCache = Utils.findRequiredViewAsType(source, R.id.txtV_setting_clear_cache, "field 'txtVClearCache'", TextView.class);
    target.txtVCacheSize = Utils.findRequiredViewAsType(source, R.id.txtV_cacheSize, "field 'txtVCacheSize'", TextView.class);
    target.layoutCheckData = Utils.findRequiredViewAsType(source, R.id.layout_setting_check_data, "field 'layoutCheckData'", RelativeLayout.class);
    target.txtVTipVersion = Utils.findRequiredViewAsType(source, R.id.txtV_tip_version, "field 'txtVTipVersion'", TextView.class);
    target.txtVNewData = Utils.findRequiredViewAsType(source, R.id.txtV_newData, "field 'txtVNewData'", TextView.class);
    target.txtVersionProgress = Utils.findRequiredViewAsType(source, R.id.txtV_version_progress, "field 'txtVersionProgress'", TextView.class);
    target.pgsBar = Utils.findRequiredViewAsType(source, R.id.pgsBar, "field 'pgsBar'", UpdateProgress.class);
  }

  @Override
  public void unbind() {
    LiteSettingActivity target = this.target;
    // unbind works once. target is nulled on the first call, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtVClearCache = null;
    target.txtVCacheSize = null;
    target.layoutCheckData = null;
    target.txtVTipVersion = null;
    target.txtVNewData = null;
    target.txtVersionProgress = null;
    target.pgsBar = null;
  }
}
