/*
 * Connects LiteMainActivity's view fields to the views in its layout: the pull-to-refresh list, a
 * row of task filter buttons, the tab and search areas, a submit control, a map view with a route
 * image and the notice views. The constructor looks up every view by id under a root and stores it
 * in the activity's field. unbind sets each of those fields back to null and throws if the binding
 * has already been cleared. Each field assigned in the constructor is nulled in unbind, so a field
 * added to one list also needs a line in the other.
 */
package com.brarara.wcs.ui.lite;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.PublicNoticeView;
import com.brarara.wcs.ui.widget.WcsMapView;

public class LiteMainActivity_ViewBinding implements Unbinder {
  private LiteMainActivity target;

  public LiteMainActivity_ViewBinding(LiteMainActivity target) {
    // Uses the window's decor view as the root, so it only works after the activity has set its
    // content view.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required, so one absent id or mismatched type throws here and none of the
   * later fields is assigned.
   */
  public LiteMainActivity_ViewBinding(LiteMainActivity target, View source) {
    this.target = target;

    target.pullToRefreshlsV = Utils.findRequiredViewAsType(source, R.id.lstV_data_lite, "field 'pullToRefreshlsV'", PullToRefreshListView.class);
    target.layoutNavTab = Utils.findRequiredViewAsType(source, R.id.layout_tab, "field 'layoutNavTab'", LinearLayout.class);
    target.btnTasksAssign = Utils.findRequiredViewAsType(source, R.id.btn_tasks_assign, "field 'btnTasksAssign'", Button.class);
    target.btnTasksDoing = Utils.findRequiredViewAsType(source, R.id.btn_tasks_doing, "field 'btnTasksDoing'", Button.class);
    target.btnTasksNotSubmit = Utils.findRequiredViewAsType(source, R.id.btn_tasks_not_submit, "field 'btnTasksNotSubmit'", Button.class);
    target.btnTasksCheckPending = Utils.findRequiredViewAsType(source, R.id.btn_tasks_check_pending, "field 'btnTasksCheckPending'", Button.class);
    // Ids and field names are taken as written in the layout and activity; the quoted text only
    // labels the error message.
    target.btnTasksYitongguo = Utils.findRequiredViewAsType(source, R.id.btn_tasks_yitongguo, "field 'btnTasksYitongguo'", Button.class);
    target.btnTasksYiguoqi = Utils.findRequiredViewAsType(source, R.id.btn_tasks_yiguoqi, "field 'btnTasksYiguoqi'", Button.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.layoutSubmit = Utils.findRequiredViewAsType(source, R.id.layout_submit, "field 'layoutSubmit'", LinearLayout.class);
    target.expandTab = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTab'", ExpandTabView.class);
    target.layoutExTab = Utils.findRequiredViewAsType(source, R.id.layout_extab, "field 'layoutExTab'", RelativeLayout.class);
    target.layoutSearch = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layoutSearch'", RelativeLayout.class);
    // This field is looked up as a TextView, so a layout view with id btn_submit of any TextView
    // type, including a Button, satisfies it.
    target.txtVSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'txtVSubmit'", TextView.class);
    target.wcsBaiduMapView = Utils.findRequiredViewAsType(source, R.id.wcs_baidumap_view, "field 'wcsBaiduMapView'", WcsMapView.class);
    target.imageViewMapRoute = Utils.findRequiredViewAsType(source, R.id.imageView_map_route, "field 'imageViewMapRoute'", ImageView.class);
    // Looked up with findRequiredView, which checks only that the view exists and not its type.
    target.layoutPublicHotNoticeView = Utils.findRequiredView(source, R.id.layoutPublicHotNoticeView, "field 'layoutPublicHotNoticeView'");
    target.publicNoticeView = Utils.findRequiredViewAsType(source, R.id.publicNoticeView, "field 'publicNoticeView'", PublicNoticeView.class);
    target.ivNoticeIcon = Utils.findRequiredViewAsType(source, R.id.ivNoticeIcon, "field 'ivNoticeIcon'", ImageView.class);
    target.layoutNavNot = Utils.findRequiredViewAsType(source, R.id.layout_notice, "field 'layoutNavNot'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The target is cleared before the fields, so a repeated unbind fails the null check rather
    // than nulling fields again.
    LiteMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here the fields are nulled in the same order they were bound, so the activity no longer
    // keeps these views alive after unbinding.
    target.pullToRefreshlsV = null;
    target.layoutNavTab = null;
    target.btnTasksAssign = null;
    target.btnTasksDoing = null;
    target.btnTasksNotSubmit = null;
    target.btnTasksCheckPending = null;
    target.btnTasksYitongguo = null;
    target.btnTasksYiguoqi = null;
    target.layoutData = null;
    target.layoutSubmit = null;
    target.expandTab = null;
    target.layoutExTab = null;
    target.layoutSearch = null;
    target.txtVSubmit = null;
    target.wcsBaiduMapView = null;
    target.imageViewMapRoute = null;
    target.layoutPublicHotNoticeView = null;
    target.publicNoticeView = null;
    target.ivNoticeIcon = null;
    target.layoutNavNot = null;
  }
}
