/*
 * Shows the user's current name and, when the launching intent allows it, a field and a save menu
 * item for a new name. Saving rejects empty or all-digit input and asks for confirmation before
 * calling updateCustomerNameV2. On success it saves the name in the stored user and hides the edit
 * row and the menu item. Leaving through back or home returns isCanModify, so the caller learns
 * whether a change is still allowed.
 */
package com.brarara.wcs.ui.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.brarara.common.resource.ResourceReader;
import com.brarara.service.entity.UserV2;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;
import com.brarara.wcs.annotation.WcsActivityAnnotation;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.ui.widget.CleanEditText;
import com.brarara.wcs.util.system.ActivityUtility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 修改昵称页面
 */
@WcsActivityAnnotation(needLogin = true)
public class UpdateCustomerNameActivity extends BaseWebViewActivity {

    @BindView(R.id.layout_newusername)
    LinearLayout layoutNewUsername;
    @BindView(R.id.edittext_username)
    CleanEditText edtUsername;
    @BindView(R.id.edittext_new_username)
    CleanEditText edtNewUsername;
    @BindView(R.id.divider)
    View dividerView;

    /**
     * Read from the launching intent; turned false after a successful rename, and returned to the
     * caller on leaving.
     */
    private boolean isCanModify;
    private ProgressDialog prgDlg;
    /**
     * Kept so the success callback can hide the save item.
     */
    private MenuItem item;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_username_en);
        ButterKnife.bind(this);

        // One dialog reused for every request; not cancelable, so it stays until a callback
        // dismisses it.
        prgDlg = new ProgressDialog(this);
        prgDlg.setCancelable(false);
        prgDlg.setTitle(getResources().getString(R.string.msg_changing));

        isCanModify = getBooleanExtra("isUsernameCanModify", false);
        // The current name is display only; only the new-name field is editable.
        edtUsername.setEnabled(false);
        UserV2 user = UserService.getInstance().getUser();
        edtUsername.setText(user.getUserName());
        // Without permission the new-name row is hidden, and the save item is hidden through the
        // same flag.
        if (isCanModify) {
            layoutNewUsername.setVisibility(View.VISIBLE);
        } else {
            layoutNewUsername.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.menu_common, menu);

        item = menu.findItem(R.id.menuItem);
        // The save item's visibility follows isCanModify.
        item.setVisible(isCanModify);
        item.setTitle(ResourceReader.readString(this,
                R.string.menu_save));

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                String username = edtNewUsername.getText().toString().trim();

                if ("".equals(username)) {
                    Toast.makeText(UpdateCustomerNameActivity.this,
                            getResources().getString(R.string.userinfo_newusername),
                            Toast.LENGTH_SHORT).show();
                } else if (username.matches("^[0-9]*")) {

                    // String.matches needs the whole string to match, so only all-digit names are
                    // rejected: 12345 fails, abc123 passes. The empty case is already handled
                    // above.
                    Toast.makeText(UpdateCustomerNameActivity.this,
                            getResources().getString(R.string.userinfo_newusername1),
                            Toast.LENGTH_SHORT).show();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(UpdateCustomerNameActivity.this);
                    // The confirmation message is two string resources joined around the new name.
                    builder.setMessage(getResources().getString(R.string.userinfo_modify_username1) + username
                            + getResources().getString(R.string.msg_loc3));
                    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityUtility.closeSoftInput(UpdateCustomerNameActivity.this, edtUsername);
                            // The rename starts only after the user confirms.
                            updateUsername(username);
                        }
                    });

                    builder.setNegativeButton(getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {

                        // Cancel does nothing beyond closing the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();


                }
                // Returning true consumes the click whether or not validation passed.
                return true;
            }

        });


        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                break;
        }
        // Returns true for every item; only home has an action.
        return true;

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour so the result is always set before finishing.
        back();
    }

    /**
     * 返回
     */
    private void back() {
        Intent intent = new Intent();
        intent.putExtra("isCanModify", isCanModify);
        // RESULT_OK is sent even when nothing changed; the isCanModify extra carries the real
        // outcome.
        setResult(RESULT_OK, intent);
        ActivityUtility.finish(this);
    }

    /**
     * 修改昵称
     */
    private void updateUsername(final String username) {

        // Dismissed by whichever of the error or success callbacks runs.
        prgDlg.show();
        UserService.getInstance().updateCustomerNameV2(username)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError((Throwable throwable) -> {
                    if (prgDlg != null && prgDlg.isShowing()) {
                        prgDlg.dismiss();
                    }
                })
                .subscribe(new WcsSubscriber(UpdateCustomerNameActivity.this) {
                    @Override
                    public void success(JsonObject data) {
                        if (prgDlg != null && prgDlg.isShowing()) {
                            prgDlg.dismiss();
                        }
                        // Turning the flag off hides the edit controls and is returned by back().
                        isCanModify = false;
                        Toast.makeText(UpdateCustomerNameActivity.this,
                                getResources().getString(R.string.update_phone_suc),
                                Toast.LENGTH_SHORT).show();

                        // The user is fetched again and the new name is saved, so later reads see
                        // it.
                        UserV2 user = UserService.getInstance().getUser();
                        user.setUserName(username);

                        UserService.getInstance().saveUser(user);
                        layoutNewUsername.setVisibility(View.GONE);
                        item.setVisible(false);
                        edtUsername.setText(username);
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing when the activity is destroyed.
        if (prgDlg != null && prgDlg.isShowing()) {
            prgDlg.dismiss();
        }
    }
}
