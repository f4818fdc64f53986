/*
 * Binds ImageBrowserActivity's image view and outer container by id and clears both on unbind.
 * When no source view is given, the lookup starts from the window's decor view.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.RoundImageView;

public class ImageBrowserActivity_ViewBinding implements Unbinder {
  private ImageBrowserActivity target;

  public ImageBrowserActivity_ViewBinding(ImageBrowserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ImageBrowserActivity_ViewBinding(ImageBrowserActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has a different type.
    target.imgV = Utils.findRequiredViewAsType(source, R.id.img, "field 'imgV'", RoundImageView.class);
    target.layoutParent = Utils.findRequiredViewAsType(source, R.id.layout_parent, "field 'layoutParent'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ImageBrowserActivity target = this.target;
    // A second unbind throws, because the first call sets target to null before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgV = null;
    target.layoutParent = null;
  }
}
