/*
 * Fills AllMyTasksActivity's PullToRefreshListView and its three range-title strings from a view
 * tree and the app resources. unbind clears only the list view field, and throws if it is called a
 * second time.
 */
package com.brarara.wcs.ui.mine;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class AllMyTasksActivity_ViewBinding implements Unbinder {
  private AllMyTasksActivity target;

  public AllMyTasksActivity_ViewBinding(AllMyTasksActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public AllMyTasksActivity_ViewBinding(AllMyTasksActivity target, View source) {
    this.target = target;

    target.lsV = Utils.findRequiredViewAsType(source, R.id.lVi_tasklist, "field 'lsV'", PullToRefreshListView.class);
    Resources res = source.getContext().getResources();
    target.strThisWeek = res.getString(R.string.allmytasks_thisweek);
    target.strWeekMonth = res.getString(R.string.allmytasks_weekMonth);
    target.strGreaterMonth = res.getString(R.string.allmytasks_greaterMonth);
  }

  @Override
  public void unbind() {
    AllMyTasksActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lsV = null;
  }
}
