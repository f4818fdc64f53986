// Part of the local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Task groups (packs of tasks, seed "taskGroups"; TaskService 2.2/tasks/*): the check made before
 * applying for a task (offers its pack, or applies at once), taking a pack (with or without one of
 * its tasks), leaving it, the pack categories and the pack lists (all packs, or the customer's by
 * state: 2 all, 3 working, 4 waiting for review, 5 completed, 6 timed out/abandoned).
 */
public class TaskGroupHandlers implements HandlerGroup {

    static final int GROUP_WORKING = 3;
    static final int GROUP_REVIEW = 4;
    static final int GROUP_COMPLETED = 5;
    static final int GROUP_ABANDONED = 6;

    @Override
    public void register(Router router, Store store) {
        router.add("2.2/tasks/checkTaskGroup", TaskGroupHandlers::checkTaskGroup);
        router.add("2.2/tasks/applyGroup", TaskGroupHandlers::applyGroup);
        router.add("2.2/tasks/applyGroupAndTask", TaskGroupHandlers::applyGroupAndTask);
        router.add("2.2/tasks/abandonGroup", TaskGroupHandlers::abandonGroup);
        router.add("2.2/tasks/getGroupCat", TaskGroupHandlers::getGroupCat);
        router.add("2.2/tasks/getTaskGroups", TaskGroupHandlers::getTaskGroups);
    }

    static boolean open(JsonObject g) {
        long begin = Catalog.time(Json.str(g, "beginTime"));
        long end = Catalog.time(Json.str(g, "endTime"));
        long now = System.currentTimeMillis();
        return begin <= now && (end == 0 || end >= now);
    }

    static JsonObject group(Req req) throws ApiException {
        long id = req.longParam("groupId", 0);
        JsonObject g = req.store.byId("taskGroups", id);
        if (g == null) {
            throw ApiException.notFound("Task group " + id);
        }
        return g;
    }

    /** The customer's membership of the pack (seed/state "customerGroups"), or null. */
    static JsonObject membership(Store store, Customer me, long groupId) {
        for (JsonObject m : Json.objects(store.list("customerGroups"))) {
            if (Json.lng(m, "customerId", -1) == me.id() && Json.lng(m, "groupId", -1) == groupId) {
                return m;
            }
        }
        return null;
    }

    /** State of a membership from the customer's assignments on the pack's tasks since joining it. */
    static int groupStatus(Store store, Customer me, JsonObject g, JsonObject m) {
        if (Json.integer(m, "status", GROUP_WORKING) == GROUP_ABANDONED) {
            return GROUP_ABANDONED;
        }
        boolean allDone = true;
        boolean review = false;
        for (long taskId : Catalog.ids(Json.arr(g, "taskIds"))) {
            JsonObject a = Catalog.myAssignment(store, taskId, me);
            boolean since = a != null && Catalog.time(Json.str(a, "createTime")) >= Catalog.time(Json.str(m, "joinTime"));
            int s = since ? Json.integer(a, "status", 0) : 0;
            allDone &= s == Assignments.COMPLETE;
            review |= s == Assignments.SUBMITTED;
        }
        if (!open(g) && !allDone) {
            return GROUP_ABANDONED;
        }
        return allDone ? GROUP_COMPLETED : review ? GROUP_REVIEW : GROUP_WORKING;
    }

    static JsonObject join(Store store, Customer me, JsonObject g) {
        long groupId = Json.lng(g, "id", 0);
        JsonObject m = membership(store, me, groupId);
        String now = Catalog.format(System.currentTimeMillis());
        if (m == null) {
            m = Json.obj("id", store.nextId("customerGroups"), "groupId", groupId, "customerId", me.id(),
                    "status", GROUP_WORKING, "joinTime", now, "updateTime", now);
            store.list("customerGroups").add(m);
        } else {
            m.addProperty("status", GROUP_WORKING);
            m.addProperty("updateTime", now);
        }
        return m;
    }

    /**
     * The pack as a list row (TaskItem-like). The app tells a pack from a task by its
     * customerGroupId (0 while not taken) and a taken pack by its customerGroupStatus.
     */
    static JsonObject row(Store store, JsonObject g, Customer me) {
        JsonObject row = Json.obj("id", Json.lng(g, "id", 0), "title", Json.str(g, "title", ""),
                "subject", Json.str(g, "subject", ""), "rewardValue", Json.str(g, "rewardValue", "0"),
                "rewardUnitValue", Json.integer(g, "rewardUnitValue", store.configInt("defaultCountry", 60)),
                "beginTime", Json.str(g, "beginTime", ""), "endTime", Json.str(g, "endTime", ""),
                "updateTime", Json.str(g, "updateTime", ""), "taskCount", Json.arr(g, "taskIds").size(),
                "taskGroupFlag", 1);
        JsonArray tasks = new JsonArray();
        for (long taskId : Catalog.ids(Json.arr(g, "taskIds"))) {
            JsonObject t = store.byId("tasks", taskId);
            if (t != null) {
                tasks.add(Catalog.taskItem(store, t, me));
            }
        }
        row.add("tasks", tasks);
        JsonObject m = me == null ? null : membership(store, me, Json.lng(g, "id", 0));
        row.addProperty("customerGroupId", m == null ? 0 : Json.lng(m, "id", 0));
        if (m != null) {
            row.addProperty("customerGroupStatus", groupStatus(store, me, g, m));
            row.addProperty("updateTime", Json.str(m, "updateTime", ""));
        }
        return row;
    }

    /** An open pack of the city holding the task that the customer has not taken, or null. */
    static JsonObject offeredGroup(Store store, Customer me, long taskId, long cityId) {
        for (JsonObject g : Json.objects(store.list("taskGroups"))) {
            JsonArray cities = Json.arr(g, "cityIds");
            if (open(g) && Json.containsId(Json.arr(g, "taskIds"), taskId)
                    && (cityId <= 0 || cities.size() == 0 || Json.containsId(cities, cityId))) {
                JsonObject m = membership(store, me, Json.lng(g, "id", 0));
                if (m == null || Json.integer(m, "status", GROUP_WORKING) == GROUP_ABANDONED) {
                    return g;
                }
            }
        }
        return null;
    }

    /**
     * Before applying for a task: when it belongs to an open pack the customer has not taken,
     * answers {status (1 pack or task only, 2 pack required), title, buttons, groupId}; otherwise
     * applies for the task at once and answers as applyForTask.
     */
    static Object checkTaskGroup(Req req) throws ApiException {
        Customer me = req.customer();
        JsonObject t = TaskWorkHandlers.task(req);
        JsonObject g = offeredGroup(req.store, me, Json.lng(t, "id", 0), Catalog.cityId(req, me));
        JsonObject open = Catalog.myAssignment(req.store, Json.lng(t, "id", 0), me);
        int status = open == null ? 0 : Json.integer(open, "status", 0);
        if (g == null || status == Assignments.APPLIED || status == Assignments.WORKING || status == Assignments.DELAY_SUBMIT) {
            return TaskWorkHandlers.apply(req, me, t);
        }
        return Json.obj("status", Json.integer(g, "applyType", 1), "title", Json.str(g, "title", ""),
                "buttons", Json.arr(g, "buttons").deepCopy(), "groupId", Json.lng(g, "id", 0));
    }

    static JsonObject joined(Store store, Customer me, JsonObject g, JsonObject m, String msg) {
        return Json.obj("returnStatus", 0, "returnMsg", msg, "id", Json.lng(g, "id", 0),
                "customerGroupId", Json.lng(m, "id", 0), "customerGroupStatus", groupStatus(store, me, g, m),
                "updateTime", Json.str(m, "updateTime", ""));
    }

    /** Takes the pack; returnStatus 1 with a message when it is closed or already taken. */
    static Object applyGroup(Req req) throws ApiException {
        Customer me = req.customer();
        JsonObject g = group(req);
        JsonObject m = membership(req.store, me, Json.lng(g, "id", 0));
        if (!open(g)) {
            return Json.obj("returnStatus", 1, "returnMsg", "This pack is closed.");
        }
        if (m != null && Json.integer(m, "status", GROUP_WORKING) != GROUP_ABANDONED) {
            return Json.obj("returnStatus", 1, "returnMsg", "You have already taken this pack.");
        }
        m = join(req.store, me, g);
        return joined(req.store, me, g, m, "You took the pack '" + Json.str(g, "title", "") + "'.");
    }

    /** Takes the pack and applies for one of its tasks (taskId) in one go. */
    static Object applyGroupAndTask(Req req) throws ApiException {
        Customer me = req.customer();
        JsonObject g = group(req);
        JsonObject t = TaskWorkHandlers.task(req);
        if (!Json.containsId(Json.arr(g, "taskIds"), Json.lng(t, "id", 0))) {
            throw ApiException.bad("taskId");
        }
        if (!open(g)) {
            return Json.obj("returnStatus", 1, "returnMsg", "This pack is closed.");
        }
        JsonObject applied = TaskWorkHandlers.apply(req, me, t);
        JsonObject m = join(req.store, me, g);
        // the task applied for just now counts for the pack
        JsonObject a = req.store.byId("assignments", Json.lng(applied, "assignmentId", 0));
        if (a != null && Catalog.time(Json.str(a, "createTime")) < Catalog.time(Json.str(m, "joinTime"))) {
            m.addProperty("joinTime", Json.str(a, "createTime", ""));
        }
        JsonObject result = joined(req.store, me, g, m, "You took the pack and the task.");
        for (String key : applied.keySet()) {
            result.add(key, applied.get(key));
        }
        return result;
    }

    /** Leaves the pack (its assignments stay as they are). */
    static Object abandonGroup(Req req) throws ApiException {
        Customer me = req.customer();
        JsonObject g = group(req);
        JsonObject m = membership(req.store, me, Json.lng(g, "id", 0));
        if (m == null) {
            return Json.obj("returnStatus", 1, "returnMsg", "You have not taken this pack.");
        }
        m.addProperty("status", GROUP_ABANDONED);
        m.addProperty("updateTime", Catalog.format(System.currentTimeMillis()));
        return Json.obj("returnStatus", 0, "returnMsg", "You left the pack.");
    }

    static Object getGroupCat(Req req) {
        return Json.obj("categories", req.store.list("groupCategories").deepCopy(),
                "sortings", req.store.list("groupSortings").deepCopy());
    }

    /**
     * Packs of the city (groupCatId narrows them), sorted by sortType (a groupSortings id):
     * searchType 1 all open packs, 2..6 the customer's packs by state (2 = all of them).
     */
    static Object getTaskGroups(Req req) throws ApiException {
        Store store = req.store;
        int searchType = req.intParam("searchType", 1);
        Customer me = searchType == 1 ? req.optionalCustomer() : req.customer();
        long cityId = req.longParam("cityId", 0);
        long catId = req.longParam("groupCatId", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : Json.objects(store.list("taskGroups"))) {
            JsonArray cities = Json.arr(g, "cityIds");
            if (catId > 0 && Json.lng(g, "groupCatId", -1) != catId) {
                continue;
            }
            if (cityId > 0 && cities.size() > 0 && !Json.containsId(cities, cityId)) {
                continue;
            }
            if (searchType == 1) {
                if (open(g)) {
                    rows.add(row(store, g, me));
                }
                continue;
            }
            JsonObject m = membership(store, me, Json.lng(g, "id", 0));
            if (m != null && (searchType == 2 || groupStatus(store, me, g, m) == searchType)) {
                rows.add(row(store, g, me));
            }
        }
        int sortType = req.intParam("sortType", 0);
        JsonObject sorting = null;
        for (JsonObject s : Json.objects(store.list("groupSortings"))) {
            if (Json.integer(s, "id", -1) == sortType) {
                sorting = s;
            }
        }
        int type = Json.integer(sorting, "type", Catalog.SORT_DEFAULT);
        if (type == Catalog.SORT_REWARD) {
            rows.sort(java.util.Comparator.comparingDouble((JsonObject r) -> Json.dbl(r, "rewardValue", 0)).reversed());
        } else if (type == Catalog.SORT_NEWEST) {
            rows.sort(java.util.Comparator.comparingLong((JsonObject r) -> Catalog.time(Json.str(r, "beginTime"))).reversed());
        }
        JsonArray out = new JsonArray();
        for (JsonObject r : Catalog.page(rows, req.intParam("page", 1), req.intParam("count", 8))) {
            out.add(r);
        }
        return Json.obj("totalNum", rows.size(), "returnMsg", rows.isEmpty() ? "No packs here yet." : "",
                "sortings", store.list("groupSortings").deepCopy(), "taskgroups", out);
    }
}
