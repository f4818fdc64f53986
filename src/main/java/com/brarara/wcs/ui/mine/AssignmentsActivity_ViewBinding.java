/*
 * Binds an AssignmentsActivity's views and a few resource strings to its fields, and clears the
 * view fields again on unbind. The one-argument constructor takes the window's decor view as the
 * search root and passes it to the two-argument constructor. That constructor finds each view by
 * id, checks its type, and then reads a string array and three strings from the source view's
 * resources. unbind works once, because it nulls its own target reference first.
 */
package com.brarara.wcs.ui.mine;

import android.content.Context;
import android.content.res.Resources;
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
import com.handmark.pulltorefresh.library.PullToRefreshStickyListView;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.menu.ExpandTabView;
import com.brarara.wcs.ui.widget.WcsMapView;

public class AssignmentsActivity_ViewBinding implements Unbinder {
  private AssignmentsActivity target;

  public AssignmentsActivity_ViewBinding(AssignmentsActivity target) {
    // The decor view is the root of the whole window, so the binding can only find the views once
    // setContentView has put the layout in place.
    this(target, target.getWindow().getDecorView());
  }

  public AssignmentsActivity_ViewBinding(AssignmentsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception when the id is absent or the view has another
    // type; the quoted field text is used in that error message.
    target .pullToRefreshlsV = Utils.findRequiredViewAsType(source, R.id.lstV_data, "field 'pullToRefreshlsV'", PullToRefreshListView.class);
    target .pullToRefreshStickyLsv = Utils.findRequiredViewAsType(source, R.id.listview_stickyHeaders_assign, "field 'pullToRefreshStickyLsv'", PullToRefreshStickyListView.class);
    target .layoutNavTab = Utils.findRequiredViewAsType(source, R.id.layout_tab, "field 'layoutNavTab'", LinearLayout.class);
    target .btnTasksAll = Utils.findRequiredViewAsType(source, R.id.btn_tasks_all, "field 'btnTasksAll'", Button.class);
    target .btnTasksDoing = Utils.findRequiredViewAsType(source, R.id.btn_tasks_doing, "field 'btnTasksDoing'", Button.class);
    target .btnTasksNotSubmit = Utils.findRequiredViewAsType(source, R.id.btn_tasks_not_submit, "field 'btnTasksNotSubmit'", Button.class);
    target .btnTasksCheckPending = Utils.findRequiredViewAsType(source, R.id.btn_tasks_check_pending, "field 'btnTasksCheckPending'", Button.class);
    target .btnTasksYitongguo = Utils.findRequiredViewAsType(source, R.id.btn_tasks_yitongguo, "field 'btnTasksYitongguo'", Button.class);
    target .btnTasksWeitongguo = Utils.findRequiredViewAsType(source, R.id.btn_tasks_weitongguo, "field 'btnTasksWeitongguo'", Button.class);
    target .layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target .layoutSubmit = Utils.findRequiredViewAsType(source, R.id.layout_submit, "field 'layoutSubmit'", LinearLayout.class);
    target .layoutDownload = Utils.findRequiredViewAsType(source, R.id.layout_download, "field 'layoutDownload'", LinearLayout.class);
    target .expandTabView = Utils.findRequiredViewAsType(source, R.id.expandTabView, "field 'expandTabView'", ExpandTabView.class);
    target .layoutExTab = Utils.findRequiredViewAsType(source, R.id.layout_extab, "field 'layoutExTab'", RelativeLayout.class);
    target .imageViewSearch = Utils.findRequiredViewAsType(source, R.id.imageView_search, "field 'imageViewSearch'", ImageView.class);
    target .txtVSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'txtVSubmit'", TextView.class);
    target .wcsBaiduMapView = Utils.findRequiredViewAsType(source, R.id.wcs_baidumap_view, "field 'wcsBaiduMapView'", WcsMapView.class);
    // The resources come from the source view's context, so the strings follow that context's
    // locale and configuration at binding time.
    Context context = source.getContext();
    Resources res = context.getResources();
    // The status array and the three period labels are plain data read once here, not views.
    target.statusArr = res.getStringArray(R.array.task_status_by_type);
    target.strThisWeek = res.getString(R.string.allmytasks_thisweek);
    target.strWeekMonth = res.getString(R.string.allmytasks_weekMonth);
    target.strGreaterMonth = res.getString(R.string.allmytasks_greaterMonth);
  }

  @Override
  public void unbind() {
    AssignmentsActivity target = this.target;
    // A second unbind call lands here, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshlsV = null;
    target.pullToRefreshStickyLsv = null;
    target.layoutNavTab = null;
    target.btnTasksAll = null;
    target.btnTasksDoing = null;
    target.btnTasksNotSubmit = null;
    target.btnTasksCheckPending = null;
    target.btnTasksYitongguo = null;
    target.btnTasksWeitongguo = null;
    target.layoutData = null;
    target.layoutSubmit = null;
    target.layoutDownload = null;
    target.expandTabView = null;
    target.layoutExTab = null;
    target.imageViewSearch = null;
    target.txtVSubmit = null;
    // unbind releases only the views; statusArr and the three strings keep their values.
    target.wcsBaiduMapView = null;
  }
}
