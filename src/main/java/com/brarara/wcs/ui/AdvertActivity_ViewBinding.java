/*
 * ButterKnife binding that finds AdvertActivity's web view and skip button by id and assigns them
 * to its fields, then clears those fields again on unbind.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class AdvertActivity_ViewBinding implements Unbinder {
  private AdvertActivity target;

  public AdvertActivity_ViewBinding(AdvertActivity target) {
    // Searches for the views from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public AdvertActivity_ViewBinding(AdvertActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.skipButton = Utils.findRequiredViewAsType(source, R.id.skip_button, "field 'skipButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    AdvertActivity target = this.target;
    // A second unbind throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.skipButton = null;
  }
}
