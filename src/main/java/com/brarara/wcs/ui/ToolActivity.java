/*
 * Provides a tool screen. One control uploads the HTTP log and reports the result. Buttons show
 * the SystemService decryption and encryption of the typed text, and delete a temporary, offline
 * or stored answer by the numeric id typed in the same field. Another button opens a fixed
 * external app. ButterKnife must bind the views before initView attaches listeners to them.
 */
package com.brarara.wcs.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarara.service.service.AnswerService;
import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ToolActivity extends BaseWebViewActivity {

    @BindView(R.id.upload_log_textview)
    View uploadLogTextView;
    @BindView(R.id.button) Button button;
    @BindView(R.id.button_temp) Button button_temp;
    @BindView(R.id.button_offline) Button button_offline;
    @BindView(R.id.button_answer) Button button_answer;
    @BindView(R.id.button_wcs) Button button_wcs;
    @BindView(R.id.textView) TextView textView;
    @BindView(R.id.editText) EditText editText;
    @BindView(R.id.editText1) EditText editText1;

    @Override
    protected void onCreateHandledException(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tool);
        ButterKnife.bind(this);

        uploadLogTextView.setOnClickListener((v) -> {
            // The dialog stays up until the upload emits or fails, and both paths dismiss it.
            ProgressDialog progressDialog = ProgressDialog.show(this, null, "正在上传Log.....");
            AnswerService.getInstance().uploadHttpLog().observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).doOnError(e -> progressDialog.dismiss()).subscribe((suc) -> {
                progressDialog.dismiss();
                if (suc) {
                    Toast.makeText(ToolActivity.this, getResources().getString(R.string.task_upload_suc), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ToolActivity.this, getResources().getString(R.string.task_upload_fail), Toast.LENGTH_SHORT).show();
                }
            }, e -> Toast.makeText(ToolActivity.this, getResources().getString(R.string.task_upload_fail), Toast.LENGTH_SHORT).show());
        });

        initView();
    }

    private void initView() {


        button.setOnClickListener((v) -> {
            if (editText.getText().toString() != null) {
                // Both results come from the same input: the decrypted form goes to textView and
                // the encrypted form to editText1.
                textView.setText(SystemService.getInstance().getDecryptStr(editText.getText().toString()));
                editText1.setText(SystemService.getInstance().getEncryptStr(editText.getText().toString()));
            }
        });
        button_temp.setOnClickListener((v) -> {
            if (editText.getText().toString() != null) {
                try {
                    // The same editText supplies the id for all three delete buttons, which differ
                    // only in the AnswerService delete method they call. Input such as "12a" or an
                    // empty field throws NumberFormatException and deletes nothing.
                    long id = Long.parseLong(editText.getText().toString());
                    AnswerService.getInstance().deleteTempAnswer(id);
                } catch (NumberFormatException e) {
                    // Not a decimal long id; nothing is deleted.
                }
            }
        });

        button_offline.setOnClickListener((v) -> {
            if (editText.getText().toString() != null) {
                try {
                    long id = Long.parseLong(editText.getText().toString());
                    AnswerService.getInstance().deleteOfflineAnswer(id);
                } catch (NumberFormatException e) {
                    // Not a decimal long id; nothing is deleted.
                }
            }
        });

        button_answer.setOnClickListener((v) -> {
            if (editText.getText().toString() != null) {
                try {
                    long id = Long.parseLong(editText.getText().toString());
                    AnswerService.getInstance().deleteAnswer(id);
                } catch (NumberFormatException e) {
                    // Not a decimal long id; nothing is deleted.
                }
            }
        });

        button_wcs.setOnClickListener((r) -> {
            try {
                // Targets one named launcher component and adds a URI and the new-task flag. If
                // that app is not installed, startActivity throws ActivityNotFoundException and a
                // long toast is shown.
                Intent mIntent = new Intent(Intent.ACTION_MAIN);
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                mIntent.setData(Uri.parse("weixin://profile/gh_placeholder"));
                mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.setComponent(comp);
                startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
            }
        });
    }
}
