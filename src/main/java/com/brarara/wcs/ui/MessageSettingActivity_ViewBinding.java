/*
 * Binds the views of a MessageSettingActivity to its fields and later releases them. The
 * constructor looks up each view by id under a root view and assigns it to the matching activity
 * field. unbind nulls those same fields so the activity stops holding them. The binding keeps the
 * activity in target between the two calls, and unbind may run only once.
 */
package com.brarara.wcs.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.WordWrapView;

public class MessageSettingActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets this to null, and that null is what marks the
   * binding as cleared.
   */
  private MessageSettingActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content view must already be set;
   * otherwise the lookups find no views and fail.
   */
  public MessageSettingActivity_ViewBinding(MessageSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MessageSettingActivity_ViewBinding(MessageSettingActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is absent under source or the view is not
    // of the given class, and the quoted field name goes into that error message. Lookups stop at
    // the first failure, so fields assigned before it stay assigned.
    target.imageViewPickTime = Utils.findRequiredViewAsType(source, R.id.imageView_time, "field 'imageViewPickTime'", ImageView.class);
    target.toggleButtonFree = Utils.findRequiredViewAsType(source, R.id.togglebtn_free, "field 'toggleButtonFree'", ToggleButton.class);
    target.toggleBtnWeiXin = Utils.findRequiredViewAsType(source, R.id.togglebtn_weixin, "field 'toggleBtnWeiXin'", ToggleButton.class);
    target.toggleBtnOffline = Utils.findRequiredViewAsType(source, R.id.togglebtn_offline, "field 'toggleBtnOffline'", ToggleButton.class);
    target.toggleBtnLocation = Utils.findRequiredViewAsType(source, R.id.togglebtn_location, "field 'toggleBtnLocation'", ToggleButton.class);
    target.textViewTel = Utils.findRequiredViewAsType(source, R.id.textView_tel, "field 'textViewTel'", TextView.class);
    target.textViewDone = Utils.findRequiredViewAsType(source, R.id.textView_done, "field 'textViewDone'", TextView.class);
    target.imageViewEdit = Utils.findRequiredViewAsType(source, R.id.imageView_edit, "field 'imageViewEdit'", ImageView.class);
    target.editTextTel = Utils.findRequiredViewAsType(source, R.id.edittext_tel, "field 'editTextTel'", EditText.class);
    target.layoutTime = Utils.findRequiredViewAsType(source, R.id.layout_time, "field 'layoutTime'", LinearLayout.class);
    // The layout must place the app's WordWrapView under layout_distance, since the lookup checks
    // for that class and not a plain layout.
    target.layoutDistance = Utils.findRequiredViewAsType(source, R.id.layout_distance, "field 'layoutDistance'", WordWrapView.class);
    target.layoutContaine = Utils.findRequiredViewAsType(source, R.id.containe, "field 'layoutContaine'", RelativeLayout.class);
    target.layoutModifyTel = Utils.findRequiredViewAsType(source, R.id.layout_modifytel, "field 'layoutModifyTel'", RelativeLayout.class);
    target.relative = Utils.findRequiredViewAsType(source, R.id.relative, "field 'relative'", RelativeLayout.class);
    target.cbMsg = Utils.findRequiredViewAsType(source, R.id.cb_msg, "field 'cbMsg'", CheckBox.class);
    target.cbMsg1 = Utils.findRequiredViewAsType(source, R.id.cb_msg1, "field 'cbMsg1'", CheckBox.class);
    target.cbMsg2 = Utils.findRequiredViewAsType(source, R.id.cb_msg2, "field 'cbMsg2'", CheckBox.class);
    target.cbMsg3 = Utils.findRequiredViewAsType(source, R.id.cb_msg3, "field 'cbMsg3'", CheckBox.class);
  }

  @Override
  public void unbind() {
    MessageSettingActivity target = this.target;
    // A second call finds target null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is dropped before the fields are cleared, so the binding no longer references the
    // activity even if the binding object itself stays reachable.
    this.target = null;

    // Only fields assigned in the constructor are cleared here; when adding a view, add it to both
    // lists.
    target.imageViewPickTime = null;
    target.toggleButtonFree = null;
    target.toggleBtnWeiXin = null;
    target.toggleBtnOffline = null;
    target.toggleBtnLocation = null;
    target.textViewTel = null;
    target.textViewDone = null;
    target.imageViewEdit = null;
    target.editTextTel = null;
    target.layoutTime = null;
    target.layoutDistance = null;
    target.layoutContaine = null;
    target.layoutModifyTel = null;
    target.relative = null;
    target.cbMsg = null;
    target.cbMsg1 = null;
    target.cbMsg2 = null;
    target.cbMsg3 = null;
  }
}
