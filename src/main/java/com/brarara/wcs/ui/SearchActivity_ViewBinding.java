/*
 * Connects SearchActivity's annotated fields to its layout: the constructor finds each bound view
 * in the source view by ID and assigns it to the activity field, then loads the two drawables from
 * the source's context. Utils.findRequiredView and findRequiredViewAsType throw when an ID is
 * missing or has the wrong type. unbind clears the view fields and may run only once.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target) {
    // Searching from the window's decor view lets any view in the activity's content be found.
    this(target, target.getWindow().getDecorView());
  }

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.btnNextPage = Utils.findRequiredViewAsType(source, R.id.btn_refresh, "field 'btnNextPage'", ImageButton.class);
    target.grdVKeywords = Utils.findRequiredViewAsType(source, R.id.grdv_keywords, "field 'grdVKeywords'", GridView.class);
    target.layoutHotsearch = Utils.findRequiredViewAsType(source, R.id.layout_hotsearch, "field 'layoutHotsearch'", LinearLayout.class);
    target.layoutKeywords = Utils.findRequiredViewAsType(source, R.id.frmlayout_hot_keywords, "field 'layoutKeywords'", FrameLayout.class);
    target.lsvData = Utils.findRequiredViewAsType(source, R.id.lsv_search_data, "field 'lsvData'", ListView.class);
    target.txtVTitleHistory = Utils.findRequiredViewAsType(source, R.id.txtV_title_history, "field 'txtVTitleHistory'", TextView.class);
    target.btn_deleteHistory = Utils.findRequiredViewAsType(source, R.id.btn_deleteHistory, "field 'btn_deleteHistory'", ImageButton.class);
    target.layoutSearchHeader = Utils.findRequiredView(source, R.id.searchHeaderLayout, "field 'layoutSearchHeader'");
    target.frontDivider = Utils.findRequiredView(source, R.id.frontDivider, "field 'frontDivider'");
    target.behindDivider = Utils.findRequiredView(source, R.id.behindDivider, "field 'behindDivider'");

    Context context = source.getContext();
    target.drawableClear = ContextCompat.getDrawable(context, R.drawable.icon_clear);
    target.drawableLeft = ContextCompat.getDrawable(context, R.drawable.ic_search_normal);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; the two drawable fields keep their values.
    target.btnNextPage = null;
    target.grdVKeywords = null;
    target.layoutHotsearch = null;
    target.layoutKeywords = null;
    target.lsvData = null;
    target.txtVTitleHistory = null;
    target.btn_deleteHistory = null;
    target.layoutSearchHeader = null;
    target.frontDivider = null;
    target.behindDivider = null;
  }
}
