// Part of the local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The customer's own task lists (TaskService): assignments by type (0 all, 1 working, 2 kept for
 * later, 3 waiting for review, 4 passed, 5 returned/not passed), working ones (list or map), more
 * assignments of one task, returned ones, all of them by age, the submits of a task, the tasks
 * viewed (footprints), assignments whose local data can go, and answers the server asks to be
 * uploaded to OSS.
 */
public class MyTaskHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.add("2/tasks/getMyTasksByType", MyTaskHandlers::getMyTasksByType);
        router.add("2.6/tasks/getMyWorkingTasks", MyTaskHandlers::getMyWorkingTasks);
        router.add("2.6/tasks/getMoreWorkingTasks", MyTaskHandlers::getMoreWorkingTasks);
        router.add("2.2/tasks/getRejectedTasks", MyTaskHandlers::getRejectedTasks);
        router.add("2/tasks/getMyAllTasks", MyTaskHandlers::getMyAllTasks);
        router.add("2/tasks/getMyTaskSubmits", MyTaskHandlers::getMyTaskSubmits);
        router.add("2/tasks/getMyTaskHistory", MyTaskHandlers::getMyTaskHistory);
        router.add("2/tasks/clearMyTaskHistory", MyTaskHandlers::clearMyTaskHistory);
        router.add("2.3/tasks/getRemovedAssignments", MyTaskHandlers::getRemovedAssignments);
        router.add("2.5/tasks/getAlyunUploadTasks", MyTaskHandlers::getAlyunUploadTasks);
    }

    /** Statuses of each list type of getMyTasksByType (TaskService.ASSIGNMENTS_*). */
    static int[] statusesOfType(int type) {
        switch (type) {
            case 1:
                return new int[]{Assignments.WORKING};
            case 2:
                return new int[]{Assignments.DELAY_SUBMIT};
            case 3:
                return new int[]{Assignments.APPLIED, Assignments.SUBMITTED};
            case 4:
                return new int[]{Assignments.COMPLETE};
            case 5:
                return new int[]{Assignments.REJECTED, Assignments.REFUSED};
            default:
                return new int[0];
        }
    }

    /** Sorts assignments by their task (distance, reward, newest) or, by default, newest update first. */
    static void sort(Store store, List<JsonObject> list, int sorting, double lat, double lng) {
        if (sorting == Catalog.SORT_DISTANCE && !Double.isNaN(lat) && !Double.isNaN(lng)) {
            list.sort(java.util.Comparator.comparingDouble(a -> Catalog.distance(Assignments.task(store, a), lat, lng)));
        } else if (sorting == Catalog.SORT_REWARD) {
            list.sort(java.util.Comparator.comparingDouble((JsonObject a) -> Json.dbl(Assignments.task(store, a), "rewardValue", 0)).reversed());
        }
    }

    /** totalNum, returnMsg and the asked page of assignment rows. */
    static JsonObject pageOf(Req req, List<JsonObject> list, Customer me, int defaultCount, String what) throws ApiException {
        JsonArray out = new JsonArray();
        for (JsonObject a : Catalog.page(list, req.intParam("page", 1), req.intParam("count", defaultCount))) {
            out.add(Assignments.item(req.store, a, me));
        }
        return Json.obj("totalNum", list.size(), "returnMsg", list.isEmpty() ? "You have no " + what + " yet." : "",
                "tasks", out);
    }

    static List<JsonObject> matching(Store store, List<JsonObject> list, String keyword) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : list) {
            if (Catalog.matches(store, Assignments.task(store, a), keyword)) {
                out.add(a);
            }
        }
        return out;
    }

    static Object getMyTasksByType(Req req) throws ApiException {
        Customer me = req.customer();
        int type = req.intParam("searchType", 0);
        List<JsonObject> list = Assignments.of(req.store, me, statusesOfType(type));
        double[] pos = Catalog.position(req, me);
        sort(req.store, list, req.intParam("sorting", Catalog.SORT_UPDATED), pos[0], pos[1]);
        JsonObject result = pageOf(req, list, me, 8, "tasks here");
        result.add("sortings", Catalog.sortings(req.store));
        return result;
    }

    /** Working assignments, filtered by keyword; searchType 2 answers them grouped by place for the map. */
    static Object getMyWorkingTasks(Req req) throws ApiException {
        Customer me = req.customer();
        List<JsonObject> list = matching(req.store, Assignments.of(req.store, me, Assignments.WORKING), req.param("keyword"));
        double[] pos = Catalog.position(req, me);
        sort(req.store, list, req.intParam("sorting", Catalog.SORT_UPDATED), pos[0], pos[1]);
        if (req.intParam("searchType", 1) != 2) {
            // a task that takes several assignments at once (multipleAssignmentAllow 2) is one row
            // holding up to five of them ("assignments") and their number ("assignmentCount")
            Map<Long, List<JsonObject>> several = new LinkedHashMap<>();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : list) {
                if (Json.integer(Assignments.task(req.store, a), "multipleAssignmentAllow", 0) != 2) {
                    rows.add(a);
                    continue;
                }
                List<JsonObject> of = several.computeIfAbsent(Json.lng(a, "taskId", 0), k -> new ArrayList<>());
                if (of.isEmpty()) {
                    rows.add(a);
                }
                of.add(a);
            }
            JsonObject result = pageOf(req, rows, me, 20, "tasks in progress");
            for (JsonObject row : Json.objects(result.getAsJsonArray("tasks"))) {
                List<JsonObject> of = several.get(Json.lng(row, "id", 0));
                if (of != null) {
                    JsonArray held = new JsonArray();
                    for (JsonObject a : of.subList(0, Math.min(5, of.size()))) {
                        held.add(Assignments.item(req.store, a, me));
                    }
                    row.add("assignments", held);
                    row.addProperty("assignmentCount", of.size());
                }
            }
            result.add("sortings", Catalog.sortings(req.store));
            return result;
        }
        Map<String, List<JsonObject>> places = new LinkedHashMap<>();
        for (JsonObject a : list) {
            JsonObject t = Assignments.task(req.store, a);
            if (Json.integer(t, "locationFlag", 0) == 1) {
                String key = String.format(Locale.ROOT, "%.4f,%.4f", Json.dbl(t, "latitude", 0), Json.dbl(t, "longitude", 0));
                places.computeIfAbsent(key, k -> new ArrayList<>()).add(a);
            }
        }
        List<JsonObject> groups = new ArrayList<>();
        for (List<JsonObject> at : places.values()) {
            JsonArray tasks = new JsonArray();
            double max = 0;
            for (JsonObject a : at) {
                tasks.add(Assignments.item(req.store, a, me));
                max = Math.max(max, Json.dbl(Assignments.task(req.store, a), "rewardValue", 0));
            }
            JsonObject t = Assignments.task(req.store, at.get(0));
            groups.add(Json.obj("lat", Json.dbl(t, "latitude", 0), "lng", Json.dbl(t, "longitude", 0),
                    "maxReward", Catalog.money(max), "tasks", tasks));
        }
        JsonArray locations = new JsonArray();
        for (JsonObject g : Catalog.page(groups, req.intParam("page", 1), req.intParam("count", 20))) {
            locations.add(g);
        }
        return Json.obj("totalNum", groups.size(), "returnMsg", groups.isEmpty() ? "No tasks in progress have a place." : "",
                "locations", locations, "tasks", new JsonArray(), "sortings", Catalog.sortings(req.store));
    }

    /** The working assignments of one task (tasks that take several assignments per customer). */
    static Object getMoreWorkingTasks(Req req) throws ApiException {
        Customer me = req.customer();
        long taskId = req.longParam("taskId", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : Assignments.of(req.store, me, Assignments.WORKING)) {
            if (Json.lng(a, "taskId", -1) == taskId) {
                list.add(a);
            }
        }
        return pageOf(req, list, me, 20, "tasks in progress");
    }

    /** Returned (3) and not passed (6) assignments; rejectQueryTime marks when they were last looked at. */
    static Object getRejectedTasks(Req req) throws ApiException {
        Customer me = req.customer();
        List<JsonObject> list = Assignments.of(req.store, me, Assignments.REJECTED, Assignments.REFUSED);
        JsonObject result = pageOf(req, list, me, 8, "returned tasks");
        String now = Catalog.format(System.currentTimeMillis());
        me.set("rejectQueryTime", now);
        result.addProperty("rejectQueryTime", now);
        return result;
    }

    /** Every assignment of the customer, grouped by last change: this week, this month, older. */
    static Object getMyAllTasks(Req req) throws ApiException {
        Customer me = req.customer();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        long weekStart = c.getTimeInMillis();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long monthStart = Math.min(c.getTimeInMillis(), weekStart);
        JsonArray week = new JsonArray();
        JsonArray month = new JsonArray();
        JsonArray older = new JsonArray();
        JsonArray all = new JsonArray();
        List<JsonObject> list = Assignments.of(req.store, me);
        for (JsonObject a : list) {
            long time = Catalog.time(Json.str(a, "updateTime"));
            JsonObject item = Assignments.item(req.store, a, me);
            (time >= weekStart ? week : time >= monthStart ? month : older).add(item);
            all.add(item);
        }
        JsonObject result = Json.obj("weekNum", week.size(), "weekMonthNum", month.size(), "greaterMonthNum", older.size(),
                "totalNum", list.size(), "tasks", all);
        // searchType 1, 2 or 3 asks for a page of one group (AllMyTasksActivity), 0 for all of them
        JsonArray[] groups = {week, month, older};
        int type = req.intParam("searchType", 0);
        for (int i = 0; i < groups.length; i++) {
            JsonArray shown = groups[i];
            if (type == i + 1) {
                shown = new JsonArray();
                for (JsonObject a : Catalog.page(Json.objects(groups[i]), req.intParam("page", 1), req.intParam("count", 8))) {
                    shown.add(a);
                }
            }
            result.add(new String[]{"weekTasks", "weekMonthTasks", "greaterMonthTasks"}[i], shown);
        }
        return result;
    }

    /** The customer's submitted answers of a task (status 5 and after), newest first, by start position. */
    static Object getMyTaskSubmits(Req req) throws ApiException {
        Customer me = req.customer();
        long taskId = req.longParam("taskId", 0);
        JsonObject t = req.store.byId("tasks", taskId);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : Assignments.of(req.store, me, Assignments.SUBMITTED, Assignments.REJECTED,
                Assignments.REFUSED, Assignments.COMPLETE, Assignments.DELAY_SUBMIT)) {
            if (Json.lng(a, "taskId", -1) == taskId) {
                list.add(a);
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject a : Catalog.from(list, Math.max(1, req.intParam("startPos", 1)), req.intParam("count", 20))) {
            data.add(Json.obj("assignmentId", Json.lng(a, "id", 0), "assignmentStatus", Json.integer(a, "status", 0),
                    "assignmentUpdateTime", Json.str(a, "updateTime", ""), "summary", Assignments.summary(a)));
        }
        return Json.obj("totalNum", list.size(), "taskReviewFlag", Json.integer(t, "taskReviewFlag", 0), "data", data);
    }

    // ---- footprints ----

    /** The tasks a customer opened (task id -> time), newest last; TaskBrowseHandlers records them. */
    static Map<Long, Long> footprints(Store store, long customerId) {
        Map<Long, Map<Long, Long>> all = store.state("tasks.footprints", HashMap::new);
        return all.computeIfAbsent(customerId, k -> new LinkedHashMap<>());
    }

    /** Records that the customer looked at the task (moves it to the front of the footprints). */
    public static void viewed(Store store, Customer me, long taskId) {
        if (me == null) {
            return;
        }
        Map<Long, Long> f = footprints(store, me.id());
        f.remove(taskId);
        f.put(taskId, System.currentTimeMillis());
    }

    static Object getMyTaskHistory(Req req) throws ApiException {
        Customer me = req.customer();
        List<Long> ids = new ArrayList<>(footprints(req.store, me.id()).keySet());
        java.util.Collections.reverse(ids);
        List<JsonObject> tasks = new ArrayList<>();
        for (long id : ids) {
            JsonObject t = req.store.byId("tasks", id);
            if (t != null) {
                tasks.add(t);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject t : Catalog.page(tasks, req.intParam("page", 1), req.intParam("count", 8))) {
            JsonObject item = Catalog.taskItem(req.store, t, me);
            item.addProperty("viewTime", Catalog.format(footprints(req.store, me.id()).get(Json.lng(t, "id", 0))));
            out.add(item);
        }
        return Json.obj("totalNum", tasks.size(), "returnMsg", tasks.isEmpty() ? "The tasks you look at are listed here." : "",
                "tasks", out);
    }

    static Object clearMyTaskHistory(Req req) throws ApiException {
        Customer me = req.customer();
        footprints(req.store, me.id()).clear();
        return new JsonObject();
    }

    /**
     * Assignments whose local files the app can delete: finished ones (completed, not passed,
     * abandoned) changed since the time the app was last told (kept per customer).
     */
    static Object getRemovedAssignments(Req req) throws ApiException {
        Customer me = req.customer();
        long since = Catalog.time(req.param("lastUpdateTime", Json.str(me.json, "removedQueryTime", "")));
        JsonArray ids = new JsonArray();
        for (JsonObject a : Assignments.of(req.store, me, Assignments.COMPLETE, Assignments.REFUSED, Assignments.ABANDONED)) {
            if (Catalog.time(Json.str(a, "updateTime")) >= since) {
                ids.add(Json.lng(a, "id", 0));
            }
        }
        String now = Catalog.format(System.currentTimeMillis());
        me.set("removedQueryTime", now);
        return Json.obj("lastUpdateTime", now, "assignmentIds", ids);
    }

    /**
     * Assignments whose answer files the server asks for (assignment "ossUpload" 1); an OSS upload
     * named android-answer-<assignmentId>-... clears the request (OssHandlers).
     */
    static Object getAlyunUploadTasks(Req req) throws ApiException {
        Customer me = req.customer();
        JsonArray tasks = new JsonArray();
        for (Iterator<JsonObject> it = Assignments.of(req.store, me).iterator(); it.hasNext(); ) {
            JsonObject a = it.next();
            if (Json.integer(a, "ossUpload", 0) == 1) {
                JsonObject t = Assignments.task(req.store, a);
                tasks.add(Json.obj("assignmentId", Json.lng(a, "id", 0), "taskId", Json.lng(t, "id", 0),
                        "taskSubject", Json.str(t, "subject", ""), "taskTitle", Json.str(t, "title", "")));
            }
        }
        return Json.obj("returnMsg", tasks.size() == 0 ? "No answers need to be uploaded." : "", "tasks", tasks);
    }
}
