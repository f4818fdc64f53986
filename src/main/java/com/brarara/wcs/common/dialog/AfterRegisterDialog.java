/*
 * An AlertDialog.Builder that, given JSON with "message" and "taskId", offers to apply for that
 * task now or later. Both buttons call applyForTask. It posts the task id and optional location
 * and district, but only when the context is a BaseWebViewActivity that yields a non-empty URL.
 * ApplyTaskResponseHandler then closes the dialog and navigates: to TaskWorkingActivity or nowhere
 * for "now", and to MainActivity for "later" or on failure. The caller still has to create and
 * show the dialog.
 */
package com.brarara.wcs.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.http.asynchttp.WcsHttpUtil;
import com.brarara.service.service.LocationService;
import com.brarara.wcs.R;
import com.brarara.wcs.base.BaseWebViewActivity;
import com.brarara.wcs.common.Common;
import com.brarara.wcs.http.AsyncHttpResponseHandlerWrapper;
import com.brarara.wcs.ui.MainActivity;
import com.brarara.wcs.ui.account.LoginActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.util.system.ActivityUtility;
import com.brarara.wcs.util.system.AppManager;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

public class AfterRegisterDialog  extends AlertDialog.Builder {
	/**
	 * When null, buildDlg is skipped, so the builder has no message or buttons.
	 */
	private JsonObject jsonObj = null;

	private Context context;

	public AfterRegisterDialog(Context context,
			JsonObject jsonObj)	{
		super(context);
		this.context = context;
		this.jsonObj = jsonObj;
		if (jsonObj != null) {
			buildDlg();
		}
	}

	private void buildDlg(){

		// Both keys must be present as JSON primitives; a missing key makes get return null and
		// the call throw.
		final String message = jsonObj.get("message").getAsString();
		final long taskId = jsonObj.get("taskId").getAsLong();

		setMessage(message);
		setPositiveButton( R.string.ok,
				(DialogInterface dialog, int which) ->{
							// true means "go to the task now"; the handler uses this flag to
							// choose the destination.
							applyForTask(dialog,taskId,true);
							Common.closeDialog(dialog, false);
						}
		);
		setNegativeButton( R.string.todo_later,
				(DialogInterface dialog, int which) ->{
							applyForTask(dialog,taskId,false);
							Common.closeDialog(dialog, false);
						}

		);
	}

	/**
	 * 调用申请任务接口
	 * @param dialog
	 * @param taskId
	 */
	private void applyForTask(final DialogInterface dialog,
			final long taskId, final boolean toDoTaskFlag) {
		RequestParams params = new RequestParams();
		params.put("taskId", taskId);

		// With any other context, or an empty URL, no request is sent and the button only closes
		// the dialog.
		if(context instanceof  BaseWebViewActivity){
			BaseWebViewActivity activity = (BaseWebViewActivity) context;

			String url = activity.getHttpUrl(R.string.url_tasks_apply_for_task);
			double[] currentLocation = LocationService.getInstance().getLocation();
			if (currentLocation != null) {
				// Index 1 is latitude and index 0 is longitude, the same mapping CrowdSourcing
				// uses.
				params.put("latitude", currentLocation[1]);
				params.put("longitude", currentLocation[0]);
			}
			String district = LocationService.getInstance().getDistrict();
			if(StringUtils.isNotEmpty(district)){
				params.put("district", district);
			}
			if (StringUtils.isNotEmpty(url)) {
				WcsHttpUtil.post(url, params, context, new ApplyTaskResponseHandler(activity,dialog,taskId,toDoTaskFlag));
			}
		}


	}

	/**
	 * Carries the activity, dialog, task id and flag from applyForTask so the response can close
	 * the dialog and pick the next screen.
	 */
	private class ApplyTaskResponseHandler extends AsyncHttpResponseHandlerWrapper{

		private Activity activity;
		private DialogInterface dialog;
		private long taskId;
		private boolean toDoTaskFlag =false;

		public ApplyTaskResponseHandler(Activity activity, DialogInterface dialog, long taskId,boolean toDoTaskFlag) {
			super(activity);
			this.activity = activity;
			this.dialog = dialog;
			this.taskId = taskId;
			this.toDoTaskFlag = toDoTaskFlag;
		}

		@Override
		public void onSuccessHandledException(String content) {

			// Empty content does nothing at all; a non-empty body must parse as a JSON object, or
			// the parse throws.
			if(StringUtils.isNotEmpty(content)){
				Common.closeDialog(dialog, true);
				JsonParser parser = new JsonParser();
				JsonObject resultJsonObj = parser.parse(content).getAsJsonObject();
				int assignmentStatus = JsonUtil.jsonElementToInteger(resultJsonObj.get("assignmentStatus"));
				long assignmentId = JsonUtil.jsonElementToLong(resultJsonObj.get("assignmentId"));
				String msg= JsonUtil.jsonElementToString(resultJsonObj.get("msg"));
				if(toDoTaskFlag)
				{// 直接去任务页
					// Only status 4 opens the task page: LoginActivity is finished first, and an
					// empty title is passed. Any other status opens nothing and just finishes this
					// activity.
					if(assignmentStatus==4)
					{
						Params params = new Params();
						params.put("assignmentId", assignmentId);
						params.put("id", taskId);
						params.put("taskTitle", "");
						AppManager.getAppManager().finishActivity(LoginActivity.class);
						ActivityUtility.switchTo(activity, TaskWorkingActivity.class, params);
					}

				}else{
					// 加入任务
					Intent intent = new Intent(activity, MainActivity.class);
					// CLEAR_TOP brings an existing MainActivity forward and removes the activities
					// stacked above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityUtility.switchTo(activity, intent);
				}
				activity.finish();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Failure takes the same route as the "later" choice after the base handler runs.
			super.onFailure(statusCode, headers, responseBody, error);
			Common.closeDialog(dialog, true);
			Intent intent = new Intent(activity, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ActivityUtility.switchTo(activity, intent);
			activity.finish();
		}
	}
}
