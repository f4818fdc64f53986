// Part of the local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Offline work (TaskService): the stores of a project a store task can be done in (seed
 * "offlineStores"), moving a working assignment to another store, and the offline package of a
 * city: the customer's working offline assignments, the stores of their projects (keyed by
 * project id) and the data sources their questions need (served by KayleHandlers as
 * data/&lt;name&gt;.json).
 */
public class OfflineHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.add("2/tasks/getOfflineStores", OfflineHandlers::getOfflineStores);
        router.add("2/tasks/changeStore", OfflineHandlers::changeStore);
        router.add("2/tasks/downloadOfflinePkg", OfflineHandlers::downloadOfflinePkg);
    }

    static JsonObject storeRow(JsonObject s) {
        return Json.obj("storeId", Json.lng(s, "storeId", 0), "storeName", Json.str(s, "storeName", ""),
                "storeAddress", Json.str(s, "storeAddress", ""), "latitude", Json.dbl(s, "latitude", 0),
                "longitude", Json.dbl(s, "longitude", 0));
    }

    static JsonArray stores(Store store, long projectId, long cityId) {
        JsonArray out = new JsonArray();
        for (JsonObject s : Json.objects(store.list("offlineStores"))) {
            if (Json.lng(s, "projectId", -1) == projectId && (cityId <= 0 || Json.lng(s, "cityId", 0) == cityId)) {
                out.add(storeRow(s));
            }
        }
        return out;
    }

    static Object getOfflineStores(Req req) throws ApiException {
        req.customer();
        return Json.obj("stores", stores(req.store, req.longParam("projectId", 0), req.longParam("cityId", 0)));
    }

    /** status 1 when the working assignment moved to that store of its project, 0 when the store is not one of them. */
    static Object changeStore(Req req) throws ApiException {
        Customer me = req.customer();
        JsonObject a = TaskWorkHandlers.assignment(req, me);
        int status = Json.integer(a, "status", 0);
        if (status != Assignments.WORKING && status != Assignments.DELAY_SUBMIT) {
            throw TaskWorkHandlers.wrongStatus("Only an assignment in progress can change its store.");
        }
        long storeId = req.longParam("storeId", 0);
        long projectId = Json.lng(Assignments.task(req.store, a), "projectId", -1);
        for (JsonObject s : Json.objects(req.store.list("offlineStores"))) {
            if (Json.lng(s, "storeId", -1) == storeId && Json.lng(s, "projectId", -2) == projectId) {
                a.addProperty("storeId", storeId);
                a.addProperty("storeName", Json.str(s, "storeName", ""));
                a.addProperty("changeTimes", Json.integer(a, "changeTimes", 0) + 1);
                a.addProperty("updateTime", Catalog.format(System.currentTimeMillis()));
                return Json.obj("status", 1, "storeId", storeId);
            }
        }
        return Json.obj("status", 0);
    }

    /** Everything the device needs to work offline on the customer's offline assignments in the city. */
    static Object downloadOfflinePkg(Req req) throws ApiException {
        Customer me = req.customer();
        long cityId = req.longParam("cityId", 0);
        JsonArray assignments = new JsonArray();
        JsonObject stores = new JsonObject();
        Set<String> dataSources = new LinkedHashSet<>();
        for (JsonObject a : Assignments.of(req.store, me, Assignments.WORKING, Assignments.DELAY_SUBMIT)) {
            JsonObject t = Assignments.task(req.store, a);
            int offlineFlag = Json.integer(a, "offlineFlag", Json.integer(t, "offlineFlag", 0));
            if (offlineFlag == 0 || !Catalog.inCity(t, cityId)) {
                continue;
            }
            long projectId = Json.lng(t, "projectId", 0);
            String ds = Json.str(t, "dataSource", "");
            JsonObject row = Assignments.item(req.store, a, me);
            row.addProperty("projectId", projectId);
            row.addProperty("taskId", Json.lng(t, "id", 0));
            row.addProperty("dataSource", ds);
            row.addProperty("offlineFlag", offlineFlag);
            row.addProperty("engine", Json.str(t, "engine", ""));
            assignments.add(row);
            if (!stores.has(String.valueOf(projectId))) {
                stores.add(String.valueOf(projectId), stores(req.store, projectId, cityId));
            }
            if (!ds.isEmpty()) {
                dataSources.add(ds);
            }
        }
        JsonArray ds = new JsonArray();
        for (String s : dataSources) {
            ds.add(s);
        }
        return Json.obj("assignments", assignments, "stores", stores, "dataSources", ds);
    }
}
