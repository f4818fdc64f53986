/*
 * Lets a logged-in user change the password. The screen has old, new and confirmation fields, and
 * a Save menu item runs validation and then a reset request. In the China edition, a check request
 * at creation sets passwordFlag, which decides whether the old-password row is shown, whether it
 * is validated and whether oldPassword is sent. One progress dialog is shared by both requests and
 * is dismissed on success, on error and on destroy, while EventBus messages feed the hint line for
 * as long as the activity exists.
 */
package com.brarara.wcs.ui.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.eventbus.MessageEvent;
import com.brarara.service.service.SystemService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@WcsActivityAnnotation(needLogin = true)
public class UpdatePasswordActivity extends BaseWebViewActivity {

  @BindView(R.id.edittext_old_psw)
  CleanEditText edtPsw;
  @BindView(R.id.edittext_new_psw)
  CleanEditText edtNewPsw;
  @BindView(R.id.edittext_psw_ensure)
  CleanEditText edtPswEnsure;
  @BindView(R.id.textView_hint)
  TextView textViewHint;
  @BindView(R.id.layout_old)
  LinearLayout layoutOld;

  private ProgressDialog prgDlg;
  /**
   * Starts true, so the old password is required unless the check reply says otherwise; outside
   * the China edition the check never runs and the flag stays true.
   */
  private boolean passwordFlag = true;

  @Override protected void onCreateHandledException(Bundle savedInstanceState) {
    setContentView(R.layout.activity_modify_pwd_en);
    ButterKnife.bind(this);
    prgDlg = new ProgressDialog(this);
    prgDlg.setCancelable(false);
    prgDlg.setTitle(this.getResources().getString(R.string.msg_changing));
    if (SystemService.getInstance().isChinaEdition())
      checkPassword();
    // Paired with the unregister in onDestroy, so onEventMainThread receives events only between
    // creation and destruction.
    EventBus.getDefault().register(this);
  }

  private void checkPassword() {
    // Left empty; the check request carries no fields of its own.
    HashMap<String, Object> parameters = new HashMap<>();

    UserService.getInstance()
        .checkPassword(parameters)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .doOnError(e -> {
          if (prgDlg !=null && prgDlg.isShowing())
            prgDlg.dismiss();
        })
        .subscribe(new WcsSubscriber(this) {
          @Override
          public void success(JsonObject result) {
            if (prgDlg !=null && prgDlg.isShowing())
              prgDlg.dismiss();
            // A false value hides the old-password row and also removes oldPassword from
            // validation and from the reset request.
            passwordFlag = JsonUtil.jsonElementToBoolean(result.get("passwordFlag"));
            if (!passwordFlag)
              layoutOld.setVisibility(View.GONE);
            else
              layoutOld.setVisibility(View.VISIBLE);
          }
        });
  }
  private void updatePsw() {

    // The validator returns true when it finds a problem, and it has already written the matching
    // message to the hint line.
    if (resetPasswordValidate()) {
      return;
    }
    if (prgDlg != null && !prgDlg.isShowing())
      prgDlg.show();

    Map<String, Object> parameters = new HashMap<>();
    // Added only while passwordFlag is true, matching the validation that requires it in that
    // case.
    if (passwordFlag)
      parameters.put("oldPassword", edtPsw.getText().toString().trim());
    parameters.put("password", edtNewPsw.getText().toString().trim());

    UserService.getInstance()
        .resetPasswordV2(parameters)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .doOnError(e -> {
          if (prgDlg != null && prgDlg.isShowing())
            prgDlg.dismiss();
        })
        .subscribe(new WcsSubscriber(this) {
          @Override
          public void success(JsonObject result) {
            if (prgDlg != null && prgDlg.isShowing())
              prgDlg.dismiss();

            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(UpdatePasswordActivity.this, UpdatePasswordActivity.this.getResources().getString(R.string.update_phone_suc), 0).show();

            UpdatePasswordActivity.this.finish();
          }
        });
  }

  private boolean resetPasswordValidate() {
    String oldPswn = edtPsw.getText().toString().trim();
    String newPsw = edtNewPsw.getText().toString().trim();
    String enPsw = edtPswEnsure.getText().toString().trim();

    // Returns true on any failure, and the hint keeps the last message written. With passwordFlag
    // true, old empty and new and confirm both "abc", the later checks all pass and the
    // old-password message stays; with old and new both empty, the new-password message overwrites
    // it.
    boolean checkResult = false;
    if (passwordFlag && StringUtils.isEmpty(oldPswn)) {
      checkResult = true;
      textViewHint.setText(getResources().getString(R.string.userinfo_pleaseInputLastPwd));
    }

    if (StringUtils.isEmpty(newPsw)) {
      checkResult = true;
      textViewHint.setText(getResources().getString(R.string.userinfo_pleaseInputNewPwd));
    } else if (StringUtils.isEmpty(enPsw)) {
      checkResult = true;
      textViewHint.setText(getResources().getString(R.string.userinfo_reConfirmNewPwd));
    } else if (!newPsw.equals(enPsw)) {
      checkResult = true;
      textViewHint.setText(getResources().getString(R.string.userinfo_pwd_notequal));
    } else if (passwordFlag && oldPswn.equals(newPsw)) {
      checkResult = true;
      textViewHint.setText(getResources().getString(R.string.userinfo_pwd_equal));
    }

    return checkResult;
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_common, menu);
    MenuItem modifyItem = menu.findItem(R.id.menuItem);
    modifyItem.setTitle(this.getResources().getString(R.string.alipay_save));
    // Returning true consumes the click, so onOptionsItemSelected is not called for this item.
    modifyItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override public boolean onMenuItemClick(MenuItem item) {
        updatePsw();
        return true;
      }
    });
    return true;
  }
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    ActivityUtility.closeSoftInput(this, edtPsw);
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The dialog is dismissed only if it is still visible, so it does not outlive the activity.
    if (prgDlg != null && prgDlg.isShowing()) {
      prgDlg.dismiss();
      prgDlg = null;
    }
    EventBus.getDefault().unregister(this);
  }

  /**
   * EventBus calls this on the main thread because of the method name. Messages have the form
   * "text|code", and only code 2 changes the hint: "Network error|2" shows "Network error".
   */
  public void onEventMainThread(MessageEvent event) {
    String msg = event.getMsg();
    event.getDuration();
    String[] strs = msg.split("\\|");
    if (strs[1].equals("2"))
      textViewHint.setText(strs[0]);
  }
}
