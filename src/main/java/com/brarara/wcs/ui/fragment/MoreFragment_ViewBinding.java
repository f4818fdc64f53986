/*
 * Connects a MoreFragment's widget fields to the views with matching ids under a root view, and
 * later clears those fields. The constructor looks up each id under source with Butterknife's
 * Utils.findRequiredViewAsType, checks the view's type, and assigns the view to the matching field
 * on the fragment. unbind sets those same fields to null and drops the stored fragment. Create one
 * binding for each inflated view, and call unbind once when that view is torn down; a second call
 * throws.
 */
package com.brarara.wcs.ui.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarara.wcs.R;
import com.brarara.wcs.ui.widget.UpdateProgress;

public class MoreFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, so it also records whether the bindings are still
   * live.
   */
  private MoreFragment target;

  /**
   * source must be the root that contains every id below. If any id is absent or its view has the
   * wrong class, the lookup throws, and the fields assigned before that point stay set on target.
   */
  public MoreFragment_ViewBinding(MoreFragment target, View source) {
    this.target = target;

    // The quoted string only names the field in the exception message when this lookup fails.
    target.txtVClearCache = Utils.findRequiredViewAsType(source, R.id.txtV_setting_clear_cache, "field 'txtVClearCache'", TextView.class);
    target.layoutCheckVersion = Utils.findRequiredViewAsType(source, R.id.layout_setting_check_new_version, "field 'layoutCheckVersion'", RelativeLayout.class);
    target.layoutCurrentVersion = Utils.findRequiredViewAsType(source, R.id.layout_setting_current_version, "field 'layoutCurrentVersion'", RelativeLayout.class);
    target.layoutCheckData = Utils.findRequiredViewAsType(source, R.id.layout_setting_check_data, "field 'layoutCheckData'", RelativeLayout.class);
    target.layoutUpload = Utils.findRequiredViewAsType(source, R.id.layout_upload, "field 'layoutUpload'", RelativeLayout.class);
    target.txtVAbout = Utils.findRequiredViewAsType(source, R.id.txtV_setting_about, "field 'txtVAbout'", TextView.class);
    target.txtVSettingLanguage = Utils.findRequiredViewAsType(source, R.id.txtV_setting_language, "field 'txtVSettingLanguage'", TextView.class);
    // The field name and the layout id differ here, so renaming either one needs care.
    target.txtVHelp = Utils.findRequiredViewAsType(source, R.id.txtV_setting_aboutus, "field 'txtVHelp'", TextView.class);
    target.txtVTool = Utils.findRequiredViewAsType(source, R.id.txtV_setting_tool, "field 'txtVTool'", TextView.class);
    target.txtVGps = Utils.findRequiredViewAsType(source, R.id.txtV_setting_gps, "field 'txtVGps'", TextView.class);
    target.txtVTipVersion = Utils.findRequiredViewAsType(source, R.id.txtV_tip_version, "field 'txtVTipVersion'", TextView.class);
    target.txtVCurrentTipVersion = Utils.findRequiredViewAsType(source, R.id.txtV_tip_current_version, "field 'txtVCurrentTipVersion'", TextView.class);
    target.txtVAuth = Utils.findRequiredViewAsType(source, R.id.txtV_setting_authorize, "field 'txtVAuth'", TextView.class);
    target.layoutSettingAuthorize = Utils.findRequiredViewAsType(source, R.id.layout_setting_authorize, "field 'layoutSettingAuthorize'", RelativeLayout.class);
    target.layoutSettingInvite = Utils.findRequiredViewAsType(source, R.id.layout_setting_invite, "field 'layoutSettingInvite'", RelativeLayout.class);
    target.layout_setting_tool = Utils.findRequiredViewAsType(source, R.id.layout_setting_tool, "field 'layout_setting_tool'", RelativeLayout.class);
    target.txtVInvite = Utils.findRequiredViewAsType(source, R.id.txtV_setting_invite, "field 'txtVInvite'", TextView.class);
    target.txtVNewVersion = Utils.findRequiredViewAsType(source, R.id.txtV_newVersion, "field 'txtVNewVersion'", TextView.class);
    target.tv_newUserGuide = Utils.findRequiredViewAsType(source, R.id.tv_newUserGuide, "field 'tv_newUserGuide'", TextView.class);
    target.tvUploadAnswerData = Utils.findRequiredViewAsType(source, R.id.txtV_upload_answer_data, "field 'tvUploadAnswerData'", TextView.class);
    // The view with id pgsBar must be an UpdateProgress, the app's own widget class, or a subclass
    // of it, or the type check fails.
    target.pgsBar = Utils.findRequiredViewAsType(source, R.id.pgsBar, "field 'pgsBar'", UpdateProgress.class);
    target.layoutSettingLanguage = Utils.findRequiredViewAsType(source, R.id.layout_setting_language, "field 'layoutSettingLanguage'", RelativeLayout.class);
    // Each of the three toggles is bound as a ToggleButton, so the layout must declare that class
    // or a subclass for these ids.
    target.toggBtnGps = Utils.findRequiredViewAsType(source, R.id.togglebtn_gps, "field 'toggBtnGps'", ToggleButton.class);
    target.txtVCacheSize = Utils.findRequiredViewAsType(source, R.id.txtV_cacheSize, "field 'txtVCacheSize'", TextView.class);
    target.toggBtnWifi = Utils.findRequiredViewAsType(source, R.id.togglebtn_wifi, "field 'toggBtnWifi'", ToggleButton.class);
    target.toggBtnMessage = Utils.findRequiredViewAsType(source, R.id.togglebtn_message, "field 'toggBtnMessage'", ToggleButton.class);
    target.txtVNewData = Utils.findRequiredViewAsType(source, R.id.txtV_newData, "field 'txtVNewData'", TextView.class);
    target.txtVersionProgress = Utils.findRequiredViewAsType(source, R.id.txtV_version_progress, "field 'txtVersionProgress'", TextView.class);
    // The field is typed as TextView, so any TextView subclass in the layout, such as a Button,
    // passes the check.
    target.btnGoSet = Utils.findRequiredViewAsType(source, R.id.btn_goset, "field 'btnGoSet'", TextView.class);
    target.textViewShowNotice = Utils.findRequiredViewAsType(source, R.id.textview_shownotice, "field 'textViewShowNotice'", TextView.class);
    target.layoutNoticeMsg = Utils.findRequiredViewAsType(source, R.id.layout_notice_msg, "field 'layoutNoticeMsg'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The reference is copied to a local before the null check so the fields can still be cleared
    // after this.target is reset.
    MoreFragment target = this.target;
    // Guards against double unbinding: after the first call target is null, so a second call
    // reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding is cleared before the fields, so even if a later line failed, this object would
    // already count as unbound.
    this.target = null;

    // Every field assigned in the constructor is nulled here in the same order. Adding a binding
    // above means adding its reset here too, or the fragment keeps a reference to a view from the
    // old layout.
    target.txtVClearCache = null;
    target.layoutCheckVersion = null;
    target.layoutCurrentVersion = null;
    target.layoutCheckData = null;
    target.layoutUpload = null;
    target.txtVAbout = null;
    target.txtVSettingLanguage = null;
    target.txtVHelp = null;
    target.txtVTool = null;
    target.txtVGps = null;
    target.txtVTipVersion = null;
    target.txtVCurrentTipVersion = null;
    target.txtVAuth = null;
    target.layoutSettingAuthorize = null;
    target.layoutSettingInvite = null;
    target.layout_setting_tool = null;
    target.txtVInvite = null;
    target.txtVNewVersion = null;
    target.tv_newUserGuide = null;
    target.tvUploadAnswerData = null;
    target.pgsBar = null;
    target.layoutSettingLanguage = null;
    target.toggBtnGps = null;
    target.txtVCacheSize = null;
    target.toggBtnWifi = null;
    target.toggBtnMessage = null;
    target.txtVNewData = null;
    target.txtVersionProgress = null;
    target.btnGoSet = null;
    target.textViewShowNotice = null;
    target.layoutNoticeMsg = null;
  }
}
