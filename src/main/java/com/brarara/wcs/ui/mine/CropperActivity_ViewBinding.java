/*
 * Looks up four views of a CropperActivity by resource id and stores them in its fields, and
 * clears those fields again on unbind. Each binding instance can be unbound only once.
 */
package com.brarara.wcs.ui.mine;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.edmodo.cropper.CropImageView;
import com.brarara.wcs.R;

public class CropperActivity_ViewBinding implements Unbinder {
  private CropperActivity target;

  /**
   * Searches the window's decor view, so the activity's content view must already be set when this
   * runs.
   */
  public CropperActivity_ViewBinding(CropperActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CropperActivity_ViewBinding(CropperActivity target, View source) {
    this.target = target;

    target.cropImgView = Utils.findRequiredViewAsType(source, R.id.CropImageView, "field 'cropImgView'", CropImageView.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
    target.btnCancle = Utils.findRequiredViewAsType(source, R.id.btn_cancle, "field 'btnCancle'", Button.class);
    target.imgBtnRotate = Utils.findRequiredViewAsType(source, R.id.imgBtn_rotate, "field 'imgBtnRotate'", ImageButton.class);
  }

  @Override
  public void unbind() {
    CropperActivity target = this.target;
    // A second call fails here because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cropImgView = null;
    target.btnSave = null;
    target.btnCancle = null;
    target.imgBtnRotate = null;
  }
}
