// Part of the local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The assignments (seed "assignments"): one customer's work on one task. Statuses are those of the
 * app's entity/TaskStatus: -1 expired, 1 timed out, 2 applied (waiting for approval), 3 rejected
 * (redo), 4 working, 5 submitted, 6 not passed, 7 completed, 8 submit later, 9 abandoned.
 * A working assignment whose time to submit (the task's submitDuration, in hours as the app shows
 * it) has run out turns into 1 when it is next read. Approving a submitted answer pays the task's reward and points.
 */
public final class Assignments {

    public static final int EXPIRED = -1;
    public static final int TIME_OUT = 1;
    public static final int APPLIED = 2;
    public static final int REJECTED = 3;
    public static final int WORKING = 4;
    public static final int SUBMITTED = 5;
    public static final int REFUSED = 6;
    public static final int COMPLETE = 7;
    public static final int DELAY_SUBMIT = 8;
    public static final int ABANDONED = 9;

    private Assignments() {
    }

    /** Every assignment, with expired working time applied. */
    public static List<JsonObject> all(Store store) {
        List<JsonObject> out = Json.objects(store.list("assignments"));
        for (JsonObject a : out) {
            refresh(store, a);
        }
        return out;
    }

    /** A working assignment past its deadline times out (status 1). */
    public static void refresh(Store store, JsonObject a) {
        int status = Json.integer(a, "status", 0);
        long deadline = Catalog.time(Json.str(a, "deadline"));
        if (status == WORKING && deadline > 0 && deadline < System.currentTimeMillis()) {
            a.addProperty("status", TIME_OUT);
            a.addProperty("updateTime", Json.str(a, "deadline"));
        }
    }

    public static JsonObject find(Store store, long id) {
        JsonObject a = store.byId("assignments", id);
        if (a != null) {
            refresh(store, a);
        }
        return a;
    }

    /** The customer's assignment with that id; 10002 when there is none. */
    public static JsonObject mine(Store store, Customer me, long id) throws ApiException {
        JsonObject a = find(store, id);
        if (a == null || Json.lng(a, "customerId", -1) != me.id()) {
            throw ApiException.notFound("Assignment " + id);
        }
        return a;
    }

    /** The customer's assignments whose status is one of those given (none given = all), newest first. */
    public static List<JsonObject> of(Store store, Customer me, int... statuses) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : all(store)) {
            if (Json.lng(a, "customerId", -1) != me.id()) {
                continue;
            }
            boolean wanted = statuses.length == 0;
            for (int s : statuses) {
                wanted |= Json.integer(a, "status", 0) == s;
            }
            if (wanted && task(store, a) != null) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparingLong((JsonObject a) -> Catalog.time(Json.str(a, "updateTime")))
                .thenComparingLong(a -> Json.lng(a, "id", 0)).reversed());
        return out;
    }

    public static JsonObject task(Store store, JsonObject a) {
        return store.byId("tasks", Json.lng(a, "taskId", 0));
    }

    /** Ids from "[1,2]", "1,2" or "1". */
    public static List<Long> ids(String param) {
        return Catalog.idList(param);
    }

    static String deadlineFrom(long startMs, JsonObject task) {
        int hours = Json.integer(task, "submitDuration", 0);
        return hours > 0 ? Catalog.format(startMs + hours * 3600000L) : "";
    }

    /** A new assignment of the customer on the task. */
    public static JsonObject create(Store store, JsonObject task, Customer me, int status, Req req) {
        long now = System.currentTimeMillis();
        JsonObject a = Json.obj("id", store.nextId("assignments"), "taskId", Json.lng(task, "id", 0),
                "customerId", me.id(), "status", status, "createTime", Catalog.format(now),
                "updateTime", Catalog.format(now), "rejectReason", "", "rejectTimes", 0,
                "dataSource", Json.str(task, "dataSource", ""), "offlineFlag", Json.integer(task, "offlineFlag", 0));
        if (status == WORKING) {
            a.addProperty("deadline", deadlineFrom(now, task));
        }
        keepApplyInfo(a, req);
        store.list("assignments").add(a);
        return a;
    }

    /** Where and how the customer applied (cid, district, comments, position). */
    static void keepApplyInfo(JsonObject a, Req req) {
        for (String key : new String[]{"cid", "district", "comments", "latitude", "longitude"}) {
            if (req.has(key)) {
                a.addProperty(key, req.param(key));
            }
        }
    }

    public static void setStatus(JsonObject a, int status) {
        a.addProperty("status", status);
        a.addProperty("updateTime", Catalog.format(System.currentTimeMillis()));
    }

    /** Back to work with a fresh time to submit. */
    public static void startWork(Store store, JsonObject a) {
        setStatus(a, WORKING);
        a.addProperty("deadline", deadlineFrom(System.currentTimeMillis(), task(store, a)));
    }

    /**
     * The fields the apply calls answer with (ApplyTools reads the top-level ones, TaskActivity the
     * "assignment" array).
     */
    public static JsonObject applyResult(Store store, JsonObject a) {
        JsonObject t = task(store, a);
        int status = Json.integer(a, "status", 0);
        JsonArray assignment = new JsonArray();
        assignment.add(Json.obj("id", Json.lng(a, "id", 0), "status", status, "updateTime", Json.str(a, "updateTime", "")));
        return Json.obj("assignment", assignment,
                "assignmentId", Json.lng(a, "id", 0), "assignmentStatus", status,
                "submitDuration", Json.integer(t, "submitDuration", 0),
                "assignmentUpdateTime", Json.str(a, "updateTime", ""),
                "multipleAssignmentAllow", Json.integer(t, "multipleAssignmentAllow", 0));
    }

    /** The saved answer as JSON (null when none was submitted). */
    public static JsonObject response(JsonObject a) {
        String r = Json.str(a, "response", "");
        if (r.isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(r).isJsonObject() ? JsonParser.parseString(r).getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The summary of a saved answer (answer.summary), or "". */
    public static String summary(JsonObject a) {
        JsonObject r = response(a);
        JsonObject answer = r != null && r.has("answer") && r.get("answer").isJsonObject() ? r.getAsJsonObject("answer") : null;
        return Json.str(answer, "summary", "");
    }

    /**
     * The TaskItem of a list row for this assignment: the task's row with this assignment's id,
     * status, times, reject and revoke data.
     */
    public static JsonObject item(Store store, JsonObject a, Customer me) {
        JsonObject t = task(store, a);
        JsonObject item = Catalog.taskItem(store, t, me);
        int status = Json.integer(a, "status", 0);
        item.addProperty("assignmentId", Json.lng(a, "id", 0));
        item.addProperty("assignmentStatus", status);
        item.addProperty("assignmentUpdateTime", Json.str(a, "updateTime", ""));
        item.addProperty("assignmentCreateTime", Json.str(a, "createTime", ""));
        item.addProperty("rejectReason", Json.str(a, "rejectReason", ""));
        item.addProperty("rejectTimes", Json.integer(a, "rejectTimes", 0));
        item.addProperty("revokeFlag", Json.integer(t, "revokeFlag", 0));
        item.addProperty("revokeDuration", Json.integer(t, "revokeDuration", 0));
        item.addProperty("taskReviewFlag", Json.integer(t, "taskReviewFlag", 0));
        item.addProperty("complainFlag", Json.integer(a, "complainFlag", 0));
        item.addProperty("complainStatus", Json.integer(a, "complainStatus", 0));
        item.addProperty("offlineFlag", Json.integer(a, "offlineFlag", Json.integer(t, "offlineFlag", 0)));
        item.addProperty("offlineSubmitStatus", status == SUBMITTED || status == COMPLETE ? 1 : 0);
        if (status == COMPLETE || status == SUBMITTED) {
            item.addProperty("settlementStatus", Json.integer(a, "settlementStatus", 0));
        }
        if (Json.has(a, "deadline")) {
            item.addProperty("endTime", Json.str(a, "deadline", ""));
        }
        if (Json.has(a, "storeId")) {
            item.addProperty("storeId", Json.lng(a, "storeId", 0));
            item.addProperty("storeName", Json.str(a, "storeName", ""));
        }
        return item;
    }

    /**
     * A reviewer's decision (test control): 2 -> 4 approves an application, 5/8 -> 7 approves the
     * answer (pays reward and points, counts the task's completion), 5 -> 3 returns it to be
     * redone, 2/5 -> 6 refuses. A message tells the customer.
     */
    public static void review(Store store, JsonObject a, int status, String reason) throws ApiException {
        int from = Json.integer(a, "status", 0);
        boolean ok = (from == APPLIED && (status == WORKING || status == REFUSED))
                || ((from == SUBMITTED || from == DELAY_SUBMIT) && (status == COMPLETE || status == REJECTED || status == REFUSED));
        if (!ok) {
            throw new ApiException(ApiException.ASSIGNMENT_STATUS_WRONG,
                    "An assignment in status " + from + " cannot be reviewed to " + status + ".");
        }
        JsonObject t = task(store, a);
        if (status == WORKING) {
            startWork(store, a);
        } else {
            setStatus(a, status);
        }
        if (status == REJECTED || status == REFUSED) {
            a.addProperty("rejectReason", reason == null ? "" : reason);
            a.addProperty("rejectTimes", Json.integer(a, "rejectTimes", 0) + 1);
            if (status == REFUSED && from == SUBMITTED) {
                a.addProperty("complainFlag", 1);
            }
        }
        Customer c = store.customer(Json.lng(a, "customerId", 0));
        String title = Json.str(t, "title", "");
        String body;
        if (status == COMPLETE) {
            t.addProperty("completeCount", Json.integer(t, "completeCount", 0) + 1);
            a.addProperty("settlementStatus", 1);
            if (c != null) {
                RewardHandlers.credit(store, c, Json.dbl(t, "rewardValue", 0), title, Json.lng(t, "id", 0));
                RewardHandlers.addPoints(store, c, Json.integer(t, "rewardPoint", 0), title);
            }
            body = "Your answer for '" + title + "' was approved.";
        } else if (status == WORKING) {
            body = "Your application for '" + title + "' was approved; you can start now.";
        } else if (status == REJECTED) {
            body = "Your answer for '" + title + "' was returned: " + reason;
        } else {
            body = "'" + title + "' was not passed: " + reason;
        }
        if (c != null) {
            MessageHandlers.send(store, c.id(), 2, body);
        }
    }

    /** [ids] as a JSON array. */
    public static JsonArray idArray(List<JsonObject> assignments) {
        JsonArray out = new JsonArray();
        for (JsonObject a : assignments) {
            out.add(Json.lng(a, "id", 0));
        }
        return out;
    }
}
