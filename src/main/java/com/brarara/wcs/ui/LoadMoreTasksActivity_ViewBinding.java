/*
 * Butter Knife view binding for LoadMoreTasksActivity: it finds each annotated view by id under a
 * root view, casts it to the field's type and stores it in the activity's fields. unbind nulls
 * those same fields and can run only once per binding.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class LoadMoreTasksActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bindings are live; unbind sets it to null.
   */
  private LoadMoreTasksActivity target;

  public LoadMoreTasksActivity_ViewBinding(LoadMoreTasksActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required, so a missing id or a view of another type throws, and the message
   * names the field.
   */
  public LoadMoreTasksActivity_ViewBinding(LoadMoreTasksActivity target, View source) {
    this.target = target;

    target.layoutProject = Utils.findRequiredViewAsType(source, R.id.layout_project, "field 'layoutProject'", RelativeLayout.class);
    target.pullToRefreshLsv = Utils.findRequiredViewAsType(source, R.id.pullToRefreshLsv, "field 'pullToRefreshLsv'", PullToRefreshListView.class);
    target.imgV = Utils.findRequiredViewAsType(source, R.id.imgView_icon, "field 'imgV'", ImageView.class);
    target.txtVProName = Utils.findRequiredViewAsType(source, R.id.txtV_proName, "field 'txtVProName'", TextView.class);
    target.txtVSubject = Utils.findRequiredViewAsType(source, R.id.txtV_subject, "field 'txtVSubject'", TextView.class);
    target.layoutTags = Utils.findRequiredViewAsType(source, R.id.layout_category, "field 'layoutTags'", LinearLayout.class);
    target.txtVReward = Utils.findRequiredViewAsType(source, R.id.txtV_reward, "field 'txtVReward'", TextView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.imgVHideMore = Utils.findRequiredViewAsType(source, R.id.imgV_load, "field 'imgVHideMore'", ImageView.class);
    target.layoutBtn = Utils.findRequiredViewAsType(source, R.id.layout_btn, "field 'layoutBtn'", FrameLayout.class);
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", RelativeLayout.class);
  }

  /**
   * Nulls every bound view field so the activity no longer holds its views through them.
   */
  @Override
  public void unbind() {
    LoadMoreTasksActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutProject = null;
    target.pullToRefreshLsv = null;
    target.imgV = null;
    target.txtVProName = null;
    target.txtVSubject = null;
    target.layoutTags = null;
    target.txtVReward = null;
    target.layoutData = null;
    target.imgVHideMore = null;
    target.layoutBtn = null;
    target.layoutContent = null;
  }
}
