/*
 * Routes JSON payloads and Task entities to screens. Each public method reads fields from a Gson
 * JsonObject or a Task, packs them into Params, and hands them to ActivityUtility.switchTo, either
 * with a target activity class or with an Intent that carries a URI. Project navigation goes
 * through switchProjectById, which checks "type" for the two URL cases before choosing the task or
 * project screen by "recommendType". Most switchToAQActivity overloads funnel into the
 * seven-argument version; the Task-plus-history overload builds the same Params itself.
 */
package com.brarara.wcs.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.core.common.Params;
import com.brarara.wcs.entity.Task;
import com.brarara.wcs.ui.ProjectActivity;
import com.brarara.wcs.ui.TaskActivity;
import com.brarara.wcs.ui.WebActivity;
import com.brarara.wcs.ui.qr.TaskWorkingActivity;
import com.brarara.wcs.util.system.ActivityUtility;

import org.apache.commons.lang3.StringUtils;

public class CommonSwitch {

	/**
	 * A "type" value that sends a project to the URL in "projectCategory" through a URI Intent; it
	 * is compared with "type" read as a long.
	 */
	private final static int PROJECT_TYPE_URL = 2;
	/**
	 * A "type" value that opens WebActivity with the project's "webUrl"; it is compared with
	 * "type" read as an integer.
	 */
	private final static int Task_TYPE_URL = 8;


	public static void switchToProject(Context context,JsonObject jsonObj)
	{
		// -1 is the "no page" value, so no "tagId" is added downstream.
		switchToProject(context,jsonObj,-1);
	}


	public static void switchToProject(Context context,JsonObject jsonObj,int clickPage)
	{
		switchProjectById(context,jsonObj,clickPage);
	}

	@Deprecated
	public static void switchToProjectByProjectId(Context context,JsonObject jsonObj)
	{
		long projectId = JsonUtil.jsonElementToLong(jsonObj.get("projectId"));
	}


	/**
	 * Checks run in a fixed order: type 2, then type 8, then recommendType. For example, type 8
	 * with recommendType 2 opens WebActivity and not TaskActivity, because both type branches
	 * return early.
	 */
	private static void switchProjectById(Context context,JsonObject jsonObj,int clickPage)
	{
		long id = JsonUtil.jsonElementToLong(jsonObj.get("id"));
		String projectName = JsonUtil.jsonElementToString(jsonObj.get("name"));
		int recommendType = JsonUtil.jsonElementToInteger(jsonObj.get("recommendType"));

		if(PROJECT_TYPE_URL==JsonUtil.jsonElementToLong(jsonObj.get("type"))){ //web task

			String projectUrl =JsonUtil.jsonElementToString(jsonObj.get("projectCategory"));
			// The Intent has only its data URI set and no component; the title and url also travel
			// as params.
			Intent intent = new Intent();
			intent.setData(Uri.parse(projectUrl));
			Params params =new Params();
			params.put("title",projectName);
			params.put("url", projectUrl);
			ActivityUtility.switchTo(context, intent,params);
			return;
		}else if(Task_TYPE_URL == JsonUtil.jsonElementToInteger(jsonObj.get("type"))){
			String projectUrl =JsonUtil.jsonElementToString(jsonObj.get("webUrl"));
			Params params =new Params();
			params.put("url", projectUrl);
			ActivityUtility.switchTo(context,  WebActivity.class, params);
			return;
		}

		Params params=new Params();
		params.put("id", id);
		params.put("name",projectName );

		// Only -1 means "none"; any other value, including 0, is forwarded as "tagId".
		if(clickPage!=-1)
		{
			params.put("tagId", clickPage);
		}
		// recommendType 2 opens TaskActivity with the project id and name; every other value opens
		// ProjectActivity.
		if(recommendType==2){
			ActivityUtility.switchTo(context, TaskActivity.class, params);
		}else{
			ActivityUtility.switchTo(context, ProjectActivity.class, params);
		}
	}


	/**
	 * Navigation happens only when the object has no "customerGroupId" key; otherwise the params
	 * are built and the method returns without opening anything.
	 */
	public static void switchToTaskDetail(Context context,JsonObject jsonObj)
	{
		long id =  JsonUtil.jsonElementToLong(jsonObj.get("id"));
		String  title = JsonUtil.jsonElementToString(jsonObj.get("title"));
		int position = JsonUtil.jsonElementToInteger(jsonObj.get("position"));
		int clickPage = JsonUtil.jsonElementToInteger(jsonObj.get("clickPage"));

		Params params = new Params();
		params.put("id", id);
		params.put("taskTitle", title);
		params.put("position", position);
		params.put("clickPage", clickPage);
		params.put("taskStatus", JsonUtil.jsonElementToInteger(jsonObj.get("assignmentStatus")));
		// isGroupTask is written in both branches, so the receiver always gets the key.
		if(CommonJsonCheckTools.isGroupTask(jsonObj))
		{
			params.put("isGroupTask", true);
		}else{
			params.put("isGroupTask", false);
		}

		if(!jsonObj.has("customerGroupId")) {
			ActivityUtility.switchTo(context, TaskActivity.class, params);
		}
	}


	public static void switchToAQActivity(Context context, long assignmentId, long id, String taskTitle,
			JsonObject detailJsonObj)
	{
		// The status falls back to -1 only when the "assignmentStatus" key is absent, because get
		// returns Java null only then; a JSON null is passed on to jsonElementToInteger.
		switchToAQActivity(context, assignmentId, id, taskTitle,
		detailJsonObj, null,detailJsonObj.get("assignmentStatus")!=null?JsonUtil.jsonElementToInteger(detailJsonObj
								.get("assignmentStatus")):-1);
	}


	public static void switchToAQActivity(Context context, long assignmentId, long id, String taskTitle,
										  JsonObject detailJsonObj, int assignmentStatus)
	{
		switchToAQActivity(context, assignmentId, id, taskTitle,
				detailJsonObj, null,assignmentStatus);
	}


	public static void switchToAQActivity(Context context, long assignmentId, long id, String taskTitle,
										  JsonObject detailJsonObj, String historyAnswer, int assignmentStatus)
	{
		// historyAnswer may be null here. "taskDetail" is added only when detailJsonObj is
		// non-null, so the receiver then sees no such key.
		Params params = new Params();
		params.put("assignmentId", assignmentId);
		params.put("id", id);
		params.put("taskTitle", taskTitle);
		params.put("historyAnswer", historyAnswer);
		params.put("status",assignmentStatus);
		if(detailJsonObj!=null)
		{
			if (StringUtils.isNotEmpty(JsonUtil.jsonElementToString(detailJsonObj.get("dataSource")))){
				params.put("taskDetail", detailJsonObj.toString());
			}else{
				params.put("taskDetail", detailJsonObj.toString());
			}
		}
		ActivityUtility.switchTo(context, TaskWorkingActivity.class, params);
	}

	/**
	 * 上下文 、任务信息 、详情JsonObject（可空）、上次提交信息(可空)
	 * @param context
	 * @param task
	 * @param detailJsonObj
	 * @param historyAnswer
     */
	public static void switchToAQActivity(Context context, Task task, JsonObject detailJsonObj, String historyAnswer)
	{
		// Same keys as the seven-argument overload, with values taken from the Task getters
		// instead of separate arguments.
		Params params = new Params();
		params.put("assignmentId", task.getAssignmentId());
		params.put("id", task.getTaskId());
		params.put("taskTitle", task.getTaskTitle());
		params.put("historyAnswer", historyAnswer);
		params.put("status", task.getStatus());
		if(detailJsonObj!=null)
		{
			if (StringUtils.isNotEmpty(JsonUtil.jsonElementToString(detailJsonObj.get("dataSource")))){
				params.put("taskDetail", detailJsonObj.toString());
			}else{
				params.put("taskDetail", detailJsonObj.toString());
			}
		}
		ActivityUtility.switchTo(context, TaskWorkingActivity.class, params);
	}

	/**
	 * 上下文 、任务信息 、详情JsonObject
	 * @param context
	 * @param task
	 * @param detailJsonObj
	 */
	public static void switchToAQActivity(Context context, Task task, JsonObject detailJsonObj)
	{
		// Delegates with a null historyAnswer.
		switchToAQActivity(context, task.getAssignmentId(), task.getTaskId(), task.getTaskTitle(),
				detailJsonObj, null,task.getStatus());
	}

	public static void switchToAQActivity(Context context, JsonObject detailJsonObj)
	{
		// The status is resolved by the five-argument overload from "assignmentStatus", with -1
		// when that key is absent.
		long id = JsonUtil.jsonElementToLong(detailJsonObj.get("id"));
		long assignmentId = JsonUtil.jsonElementToLong(detailJsonObj
				.get("assignmentId"));
		String taskTitle =  JsonUtil.jsonElementToString(detailJsonObj.get("title"));
		switchToAQActivity(context, assignmentId, id, taskTitle,
				detailJsonObj);
	}

	public static void switchToWebViewActivity(Activity activity, JsonObject jsonObj)
	{
		// Same Intent plus params shape as the project URL branch, but it reads "url" and "name".
		String url = JsonUtil.jsonElementToString(jsonObj.get("url")) ;
		String title = JsonUtil.jsonElementToString(jsonObj.get("name")) ;

		Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		Params params =new Params();
		params.put("url", url);
		params.put("title", title);
		ActivityUtility.switchTo(activity, intent,params);
	}
}
