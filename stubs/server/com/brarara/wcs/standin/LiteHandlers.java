// Part of the local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The enterprise ("lite") edition's endpoints (LiteService): the enterprises an account works for
 * (seed "enterprises"), log-in by SMS code (channel 5, optionally setting a password), the filter
 * lists, headline notices and the task tabs: 0 assigned to the customer (5 = the same within a
 * distance), 2 kept for later, 3 waiting for review, 4 passed, 6 in progress, 7 expired.
 */
public class LiteHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.add("lite/customers/getEnterpriseInfo", LiteHandlers::getEnterpriseInfo);
        router.add("2/customers/loginByCode", LiteHandlers::loginByCode);
        router.add("lite/tasks/getTaskCategories", LiteHandlers::getTaskCategories);
        router.add("lite/admin/getNotices", LiteHandlers::getNotices);
        router.add("lite/tasks/getTasksByType", LiteHandlers::getTasksByType);
    }

    static JsonArray enterprisesOf(Store store, Customer c) {
        JsonArray out = new JsonArray();
        for (JsonObject e : Json.objects(store.list("enterprises"))) {
            if (Json.containsId(Json.arr(e, "customerIds"), c.id())) {
                JsonObject row = e.deepCopy();
                row.remove("customerIds");
                out.add(row);
            }
        }
        return out;
    }

    /**
     * The enterprises of the account whose name/phone and password are given. The SMS log-in page
     * asks before logging in, with the phone and the password it may be setting: there a log-in
     * code (channel 5) sent to that phone and not used yet stands for the password.
     */
    static Object getEnterpriseInfo(Req req) throws ApiException {
        String name = req.require("customerName");
        Customer c = req.store.customerByPhone(AccountHandlers.countryCode(req, null), name);
        Store.SmsCode code = c == null ? null : req.store.lastCode(c.countryCode(), c.cellphone(), AccountHandlers.CHANNEL_OLD_PHONE);
        if (code == null || code.used || code.expired()) {
            c = AccountHandlers.passwordCustomer(req);
        }
        return Json.obj("enterprises", enterprisesOf(req.store, c));
    }

    /**
     * Log-in with an SMS code (channel 5: cellphone, token of sendCode, verifyCode) of a registered
     * number; a password sent along becomes the account's password; enterpriseId, when sent, must
     * be one of the account's enterprises.
     */
    static Object loginByCode(Req req) throws ApiException {
        String cellphone = req.require("cellphone");
        int cc = AccountHandlers.countryCode(req, null);
        Customer c = req.store.customerByPhone(cc, cellphone);
        if (c == null) {
            throw new ApiException(ApiException.NOT_REGISTERED, "This mobile number is not registered.");
        }
        Store.SmsCode code = AccountHandlers.verifiedCode(req, cc, cellphone, AccountHandlers.CHANNEL_OLD_PHONE);
        long enterpriseId = req.longParam("enterpriseId", 0);
        if (enterpriseId > 0) {
            boolean member = false;
            for (JsonObject e : Json.objects(enterprisesOf(req.store, c))) {
                member |= Json.lng(e, "id", -1) == enterpriseId;
            }
            if (!member) {
                throw new ApiException(ApiException.BAD_PARAM, "This account does not work for that enterprise.");
            }
        }
        String password = req.param("password");
        if (password != null) {
            AccountHandlers.checkPassword(password);
            c.set("password", password);
        }
        code.used = true;
        AccountHandlers.keepDevice(req, c);
        Store.Session s = req.store.login(c, req.param("deviceId"));
        return c.loginResult(s.token);
    }

    /** Filter lists: the next 7 days to apply on, the places of the city's projects, distances. */
    static Object getTaskCategories(Req req) throws ApiException {
        long cityId = req.longParam("cityId", 0);
        JsonArray dates = new JsonArray();
        dates.add(Json.obj("name", "Any day", "applyDay", ""));
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            String day = Catalog.format(c.getTimeInMillis()).substring(0, 10);
            dates.add(Json.obj("name", i == 0 ? "Today" : day, "applyDay", day));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonArray locations = new JsonArray();
        for (JsonObject p : Json.objects(req.store.list("projects"))) {
            if (Catalog.projectInCity(p, cityId) && !Catalog.projectTasks(req.store, p, cityId).isEmpty()) {
                for (JsonObject loc : Json.objects(Json.arr(p, "taskLocations"))) {
                    locations.add(loc.deepCopy());
                }
            }
        }
        JsonArray distances = new JsonArray();
        for (int km : new int[]{0, 1, 3, 5, 10}) {
            distances.add(Json.obj("name", km == 0 ? "Any distance" : km + " km", "value", km));
        }
        return Json.obj("dates", dates, "dateIndex", 0, "locations", locations, "distances", distances);
    }

    static Object getNotices(Req req) throws ApiException {
        JsonObject all = (JsonObject) ActivityHandlers.getActivities(req);
        return Json.obj("headLineActivities", all.get("headLineActivities"));
    }

    static int[] statusesOfTab(int type) {
        switch (type) {
            case 2:
                return new int[]{Assignments.DELAY_SUBMIT};
            case 3:
                return new int[]{Assignments.APPLIED, Assignments.SUBMITTED};
            case 4:
                return new int[]{Assignments.COMPLETE};
            case 6:
                return new int[]{Assignments.WORKING, Assignments.REJECTED};
            case 7:
                return new int[]{Assignments.TIME_OUT, Assignments.ABANDONED, Assignments.EXPIRED};
            default:
                return null;
        }
    }

    /** Whether the task passes the tab's filters: keyword, place name (locName), apply day, distance. */
    static boolean passes(Req req, JsonObject t, double[] pos) throws ApiException {
        String locName = req.param("locName");
        String day = req.param("applyDay");
        int distance = req.intParam("distance", 0);
        if (!Catalog.matches(req.store, t, req.param("keyword"))) {
            return false;
        }
        if (locName != null && !locName.isEmpty()) {
            boolean inPlace = Json.str(t, "locationName", "").contains(locName) || Json.str(t, "locationAddress", "").contains(locName);
            JsonObject p = Catalog.project(req.store, t);
            for (JsonObject loc : Json.objects(Json.arr(p, "taskLocations"))) {
                if (locName.equals(Json.str(loc, "name", "")) && Json.lng(t, "projectLocId", -1) == Json.lng(loc, "id", -2)) {
                    inPlace = true;
                }
                for (JsonObject sub : Json.objects(Json.arr(loc, "subLocations"))) {
                    if (locName.equals(Json.str(sub, "name", "")) && Json.lng(t, "projectLocId", -1) == Json.lng(sub, "id", -2)) {
                        inPlace = true;
                    }
                }
            }
            if (!inPlace) {
                return false;
            }
        }
        if (day != null && !day.isEmpty()) {
            long start = Catalog.time(day + " 00:00:00");
            long end = Catalog.time(day + " 23:59:59");
            if (Catalog.time(Json.str(t, "beginTime")) > end || (Catalog.time(Json.str(t, "endTime")) > 0
                    && Catalog.time(Json.str(t, "endTime")) < start)) {
                return false;
            }
        }
        boolean located = pos[0] != -1 && pos[1] != -1 && !Double.isNaN(pos[0]) && !Double.isNaN(pos[1]);
        return distance <= 0 || !located || Catalog.distance(t, pos[0], pos[1]) <= distance;
    }

    static Object getTasksByType(Req req) throws ApiException {
        Store store = req.store;
        Customer me = req.customer();
        int type = req.intParam("searchType", 0);
        long cityId = req.longParam("cityId", 0);
        double[] pos = {req.doubleParam("latitude", Double.NaN), req.doubleParam("longitude", Double.NaN)};
        List<JsonObject> rows = new ArrayList<>();
        int[] statuses = statusesOfTab(type);
        if (statuses == null) {
            for (JsonObject t : Catalog.openTasks(store, cityId)) {
                if (Json.containsId(Json.arr(t, "assignedTo"), me.id()) && Catalog.myAssignment(store, Json.lng(t, "id", 0), me) == null
                        && passes(req, t, pos)) {
                    rows.add(Catalog.taskItem(store, t, me));
                }
            }
        } else {
            for (JsonObject a : Assignments.of(store, me, statuses)) {
                JsonObject t = Assignments.task(store, a);
                if (Catalog.inCity(t, cityId) && passes(req, t, pos)) {
                    rows.add(Assignments.item(store, a, me));
                }
            }
        }
        JsonArray out = new JsonArray();
        int order = 0;
        for (JsonObject row : Catalog.page(rows, req.intParam("page", 1), req.intParam("count", 20))) {
            row.addProperty("displayOrder", ++order);
            out.add(row);
        }
        return Json.obj("totalNum", rows.size(), "returnMsg", rows.isEmpty() ? "No tasks here." : "", "tasks", out);
    }
}
