/*
 * Confirms and then applies for a crowd-sourced task. crowdSourcing shows a non-cancelable dialog:
 * one button calls applyTask, and the other finishes the activity and posts SubmitBackRefresh.
 * applyTask sends the task id plus optional location and district from LocationService through
 * TaskService.applyForTaskV2. On success it writes the returned assignment fields into the
 * caller's detail JSON, opens TaskWorkingActivity, finishes the current activity and posts
 * ApplyTaskEvent. On error it finishes the activity and posts SubmitBackRefresh.
 */
package com.brarara.wcs.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.service.service.LocationService;
import com.brarara.service.service.TaskService;
import com.brarara.wcs.R;
import com.brarara.wcs.http.WcsSubscriber;
import com.brarara.wcs.receiver.eventbus.ApplyTaskEvent;
import com.brarara.wcs.receiver.eventbus.SubmitBackRefresh;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CrowdSourcing {

	public static void crowdSourcing(final Activity activity,
			final long taskId,final JsonObject detailJsonObj) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		// Non-cancelable, so the user must pick a button. The negative button, labelled ok,
		// applies; the positive button, labelled with the cancel string, leaves.
		dialogBuilder
				.setTitle(activity.getResources().getString(R.string.confirmation))
				.setCancelable(false)
				.setMessage(activity.getResources().getString(R.string.msg_crowd_task))
				.setNegativeButton(activity.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							// 继续帮忙
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								applyTask(activity, taskId,detailJsonObj);
							}
						})
				.setPositiveButton(activity.getResources().getString(R.string.menu_cancle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// Finishing first and then posting SubmitBackRefresh lets
								// subscribers on the previous screen refresh.
								activity.finish();
								EventBus.getDefault().post(new SubmitBackRefresh());
							}
						});
		AlertDialog alert = dialogBuilder.create();
		alert.show();
	}

	public  static void applyTask(Activity activity,
			long taskId,final JsonObject detailJsonObj){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("taskId", taskId);

		// Index 0 is longitude and index 1 is latitude; both keys are omitted when no location is
		// available.
		double[] currentLocation = LocationService.getInstance().getLocation();
		if (currentLocation != null) {
			params.put("longitude", currentLocation[0]);
			params.put("latitude", currentLocation[1]);
		}
		String district = LocationService.getInstance().getDistrict();
		// The district is sent only when it is non-empty.
		if(StringUtils.isNotEmpty(district)){
			params.put("district", district);
		}

		final long taskIdf = taskId;
		// subscribeOn(io) runs the request off the main thread, and observeOn(mainThread) delivers
		// results on it, so the navigation and finish calls in success run on the UI thread.
		TaskService.getInstance().applyForTaskV2(activity, params)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.doOnError(
						e -> {
							activity.finish();
							EventBus.getDefault().post(new SubmitBackRefresh());
						})
				.subscribe(new WcsSubscriber(activity) {
					@Override
					public void success(JsonObject result) {
						int assignmentStatus = JsonUtil.jsonElementToInteger(result.get("assignmentStatus"));
						int assignmentId = JsonUtil.jsonElementToInteger(result.get("assignmentId"));
						Integer submitDuration = JsonUtil.jsonElementToInteger(result.get("submitDuration"));

						// This mutates the caller's JSON object, so both the serialized
						// "taskDetail" and anyone still holding the object see the new assignment
						// id and status.
						detailJsonObj.addProperty("assignmentId", assignmentId);
						detailJsonObj.addProperty("assignmentStatus", assignmentStatus);

						Intent intent = new Intent();
						Params param = new Params();
						param.put("taskDetail",
								detailJsonObj.toString());
						param.put("assignmentId", assignmentId);

						intent.setComponent(new ComponentName(activity,
								TaskWorkingActivity.class));
						param.put("id", taskIdf);
						// Navigate first, then finish this screen, then broadcast the new
						// assignment to subscribers.
						ActivityUtility.switchTo(activity, intent, param);
						activity.finish();
						EventBus.getDefault().post(
								new ApplyTaskEvent(taskIdf, assignmentId,
										assignmentStatus));
					}
				});

	}
}
