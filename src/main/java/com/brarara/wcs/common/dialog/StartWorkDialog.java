/*
 * Shows a non-cancelable dialog after a task application succeeds, stating the submit duration,
 * and on confirm opens TaskWorkingActivity for that task. The constructor copies the task fields
 * and builds the dialog at once. The OK handler later reads those fields to fill the Params passed
 * to the activity.
 */
package com.brarara.wcs.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.wcs.R;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import org.apache.commons.lang3.StringUtils;

public class StartWorkDialog extends AlertDialog.Builder {

	private Context context;
	private long assignmentId;
	private int taskSubmitDuration;
	private JsonObject taskDetailJsonObject;
	private int status;
	private long taskId;
	private String taskTitle;
	/**
	 * 
	 * Constructor
	 * @param context
	 * @param assignmentId
	 * @param taskId
	 * @param taskTitle
	 * @param taskDetailJsonObject
	 * @param taskSubmitDuration
	 * @param status
	 */
	public StartWorkDialog(Context context, long assignmentId, long taskId, String taskTitle,
			JsonObject taskDetailJsonObject, int taskSubmitDuration, int status) {
		super(context);	
		this.context = context;
		this.assignmentId = assignmentId;
		this.taskId = taskId;
		this.taskTitle = taskTitle;
		this.status = status;
		this.taskSubmitDuration = taskSubmitDuration;
		this.taskDetailJsonObject = taskDetailJsonObject;
		buildDialog();
	}
	
	private void buildDialog() {
		
		setTitle(context.getResources().getString(R.string.msg_apply_success));
		setCancelable(false);
		// For example, a duration of 30 yields msg1, then 30, then msg2, joined with no added
		// spaces.
		setMessage(context.getResources().getString(R.string.msg1) + taskSubmitDuration + context.getResources().getString(R.string.msg2));
		setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {	
	        	// An assignmentId of -1 makes OK do nothing beyond closing the dialog.
	        	if (assignmentId != -1) {						
					Params params = new Params();
								
					params.put("assignmentId", assignmentId);
					params.put("id", taskId);
					params.put("taskTitle", taskTitle);
					params.put("status", status);

					// The task opens only when the detail JSON exists and its dataSource field is
					// non-empty. A null object or an empty dataSource shows the same error toast,
					// and no activity starts.
					if (taskDetailJsonObject == null) {
						Toast.makeText(getContext(), getContext().getResources().getString(R.string.msg_task_datasource_err), 
								Toast.LENGTH_SHORT).show(); 
					} else if (StringUtils.isNotEmpty(JsonUtil.jsonElementToString(taskDetailJsonObject.get("dataSource")))) {				
						// The detail is passed as its JSON text, alongside assignmentId, id,
						// taskTitle and status.
						params.put("taskDetail", taskDetailJsonObject.toString());
									
						ActivityUtility.switchTo(context, TaskWorkingActivity.class, params);
					} else {
						Toast.makeText(getContext(), getContext().getResources().getString(R.string.msg_task_datasource_err), 
								Toast.LENGTH_SHORT).show();
					}
				}
	        }
	    });
	    
	    setNegativeButton(context.getResources().getString(R.string.menu_cancle), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.cancel();
	        }
	    });
	}
}
