// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Endpoints for tests only (not part of the app's API), under /__standin/:
 * lastCode (the SMS code sent to a phone), lastPicCode (the picture code shown for a phone),
 * reset (back to the seed file), routes (the list of endpoints), review (a reviewer's decision on
 * an assignment), assignments (a customer's assignments), message (a message to a customer),
 * files (what the file service keeps), oss (the OSS objects), kayleVersion (raises a web
 * package's version so the app downloads it again) and config (sets seed "config" values).
 */
public class TestControlHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.add("__standin/lastCode", TestControlHandlers::lastCode);
        router.add("__standin/lastPicCode", TestControlHandlers::lastPicCode);
        router.add("__standin/reset", TestControlHandlers::reset);
        router.add("__standin/review", TestControlHandlers::review);
        router.add("__standin/assignments", TestControlHandlers::assignments);
        router.add("__standin/message", TestControlHandlers::message);
        router.add("__standin/files", req -> Json.obj("files", FileServiceHandlers.listing(req.store)));
        router.add("__standin/oss", req -> Json.obj("objects", OssHandlers.listing(req.store)));
        router.add("__standin/kayleVersion", TestControlHandlers::kayleVersion);
        router.add("__standin/stall", TestControlHandlers::stall);
        router.add("__standin/appVersion", TestControlHandlers::appVersion);
        router.add("__standin/config", TestControlHandlers::config);
        router.add("__standin/routes", req -> {
            JsonArray a = new JsonArray();
            for (String p : router.paths()) {
                a.add(p);
            }
            return Json.obj("routes", a);
        });
    }

    /** GET /__standin/lastCode?cellphone=..[&countryCode=..][&channelId=..] */
    static Object lastCode(Req req) throws ApiException {
        String cellphone = req.require("cellphone");
        int cc = Store.parseCountryCode(req.param("countryCode"));
        Store.SmsCode code = req.store.lastCode(cc, cellphone, req.intParam("channelId", 0));
        if (code == null) {
            throw ApiException.notFound("SMS code for " + cellphone);
        }
        return code.toJson();
    }

    /** GET /__standin/lastPicCode?cellphone=.. */
    static Object lastPicCode(Req req) throws ApiException {
        String cellphone = req.require("cellphone");
        Store.Captcha c = req.store.captcha(cellphone);
        if (c == null) {
            throw ApiException.notFound("Picture code for " + cellphone);
        }
        return Json.obj("cellphone", cellphone, "code", c.code, "createdAt", c.createdAt);
    }

    /** POST /__standin/reset: reloads seed.json and forgets sessions and codes. */
    static Object reset(Req req) throws Exception {
        req.store.reset();
        return Json.obj("seed", req.store.seedFile().getPath());
    }

    /**
     * POST /__standin/review?assignmentId=..&amp;status=..[&amp;reason=..]: 2 -&gt; 4 approves an application,
     * 5/8 -&gt; 7 approves the answer (pays), 5 -&gt; 3 returns it, 2/5 -&gt; 6 refuses it.
     */
    static Object review(Req req) throws ApiException {
        long id = req.longParam("assignmentId", 0);
        JsonObject a = Assignments.find(req.store, id);
        if (a == null) {
            throw ApiException.notFound("Assignment " + id);
        }
        int status = req.intParam("status", -100);
        Assignments.review(req.store, a, status, req.param("reason", ""));
        return a.deepCopy();
    }

    /** GET /__standin/assignments?customerId=.. (all when none): the assignments as kept. */
    static Object assignments(Req req) throws ApiException {
        long customerId = req.longParam("customerId", 0);
        JsonArray out = new JsonArray();
        for (JsonObject a : Assignments.all(req.store)) {
            if (customerId <= 0 || Json.lng(a, "customerId", -1) == customerId) {
                out.add(a.deepCopy());
            }
        }
        return Json.obj("assignments", out);
    }

    /** POST /__standin/message?customerId=..&amp;category=..&amp;body=..: a new message (customerId 0 = everyone). */
    static Object message(Req req) throws ApiException {
        MessageHandlers.send(req.store, req.longParam("customerId", 0), req.intParam("category", 2), req.require("body"));
        return new JsonObject();
    }

    /** POST /__standin/config?KEY=VALUE..: sets seed "config" values (e.g. sysTimeToleranceSeconds) until the next reset. */
    static Object config(Req req) {
        JsonObject config = req.store.section("config");
        for (java.util.Map.Entry<String, String> p : req.params.entrySet()) {
            config.addProperty(p.getKey(), p.getValue());
        }
        return config.deepCopy();
    }

    /** POST /__standin/appVersion?versionName=..: the latest Android release (type 2) is now that one. */
    static Object appVersion(Req req) throws ApiException {
        String name = req.require("versionName");
        for (JsonObject v : Json.objects(req.store.list("appVersions"))) {
            if (Json.integer(v, "type", 2) == 2) {
                v.addProperty("versionName", name);
                v.addProperty("minVersionName", name);
            }
        }
        return new JsonObject();
    }

    /**
     * GET /__standin/stall?ms=..: a slow server for that long from now: every request waits (the
     * store's lock is held); answers at once.
     */
    static Object stall(Req req) throws ApiException {
        long ms = req.longParam("ms", 1000);
        Store store = req.store;
        Thread t = new Thread(() -> {
            synchronized (store) {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, "standin-stall");
        t.setDaemon(true);
        t.start();
        return new JsonObject();
    }

    /** POST /__standin/kayleVersion?name=kayle|kayleV2[&amp;version=..]: a new version (default: one more). */
    static Object kayleVersion(Req req) throws ApiException {
        String name = req.param("name", "kayle");
        if (!name.equals("kayle") && !name.equals("kayleV2")) {
            throw ApiException.bad("name");
        }
        JsonObject pkg = req.store.section(name);
        pkg.addProperty("version", req.intParam("version", Json.integer(pkg, "version", 1) + 1));
        return KayleHandlers.manifest(pkg);
    }
}
