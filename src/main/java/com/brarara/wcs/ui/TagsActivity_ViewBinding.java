/*
 * Wires TagsActivity's three bound view fields to views looked up by id under a source view, and
 * sets them back to null on unbind.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class TagsActivity_ViewBinding implements Unbinder {
  private TagsActivity target;

  /**
   * Uses the activity window's decor view as the root for the lookups.
   */
  public TagsActivity_ViewBinding(TagsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TagsActivity_ViewBinding(TagsActivity target, View source) {
    this.target = target;

    // The description string names the field in ButterKnife's error when the view is missing or
    // has the wrong type.
    target.btnNextPage = Utils.findRequiredViewAsType(source, R.id.btn_refresh, "field 'btnNextPage'", ImageButton.class);
    target.layoutSysLabel = Utils.findRequiredViewAsType(source, R.id.layout_sysLabel, "field 'layoutSysLabel'", FrameLayout.class);
    target.userGridViewHeader = Utils.findRequiredViewAsType(source, R.id.my_category_text, "field 'userGridViewHeader'", TextView.class);
  }

  @Override
  public void unbind() {
    TagsActivity target = this.target;
    // Clearing the target first makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnNextPage = null;
    target.layoutSysLabel = null;
    target.userGridViewHeader = null;
  }
}
