// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


/**
 * The admin endpoints (AdminService, AdService.getScreenAd2_2): countries, cities, version and
 * clock checks, status descriptions, reward units, sample messages and the other look-up lists the
 * app reads on start.
 */
public class AdminHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.add("2/admin/getCountries", AdminHandlers::getCountries);
        router.add("2/admin/getSampleMsgs", AdminHandlers::getSampleMsgs);
        router.add("2.2/admin/getScreenAd", AdminHandlers::getScreenAd);
        router.add("2/admin/checkSysTime", AdminHandlers::checkSysTime);
        router.add("2/admin/getEnabledCities2", AdminHandlers::getEnabledCities2);
        router.add("2/admin/getCodeByCountryName", AdminHandlers::getCodeByCountryName);
        router.add("2/admin/getAssignmentStatusDesc", AdminHandlers::getAssignmentStatusDesc);
        router.add("2/admin/getRewardUnits", AdminHandlers::getRewardUnits);
        router.add("2/admin/getLatestVersion", AdminHandlers::getLatestVersion);
        router.add("2/admin/getSupportLanguages", AdminHandlers::getSupportLanguages);
        router.add("2/admin/getPaymentBanks", AdminHandlers::getPaymentBanks);
        router.add("2/admin/getPrivacyTerms", AdminHandlers::getPrivacyTerms);
        router.add("2/admin/getHotCities", AdminHandlers::getHotCities);
    }

    /** The privacy terms in force: their release number (the app asks again when it rises) and page. */
    static Object getPrivacyTerms(Req req) {
        JsonObject terms = req.store.section("privacyTerms");
        return Json.obj("releaseVersion", Json.integer(terms, "releaseVersion", 1), "url", Json.str(terms, "url", ""));
    }

    /** The most used cities (seed "hotCities"), with their names. */
    static Object getHotCities(Req req) {
        JsonArray out = new JsonArray();
        for (long id : Catalog.ids(req.store.list("hotCities"))) {
            JsonObject city = req.store.city(id);
            if (city != null) {
                out.add(Json.obj("id", id, "cName", Json.str(city, "cName", ""), "eName", Json.str(city, "eName", ""),
                        "countryCode", Json.integer(city, "countryCode", 0)));
            }
        }
        return Json.obj("cities", out);
    }

    /** countries[{code, cName, eName, icon}] and defaultCountry (a calling code the app swaps for the object). */
    static Object getCountries(Req req) {
        JsonArray countries = new JsonArray();
        for (JsonObject c : Json.objects(req.store.list("countries"))) {
            countries.add(Json.obj("code", Json.integer(c, "code", 0), "cName", Json.str(c, "cName", ""),
                    "eName", Json.str(c, "eName", ""), "icon", Json.str(c, "icon", "")));
        }
        return Json.obj("countries", countries, "defaultCountry", req.store.configInt("defaultCountry", 60));
    }

    /** Texts of the language of the request (English when there are none in it). */
    static JsonObject localized(Store store, String section, String language) {
        JsonObject all = store.section(section);
        JsonElement e = all.get(language);
        if (e == null || !e.isJsonObject()) {
            e = all.get("en");
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static Object getSampleMsgs(Req req) {
        JsonObject msgs = localized(req.store, "sampleMsgs", req.language());
        return Json.obj("invitationCodeMsg", Json.str(msgs, "invitationCodeMsg", ""));
    }

    /**
     * The enabled splash ads of the screen and device type asked for; isActive 0 (with no ads) tells
     * the app to drop the ad it keeps. imageLink points at the zip this server builds (StaticHandlers).
     */
    static Object getScreenAd(Req req) throws ApiException {
        int screenType = req.intParam("screenType", 0);
        int deviceType = req.intParam("deviceType", 2);
        JsonArray ads = new JsonArray();
        for (JsonObject ad : Json.objects(req.store.list("screenAds"))) {
            if (Json.integer(ad, "enabled", 1) != 1 || Json.integer(ad, "screenType", 0) != screenType) {
                continue;
            }
            JsonArray devices = Json.arr(ad, "deviceTypes");
            if (devices.size() > 0 && !Json.containsId(devices, deviceType)) {
                continue;
            }
            ads.add(Json.obj("id", Json.lng(ad, "id", 0), "imageLink", Json.str(ad, "imageLink", ""),
                    "interval", Json.integer(ad, "interval", 0), "duration", Json.integer(ad, "duration", 3),
                    "clickLink", Json.str(ad, "clickLink", ""),
                    "externalLinkFlag", Json.integer(ad, "externalLinkFlag", 0)));
        }
        return Json.obj("screenAd", ads, "isActive", ads.size() > 0 ? 1 : 0);
    }

    /** status 1 when the device clock (timeStamp, ms) is within the allowed drift, else 0. */
    static Object checkSysTime(Req req) throws ApiException {
        long now = System.currentTimeMillis();
        long ts = req.longParam("timeStamp", -1);
        if (ts < 0) {
            throw ApiException.missing("timeStamp");
        }
        long tolerance = req.store.configLong("sysTimeToleranceSeconds", 600) * 1000L;
        return Json.obj("status", Math.abs(now - ts) <= tolerance ? 1 : 0, "serverTime", now);
    }

    /** The enabled cities per country calling code, with the release number of that list. */
    static Object getEnabledCities2(Req req) {
        return Json.obj("enabledRelease", req.store.configInt("enabledRelease", 1),
                "defaultCountry", req.store.configInt("defaultCountry", 60),
                "cities", req.store.section("cities").deepCopy());
    }

    /** countryCode of a country name as a geocoder gives it ("Malaysia", "Cambodia", "马来西亚", "MY"). */
    static Object getCodeByCountryName(Req req) throws ApiException {
        String name = req.require("countryName");
        for (JsonObject c : Json.objects(req.store.list("countries"))) {
            if (name.equalsIgnoreCase(Json.str(c, "eName", "")) || name.equals(Json.str(c, "cName", ""))
                    || name.equalsIgnoreCase(Json.str(c, "iso", ""))) {
                return Json.obj("countryCode", Json.integer(c, "code", 0));
            }
        }
        throw ApiException.notFound("Country " + name);
    }

    /** The status texts/colours/buttons of assignments in the request's language, with their release. */
    static Object getAssignmentStatusDesc(Req req) {
        JsonObject all = req.store.section("assignmentStatusDesc");
        JsonElement list = all.get(req.language());
        if (list == null || !list.isJsonArray()) {
            list = all.get("en");
        }
        return Json.obj("assignmentStatusRelease", Json.integer(all, "release", 1),
                "assignmentStatusDesc", list == null ? new JsonArray() : list.deepCopy());
    }

    static Object getRewardUnits(Req req) {
        JsonObject units = req.store.section("rewardUnits");
        return Json.obj("enabledRelease", Json.integer(units, "enabledRelease", 1),
                "units", Json.has(units, "units") ? units.get("units").deepCopy() : new JsonObject());
    }

    /**
     * Compares the app's Version header (its versionName) with the latest release of that OS type:
     * upgradeFlag 0 = up to date, 1 = update offered, 2 = update forced (below minVersionName),
     * 404 = the version could not be checked.
     */
    static Object getLatestVersion(Req req) throws ApiException {
        int type = req.intParam("type", 2);
        JsonObject latest = null;
        for (JsonObject v : Json.objects(req.store.list("appVersions"))) {
            if (Json.integer(v, "type", 2) == type) {
                latest = v;
            }
        }
        if (latest == null) {
            throw ApiException.notFound("Version of type " + type);
        }
        String current = req.header("Version");
        int flag;
        if (current == null || !current.matches("\\d+(\\.\\d+)*.*")) {
            flag = 404;
        } else if (compareVersions(current, Json.str(latest, "minVersionName", "0")) < 0) {
            flag = 2;
        } else if (compareVersions(current, Json.str(latest, "versionName", "0")) < 0) {
            flag = 1;
        } else {
            flag = 0;
        }
        return Json.obj("version", Json.integer(latest, "version", 0), "versionName", Json.str(latest, "versionName", ""),
                "upgradeFlag", flag, "downLoadUrl", Json.str(latest, "downLoadUrl", ""),
                "upgradeDesc", Json.str(latest, "upgradeDesc", ""));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.].*$", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.].*$", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** languages[{language, name}] and selectLanguage (the logged-in customer's, else the request's). */
    static Object getSupportLanguages(Req req) throws ApiException {
        Customer c = req.optionalCustomer();
        String selected = c != null ? Json.str(c.json, "language", req.language()) : req.language();
        return Json.obj("languages", req.store.list("languages").deepCopy(), "selectLanguage", selected);
    }

    /** banks[{bankCode, bankName}] of the country of the logged-in customer (all when not logged in). */
    static Object getPaymentBanks(Req req) throws ApiException {
        Customer c = req.optionalCustomer();
        JsonArray banks = new JsonArray();
        for (JsonObject b : Json.objects(req.store.list("paymentBanks"))) {
            if (c == null || Json.integer(b, "countryCode", c.countryCode()) == c.countryCode()) {
                banks.add(Json.obj("bankCode", Json.str(b, "bankCode", ""), "bankName", Json.str(b, "bankName", "")));
            }
        }
        return Json.obj("banks", banks);
    }
}
