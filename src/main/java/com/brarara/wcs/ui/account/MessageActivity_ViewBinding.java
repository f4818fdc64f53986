/*
 * ButterKnife binding for MessageActivity: finds the pager and tab indicator in the root view,
 * reads message_type_array through the root's context, and clears the two views once on unbind.
 */
package com.brarara.wcs.ui.account;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.viewpager.indicator.TabPageIndicator;

public class MessageActivity_ViewBinding implements Unbinder {
  private MessageActivity target;

  public MessageActivity_ViewBinding(MessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MessageActivity_ViewBinding(MessageActivity target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
    // The array is read from the root view's context, so it reflects that context's resources, for
    // example its locale.
    Context context = source.getContext();
    target.msgTypeArr = context.getResources().getStringArray(R.array.message_type_array);
  }

  @Override
  public void unbind() {
    MessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Only the two views are cleared; msgTypeArr stays set on the target after unbind.
    this.target = null;

    target.pager = null;
    target.indicator = null;
  }
}
