/*
 * Connects RewardRankingActivity's two tab buttons, ranking list, data layout and tab bar to the
 * views with matching ids, and loads its selected and unselected tab drawables. The one-argument
 * constructor searches under the activity window's decor view; each view lookup requires the view
 * to exist and to have the stated type. unbind nulls the five view fields and the stored target.
 */
package com.brarara.wcs.ui.mine;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class RewardRankingActivity_ViewBinding implements Unbinder {
  private RewardRankingActivity target;

  public RewardRankingActivity_ViewBinding(RewardRankingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RewardRankingActivity_ViewBinding(RewardRankingActivity target, View source) {
    this.target = target;

    target.btnCountry = Utils.findRequiredViewAsType(source, R.id.btn_income, "field 'btnCountry'", Button.class);
    target.btnCity = Utils.findRequiredViewAsType(source, R.id.btn_expense, "field 'btnCity'", Button.class);
    target.lstVDetail = Utils.findRequiredViewAsType(source, R.id.lstV_income, "field 'lstVDetail'", PullToRefreshListView.class);
    target.layoutData = Utils.findRequiredViewAsType(source, R.id.layout_data, "field 'layoutData'", FrameLayout.class);
    target.layout_nav = Utils.findRequiredViewAsType(source, R.id.layout_nav, "field 'layout_nav'", LinearLayout.class);
    // Both drawables are resolved through the source view's context; unbind leaves these drawable
    // fields set and clears only the views.
    Context context = source.getContext();
    target.drawableUnSelected = ContextCompat.getDrawable(context, R.drawable.search_navtab_unselected);
    target.drawableSelected = ContextCompat.getDrawable(context, R.drawable.search_navtab_selected);
  }

  @Override
  public void unbind() {
    RewardRankingActivity target = this.target;
    // Because target is set to null on the first unbind, a second call throws instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCountry = null;
    target.btnCity = null;
    target.lstVDetail = null;
    target.layoutData = null;
    target.layout_nav = null;
  }
}
