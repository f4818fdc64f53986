/*
 * Event pairing a task id with a Gson JsonObject, both public fields.
 */
package com.brarara.wcs.receiver.eventbus;

import com.google.gson.JsonObject;

public class TaskListApplyTaskEvent {
	
	public long taskId;
    public JsonObject obj;

    public TaskListApplyTaskEvent(long taskId, JsonObject obj) {
    	this.taskId = taskId;
    	this.obj = obj;
	}
}
