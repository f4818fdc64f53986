/*
 * Read-only checks on task JSON from the server: whether any task needs a location, whether a task
 * is a group task or belongs to a customer group, direct-apply and sold-out flags, barcode lookup,
 * and whether a group was already applied for. isHasLocation and isGroupTask also accept raw JSON
 * text, which is parsed before the same check.
 */
package com.brarara.wcs.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarara.common.JsonUtil;

import org.apache.commons.lang3.StringUtils;

public class CommonJsonCheckTools {

    /**
     * The key is looked up first on the object itself and then inside its "status" object.
     */
    public static final String BAR_CODE = "barCode";

    /**
     * Returns true as soon as one entry in "tasks" has locationFlag 1; a missing "tasks" key gives
     * false. The text must parse to a JSON object, or the parser throws.
     */
    public static boolean isHasLocation(String taskArrJson) {
        JsonObject bodyJsonObject = new JsonParser().parse(taskArrJson).getAsJsonObject();
        JsonArray jsonArray = bodyJsonObject.getAsJsonArray("tasks");
        if (jsonArray != null) {
            int length = jsonArray.size();

            if (length > 0) {
                int hasLocation;
                for (int i = 0; i < length; i++) {
                    hasLocation = JsonUtil.jsonElementToInteger((jsonArray.get(i).getAsJsonObject().get("locationFlag")));
                    if (hasLocation == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isHasLocation(JsonObject taskArrJson) {
        JsonArray jsonArray = taskArrJson.getAsJsonArray("tasks");
        if (jsonArray != null) {
            int length = jsonArray.size();

            if (length > 0) {
                int hasLocation;
                for (int i = 0; i < length; i++) {
                    hasLocation = JsonUtil.jsonElementToInteger((jsonArray.get(i).getAsJsonObject().get("locationFlag")));
                    if (hasLocation == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isGroupTask(String taskJson){
        JsonObject bodyJsonObject = new JsonParser().parse(taskJson).getAsJsonObject();
        int isGroupTask = JsonUtil.jsonElementToInteger(bodyJsonObject.get("taskGroupFlag"));
        // Only a taskGroupFlag of exactly 1 counts as a group task.
        if (isGroupTask == 1){
            return true;
        }
        return false;
    }

    public static boolean isGroupTask(JsonObject taskJsonObject){
        int isGroupTask = JsonUtil.jsonElementToInteger(taskJsonObject.get("taskGroupFlag"));
        if (isGroupTask == 1){
            return true;
        }
        return false;
    }

    public static boolean isGroup(JsonObject task) {
        // Key presence alone decides, so a customerGroupId of null or 0 still counts as a group.
        if (task.has("customerGroupId")) {
            return true;
        }
        return false;
    }

    public static boolean isDirectApply(JsonObject task) {
        // Presence alone decides, so "isDirectApply": false still returns true.
        if (task.has("isDirectApply")) {
            return true;
        }
        return false;
    }

    public static boolean isHasBarCode(JsonObject object) {

        // A top-level barCode wins; otherwise status.barCode is checked, and a missing status
        // object gives false.
        if (object != null && object.has(BAR_CODE)) {
            return true;
        }

        JsonObject statusJson = object.getAsJsonObject("status");

        if (statusJson != null && statusJson.has(BAR_CODE)) {
            return true;
        }

        return false;
    }

    /**
     * Uses the same lookup order as isHasBarCode and expects it to have returned true first,
     * because without a top-level barCode the value is read from the "status" object.
     */
    public static String getBarCode(JsonObject object) {
        if (object != null && object.has(BAR_CODE)) {
            return JsonUtil.jsonElementToString(object.get(BAR_CODE));
        }

        JsonObject statusJson = object.getAsJsonObject("status");
        return JsonUtil.jsonElementToString(statusJson.get(BAR_CODE));
    }

    public static boolean isSellOut(JsonObject object) {
        return JsonUtil.jsonElementToBoolean(object.get("sellOutFlag"));
    }

    /**
     * 是否已申请团
     *
     */
    public static boolean isGroupHasApply( JsonObject jsonObject){
        String status = JsonUtil.jsonElementToString(jsonObject.get("customerGroupStatus"));
        // Applied means the key exists and its string form is non-empty; for example,
        // "customerGroupStatus": "" gives false.
        if (jsonObject.has("customerGroupStatus") && StringUtils.isNotEmpty(status)){
            return true;
        }
        return false;
    }
}
