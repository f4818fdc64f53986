/*
 * Connects the activity's @BindView fields to their views: each view is looked up by id in a
 * source view and cast to the field's type, and unbind clears all of them again.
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

public class SearchHereLocationActivity_ViewBinding implements Unbinder {
    private SearchHereLocationActivity target;

    public SearchHereLocationActivity_ViewBinding(SearchHereLocationActivity target) {
        // Binding an activity uses its window's decor view as the root of the search.
        this(target, target.getWindow().getDecorView());
    }

    public SearchHereLocationActivity_ViewBinding(SearchHereLocationActivity target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field when the id is absent or the view has
        // another type.
        target.address = Utils.findRequiredViewAsType(source, R.id.editText_address, "field 'address'", EditText.class);
        target.imageBack = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'imageBack'", ImageView.class);
        target.imageSearch = Utils.findRequiredViewAsType(source, R.id.image_search, "field 'imageSearch'", ImageView.class);
        target.searchLocationListView = Utils.findRequiredViewAsType(source, R.id.lsv_search_location, "field 'searchLocationListView'", PullToRefreshListView.class);
        target.lsvSearchHistoryListView = Utils.findRequiredViewAsType(source, R.id.lsv_search_history, "field 'lsvSearchHistoryListView'", ListView.class);
        target.linearLayoutContainer = Utils.findRequiredViewAsType(source, R.id.linearlayout_container, "field 'linearLayoutContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SearchHereLocationActivity target = this.target;
        // target is set to null before the fields are cleared, so a second unbind throws instead
        // of silently succeeding.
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
