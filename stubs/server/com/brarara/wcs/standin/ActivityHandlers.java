// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity endpoints (ActivityService): banners, blocks and headline notices of a page
 * (locationType 1 home, 2 projects, 3 a tag whose id is locationId) in a city, and one activity.
 */
public class ActivityHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.add("2/activities/getActivities", ActivityHandlers::getActivities);
        router.add("2/activities/getActivityDetail", ActivityHandlers::getActivityDetail);
    }

    static boolean shown(JsonObject a, int locationType, long locationId, long cityId) {
        JsonArray cities = Json.arr(a, "cityIds");
        return Json.integer(a, "locationType", 1) == locationType && Json.lng(a, "locationId", 0) == locationId
                && (cityId <= 0 || cities.size() == 0 || Json.containsId(cities, cityId));
    }

    static Object getActivities(Req req) throws ApiException {
        int locationType = req.intParam("locationType", 1);
        long locationId = req.longParam("locationId", 0);
        long cityId = req.longParam("cityId", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : Json.objects(req.store.list("activities"))) {
            if (shown(a, locationType, locationId, cityId)) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingInt(a -> Json.integer(a, "sort", 0)));
        JsonArray banners = new JsonArray();
        JsonArray headlines = new JsonArray();
        Map<Integer, JsonArray> blocks = new LinkedHashMap<>();
        for (JsonObject a : list) {
            String kind = Json.str(a, "kind", "banner");
            long id = Json.lng(a, "id", 0);
            if ("banner".equals(kind)) {
                banners.add(Json.obj("id", id, "name", Json.str(a, "name", ""), "icon", Json.str(a, "icon", ""),
                        "url", Json.str(a, "url", "")));
            } else if ("block".equals(kind)) {
                blocks.computeIfAbsent(Json.integer(a, "blockType", 2), k -> new JsonArray()).add(Json.obj(
                        "id", id, "index", Json.integer(a, "index", 0), "name", Json.str(a, "name", ""),
                        "icon", Json.str(a, "icon", ""), "bigIcon", Json.str(a, "bigIcon", ""),
                        "url", Json.str(a, "url", "")));
            } else if ("headline".equals(kind)) {
                headlines.add(Json.obj("id", id, "title", Json.str(a, "title", ""), "desc", Json.str(a, "desc", ""),
                        "url", Json.str(a, "url", ""), "icon", Json.str(a, "icon", ""),
                        "interval", Json.integer(a, "interval", 5)));
            }
        }
        JsonArray blockActivities = new JsonArray();
        for (Map.Entry<Integer, JsonArray> e : blocks.entrySet()) {
            blockActivities.add(Json.obj("type", e.getKey(), "block", e.getValue()));
        }
        return Json.obj("bannerActivities", banners, "blockActivities", blockActivities,
                "headLineActivities", headlines);
    }

    static Object getActivityDetail(Req req) throws ApiException {
        long id = req.longParam("activityId", 0);
        JsonObject a = req.store.byId("activities", id);
        if (a == null) {
            throw ApiException.notFound("Activity " + id);
        }
        return Json.obj("id", id, "name", Json.str(a, "name", ""), "url", Json.str(a, "url", ""),
                "icon", Json.str(a, "icon", ""));
    }
}
