// Part of the local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The task work endpoints (TaskService): applying (direct, after the over-answer check, recovering
 * an old assignment), restarting a returned one, abandoning, revoking a submitted answer, refusing
 * an assigned task, submitting (2/ array answers, 2.1/ object answers), submitting later, reading
 * the saved answer back and the appeal reason. Statuses: see {@link Assignments}.
 */
public class TaskWorkHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.add("2/tasks/applyForTask", TaskWorkHandlers::applyForTask);
        router.add("2/tasks/checkAssignmentTimeout", TaskWorkHandlers::checkAssignmentTimeout);
        router.add("2/tasks/getRecoverableAssignments", TaskWorkHandlers::getRecoverableAssignments);
        router.add("2/tasks/recoveryAssignment", TaskWorkHandlers::recoveryAssignment);
        router.add("2/tasks/restartWorking", TaskWorkHandlers::restartWorking);
        router.add("2/tasks/abandonAssignment", TaskWorkHandlers::abandonAssignment);
        router.add("2/tasks/revokeAssignment", TaskWorkHandlers::revokeAssignment);
        router.add("2/tasks/rejectAssignment", TaskWorkHandlers::rejectAssignment);
        router.add("2/tasks/checkWorkingTasks", TaskWorkHandlers::checkWorkingTasks);
        router.add("2/tasks/submitAssignment", req -> submitAssignment(req, true));
        router.add("2.1/tasks/submitAssignment", req -> submitAssignment(req, false));
        router.add("2/tasks/delaySubmitAssignment", TaskWorkHandlers::delaySubmitAssignment);
        router.add("2/tasks/getAssignmentResponse", TaskWorkHandlers::getAssignmentResponse);
        router.add("2.2/tasks/getComplainRejectedReason", TaskWorkHandlers::getComplainRejectedReason);
    }

    static JsonObject task(Req req) throws ApiException {
        long taskId = req.longParam("taskId", 0);
        JsonObject t = req.store.byId("tasks", taskId);
        if (t == null) {
            throw ApiException.notFound("Task " + taskId);
        }
        return t;
    }

    static JsonObject assignment(Req req, Customer me) throws ApiException {
        long id = req.longParam("assignmentId", 0);
        if (id <= 0) {
            throw ApiException.missing("assignmentId");
        }
        return Assignments.mine(req.store, me, id);
    }

    static ApiException wrongStatus(String what) {
        return new ApiException(ApiException.ASSIGNMENT_STATUS_WRONG, what);
    }

    /**
     * Applies for the task: work starts at once (4), or waits for approval (2) when the task's
     * applications are reviewed (seed "applyReview"). An assignment still open on the task is
     * answered as it is (a task that takes several at once, multipleAssignmentAllow 2, starts
     * another beside one in work); a timed-out or abandoned one named by assignmentId starts again;
     * a finished one (or one kept for later) only allows a new assignment when the task takes
     * several per customer.
     */
    static JsonObject apply(Req req, Customer me, JsonObject t) throws ApiException {
        Store store = req.store;
        long taskId = Json.lng(t, "id", 0);
        JsonObject last = Catalog.myAssignment(store, taskId, me);
        int lastStatus = last == null ? 0 : Json.integer(last, "status", 0);
        int several = Json.integer(t, "multipleAssignmentAllow", 0);
        if (last != null && (lastStatus == Assignments.WORKING && several != 2 || lastStatus == Assignments.APPLIED
                || lastStatus == Assignments.DELAY_SUBMIT && several != 1)) {
            return Assignments.applyResult(store, last);
        }
        if (last != null && lastStatus == Assignments.REJECTED) {
            throw wrongStatus("Your answer was returned; open the task to redo it.");
        }
        if (!Catalog.online(t) || !Catalog.started(t) || Catalog.expired(t)) {
            throw new ApiException(ApiException.TASK_NOT_AVAILABLE, "This task has ended.");
        }
        if (Catalog.soldOut(t)) {
            throw new ApiException(ApiException.TASK_NOT_AVAILABLE, "All places of this task are taken.");
        }
        if (last != null && (lastStatus == Assignments.SUBMITTED || lastStatus == Assignments.COMPLETE
                || lastStatus == Assignments.REFUSED) && several != 1) {
            throw new ApiException(ApiException.TASK_NOT_AVAILABLE, "You have already done this task.");
        }
        int status = Json.integer(t, "applyReview", 0) == 1 ? Assignments.APPLIED : Assignments.WORKING;
        long reuseId = req.longParam("assignmentId", 0);
        if (reuseId > 0) {
            JsonObject old = Assignments.find(store, reuseId);
            int oldStatus = old == null ? 0 : Json.integer(old, "status", 0);
            if (old != null && Json.lng(old, "customerId", -1) == me.id() && Json.lng(old, "taskId", -1) == taskId
                    && (oldStatus == Assignments.TIME_OUT || oldStatus == Assignments.ABANDONED)) {
                if (status == Assignments.WORKING) {
                    Assignments.startWork(store, old);
                } else {
                    Assignments.setStatus(old, status);
                }
                Assignments.keepApplyInfo(old, req);
                return Assignments.applyResult(store, old);
            }
        }
        JsonObject a = Assignments.create(store, t, me, status, req);
        return Assignments.applyResult(store, a);
    }

    static Object applyForTask(Req req) throws ApiException {
        Customer me = req.customer();
        return apply(req, me, task(req));
    }

    /**
     * Over-answer check before applying: status 1 with a message when one of the customer's
     * assignments given (assignmentIds, the ones this device worked on) timed out, else 0.
     */
    static Object checkAssignmentTimeout(Req req) throws ApiException {
        Customer me = req.customer();
        for (long id : Assignments.ids(req.param("assignmentIds"))) {
            JsonObject a = Assignments.find(req.store, id);
            if (a != null && Json.lng(a, "customerId", -1) == me.id()
                    && Json.integer(a, "status", 0) == Assignments.TIME_OUT) {
                return Json.obj("status", 1, "msg", "The time to submit assignment " + id
                        + " ran out. Applying again starts a new assignment.");
            }
        }
        return Json.obj("status", 0, "msg", "");
    }

    /** The customer's timed-out or abandoned assignments of the task that can be taken up again. */
    static Object getRecoverableAssignments(Req req) throws ApiException {
        Customer me = req.customer();
        long taskId = req.longParam("taskId", 0);
        JsonArray out = new JsonArray();
        for (JsonObject a : Assignments.of(req.store, me, Assignments.TIME_OUT, Assignments.ABANDONED)) {
            if (Json.lng(a, "taskId", -1) == taskId) {
                out.add(Json.obj("assignmentId", Json.lng(a, "id", 0), "assignmentStatus", Json.integer(a, "status", 0),
                        "assignmentCreateTime", Json.str(a, "createTime", ""),
                        "assignmentUpdateTime", Json.str(a, "updateTime", ""),
                        "summary", Assignments.summary(a), "answerChangeFlag", Json.has(a, "response")));
            }
        }
        return Json.obj("assignments", out);
    }

    /** Takes up a timed-out or abandoned assignment again (back to work, new time to submit). */
    static Object recoveryAssignment(Req req) throws ApiException {
        Customer me = req.customer();
        JsonObject a = assignment(req, me);
        int status = Json.integer(a, "status", 0);
        if (status != Assignments.TIME_OUT && status != Assignments.ABANDONED) {
            throw wrongStatus("Only a timed-out or abandoned assignment can be taken up again.");
        }
        JsonObject t = Assignments.task(req.store, a);
        if (!Catalog.online(t) || Catalog.expired(t)) {
            throw new ApiException(ApiException.TASK_NOT_AVAILABLE, "This task has ended.");
        }
        Assignments.startWork(req.store, a);
        return Assignments.applyResult(req.store, a);
    }

    static JsonObject changeInfo(JsonObject a) {
        return Json.obj("changeFlag", Json.has(a, "response"), "comments", Json.str(a, "rejectReason", ""));
    }

    /**
     * Redo of a returned answer (3): back to work; answerChangeInfo.changeFlag tells the app to
     * rebuild its local answer from the saved one (getAssignmentResponse), comments the reason.
     */
    static Object restartWorking(Req req) throws ApiException {
        Customer me = req.customer();
        JsonObject a = assignment(req, me);
        int status = Json.integer(a, "status", 0);
        if (status != Assignments.REJECTED && status != Assignments.WORKING) {
            throw wrongStatus("Only a returned assignment can be redone.");
        }
        if (status == Assignments.REJECTED) {
            Assignments.startWork(req.store, a);
        }
        JsonObject result = Assignments.applyResult(req.store, a);
        result.add("answerChangeInfo", changeInfo(a));
        return result;
    }

    /** Abandons the assignments (assignmentIds "[1,2]"): waiting, working, later, timed out or returned ones. */
    static Object abandonAssignment(Req req) throws ApiException {
        Customer me = req.customer();
        List<Long> ids = Assignments.ids(req.param("assignmentIds"));
        if (ids.isEmpty()) {
            throw ApiException.missing("assignmentIds");
        }
        List<JsonObject> list = new ArrayList<>();
        for (long id : ids) {
            JsonObject a = Assignments.mine(req.store, me, id);
            int status = Json.integer(a, "status", 0);
            if (status != Assignments.APPLIED && status != Assignments.WORKING && status != Assignments.DELAY_SUBMIT
                    && status != Assignments.TIME_OUT && status != Assignments.REJECTED && status != Assignments.ABANDONED) {
                throw wrongStatus("Assignment " + id + " cannot be abandoned any more.");
            }
            list.add(a);
        }
        for (JsonObject a : list) {
            if (Json.integer(a, "status", 0) != Assignments.ABANDONED) {
                Assignments.setStatus(a, Assignments.ABANDONED);
            }
        }
        return Json.obj("assignmentIds", Assignments.idArray(list));
    }

    /**
     * Takes back a submitted answer (5, or 8 kept for later) to change it: allowed when the task has
     * revokeFlag 1 and less than revokeDuration minutes passed since the submit.
     */
    static Object revokeAssignment(Req req) throws ApiException {
        Customer me = req.customer();
        JsonObject a = assignment(req, me);
        int status = Json.integer(a, "status", 0);
        JsonObject t = Assignments.task(req.store, a);
        if (status != Assignments.SUBMITTED && status != Assignments.DELAY_SUBMIT) {
            throw wrongStatus("Only a submitted answer can be taken back.");
        }
        long minutes = (System.currentTimeMillis() - Catalog.time(Json.str(a, "updateTime"))) / 60000L;
        if (Json.integer(t, "revokeFlag", 0) != 1 || minutes >= Json.integer(t, "revokeDuration", 0)) {
            throw wrongStatus("This answer can no longer be taken back.");
        }
        Assignments.startWork(req.store, a);
        return Assignments.applyResult(req.store, a);
    }

    /** The customer refuses an assigned or applied task (reason): the assignment ends as not passed (6). */
    static Object rejectAssignment(Req req) throws ApiException {
        Customer me = req.customer();
        JsonObject a = assignment(req, me);
        int status = Json.integer(a, "status", 0);
        if (status != Assignments.APPLIED && status != Assignments.WORKING && status != Assignments.DELAY_SUBMIT) {
            throw wrongStatus("This assignment cannot be refused any more.");
        }
        Assignments.setStatus(a, Assignments.REFUSED);
        a.addProperty("rejectReason", req.param("reason", ""));
        a.addProperty("refusedByCustomer", 1);
        return Assignments.applyResult(req.store, a);
    }

    /**
     * Of the assignments given (the ones this device keeps offline data for), those that cannot be
     * worked on any more (not working or kept for later, or not the customer's): the app drops
     * their offline data.
     */
    static Object checkWorkingTasks(Req req) throws ApiException {
        Customer me = req.customer();
        JsonArray out = new JsonArray();
        for (long id : Assignments.ids(req.param("assignmentIds"))) {
            JsonObject a = Assignments.find(req.store, id);
            int status = a == null ? Assignments.EXPIRED : Json.integer(a, "status", 0);
            if (a == null || Json.lng(a, "customerId", -1) != me.id()
                    || (status != Assignments.WORKING && status != Assignments.DELAY_SUBMIT)) {
                out.add(Json.obj("id", id, "assignmentId", id, "assignmentStatus", status));
            }
        }
        return Json.obj("assignments", out);
    }

    /**
     * The answer (assignmentResponse, JSON text: an array for 2/, an object for 2.1/, with files
     * already uploaded to the file service as yiids). Working (or kept for later) assignments
     * become submitted (5).
     */
    static Object submitAssignment(Req req, boolean arrayForm) throws ApiException {
        Customer me = req.customer();
        JsonObject a = assignment(req, me);
        String response = req.require("assignmentResponse");
        try {
            com.google.gson.JsonElement e = JsonParser.parseString(response);
            if (arrayForm ? !e.isJsonArray() : !e.isJsonObject()) {
                throw ApiException.bad("assignmentResponse");
            }
        } catch (com.google.gson.JsonParseException ex) {
            throw ApiException.bad("assignmentResponse");
        }
        int status = Json.integer(a, "status", 0);
        if (status == Assignments.TIME_OUT) {
            throw wrongStatus("The time to submit this assignment has run out.");
        }
        if (status != Assignments.WORKING && status != Assignments.DELAY_SUBMIT) {
            throw wrongStatus("This assignment cannot be submitted now.");
        }
        a.addProperty("response", response);
        a.addProperty("submitTime", Catalog.format(System.currentTimeMillis()));
        a.addProperty("submitCount", Json.integer(a, "submitCount", 0) + 1);
        Assignments.setStatus(a, Assignments.SUBMITTED);
        return Json.obj("assignmentId", Json.lng(a, "id", 0), "assignmentStatus", Assignments.SUBMITTED,
                "assignmentUpdateTime", Json.str(a, "updateTime", ""));
    }

    /**
     * The answer is kept on the device to be submitted later (8): answers delayDuration, the
     * minutes left to submit it. Store changes (offlineStoreChange, changeTimes) are recorded.
     */
    static Object delaySubmitAssignment(Req req) throws ApiException {
        Customer me = req.customer();
        JsonObject a = assignment(req, me);
        int status = Json.integer(a, "status", 0);
        if (status != Assignments.WORKING && status != Assignments.DELAY_SUBMIT) {
            throw wrongStatus("This assignment cannot be kept for later.");
        }
        JsonObject t = Assignments.task(req.store, a);
        int minutes = Json.integer(t, "delayDuration", req.store.configInt("delaySubmitMinutes", 1440));
        if (status == Assignments.WORKING) {
            Assignments.setStatus(a, Assignments.DELAY_SUBMIT);
            a.remove("deadline");
            a.addProperty("delayUntil", Catalog.format(System.currentTimeMillis() + minutes * 60000L));
        }
        for (String key : new String[]{"offlineStoreChange", "changeTimes", "endTime"}) {
            if (req.has(key)) {
                a.addProperty(key, req.param(key));
            }
        }
        long left = (Catalog.time(Json.str(a, "delayUntil")) - System.currentTimeMillis()) / 60000L;
        return Json.obj("delayDuration", Math.max(0, left), "assignmentStatus", Json.integer(a, "status", 0));
    }

    /** The saved answer (JSON text, "" when none) and whether it changed since the app last had it. */
    static Object getAssignmentResponse(Req req) throws ApiException {
        Customer me = req.customer();
        JsonObject a = assignment(req, me);
        JsonObject change = changeInfo(a);
        return Json.obj("assignmentResponse", Json.str(a, "response", ""),
                "assignmentStatus", Json.integer(a, "status", 0), "answerChangeInfo", change,
                "changeFlag", change.get("changeFlag"), "comments", change.get("comments"),
                "offlineFlag", Json.integer(a, "offlineFlag", 0));
    }

    /** Why the answer was not passed, and the state of the customer's appeal (0 none). */
    static Object getComplainRejectedReason(Req req) throws ApiException {
        Customer me = req.customer();
        JsonObject a = assignment(req, me);
        return Json.obj("reason", Json.str(a, "rejectReason", ""), "complainStatus", Json.integer(a, "complainStatus", 0));
    }
}
