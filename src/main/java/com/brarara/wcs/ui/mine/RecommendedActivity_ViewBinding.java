/*
 * Connects RecommendedActivity's reward text, reward list and data layout to the views with
 * matching ids, and releases them later. The one-argument constructor searches under the activity
 * window's decor view; each lookup requires the view to exist and to have the stated type. unbind
 * nulls all three fields and the stored target.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class RecommendedActivity_ViewBinding implements Unbinder {
  private RecommendedActivity target;

  public RecommendedActivity_ViewBinding(RecommendedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RecommendedActivity_ViewBinding(RecommendedActivity target, View source) {
    this.target = target;

    target.tv_recommend_reward_money = Utils.findRequiredViewAsType(source, R.id.tv_recommend_reward_money, "field 'tv_recommend_reward_money'", TextView.class);
    target.lvMyRecommond = Utils.findRequiredViewAsType(source, R.id.lvMyRecommond, "field 'lvMyRecommond'", PullToRefreshListView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    RecommendedActivity target = this.target;
    // Because target is set to null on the first unbind, a second call throws instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_recommend_reward_money = null;
    target.lvMyRecommond = null;
    target.layoutData = null;
  }
}
