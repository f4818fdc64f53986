/*
 * Binds the message text view of a ReceiveShareMessageActivity to its field and clears it on
 * unbind. That activity's ButterKnife.bind call runs after setContentView, as the decor-view
 * constructor needs.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class ReceiveShareMessageActivity_ViewBinding implements Unbinder {
  private ReceiveShareMessageActivity target;

  public ReceiveShareMessageActivity_ViewBinding(ReceiveShareMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReceiveShareMessageActivity_ViewBinding(ReceiveShareMessageActivity target, View source) {
    this.target = target;

    target.textMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'textMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    ReceiveShareMessageActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textMessage = null;
  }
}
