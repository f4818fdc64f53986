// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shared views of the seed's tags, projects and tasks for the browse endpoints: which tasks are
 * open in a city, a customer's status on a task, the TaskItem/ProjectItem shapes the app's lists
 * read, filtering by tag, sorting (the sortings' "type") and paging.
 */
public final class Catalog {

    /** Sorting types (the "type" of seed "sortings", sent back by the app as "sorting"). */
    public static final int SORT_DEFAULT = 0;
    public static final int SORT_DISTANCE = 1;
    public static final int SORT_REWARD = 2;
    public static final int SORT_NEWEST = 3;
    public static final int SORT_UPDATED = 4;

    /** Seed task fields the app never reads in a list row (kept out of TaskItems). */
    private static final String[] INTERNAL = {"keywords", "assignedTo", "tagIds", "icons", "descs",
            "projectCategoryId", "projectLocId", "cityId", "referReward", "barCode", "engine", "detailURL",
            "applyReview", "delayDuration", "revokeDuration", "stores", "status"};

    private Catalog() {
    }

    public static long time(String s) {
        if (s == null || s.isEmpty()) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ms);
    }

    // ---- tasks ----

    public static boolean expired(JsonObject t) {
        long end = time(Json.str(t, "endTime"));
        return end > 0 && end < System.currentTimeMillis();
    }

    public static boolean started(JsonObject t) {
        return time(Json.str(t, "beginTime")) <= System.currentTimeMillis();
    }

    public static boolean online(JsonObject t) {
        return Json.integer(t, "status", 1) == 1;
    }

    public static boolean soldOut(JsonObject t) {
        int count = Json.integer(t, "taskCount", 0);
        return count > 0 && Json.integer(t, "completeCount", 0) >= count;
    }

    /** Open to browse: online, started and not ended. */
    public static boolean open(JsonObject t) {
        return online(t) && started(t) && !expired(t);
    }

    /** Whether the task is offered in the city (cityId 0 on a task = anywhere, e.g. online surveys). */
    public static boolean inCity(JsonObject t, long cityId) {
        long c = Json.lng(t, "cityId", 0);
        return cityId <= 0 || c == 0 || c == cityId;
    }

    public static JsonObject project(Store store, JsonObject task) {
        return store.byId("projects", Json.lng(task, "projectId", 0));
    }

    /** Tag ids of a task: its own "tagIds", else those of its project. */
    public static JsonArray tagIds(Store store, JsonObject task) {
        JsonArray own = Json.arr(task, "tagIds");
        if (own.size() > 0) {
            return own;
        }
        return Json.arr(project(store, task), "tagIds");
    }

    /** A tag and its sub-tags. */
    public static Set<Long> tagFamily(Store store, long tagId) {
        Set<Long> ids = new HashSet<>();
        ids.add(tagId);
        for (JsonObject tag : Json.objects(store.list("tags"))) {
            if (Json.lng(tag, "parentId", 0) == tagId) {
                ids.add(Json.lng(tag, "id", 0));
            }
        }
        return ids;
    }

    public static boolean hasAnyTag(JsonArray tagIds, Set<Long> wanted) {
        for (long id : wanted) {
            if (Json.containsId(tagIds, id)) {
                return true;
            }
        }
        return false;
    }

    /** The open tasks of a city, in seed order. */
    public static List<JsonObject> openTasks(Store store, long cityId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : Json.objects(store.list("tasks"))) {
            if (open(t) && inCity(t, cityId)) {
                out.add(t);
            }
        }
        return out;
    }

    /** The customer's newest assignment on the task, or null. */
    public static JsonObject myAssignment(Store store, long taskId, Customer me) {
        if (me == null) {
            return null;
        }
        JsonObject found = null;
        for (JsonObject a : Assignments.all(store)) {
            if (Json.lng(a, "taskId", -1) == taskId && Json.lng(a, "customerId", -1) == me.id()
                    && (found == null || Json.lng(a, "id", 0) > Json.lng(found, "id", 0))) {
                found = a;
            }
        }
        return found;
    }

    /**
     * The status the app shows for the task: the customer's assignment status when there is one
     * (a finished one counts only when the task takes no more assignments from them), else
     * 10 sold out, -1 ended or offline, 0 open.
     */
    public static int status(Store store, JsonObject t, Customer me) {
        JsonObject a = myAssignment(store, Json.lng(t, "id", 0), me);
        if (a != null) {
            return Json.integer(a, "status", 0);
        }
        if (soldOut(t)) {
            return 10;
        }
        if (!online(t) || expired(t)) {
            return -1;
        }
        return 0;
    }

    /**
     * Reward unit value of a task: its own "rewardUnitValue" (seed), else the calling code of the
     * country of its city (tasks anywhere: the customer's/default country). The app formats the
     * reward with the unit keyed by that code (WcsConstants.formatReward).
     */
    public static int rewardUnitValue(Store store, JsonObject t, Customer me) {
        if (Json.has(t, "rewardUnitValue")) {
            return Json.integer(t, "rewardUnitValue", 0);
        }
        long cityId = Json.lng(t, "cityId", 0);
        int cc;
        JsonObject city = cityId > 0 ? store.city(cityId) : null;
        if (city != null) {
            cc = Json.integer(city, "countryCode", 0);
        } else if (me != null) {
            cc = me.countryCode();
        } else {
            cc = store.configInt("defaultCountry", 60);
        }
        return unitValueOfCountry(store, cc);
    }

    /** The unit key of a country: its calling code when a unit is kept for it, else the default country's. */
    public static int unitValueOfCountry(Store store, int countryCode) {
        JsonObject units = store.section("rewardUnits").getAsJsonObject("units");
        if (units != null && units.has(String.valueOf(countryCode))) {
            return countryCode;
        }
        return store.configInt("defaultCountry", 60);
    }

    public static boolean favorite(Store store, Customer me, int type, long id) {
        if (me == null) {
            return false;
        }
        for (JsonObject f : Json.objects(store.list("favorites"))) {
            if (Json.lng(f, "customerId", -1) == me.id() && Json.integer(f, "favoriteType", 0) == type
                    && Json.lng(f, "id", -1) == id) {
                return true;
            }
        }
        return false;
    }

    /** The TaskItem a list row reads, with the customer's status on it. */
    public static JsonObject taskItem(Store store, JsonObject t, Customer me) {
        JsonObject item = t.deepCopy();
        for (String k : INTERNAL) {
            item.remove(k);
        }
        JsonObject a = myAssignment(store, Json.lng(t, "id", 0), me);
        item.addProperty("assignmentStatus", status(store, t, me));
        item.addProperty("assignmentId", a == null ? 0 : Json.lng(a, "id", 0));
        item.addProperty("assignmentUpdateTime", a == null ? "" : Json.str(a, "updateTime", ""));
        if (a != null) {
            item.addProperty("rejectReason", Json.str(a, "rejectReason", ""));
            item.addProperty("rejectTimes", Json.integer(a, "rejectTimes", 0));
        }
        item.addProperty("sellOutFlag", soldOut(t)); // the app reads it as a boolean
        item.addProperty("rewardUnitValue", rewardUnitValue(store, t, me));
        // the app tests these keys for presence: a task without them is no direct apply / has no
        // offline data source
        if (Json.integer(t, "isDirectApply", 0) != 1) {
            item.remove("isDirectApply");
        }
        if (Json.str(t, "dataSource", "").isEmpty()) {
            item.remove("dataSource");
        }
        JsonObject p = project(store, t);
        if (p != null) {
            item.addProperty("projectName", Json.str(p, "name", ""));
        }
        return item;
    }

    // ---- projects ----

    public static boolean projectInCity(JsonObject p, long cityId) {
        JsonArray cities = Json.arr(p, "cityIds");
        return cityId <= 0 || cities.size() == 0 || Json.containsId(cities, cityId);
    }

    public static List<JsonObject> projectTasks(Store store, JsonObject p, long cityId) {
        List<JsonObject> out = new ArrayList<>();
        long id = Json.lng(p, "id", 0);
        for (JsonObject t : openTasks(store, cityId)) {
            if (Json.lng(t, "projectId", -1) == id) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * The ProjectItem a project row reads: its tags as "categories" chips, the reward range and
     * count of its open tasks in the city, and the first tasks (sorted as asked) as "tasks".
     */
    public static JsonObject projectItem(Store store, JsonObject p, Customer me, long cityId, int sorting,
                                         double lat, double lng) {
        List<JsonObject> tasks = projectTasks(store, p, cityId);
        sort(tasks, sorting, lat, lng);
        JsonObject item = Json.obj("id", Json.lng(p, "id", 0), "name", Json.str(p, "name", ""),
                "icon", Json.str(p, "icon", ""), "subject", Json.str(p, "subject", ""),
                "proSubject", Json.str(p, "proSubject", ""), "color", Json.str(p, "color", ""),
                "type", Json.integer(p, "type", 1), "recommendType", Json.integer(p, "recommendType", 1),
                "webUrl", Json.str(p, "webUrl", ""), "projectCategory", Json.str(p, "projectCategory", ""),
                "taskTotalNum", tasks.size());
        JsonArray chips = new JsonArray();
        for (long tagId : ids(Json.arr(p, "tagIds"))) {
            JsonObject tag = store.byId("tags", tagId);
            if (tag != null) {
                chips.add(Json.obj("id", tagId, "name", Json.str(tag, "name", ""), "color", Json.str(tag, "color", "")));
            }
        }
        item.add("categories", chips);
        double min = Double.MAX_VALUE;
        double max = 0;
        for (JsonObject t : tasks) {
            double r = Json.dbl(t, "rewardValue", 0);
            min = Math.min(min, Json.dbl(t, "taskRewardMin", r));
            max = Math.max(max, r);
        }
        item.addProperty("minValue", tasks.isEmpty() ? "0" : money(min));
        item.addProperty("maxValue", tasks.isEmpty() ? "0" : money(max));
        item.addProperty("rewardUnitValue", cityId > 0 && store.city(cityId) != null
                ? unitValueOfCountry(store, Json.integer(store.city(cityId), "countryCode", 0))
                : Json.integer(p, "rewardUnitValue", unitValueOfCountry(store,
                me != null ? me.countryCode() : store.configInt("defaultCountry", 60))));
        JsonArray first = new JsonArray();
        for (int i = 0; i < Math.min(2, tasks.size()); i++) {
            first.add(taskItem(store, tasks.get(i), me));
        }
        item.add("tasks", first);
        item.addProperty("favoriteFlag", favorite(store, me, 2, Json.lng(p, "id", 0)) ? 1 : 0);
        return item;
    }

    public static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    public static List<Long> ids(JsonArray a) {
        List<Long> out = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) {
            try {
                out.add(a.get(i).getAsLong());
            } catch (RuntimeException ignored) {
                // not a number
            }
        }
        return out;
    }

    /** Ids from a param like "3,7", "[3,7]" or "3". */
    public static List<Long> idList(String param) {
        List<Long> out = new ArrayList<>();
        if (param == null) {
            return out;
        }
        for (String s : param.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!s.isEmpty()) {
                try {
                    out.add(Long.parseLong(s));
                } catch (NumberFormatException ignored) {
                    // skipped
                }
            }
        }
        return out;
    }

    // ---- sorting, distance, paging ----

    /** Great-circle distance in km. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** Distance from the point to the task; tasks without a place sort after those with one. */
    public static double distance(JsonObject t, double lat, double lng) {
        if (Json.integer(t, "locationFlag", 0) != 1) {
            return Double.MAX_VALUE;
        }
        return distanceKm(lat, lng, Json.dbl(t, "latitude", 0), Json.dbl(t, "longitude", 0));
    }

    /** Sorts tasks by a sorting type; distance needs a position (NaN = none: seed order). */
    public static void sort(List<JsonObject> tasks, int sorting, double lat, double lng) {
        Comparator<JsonObject> c;
        switch (sorting) {
            case SORT_DISTANCE:
                if (Double.isNaN(lat) || Double.isNaN(lng)) {
                    return;
                }
                c = Comparator.comparingDouble(t -> distance(t, lat, lng));
                break;
            case SORT_REWARD:
                c = Comparator.comparingDouble((JsonObject t) -> Json.dbl(t, "rewardValue", 0)).reversed();
                break;
            case SORT_NEWEST:
                c = Comparator.comparingLong((JsonObject t) -> time(Json.str(t, "beginTime"))).reversed();
                break;
            case SORT_UPDATED:
                c = Comparator.comparingLong((JsonObject t) -> time(Json.str(t, "updateTime"))).reversed();
                break;
            default:
                return;
        }
        tasks.sort(c);
    }

    /** Page (1-based) of count items. */
    public static <T> List<T> page(List<T> items, int page, int count) {
        if (count <= 0) {
            return new ArrayList<>(items);
        }
        int from = Math.max(0, (Math.max(page, 1) - 1) * count);
        if (from >= items.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + count)));
    }

    /** Items from a 1-based position. */
    public static <T> List<T> from(List<T> items, int startPos, int count) {
        int from = Math.max(0, startPos - 1);
        if (from >= items.size()) {
            return new ArrayList<>();
        }
        int to = count <= 0 ? items.size() : Math.min(items.size(), from + count);
        return new ArrayList<>(items.subList(from, to));
    }

    public static JsonArray sortings(Store store) {
        return store.list("sortings").deepCopy();
    }

    /** The request's position (latitude/longitude params), or the customer's kept one, else NaN. */
    public static double[] position(Req req, Customer me) throws ApiException {
        double lat = req.doubleParam("latitude", Double.NaN);
        double lng = req.doubleParam("longitude", Double.NaN);
        if ((Double.isNaN(lat) || Double.isNaN(lng)) && me != null && Json.has(me.json, "latitude")) {
            lat = Json.dbl(me.json, "latitude", Double.NaN);
            lng = Json.dbl(me.json, "longitude", Double.NaN);
        }
        return new double[]{lat, lng};
    }

    /** The city of the request (cityId param), else the customer's, else 0 (all). */
    public static long cityId(Req req, Customer me) throws ApiException {
        long cityId = req.longParam("cityId", 0);
        if (cityId <= 0 && me != null) {
            cityId = me.cityId();
        }
        return cityId;
    }

    /** "returnMsg" the app shows for an empty list. */
    public static String emptyMessage(int total, String what) {
        return total == 0 ? "No " + what + " here yet. Try another city or filter." : "";
    }

    /**
     * The tag tree as the filter menus read it: [{id, name, count, subCategories[{id, name, count}]}],
     * counting for each tag the items (given by their tag id lists) that carry it or one of its
     * sub-tags. rootTagId > 0 keeps only the top-level tag that is or holds that tag.
     */
    public static JsonArray tagTree(Store store, List<JsonArray> itemTags, long rootTagId) {
        JsonArray out = new JsonArray();
        long root = 0;
        if (rootTagId > 0) {
            JsonObject t = store.byId("tags", rootTagId);
            root = t == null ? rootTagId : (Json.lng(t, "parentId", 0) == 0 ? rootTagId : Json.lng(t, "parentId", 0));
        }
        for (JsonObject top : Json.objects(store.list("tags"))) {
            long id = Json.lng(top, "id", 0);
            if (Json.lng(top, "parentId", 0) != 0 || (root > 0 && id != root)) {
                continue;
            }
            JsonObject node = Json.obj("id", id, "name", Json.str(top, "name", ""),
                    "count", count(itemTags, tagFamily(store, id)));
            JsonArray subs = new JsonArray();
            for (JsonObject sub : Json.objects(store.list("tags"))) {
                if (Json.lng(sub, "parentId", 0) == id) {
                    long subId = Json.lng(sub, "id", 0);
                    Set<Long> one = new HashSet<>();
                    one.add(subId);
                    subs.add(Json.obj("id", subId, "name", Json.str(sub, "name", ""), "count", count(itemTags, one)));
                }
            }
            if (subs.size() > 0) {
                node.add("subCategories", subs);
            }
            out.add(node);
        }
        return out;
    }

    private static int count(List<JsonArray> itemTags, Set<Long> wanted) {
        int n = 0;
        for (JsonArray tags : itemTags) {
            if (hasAnyTag(tags, wanted)) {
                n++;
            }
        }
        return n;
    }

    /** Whether the text of a task (title, subject, keywords, project name) holds the keyword. */
    public static boolean matches(Store store, JsonObject t, String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return true;
        }
        String k = keyword.toLowerCase(java.util.Locale.ROOT);
        StringBuilder text = new StringBuilder();
        text.append(Json.str(t, "title", "")).append(' ').append(Json.str(t, "subject", "")).append(' ');
        for (int i = 0; i < Json.arr(t, "keywords").size(); i++) {
            text.append(Json.arr(t, "keywords").get(i).getAsString()).append(' ');
        }
        text.append(Json.str(project(store, t), "name", ""));
        return text.toString().toLowerCase(java.util.Locale.ROOT).contains(k);
    }
}
