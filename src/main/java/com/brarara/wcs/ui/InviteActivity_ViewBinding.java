/*
 * Connects InviteActivity's grid, save-QR text and QR image fields to their views, and fills
 * titleArr from the string-array resource using the root view's context. The one-argument
 * constructor searches the activity's decor view; a missing or mistyped view makes the lookup
 * fail. unbind() clears the three view fields, not titleArr, and throws IllegalStateException if
 * called again.
 */
package com.brarara.wcs.ui;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;

public class InviteActivity_ViewBinding implements Unbinder {
  private InviteActivity target;

  public InviteActivity_ViewBinding(InviteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InviteActivity_ViewBinding(InviteActivity target, View source) {
    this.target = target;

    target.grdVPlatforms = Utils.findRequiredViewAsType(source, R.id.grdV_platforms, "field 'grdVPlatforms'", GridView.class);
    target.txtVSaveQRcode = Utils.findRequiredViewAsType(source, R.id.txtV_save_qrcode, "field 'txtVSaveQRcode'", TextView.class);
    target.imgVQRcode = Utils.findRequiredViewAsType(source, R.id.imgV_qrcode, "field 'imgVQRcode'", ImageView.class);
    Context context = source.getContext();
    target.titleArr = context.getResources().getStringArray(R.array.array_invite_title);
  }

  @Override
  public void unbind() {
    InviteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.grdVPlatforms = null;
    target.txtVSaveQRcode = null;
    target.imgVQRcode = null;
  }
}
