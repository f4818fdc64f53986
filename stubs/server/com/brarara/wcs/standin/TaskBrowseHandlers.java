// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The read-only task endpoints (TaskService): task searches (by city/tag/projects, keyword, within
 * a project, on its map, near a position), a task's detail (recorded in the customer's footprints)
 * and the customer's status on it, recommended and related tasks, the sortings, and the tasks
 * assigned to the customer. Lists are filtered, sorted (the sortings' "type") and paged (page,
 * count) as asked.
 */
public class TaskBrowseHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.add("2/tasks/searchTasks", TaskBrowseHandlers::searchTasks);
        router.add("2/tasks/searchTasksByKeyword", TaskBrowseHandlers::searchTasksByKeyword);
        router.add("2/tasks/searchTasksFromProjectByTag", TaskBrowseHandlers::searchTasksFromProjectByTag);
        router.add("2.2/tasks/searchTasksFromProjectByTags", TaskBrowseHandlers::searchTasksFromProjectByTags);
        router.add("2.1/tasks/searchTasksForProject", TaskBrowseHandlers::searchTasksForProject);
        router.add("2/tasks/getTaskDetail", req -> taskDetail(req, false));
        router.add("2.6/tasks/getTaskDetail", req -> taskDetail(req, true));
        router.add("2.6/tasks/getTaskStatus", TaskBrowseHandlers::getTaskStatus);
        router.add("2.2/tasks/getMyAssignTasks", TaskBrowseHandlers::getMyAssignTasks);
        router.add("2.1/tasks/searchTasksForProjectMap", TaskBrowseHandlers::searchTasksForProjectMap);
        router.add("2.2/tasks/getNearbyTasks", TaskBrowseHandlers::getNearbyTasks);
        router.add("2.2/tasks/getRecommendTasks", TaskBrowseHandlers::getRecommendTasks);
        router.add("2/tasks/getTaskRelated", TaskBrowseHandlers::getTaskRelated);
        router.add("2/tasks/getSupportSorting", TaskBrowseHandlers::getSupportSorting);
        router.add("2/tasks/getRecruitmentTasks", TaskBrowseHandlers::getRecruitmentTasks);
    }

    /** totalNum, returnMsg and the asked page of tasks as TaskItems. */
    static JsonObject pageOf(Req req, List<JsonObject> tasks, Customer me, int defaultCount) throws ApiException {
        JsonArray out = new JsonArray();
        for (JsonObject t : Catalog.page(tasks, req.intParam("page", 1), req.intParam("count", defaultCount))) {
            out.add(Catalog.taskItem(req.store, t, me));
        }
        return Json.obj("totalNum", tasks.size(), "returnMsg", Catalog.emptyMessage(tasks.size(), "tasks"),
                "tasks", out);
    }

    static Set<Long> tagFilter(Store store, List<Long> tagIds) {
        Set<Long> wanted = new HashSet<>();
        for (long id : tagIds) {
            if (id > 0) {
                wanted.addAll(Catalog.tagFamily(store, id));
            }
        }
        return wanted;
    }

    /**
     * Open tasks of the city passing the filters: tags (any, with sub-tags), projects (any),
     * keyword; then sorted by the request's sorting.
     */
    static List<JsonObject> select(Req req, Customer me, List<Long> tagIds, List<Long> projectIds, String keyword)
            throws ApiException {
        Store store = req.store;
        long cityId = Catalog.cityId(req, me);
        Set<Long> wanted = tagFilter(store, tagIds);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : Catalog.openTasks(store, cityId)) {
            if (!wanted.isEmpty() && !Catalog.hasAnyTag(Catalog.tagIds(store, t), wanted)) {
                continue;
            }
            if (!projectIds.isEmpty() && !projectIds.contains(Json.lng(t, "projectId", -1))) {
                continue;
            }
            if (!Catalog.matches(store, t, keyword)) {
                continue;
            }
            list.add(t);
        }
        double[] pos = Catalog.position(req, me);
        Catalog.sort(list, req.intParam("sorting", Catalog.SORT_DEFAULT), pos[0], pos[1]);
        return list;
    }

    static List<Long> one(long id) {
        List<Long> l = new ArrayList<>();
        if (id > 0) {
            l.add(id);
        }
        return l;
    }

    static Object searchTasks(Req req) throws ApiException {
        Customer me = req.optionalCustomer();
        List<JsonObject> list = select(req, me, one(req.longParam("tagId", -1)),
                Catalog.idList(req.param("projectIds")), null);
        return pageOf(req, list, me, 20);
    }

    /** Keyword search; also counts the keyword among the hot keywords. */
    static Object searchTasksByKeyword(Req req) throws ApiException {
        Customer me = req.optionalCustomer();
        String keyword = req.param("keyword");
        List<JsonObject> list = select(req, me, one(req.longParam("tagId", -1)), one(req.longParam("projectId", -1)),
                keyword);
        if (keyword != null) {
            countKeyword(req.store, keyword.toLowerCase(Locale.ROOT), req.longParam("tagId", 0));
        }
        return pageOf(req, list, me, 8);
    }

    static void countKeyword(Store store, String keyword, long tagId) {
        for (JsonObject k : Json.objects(store.list("hotKeywords"))) {
            if (keyword.equalsIgnoreCase(Json.str(k, "keyword", ""))) {
                k.addProperty("hits", Json.integer(k, "hits", 0) + 1);
                return;
            }
        }
        store.list("hotKeywords").add(Json.obj("keyword", keyword, "tagId", Math.max(0, tagId), "hits", 1));
    }

    static Object searchTasksFromProjectByTag(Req req) throws ApiException {
        Customer me = req.optionalCustomer();
        List<JsonObject> list = select(req, me, one(req.longParam("tagId", -1)), one(req.longParam("projectId", -1)), null);
        return pageOf(req, list, me, 20);
    }

    static Object searchTasksFromProjectByTags(Req req) throws ApiException {
        Customer me = req.optionalCustomer();
        List<JsonObject> list = select(req, me, Catalog.idList(req.param("tags")), one(req.longParam("projectId", -1)), null);
        return pageOf(req, list, me, 20);
    }

    /** Category/location ids of a project's menu: the id itself and its sub-entries. */
    static Set<Long> branch(JsonArray menu, long id, String subKey) {
        Set<Long> out = new HashSet<>();
        out.add(id);
        for (JsonObject node : Json.objects(menu)) {
            if (Json.lng(node, "id", -1) == id) {
                for (JsonObject sub : Json.objects(Json.arr(node, subKey))) {
                    out.add(Json.lng(sub, "id", -1));
                }
            }
        }
        return out;
    }

    /** The project's menu with the number of (otherwise filtered) tasks under each entry. */
    static JsonArray counted(JsonArray menu, String subKey, String taskKey, List<JsonObject> tasks) {
        JsonArray out = menu.deepCopy();
        for (JsonObject node : Json.objects(out)) {
            Set<Long> ids = branch(menu, Json.lng(node, "id", -1), subKey);
            node.addProperty("count", count(tasks, taskKey, ids));
            for (JsonObject sub : Json.objects(Json.arr(node, subKey))) {
                Set<Long> one = new HashSet<>();
                one.add(Json.lng(sub, "id", -1));
                sub.addProperty("count", count(tasks, taskKey, one));
            }
        }
        return out;
    }

    private static int count(List<JsonObject> tasks, String key, Set<Long> ids) {
        int n = 0;
        for (JsonObject t : tasks) {
            if (ids.contains(Json.lng(t, key, -1))) {
                n++;
            }
        }
        return n;
    }

    /**
     * A project's page: its open tasks in the city filtered by keyword, tag, the project's own
     * category (projectCategoryId) and location (projectLocId) menus, sorted and paged; with the
     * menus, sortings, favourite flag and the project's detail page.
     */
    static Object searchTasksForProject(Req req) throws ApiException {
        Store store = req.store;
        Customer me = req.optionalCustomer();
        long projectId = req.longParam("projectId", req.longParam("id", 0));
        JsonObject project = store.byId("projects", projectId);
        if (project == null) {
            throw ApiException.notFound("Project " + projectId);
        }
        List<JsonObject> base = select(req, me, one(req.longParam("tagId", -1)), one(projectId), req.param("keyword"));
        JsonArray categories = Json.arr(project, "taskCategories");
        JsonArray locations = Json.arr(project, "taskLocations");
        long categoryId = req.longParam("projectCategoryId", -1);
        long locId = req.longParam("projectLocId", -1);
        Set<Long> cats = categoryId > 0 ? branch(categories, categoryId, "subCategories") : null;
        Set<Long> locs = locId > 0 ? branch(locations, locId, "subLocations") : null;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : base) {
            if ((cats == null || cats.contains(Json.lng(t, "projectCategoryId", -1)))
                    && (locs == null || locs.contains(Json.lng(t, "projectLocId", -1)))) {
                list.add(t);
            }
        }
        JsonObject result = pageOf(req, list, me, 8);
        result.add("categories", counted(categories, "subCategories", "projectCategoryId", base));
        result.add("locations", counted(locations, "subLocations", "projectLocId", base));
        result.add("sortings", Catalog.sortings(store));
        result.addProperty("favoriteFlag", Catalog.favorite(store, me, 2, projectId) ? 1 : 0);
        result.addProperty("projectDetail", "{base}/static/pages/project-" + projectId + ".html");
        result.addProperty("name", Json.str(project, "name", ""));
        return result;
    }

    static JsonObject task(Req req) throws ApiException {
        long taskId = req.longParam("taskId", 0);
        JsonObject t = req.store.byId("tasks", taskId);
        if (t == null) {
            throw ApiException.notFound("Task " + taskId);
        }
        return t;
    }

    /** The detail page data of a task; the 2.6 form adds the tabs (more tasks, description, related). */
    static Object taskDetail(Req req, boolean withTabs) throws ApiException {
        Store store = req.store;
        Customer me = req.optionalCustomer();
        JsonObject t = task(req);
        long taskId = Json.lng(t, "id", 0);
        MyTaskHandlers.viewed(store, me, taskId);
        JsonObject d = Catalog.taskItem(store, t, me);
        String detailUrl = "{base}/static/pages/task-" + taskId + ".html";
        d.addProperty("detailURL", detailUrl);
        d.addProperty("engine", Json.str(t, "engine", ""));
        // a task with a bar code must be scanned before applying; the app tests the key's presence
        if (!Json.str(t, "barCode", "").isEmpty()) {
            d.addProperty("barCode", Json.str(t, "barCode", ""));
        }
        d.addProperty("endTime", Json.str(t, "endTime", ""));
        d.addProperty("delayDuration", Json.integer(t, "submitDuration", 0)); // hours to submit (TaskActivity countdown)
        if (Json.integer(t, "referrableFlag", 0) == 1) {
            d.add("referrable", Json.obj("rewardValue", Json.dbl(t, "referReward", 0)));
        }
        JsonArray icons = new JsonArray();
        for (JsonObject icon : Json.objects(Json.arr(t, "icons"))) {
            icons.add(icon.deepCopy());
        }
        icons.add(Json.obj("icon", "{base}/static/icons/places.png", "text", "Places left",
                "quantity", Math.max(0, Json.integer(t, "taskCount", 0) - Json.integer(t, "completeCount", 0))));
        d.add("icons", icons);
        if (!withTabs) {
            return d;
        }
        long cityId = Catalog.cityId(req, me);
        JsonArray tabs = new JsonArray();
        JsonArray more = new JsonArray();
        List<JsonObject> related = new ArrayList<>();
        Set<Long> myTags = new HashSet<>(Catalog.ids(Catalog.tagIds(store, t)));
        for (JsonObject o : Catalog.openTasks(store, cityId)) {
            if (Json.lng(o, "id", 0) == taskId) {
                continue;
            }
            if (Json.lng(o, "projectId", -1) == Json.lng(t, "projectId", -2)) {
                more.add(Catalog.taskItem(store, o, me));
            } else if (Catalog.hasAnyTag(Catalog.tagIds(store, o), myTags)) {
                related.add(o);
            }
        }
        tabs.add(Json.obj("type", 1, "title", "More in this project", "data", more,
                "returnMsg", more.size() == 0 ? "No other tasks of this project here." : ""));
        tabs.add(Json.obj("type", 2, "title", "Details", "data", detailUrl, "returnMsg", ""));
        JsonArray tagRows = new JsonArray();
        for (long id : myTags) {
            JsonObject tag = store.byId("tags", id);
            if (tag != null) {
                tagRows.add(Json.obj("id", id, "name", Json.str(tag, "name", "")));
            }
        }
        double[] pos = Catalog.position(req, me);
        Catalog.sort(related, Catalog.SORT_REWARD, pos[0], pos[1]);
        JsonArray recommend = new JsonArray();
        JsonArray rel = new JsonArray();
        for (int i = 0; i < related.size(); i++) {
            (i < 2 ? recommend : rel).add(Catalog.taskItem(store, related.get(i), me));
        }
        tabs.add(Json.obj("type", 3, "title", "Related",
                "data", Json.obj("tags", tagRows, "recommend", recommend, "related", rel),
                "returnMsg", tagRows.size() + recommend.size() + rel.size() == 0 ? "Nothing related yet." : ""));
        d.add("tabs", tabs);
        return d;
    }

    static JsonObject assignmentJson(JsonObject a) {
        return Json.obj("id", Json.lng(a, "id", 0), "status", Json.integer(a, "status", 0),
                "rejectReason", Json.str(a, "rejectReason", ""), "updateTime", Json.str(a, "updateTime", ""),
                "createTime", Json.str(a, "createTime", ""), "dataSource", Json.str(a, "dataSource", ""),
                "taskId", Json.lng(a, "taskId", 0));
    }

    /**
     * The customer's standing on a task: online/expired/sold out/favourite, the assignment (the one
     * asked for when it is theirs, else their newest on the task) and whether work can go on.
     */
    static Object getTaskStatus(Req req) throws ApiException {
        Store store = req.store;
        Customer me = req.optionalCustomer();
        JsonObject t = task(req);
        long taskId = Json.lng(t, "id", 0);
        JsonObject a = null;
        long assignmentId = req.longParam("assignmentId", -1);
        if (assignmentId > 0 && me != null) {
            JsonObject asked = store.byId("assignments", assignmentId);
            if (asked != null && Json.lng(asked, "customerId", -1) == me.id() && Json.lng(asked, "taskId", -1) == taskId) {
                a = asked;
            }
        }
        if (a == null) {
            a = Catalog.myAssignment(store, taskId, me);
        }
        int submits = 0;
        if (me != null) {
            for (JsonObject o : Json.objects(store.list("assignments"))) {
                if (Json.lng(o, "taskId", -1) == taskId && Json.lng(o, "customerId", -1) == me.id()
                        && Json.integer(o, "status", 0) >= 5) {
                    submits++;
                }
            }
        }
        JsonObject status = Json.obj("type", Json.integer(t, "type", 1));
        String cannot = "";
        if (a == null) {
            if (!Catalog.online(t) || Catalog.expired(t)) {
                cannot = "This task has ended.";
            } else if (Catalog.soldOut(t)) {
                cannot = "All places of this task are taken.";
            }
        }
        int st = a == null ? -100 : Json.integer(a, "status", 0);
        if (st == Assignments.TIME_OUT) {
            cannot = "The time to submit this assignment has run out.";
        } else if (st == Assignments.ABANDONED) {
            cannot = "You gave up this assignment.";
        }
        status.addProperty("continueWork", cannot.isEmpty() ? 1 : 0);
        status.addProperty("canNotWorkMsg", cannot);
        JsonObject result = Json.obj("online", Catalog.online(t) && Catalog.started(t) ? 1 : 0,
                "expired", Catalog.expired(t) ? 1 : 0, "sellOutFlag", Catalog.soldOut(t),
                "favorite", Catalog.favorite(store, me, 1, taskId) ? 1 : 0,
                "descs", Json.arr(t, "descs").deepCopy(), "badgeImageLink", Json.str(t, "badgeImageLink", ""),
                "title", Json.str(t, "title", ""), "subject", Json.str(t, "subject", ""),
                "engine", Json.str(t, "engine", ""), "supportDeviceType", Json.integer(t, "supportDeviceType", 0),
                "dataSource", Json.str(t, "dataSource", ""), "qiyuFlag", 0,
                "delayDuration", Json.integer(t, "submitDuration", 0), // hours to submit (apply dialog, countdown)
                "submitCount", submits);
        if (a != null) {
            result.add("assignment", assignmentJson(a));
            status.add("assignment", assignmentJson(a));
        }
        result.add("status", status);
        return result;
    }

    /**
     * Open tasks assigned to the logged-in customer, filtered by category/tag, project, keyword and
     * city when given; searchType 2 answers them grouped by place ("locations") for the map.
     */
    static Object getMyAssignTasks(Req req) throws ApiException {
        Store store = req.store;
        Customer me = req.customer();
        long cityId = req.longParam("cityId", 0);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject t : Catalog.openTasks(store, cityId)) {
            if (Json.containsId(Json.arr(t, "assignedTo"), me.id())) {
                mine.add(t);
            }
        }
        List<JsonArray> tagLists = new ArrayList<>();
        for (JsonObject t : mine) {
            tagLists.add(Catalog.tagIds(store, t));
        }
        List<Long> tags = new ArrayList<>();
        long categoryId = req.longParam("categoryId", 0);
        long tagId = req.longParam("tagId", 0);
        tags.addAll(one(categoryId));
        tags.addAll(one(tagId));
        Set<Long> wanted = tagFilter(store, tags);
        long projectId = req.longParam("projectId", -1);
        String keyword = req.param("keyword");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : mine) {
            if ((wanted.isEmpty() || Catalog.hasAnyTag(Catalog.tagIds(store, t), wanted))
                    && (projectId <= 0 || Json.lng(t, "projectId", -1) == projectId)
                    && Catalog.matches(store, t, keyword)) {
                list.add(t);
            }
        }
        double[] pos = Catalog.position(req, me);
        Catalog.sort(list, req.intParam("sorting", Catalog.SORT_UPDATED), pos[0], pos[1]);
        JsonObject result;
        if (req.intParam("searchType", 1) == 2) {
            Map<String, List<JsonObject>> places = new LinkedHashMap<>();
            for (JsonObject t : list) {
                if (Json.integer(t, "locationFlag", 0) == 1) {
                    String key = String.format(Locale.ROOT, "%.4f,%.4f", Json.dbl(t, "latitude", 0), Json.dbl(t, "longitude", 0));
                    places.computeIfAbsent(key, k -> new ArrayList<>()).add(t);
                }
            }
            List<JsonObject> groups = new ArrayList<>();
            for (List<JsonObject> at : places.values()) {
                JsonArray tasks = new JsonArray();
                double max = 0;
                for (JsonObject t : at) {
                    tasks.add(Catalog.taskItem(store, t, me));
                    max = Math.max(max, Json.dbl(t, "rewardValue", 0));
                }
                groups.add(Json.obj("lat", Json.dbl(at.get(0), "latitude", 0), "lng", Json.dbl(at.get(0), "longitude", 0),
                        "maxReward", Catalog.money(max), "tasks", tasks));
            }
            JsonArray locations = new JsonArray();
            for (JsonObject g : Catalog.page(groups, req.intParam("page", 1), req.intParam("count", 20))) {
                locations.add(g);
            }
            result = Json.obj("totalNum", list.size(), "returnMsg", Catalog.emptyMessage(list.size(), "assigned tasks"),
                    "locations", locations, "tasks", new JsonArray());
        } else {
            result = pageOf(req, list, me, 20);
            result.addProperty("returnMsg", Catalog.emptyMessage(list.size(), "assigned tasks"));
        }
        result.add("categories", Catalog.tagTree(store, tagLists, 0));
        result.add("sortings", Catalog.sortings(store));
        return result;
    }

    /** Groups tasks with a place by position: [{lat, lng, maxReward, tasks[TaskItem]}]. */
    static List<JsonObject> byPlace(Store store, List<JsonObject> tasks, Customer me) {
        Map<String, List<JsonObject>> places = new LinkedHashMap<>();
        for (JsonObject t : tasks) {
            if (Json.integer(t, "locationFlag", 0) == 1) {
                String key = String.format(Locale.ROOT, "%.4f,%.4f", Json.dbl(t, "latitude", 0), Json.dbl(t, "longitude", 0));
                places.computeIfAbsent(key, k -> new ArrayList<>()).add(t);
            }
        }
        List<JsonObject> groups = new ArrayList<>();
        for (List<JsonObject> at : places.values()) {
            JsonArray items = new JsonArray();
            double max = 0;
            for (JsonObject t : at) {
                items.add(Catalog.taskItem(store, t, me));
                max = Math.max(max, Json.dbl(t, "rewardValue", 0));
            }
            groups.add(Json.obj("lat", Json.dbl(at.get(0), "latitude", 0), "lng", Json.dbl(at.get(0), "longitude", 0),
                    "maxReward", Catalog.money(max), "tasks", items));
        }
        return groups;
    }

    /** A project's open tasks on the map (keyword and category filters as in searchTasksForProject). */
    static Object searchTasksForProjectMap(Req req) throws ApiException {
        Store store = req.store;
        Customer me = req.optionalCustomer();
        long projectId = req.longParam("projectId", req.longParam("id", 0));
        JsonObject project = store.byId("projects", projectId);
        if (project == null) {
            throw ApiException.notFound("Project " + projectId);
        }
        List<JsonObject> base = select(req, me, one(req.longParam("tagId", -1)), one(projectId), req.param("keyword"));
        long categoryId = req.longParam("projectCategoryId", -1);
        Set<Long> cats = categoryId > 0 ? branch(Json.arr(project, "taskCategories"), categoryId, "subCategories") : null;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : base) {
            if (cats == null || cats.contains(Json.lng(t, "projectCategoryId", -1))) {
                list.add(t);
            }
        }
        List<JsonObject> groups = byPlace(store, list, me);
        JsonArray out = new JsonArray();
        for (JsonObject g : Catalog.page(groups, req.intParam("page", 1), req.intParam("count", 50))) {
            out.add(g);
        }
        return Json.obj("totalNum", groups.size(), "taskLocations", out);
    }

    /**
     * Open tasks of the city near the position (latitude/longitude), nearest first, within
     * "distance" km (0 = any), of one project when projectId is given; grouped by place with the
     * filter lists the map screen offers (distances, projects, page sizes).
     */
    static Object getNearbyTasks(Req req) throws ApiException {
        Store store = req.store;
        Customer me = req.optionalCustomer();
        long cityId = req.longParam("cityId", 0);
        double[] pos = Catalog.position(req, me);
        if (Double.isNaN(pos[0]) || Double.isNaN(pos[1])) {
            throw ApiException.missing("latitude/longitude");
        }
        int distance = req.intParam("distance", 0);
        long projectId = req.longParam("projectId", -1);
        List<JsonObject> list = new ArrayList<>();
        Map<Long, String> projects = new LinkedHashMap<>();
        for (JsonObject t : Catalog.openTasks(store, cityId)) {
            if (Json.integer(t, "locationFlag", 0) != 1) {
                continue;
            }
            JsonObject p = Catalog.project(store, t);
            if (p != null) {
                projects.put(Json.lng(p, "id", 0), Json.str(p, "name", ""));
            }
            if ((projectId <= 0 || Json.lng(t, "projectId", -1) == projectId)
                    && (distance <= 0 || Catalog.distance(t, pos[0], pos[1]) <= distance)) {
                list.add(t);
            }
        }
        Catalog.sort(list, Catalog.SORT_DISTANCE, pos[0], pos[1]);
        List<JsonObject> groups = byPlace(store, list, me);
        JsonArray locations = new JsonArray();
        for (JsonObject g : Catalog.page(groups, req.intParam("page", 1), req.intParam("count", 20))) {
            g.addProperty("distance", Catalog.money(Catalog.distanceKm(pos[0], pos[1], Json.dbl(g, "lat", 0), Json.dbl(g, "lng", 0))));
            locations.add(g);
        }
        JsonArray projectList = new JsonArray();
        projectList.add(Json.obj("id", 0, "name", "All projects"));
        for (Map.Entry<Long, String> e : projects.entrySet()) {
            projectList.add(Json.obj("id", e.getKey(), "name", e.getValue()));
        }
        JsonArray distances = new JsonArray();
        for (int km : new int[]{0, 1, 3, 5, 10}) {
            distances.add(Json.obj("id", km, "value", km, "name", km == 0 ? "Any distance" : km + " km"));
        }
        JsonArray pages = new JsonArray();
        for (int cnt : new int[]{20, 50}) {
            pages.add(Json.obj("name", cnt + " places", "cnt", cnt));
        }
        return Json.obj("totalNum", groups.size(), "returnMsg", Catalog.emptyMessage(groups.size(), "tasks near you"),
                "locations", locations, "distances", distances, "projects", projectList, "pages", pages);
    }

    /** After a task: its tags and open tasks of the city sharing a tag with it (best paid first). */
    static Object getRecommendTasks(Req req) throws ApiException {
        Store store = req.store;
        Customer me = req.optionalCustomer();
        JsonObject t = task(req);
        long taskId = Json.lng(t, "id", 0);
        Set<Long> tags = new HashSet<>(Catalog.ids(Catalog.tagIds(store, t)));
        JsonArray tagRows = new JsonArray();
        for (long id : tags) {
            JsonObject tag = store.byId("tags", id);
            if (tag != null) {
                tagRows.add(Json.obj("id", id, "name", Json.str(tag, "name", "")));
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : Catalog.openTasks(store, Catalog.cityId(req, me))) {
            if (Json.lng(o, "id", 0) != taskId && Catalog.hasAnyTag(Catalog.tagIds(store, o), tags)
                    && Catalog.status(store, o, me) == 0) {
                list.add(o);
            }
        }
        Catalog.sort(list, Catalog.SORT_REWARD, Double.NaN, Double.NaN);
        JsonArray recommend = new JsonArray();
        for (JsonObject o : Catalog.page(list, 1, req.intParam("count", 4))) {
            recommend.add(Catalog.taskItem(store, o, me));
        }
        return Json.obj("tags", tagRows, "recommend", recommend);
    }

    /** Open tasks of a project in the city (the project list's "more" rows). */
    static Object getTaskRelated(Req req) throws ApiException {
        Customer me = req.optionalCustomer();
        List<JsonObject> list = select(req, me, new ArrayList<>(), one(req.longParam("projectId", -1)), null);
        return pageOf(req, list, me, 8);
    }

    /** The sortings lists offer. */
    static Object getSupportSorting(Req req) {
        return Json.obj("sortings", Catalog.sortings(req.store));
    }

    /**
     * The list a home category names by its clickUrl (this path): the city's open tasks that
     * still have places, newest first unless another sorting is asked, paged, in the answer form
     * of a project's page (no category or location menus).
     */
    static Object getRecruitmentTasks(Req req) throws ApiException {
        Customer me = req.optionalCustomer();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : select(req, me, one(-1), one(-1), null)) {
            if (!Catalog.soldOut(t)) {
                list.add(t);
            }
        }
        if (req.param("sorting") == null) {
            Catalog.sort(list, Catalog.SORT_NEWEST, Double.NaN, Double.NaN);
        }
        JsonObject result = pageOf(req, list, me, 8);
        result.add("categories", new JsonArray());
        result.add("locations", new JsonArray());
        result.add("sortings", Catalog.sortings(req.store));
        return result;
    }
}
