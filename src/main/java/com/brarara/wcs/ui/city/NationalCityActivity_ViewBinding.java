/*
 * Binds each view that NationalCityActivity marks with @BindView to its field by id, and sets them
 * back to null on unbind. ButterKnife.bind on the activity uses the first constructor, which
 * searches the window's decor view.
 */
package com.brarara.wcs.ui.city;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.SideBar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NationalCityActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  private NationalCityActivity target;

  public NationalCityActivity_ViewBinding(NationalCityActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredViewAsType throws, naming the field, if an id is missing or has the wrong view
   * type; segmentRadioGroup is not bound here.
   */
  public NationalCityActivity_ViewBinding(NationalCityActivity target, View source) {
    this.target = target;

    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'searchEditText'", EditText.class);
    target.stickyListView = Utils.findRequiredViewAsType(source, R.id.sticky_listview, "field 'stickyListView'", StickyListHeadersListView.class);
    target.resultsFrameLayout = Utils.findRequiredViewAsType(source, R.id.results_framelayout, "field 'resultsFrameLayout'", FrameLayout.class);
    target.stickyListWrapper = Utils.findRequiredViewAsType(source, R.id.stickylist_wrapper, "field 'stickyListWrapper'", FrameLayout.class);
    target.showTextView = Utils.findRequiredViewAsType(source, R.id.show_textview, "field 'showTextView'", TextView.class);
    target.resultListView = Utils.findRequiredViewAsType(source, R.id.result_listview, "field 'resultListView'", ListView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_textview, "field 'emptyTextView'", TextView.class);
    target.sidebar = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'sidebar'", SideBar.class);
  }

  @Override
  public void unbind() {
    NationalCityActivity target = this.target;
    // A second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field, so code that runs after unbind must not touch these views.
    target.searchEditText = null;
    target.stickyListView = null;
    target.resultsFrameLayout = null;
    target.stickyListWrapper = null;
    target.showTextView = null;
    target.resultListView = null;
    target.emptyTextView = null;
    target.sidebar = null;
  }
}
