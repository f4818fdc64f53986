// Part of the local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The "free time" endpoints of the China edition (AvailableService 2.4/available/*): whether the
 * customer is available for tasks, when and where (kept on the customer as "available"), the
 * position reports while available, and the messages of that page (seed "availableMessages";
 * categoryId 0 = all, sortType 1 newest, 2 ending soonest). Option lists come from seed "available".
 */
public class AvailableHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.add("2.4/available/getAvailableFlag", AvailableHandlers::getAvailableFlag);
        router.add("2.4/available/updateAvailableFlag", AvailableHandlers::updateAvailableFlag);
        router.add("2.4/available/updateLoc", AvailableHandlers::updateLoc);
        router.add("2.4/available/getAvailableUserInfo", AvailableHandlers::getAvailableUserInfo);
        router.add("2.4/available/updateAvailableInfo", AvailableHandlers::updateAvailableInfo);
        router.add("2.4/available/getCategoryAndSorting", AvailableHandlers::getCategoryAndSorting);
        router.add("2.4/available/getMessages", AvailableHandlers::getMessages);
    }

    static JsonObject state(Customer me) {
        if (!Json.has(me.json, "available")) {
            me.json.add("available", Json.obj("flag", 0, "initialSetup", 0, "allowGpsTrack", 0, "willOffilineTask", 0,
                    "taskTypes", "", "distance", 0, "availableTime", new JsonArray(), "updateCount", 0));
        }
        return me.json.getAsJsonObject("available");
    }

    static Object getAvailableFlag(Req req) throws ApiException {
        JsonObject s = state(req.customer());
        return Json.obj("flag", Json.integer(s, "flag", 0), "initialSetup", Json.integer(s, "initialSetup", 0),
                "allowGpsTrack", Json.integer(s, "allowGpsTrack", 0));
    }

    /** Turns availability on/off (flag); updateCount counts the changes. */
    static Object updateAvailableFlag(Req req) throws ApiException {
        JsonObject s = state(req.customer());
        int flag = req.intParam("flag", -1);
        if (flag != 0 && flag != 1) {
            throw ApiException.bad("flag");
        }
        s.addProperty("flag", flag);
        if (req.has("initialSetup")) {
            s.addProperty("initialSetup", req.intParam("initialSetup", 0));
        }
        if (req.has("allowGpsTrack")) {
            s.addProperty("allowGpsTrack", req.intParam("allowGpsTrack", 0));
        }
        s.addProperty("updateCount", Json.integer(s, "updateCount", 0) + 1);
        return Json.obj("updateCount", Json.integer(s, "updateCount", 0));
    }

    /** A position report while available; internalPeriod is the minutes until the next one. */
    static Object updateLoc(Req req) throws ApiException {
        Customer me = req.customer();
        double lat = req.doubleParam("latitude", Double.NaN);
        double lng = req.doubleParam("longitude", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            throw ApiException.missing("latitude/longitude");
        }
        me.set("latitude", lat);
        me.set("longitude", lng);
        state(me).addProperty("lastLocTime", Catalog.format(System.currentTimeMillis()));
        return Json.obj("internalPeriod", Json.integer(req.store.section("available"), "reportMinutes", 15));
    }

    static Object getAvailableUserInfo(Req req) throws ApiException {
        Customer me = req.customer();
        JsonObject s = state(me);
        JsonObject def = req.store.section("available");
        JsonObject time = Json.obj("availableTime", Json.arr(s, "availableTime").deepCopy(),
                "timeDef", Json.obj("dayTypes", Json.arr(def, "dayTypes").deepCopy(), "timeTypes", Json.arr(def, "timeTypes").deepCopy()));
        return Json.obj("availableTime", time, "wechatmallFlag", 0, "allowGpsTrack", Json.integer(s, "allowGpsTrack", 0),
                "willOffilineTask", Json.integer(s, "willOffilineTask", 0),
                "cellphone", Json.str(s, "cellphone", me.cellphone()), "taskTypes", Json.str(s, "taskTypes", ""),
                "distance", Json.obj("distanceDef", Json.arr(def, "distances").deepCopy(), "distance", Json.integer(s, "distance", 0)));
    }

    /** When (availableTime [{dayType, timeType}]), how far (distance id) and what (taskTypes "0,2") the customer takes. */
    static Object updateAvailableInfo(Req req) throws ApiException {
        JsonObject s = state(req.customer());
        if (req.has("availableTime")) {
            try {
                JsonElement e = JsonParser.parseString(req.param("availableTime"));
                s.add("availableTime", e.isJsonArray() ? e : new JsonArray());
            } catch (RuntimeException e) {
                throw ApiException.bad("availableTime");
            }
        }
        for (String key : new String[]{"cellphone", "taskTypes"}) {
            if (req.has(key)) {
                s.addProperty(key, req.param(key));
            }
        }
        for (String key : new String[]{"distance", "willOffilineTask", "allowGpsTrack", "initialSetup"}) {
            if (req.has(key)) {
                s.addProperty(key, req.intParam(key, 0));
            }
        }
        return new JsonObject();
    }

    static Object getCategoryAndSorting(Req req) {
        JsonObject def = req.store.section("available");
        return Json.obj("categories", Json.arr(def, "categories").deepCopy(), "sortings", Json.arr(def, "sortings").deepCopy());
    }

    /** The messages of a category (0, or -1 as FreeActivity sends before one is picked: all of them). */
    static Object getMessages(Req req) throws ApiException {
        req.customer();
        int category = req.intParam("categoryId", 0);
        int sortType = req.intParam("sortType", 1);
        long now = System.currentTimeMillis();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : Json.objects(req.store.list("availableMessages"))) {
            long end = Catalog.time(Json.str(m, "endTime"));
            if ((category <= 0 || Json.integer(m, "categoryId", 0) == category) && (end == 0 || end >= now)) {
                list.add(m);
            }
        }
        if (sortType == 2) {
            list.sort(java.util.Comparator.comparingLong(m -> Catalog.time(Json.str(m, "endTime"))));
        } else {
            list.sort(java.util.Comparator.comparingLong((JsonObject m) -> Catalog.time(Json.str(m, "createTime"))).reversed());
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : Catalog.page(list, req.intParam("page", 1), req.intParam("count", 20))) {
            JsonObject row = m.deepCopy();
            long left = (Catalog.time(Json.str(m, "endTime")) - now) / 60000L;
            row.addProperty("countDownDesc", left > 1440 ? (left / 1440) + " days left" : left > 60 ? (left / 60) + " hours left"
                    : left + " minutes left");
            out.add(row);
        }
        return Json.obj("totalNum", list.size(), "emptyMsg", list.isEmpty() ? "No messages yet." : "", "messages", out);
    }
}
