/*
 * Binds the nine view fields of a CityActivity by finding each view id under a root view and
 * casting it to the field's type, and clears them again on unbind. Each lookup is required, so a
 * missing view or one of the wrong type fails with an error that names the field.
 */
package com.brarara.wcs.ui.city;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.SideBar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CityActivity_ViewBinding implements Unbinder {
  private CityActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content view must be set before
   * binding.
   */
  @UiThread
  public CityActivity_ViewBinding(CityActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CityActivity_ViewBinding(CityActivity target, View source) {
    this.target = target;

    target.wrapperLinearLayout = Utils.findRequiredViewAsType(source, R.id.wrapper_linearlayout, "field 'wrapperLinearLayout'", LinearLayout.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'searchEditText'", EditText.class);
    target.stickyListView = Utils.findRequiredViewAsType(source, R.id.sticky_listview, "field 'stickyListView'", StickyListHeadersListView.class);
    target.showTextView = Utils.findRequiredViewAsType(source, R.id.show_textview, "field 'showTextView'", TextView.class);
    target.sidebar = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'sidebar'", SideBar.class);
    target.stickyListWrapper = Utils.findRequiredViewAsType(source, R.id.stickylist_wrapper, "field 'stickyListWrapper'", FrameLayout.class);
    target.resultsFrameLayout = Utils.findRequiredViewAsType(source, R.id.results_framelayout, "field 'resultsFrameLayout'", FrameLayout.class);
    target.resultListView = Utils.findRequiredViewAsType(source, R.id.result_listview, "field 'resultListView'", ListView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_textview, "field 'emptyTextView'", TextView.class);
  }

  /**
   * Works only once: the target is cleared first so a second call throws, and each field is nulled
   * so the activity no longer holds its views.
   */
  @Override
  @CallSuper
  public void unbind() {
    CityActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wrapperLinearLayout = null;
    target.searchEditText = null;
    target.stickyListView = null;
    target.showTextView = null;
    target.sidebar = null;
    target.stickyListWrapper = null;
    target.resultsFrameLayout = null;
    target.resultListView = null;
    target.emptyTextView = null;
  }
}
