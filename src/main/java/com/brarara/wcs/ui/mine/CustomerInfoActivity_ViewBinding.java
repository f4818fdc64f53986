/*
 * Fills a CustomerInfoActivity's view fields by looking up resource ids under a root view. It also
 * reads a string array and a string from resources into the activity. unbind later resets only the
 * view fields. Binding has to happen after the content view is set, because lookups run against
 * the window's decor view. unbind clears target first, so a second call throws.
 */
package com.brarara.wcs.ui.mine;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.RoundImageView;

public class CustomerInfoActivity_ViewBinding implements Unbinder {
  private CustomerInfoActivity target;

  /**
   * Uses the decor view as the search root, which contains the layout only after setContentView.
   */
  public CustomerInfoActivity_ViewBinding(CustomerInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup passes the id, a description used in the failure message, and the expected class.
   * A missing id or a view of the wrong type stops binding at that field.
   */
  public CustomerInfoActivity_ViewBinding(CustomerInfoActivity target, View source) {
    this.target = target;

    target.layoutHeadImg = Utils.findRequiredViewAsType(source, R.id.layout_headimg, "field 'layoutHeadImg'", RelativeLayout.class);
    target.imgHead = Utils.findRequiredViewAsType(source, R.id.imgV_headimg, "field 'imgHead'", RoundImageView.class);
    target.btnLogout = Utils.findRequiredViewAsType(source, R.id.btn_logout, "field 'btnLogout'", Button.class);
    target.txtVUserName = Utils.findRequiredViewAsType(source, R.id.txtV_username2, "field 'txtVUserName'", TextView.class);
    target.txtVCellPhone = Utils.findRequiredViewAsType(source, R.id.txtV_cellphone, "field 'txtVCellPhone'", TextView.class);
    target.layoutUsername = Utils.findRequiredViewAsType(source, R.id.layout_username, "field 'layoutUsername'", RelativeLayout.class);
    target.layoutAlipay = Utils.findRequiredViewAsType(source, R.id.layout_alipay, "field 'layoutAlipay'", RelativeLayout.class);
    target.layoutModifyPsw = Utils.findRequiredViewAsType(source, R.id.layout_psw, "field 'layoutModifyPsw'", RelativeLayout.class);
    target.layoutIcons = Utils.findRequiredViewAsType(source, R.id.layout_icons, "field 'layoutIcons'", LinearLayout.class);
    target.txtVDetailInfo = Utils.findRequiredViewAsType(source, R.id.txtV_subtitle_detailinfo, "field 'txtVDetailInfo'", TextView.class);
    // This field is paired with the view id txtV_detailinfo_title, so keep the id and field in
    // step if either is renamed.
    target.txtInfoAlipay = Utils.findRequiredViewAsType(source, R.id.txtV_detailinfo_title, "field 'txtInfoAlipay'", TextView.class);
    target.txtAlipayName = Utils.findRequiredViewAsType(source, R.id.txtV_alipay, "field 'txtAlipayName'", TextView.class);
    target.layoutDetailInfo = Utils.findRequiredViewAsType(source, R.id.layout_detailinfo, "field 'layoutDetailInfo'", RelativeLayout.class);
    target.layoutCellphone = Utils.findRequiredViewAsType(source, R.id.layout_cellphone, "field 'layoutCellphone'", RelativeLayout.class);
    target.cancelCustomer = Utils.findRequiredViewAsType(source, R.id.cancel_customer, "field 'cancelCustomer'", TextView.class);

    // Resources come from the root view's context, which is the activity itself when the
    // one-argument constructor is used. The array and string are read once, at bind time.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.selectPicArr = res.getStringArray(R.array.userinfo_getHeadImg);
    target.selectPic = res.getString(R.string.userinfo_selectPic);
  }

  @Override
  public void unbind() {
    CustomerInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields are reset is what makes any later unbind call hit the
    // check above.
    this.target = null;

    // Only view references are reset; selectPicArr and selectPic keep their loaded resource values
    // after unbind.
    target.layoutHeadImg = null;
    target.imgHead = null;
    target.btnLogout = null;
    target.txtVUserName = null;
    target.txtVCellPhone = null;
    target.layoutUsername = null;
    target.layoutAlipay = null;
    target.layoutModifyPsw = null;
    target.layoutIcons = null;
    target.txtVDetailInfo = null;
    target.txtInfoAlipay = null;
    target.txtAlipayName = null;
    target.layoutDetailInfo = null;
    target.layoutCellphone = null;
    target.cancelCustomer = null;
  }
}
