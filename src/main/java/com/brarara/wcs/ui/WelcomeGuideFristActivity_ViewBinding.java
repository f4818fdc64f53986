/*
 * ButterKnife binding that looks up tvSkipGuide in the activity's decor view, or in a given view,
 * and assigns it to the target field. unbind clears that field and drops the target reference.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class WelcomeGuideFristActivity_ViewBinding implements Unbinder {
  private WelcomeGuideFristActivity target;

  public WelcomeGuideFristActivity_ViewBinding(WelcomeGuideFristActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WelcomeGuideFristActivity_ViewBinding(WelcomeGuideFristActivity target, View source) {
    this.target = target;

    target.tvSkipGuide = Utils.findRequiredViewAsType(source, R.id.tvSkipGuide, "field 'tvSkipGuide'", TextView.class);
  }

  @Override
  public void unbind() {
    WelcomeGuideFristActivity target = this.target;
    // Because the target is cleared below, a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSkipGuide = null;
  }
}
