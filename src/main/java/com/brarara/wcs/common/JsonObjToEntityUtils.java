/*
 * Converts Gson JSON into app entities. One method maps each element of an array to a HotNotice,
 * and the other builds a Task from an assignment object. Both read every field through JsonUtil
 * converters.
 */
package com.brarara.wcs.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brarara.common.JsonUtil;
import com.brarara.wcs.entity.HotNotice;
import com.brarara.wcs.entity.Task;

import java.util.ArrayList;
import java.util.List;

public class JsonObjToEntityUtils {


	/**
	 * 将josnArray  解析为热点数组
	 * @param jsonArray
	 * @return
     */
	public static List<HotNotice> getHotNoticesByJsonArray(JsonArray jsonArray){
		// An empty array yields an empty list.
		int arraySize = jsonArray.size();
		List<HotNotice> notices = new ArrayList<HotNotice>();
		for(int index =0;index<arraySize;index++){
			// getAsJsonObject throws if an element is not an object, which aborts the whole
			// conversion.
			JsonObject element = jsonArray.get(index).getAsJsonObject();
			HotNotice notice = new HotNotice();
			notice.setId(JsonUtil.jsonElementToInteger(element.get("id")));
			notice.setDesc(JsonUtil.jsonElementToString(element.get("desc")));
			notice.setUrl(JsonUtil.jsonElementToString(element.get("url")));
			notice.setIcon(JsonUtil.jsonElementToString(element.get("icon")));
			notice.setTitle(JsonUtil.jsonElementToString(element.get("title")));
			notice.setInterval(JsonUtil.jsonElementToInteger(element.get("interval")));
			notices.add(notice);
		}
		return notices;
	}

	/**
	 * 封装任务信息
	 * @param jsonObj
	 * @return
     */
	public static Task getTask(JsonObject jsonObj){
		long assignmentId = JsonUtil.jsonElementToLong(jsonObj.get("assignmentId"));
		// The task id comes from "id". The constructor argument order is assignmentId, taskId,
		// status, title.
		long TaskId = JsonUtil.jsonElementToLong(jsonObj.get("id"));
		int  assignmentStatus = JsonUtil.jsonElementToInteger(jsonObj.get("assignmentStatus"));
		String title = JsonUtil.jsonElementToString(jsonObj.get("title"));
		return new Task(assignmentId,TaskId,assignmentStatus,title);
	}

}
