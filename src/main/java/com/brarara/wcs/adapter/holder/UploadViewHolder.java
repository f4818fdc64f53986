/*
 * Row for a task answer waiting to be uploaded: it shows the task title and subject and wires up
 * an upload button. On a mobile connection a tap first shows a confirmation dialog; otherwise it
 * uploads at once. upload runs AnswerService.uploadAnswer off the main thread behind a progress
 * dialog and reports the result in a toast. assignmentId and position are kept in fields, so the
 * button and dialog callbacks use the values from the latest bind.
 */
package com.brarara.wcs.adapter.holder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brarara.common.Connectivity;
import com.brarara.common.JsonUtil;
import com.brarara.service.service.AnswerService;
import com.brarara.service.service.UserService;
import com.brarara.wcs.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import uk.co.bradedex.easyadapter.ItemViewHolder;
import uk.co.bradedex.easyadapter.PositionInfo;
import uk.co.bradedex.easyadapter.annotations.LayoutId;
import uk.co.bradedex.easyadapter.annotations.ViewId;

@LayoutId(R.layout.upload_list_view_row)
public class UploadViewHolder extends ItemViewHolder<JsonObject> {

	@ViewId(R.id.textView_name1)
	TextView textViewName;

	@ViewId(R.id.txtV_msg_content)
	TextView txtVMsgContent;


	// 上传
	@ViewId(R.id.btn_upload)
	Button btnUpload;

	/**
	 * Kept as a field because the dialog's OK callback reads it after onSetValues has returned.
	 */
	long assignmentId;

	int position;

	public UploadViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void onSetValues(JsonObject jsonObject, PositionInfo positionInfo) {
		this.position = positionInfo.getPosition();
		assignmentId = JsonUtil.jsonElementToLong(jsonObject.get("assignmentId"));
		long taskId = JsonUtil.jsonElementToLong(jsonObject.get("taskId"));
		String taskSubject = JsonUtil.jsonElementToString(jsonObject.get("taskSubject"));
		String taskTitle = JsonUtil.jsonElementToString(jsonObject.get("taskTitle"));
		textViewName.setText(taskTitle);
		txtVMsgContent.setText(taskSubject);

		// The click listener is set here on every bind, not in onSetListeners, so it always uses
		// the current row's values.
		btnUpload.setOnClickListener(view -> {
			// On mobile data the user must confirm before the upload; on other connections it
			// starts directly.
			if (Connectivity.isConnectedMobile(getContext())) {
				showDialog();
			} else {
				upload(assignmentId, position);
			}
		});
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.msg_apply_hint);

		builder.setMessage(R.string.hint_wifi);
		builder.setPositiveButton(R.string.ok,
				(dialog, which) -> {
					dialog.dismiss();
					upload(assignmentId, position);
				});

		builder.setNegativeButton(R.string.menu_cancle,
				(dialog, which) -> dialog.dismiss());

		builder.show();
	}


	/**
	 * Does nothing when no user is logged in. Otherwise it shows a progress dialog and uploads the
	 * answer with this assignment id.
	 */
	private void upload(long assignmentId, int position) {
		if (UserService.getInstance().isLogin()) {

			ProgressDialog progressDialog = ProgressDialog.show(getContext(), null,
					getContext().getResources().getString(R.string.task_upload));
			// subscribeOn runs the upload on the io scheduler, and observeOn delivers the result
			// to the main thread, where the dialog and toast are touched.
			AnswerService.getInstance().uploadAnswer(assignmentId)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.doOnError(throwable -> {
						progressDialog.dismiss();
					})
					.subscribe(currentFlag -> {
						progressDialog.dismiss();
						// The boolean result picks the toast: true shows the success message,
						// false the failure message. The empty error consumer below shows nothing
						// for a thrown error.
						if (currentFlag) {
							Toast.makeText(getContext(), getContext().getResources().getString(R.string.task_upload_suc), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getContext(), getContext().getResources().getString(R.string.task_upload_fail), Toast.LENGTH_SHORT).show();
						}
					}, throwable -> {
					});
		}
	}

	/**
	 * Adds nothing beyond the superclass, because the upload listener is set in onSetValues.
	 */
	@Override
	public void onSetListeners() {
		super.onSetListeners();
	}

}
