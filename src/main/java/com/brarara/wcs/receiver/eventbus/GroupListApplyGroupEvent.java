/*
 * Event pairing a group id with a Gson JsonObject, both public fields.
 */
package com.brarara.wcs.receiver.eventbus;

import com.google.gson.JsonObject;

public class GroupListApplyGroupEvent {
	
	public long groupId;
    public JsonObject obj;

    public GroupListApplyGroupEvent(long groupId, JsonObject obj) {
    	this.groupId = groupId;
    	this.obj = obj;
	}
}
