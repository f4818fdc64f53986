// Part of the local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The third-party ad endpoints of the China edition (AdService): which ad places are enabled
 * (seed "adConfig": locationType, enableFlag) and whether this device should still see each one
 * today (displayStatus), and the log of an ad seen (saveAdLog: after it the place is done for the
 * day, videoFlag 0). The splash ad is AdminHandlers' 2.2/admin/getScreenAd.
 */
public class AdHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.add("2/ad/checkAdDisplayEnabled", AdHandlers::checkAdDisplayEnabled);
        router.add("2/ad/saveAdLog", AdHandlers::saveAdLog);
    }

    static String today() {
        return Catalog.format(System.currentTimeMillis()).substring(0, 10);
    }

    /** Whether the device logged an ad of that place today. */
    static boolean seenToday(Store store, String deviceId, int locationType) {
        for (JsonObject log : Json.objects(store.list("adLogs"))) {
            if (deviceId.equals(Json.str(log, "deviceId", "")) && Json.integer(log, "type", -1) == locationType
                    && Json.str(log, "time", "").startsWith(today())) {
                return true;
            }
        }
        return false;
    }

    static Object checkAdDisplayEnabled(Req req) throws ApiException {
        String deviceId = req.param("deviceId", "");
        JsonArray config = new JsonArray();
        JsonObject status = new JsonObject();
        for (JsonObject c : Json.objects(req.store.list("adConfig"))) {
            int type = Json.integer(c, "locationType", 0);
            int enabled = Json.integer(c, "enableFlag", 0);
            config.add(Json.obj("locationType", type, "enableFlag", enabled));
            status.addProperty(String.valueOf(type), enabled == 1 && !seenToday(req.store, deviceId, type) ? 1 : 0);
        }
        return Json.obj("adConfig", config, "displayStatus", status);
    }

    /** Logs that the device saw the ad (adType) of a place (type); videoFlag 0: no more today. */
    static Object saveAdLog(Req req) throws ApiException {
        int type = req.intParam("type", -1);
        if (type < 0) {
            throw ApiException.missing("type");
        }
        Customer me = AccountHandlers.quietCustomer(req);
        req.store.list("adLogs").add(Json.obj("deviceId", req.param("deviceId", ""), "type", type,
                "adType", req.param("adType", ""), "customerId", me == null ? 0 : me.id(),
                "time", Catalog.format(System.currentTimeMillis())));
        return Json.obj("videoFlag", 0);
    }
}
