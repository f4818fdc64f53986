/*
 * Connects SearchLocationActivity's view fields to the views in its layout by id, and later clears
 * them. The one-argument constructor uses the window's decor view as the root, and both
 * constructors look up each field's id and cast the view. unbind can succeed once, after which the
 * fields are null.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarara.wcs.R;

public class SearchLocationActivity_ViewBinding implements Unbinder {
  private SearchLocationActivity target;

  public SearchLocationActivity_ViewBinding(SearchLocationActivity target) {
    // Binds against the whole window, so the content view has to be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public SearchLocationActivity_ViewBinding(SearchLocationActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, naming the
    // field in its message.
    target.address = Utils.findRequiredViewAsType(source, R.id.editText_address, "field 'address'", EditText.class);
    target.imageBack = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'imageBack'", ImageView.class);
    target.imageSearch = Utils.findRequiredViewAsType(source, R.id.image_search, "field 'imageSearch'", ImageView.class);
    target.searchLocationListView = Utils.findRequiredViewAsType(source, R.id.lsv_search_location, "field 'searchLocationListView'", PullToRefreshListView.class);
    target.lsvSearchHistoryListView = Utils.findRequiredViewAsType(source, R.id.lsv_search_history, "field 'lsvSearchHistoryListView'", ListView.class);
    target.linearLayoutContainer = Utils.findRequiredViewAsType(source, R.id.linearlayout_container, "field 'linearLayoutContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SearchLocationActivity target = this.target;
    // target is cleared before the fields, so any second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.address = null;
    target.imageBack = null;
    target.imageSearch = null;
    target.searchLocationListView = null;
    target.lsvSearchHistoryListView = null;
    target.linearLayoutContainer = null;
  }
}
