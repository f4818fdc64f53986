// Part of the local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The customer's own data (UserService): favourites, profile (name, photo, phone number, language,
 * personal info, profile fields), payment accounts (1 Alipay-style, 2 bank, 3 Smart Pay; changing a
 * set account needs an SMS code: channel 2, or 8 sent to the Smart Pay number), coupons, system
 * tags, upload settings, surveys, devices and push flag, and cancelling the account.
 */
public class CustomerHandlers implements HandlerGroup {

    static final int CHANNEL_PAYMENT = 2;
    static final int CHANNEL_SMART_PAY = 8;

    @Override
    public void register(Router router, Store store) {
        router.add("2/customers/toggleFavorite", CustomerHandlers::toggleFavorite);
        router.add("2/customers/getFavoriteProjects", CustomerHandlers::getFavoriteProjects);
        router.add("2/customers/getFavoriteTasks", CustomerHandlers::getFavoriteTasks);
        router.add("2/customers/delFavorites", CustomerHandlers::delFavorites);
        router.add("2/customers/updateLanguage", CustomerHandlers::updateLanguage);
        router.add("2/customers/registerDevice", CustomerHandlers::registerDevice);
        router.add("2/customers/updateDevicePushFlag", CustomerHandlers::updateDevicePushFlag);
        router.add("2/customers/updateDeviceId", CustomerHandlers::updateDeviceId);
        router.add("2/customers/cancelCustomer", CustomerHandlers::cancelCustomer);
        router.add("2/customers/uploadPhoto2", CustomerHandlers::uploadPhoto2);
        router.add("2/customers/getPaymentInfo", req -> getPaymentInfo(req, 1));
        router.add("2/customers/getPaymentInfo2", req -> getPaymentInfo(req, 2));
        router.add("2/customers/getPaymentInfo3", req -> getPaymentInfo(req, 3));
        router.add("2/customers/updatePaymentInfo", req -> updatePaymentInfo(req, 1));
        router.add("2/customers/updatePaymentInfo2", req -> updatePaymentInfo(req, 2));
        router.add("2/customers/updatePaymentInfo3", req -> updatePaymentInfo(req, 3));
        router.add("2/customers/updateCellphone", CustomerHandlers::updateCellphone);
        router.add("2/customers/updateCustomerName", CustomerHandlers::updateCustomerName);
        router.add("2/customers/getCustomerPersonalInfo", CustomerHandlers::getCustomerPersonalInfo);
        router.add("2.2/customers/getMyProfiles", CustomerHandlers::getMyProfiles);
        router.add("2.2/customers/updateMyProfiles", CustomerHandlers::updateMyProfiles);
        router.add("2.2/customers/getCoupons", CustomerHandlers::getCoupons);
        router.add("2.2/customers/getSystemTags", CustomerHandlers::getSystemTags);
        router.add("2/customers/getSystemTags2", CustomerHandlers::getSystemTags2);
        router.add("2/customers/getCustomerAttribute", CustomerHandlers::getCustomerAttribute);
        router.add("2/customers/getCustomerSurveyInfo", CustomerHandlers::getCustomerSurveyInfo);
    }

    // ---- favourites ----

    static JsonObject favorite(Store store, Customer me, int type, long id) {
        for (JsonObject f : Json.objects(store.list("favorites"))) {
            if (Json.lng(f, "customerId", -1) == me.id() && Json.integer(f, "favoriteType", 0) == type
                    && Json.lng(f, "id", -1) == id) {
                return f;
            }
        }
        return null;
    }

    /** Adds or removes a task (favoriteType 1) or project (2) from the favourites; favoriteFlag is the new state. */
    static Object toggleFavorite(Req req) throws ApiException {
        Customer me = req.customer();
        int type = req.intParam("favoriteType", 1);
        long id = req.longParam("id", 0);
        if (req.store.byId(type == 2 ? "projects" : "tasks", id) == null) {
            throw ApiException.notFound(type == 2 ? "Project " + id : "Task " + id);
        }
        JsonObject f = favorite(req.store, me, type, id);
        if (f != null) {
            req.store.list("favorites").remove(f);
            return Json.obj("favoriteFlag", 0);
        }
        req.store.list("favorites").add(Json.obj("customerId", me.id(), "favoriteType", type, "id", id,
                "createTime", Catalog.format(System.currentTimeMillis())));
        return Json.obj("favoriteFlag", 1);
    }

    /** The favourite projects or tasks (seed objects), newest favourite first. */
    static List<JsonObject> favorites(Store store, Customer me, int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : Json.objects(store.list("favorites"))) {
            if (Json.lng(f, "customerId", -1) == me.id() && Json.integer(f, "favoriteType", 0) == type) {
                JsonObject o = store.byId(type == 2 ? "projects" : "tasks", Json.lng(f, "id", 0));
                if (o != null) {
                    out.add(0, o);
                }
            }
        }
        return out;
    }

    static Object getFavoriteProjects(Req req) throws ApiException {
        Customer me = req.customer();
        List<JsonObject> list = favorites(req.store, me, 2);
        double[] pos = Catalog.position(req, me);
        JsonArray out = new JsonArray();
        for (JsonObject p : Catalog.page(list, req.intParam("page", 1), req.intParam("count", 8))) {
            out.add(Catalog.projectItem(req.store, p, me, Catalog.cityId(req, me), Catalog.SORT_DEFAULT, pos[0], pos[1]));
        }
        return Json.obj("totalNum", list.size(), "returnMsg", list.isEmpty() ? "Projects you keep show up here." : "",
                "projects", out);
    }

    static Object getFavoriteTasks(Req req) throws ApiException {
        Customer me = req.customer();
        List<JsonObject> list = favorites(req.store, me, 1);
        JsonArray out = new JsonArray();
        for (JsonObject t : Catalog.page(list, req.intParam("page", 1), req.intParam("count", 8))) {
            out.add(Catalog.taskItem(req.store, t, me));
        }
        return Json.obj("totalNum", list.size(), "returnMsg", list.isEmpty() ? "Tasks you keep show up here." : "",
                "tasks", out);
    }

    /** Removes favourites (ids "[1,2]" or "1,2") of one type. */
    static Object delFavorites(Req req) throws ApiException {
        Customer me = req.customer();
        int type = req.intParam("favoriteType", 1);
        for (long id : Catalog.idList(req.require("ids"))) {
            JsonObject f = favorite(req.store, me, type, id);
            if (f != null) {
                req.store.list("favorites").remove(f);
            }
        }
        return new JsonObject();
    }

    // ---- language, devices, account ----

    /** The language index LanguageSettingActivity sends (0 en, 1 zh, 2 ms, 3 vi, 4 km). */
    static final String[] LANGUAGES = {"en", "zh", "ms", "vi", "km"};

    static Object updateLanguage(Req req) throws ApiException {
        Customer me = req.customer();
        int index = req.intParam("language", -1);
        if (index < 0 || index >= LANGUAGES.length) {
            throw ApiException.bad("language");
        }
        me.set("language", LANGUAGES[index]);
        return Json.obj("status", 0, "language", LANGUAGES[index]);
    }

    static JsonObject device(Store store, long deviceId) {
        for (JsonObject d : Json.objects(store.list("devices"))) {
            if (Json.lng(d, "deviceId", -1) == deviceId) {
                return d;
            }
        }
        return null;
    }

    /** Registers (or finds, by deviceToken) the device for push messages; answers its id and push flag. */
    static Object registerDevice(Req req) throws ApiException {
        Customer me = req.optionalCustomer();
        String token = req.param("deviceToken", "");
        int flag = req.intParam("devicePushFlag", 1);
        JsonObject d = null;
        for (JsonObject o : Json.objects(req.store.list("devices"))) {
            if (!token.isEmpty() && token.equals(Json.str(o, "deviceToken", ""))) {
                d = o;
            }
        }
        if (d == null) {
            d = Json.obj("deviceId", req.store.nextId("devices"), "deviceType", req.intParam("deviceType", 2),
                    "deviceToken", token);
            req.store.list("devices").add(d);
        }
        d.addProperty("devicePushFlag", flag);
        if (me != null) {
            d.addProperty("customerId", me.id());
        }
        return Json.obj("deviceId", Json.lng(d, "deviceId", 0), "devicePushFlag", flag);
    }

    /**
     * Turns push messages of the device (deviceId; 0 = not registered: the customer's own flag)
     * on or off; answers the new flag.
     */
    static Object updateDevicePushFlag(Req req) throws ApiException {
        long deviceId = req.longParam("deviceId", 0);
        JsonObject d = deviceId > 0 ? device(req.store, deviceId) : null;
        if (d == null) {
            Customer me = req.customer();
            int flag = Json.integer(me.json, "devicePushFlag", 1) == 1 ? 0 : 1;
            me.set("devicePushFlag", flag);
            return Json.obj("devicePushFlag", flag);
        }
        int flag = Json.integer(d, "devicePushFlag", 1) == 1 ? 0 : 1;
        d.addProperty("devicePushFlag", flag);
        return Json.obj("devicePushFlag", flag);
    }

    /** Links the device to the logged-in customer; answers its push flag. */
    static Object updateDeviceId(Req req) throws ApiException {
        Customer me = req.customer();
        JsonObject d = device(req.store, req.longParam("deviceId", 0));
        if (d == null) {
            return Json.obj("devicePushFlag", Json.integer(me.json, "devicePushFlag", 1));
        }
        d.addProperty("customerId", me.id());
        return Json.obj("devicePushFlag", Json.integer(d, "devicePushFlag", 1));
    }

    /** Deletes the account and ends its sessions. */
    static Object cancelCustomer(Req req) throws ApiException {
        Customer me = req.customer();
        req.store.removeCustomer(me.id());
        return new JsonObject();
    }

    /** The new profile photo (multipart "photo"), kept by the file service; answers its URL. */
    static Object uploadPhoto2(Req req) throws ApiException {
        Customer me = req.customer();
        Req.Upload photo = req.files.get("photo");
        if (photo == null || photo.bytes.length == 0) {
            throw ApiException.missing("photo");
        }
        String yiid = FileServiceHandlers.save(req.store, me.id(), photo.fileName == null ? "photo.jpg" : photo.fileName,
                photo.contentType == null ? "image/jpeg" : photo.contentType, photo.bytes);
        String url = req.base() + "/fs/files/" + yiid;
        me.set("customerImage", url);
        return Json.obj("customerImage", url);
    }

    // ---- payment accounts ----

    static String paymentKey(int kind) {
        return kind == 1 ? "paymentInfo" : "paymentInfo" + kind;
    }

    static Object getPaymentInfo(Req req, int kind) throws ApiException {
        Customer me = req.customer();
        JsonObject info = Json.has(me.json, paymentKey(kind)) ? me.json.getAsJsonObject(paymentKey(kind)) : null;
        JsonObject result = Json.obj("sendCodeFlag", info == null ? 0 : 1,
                "paymentId", Json.str(info, "paymentId", ""), "paymentName", Json.str(info, "paymentName", ""));
        if (kind == 1) {
            result.addProperty("identifyNo", Json.str(info, "identifyNo", ""));
        } else {
            result.addProperty("ICNumber", Json.str(info, "ICNumber", ""));
        }
        if (kind == 2) {
            String code = Json.str(info, "bankCode", "");
            result.addProperty("bankCode", code);
            result.addProperty("bankName", bankName(req.store, code));
        }
        return result;
    }

    static String bankName(Store store, String code) {
        for (JsonObject b : Json.objects(store.list("paymentBanks"))) {
            if (code.equals(Json.str(b, "bankCode", ""))) {
                return Json.str(b, "bankName", "");
            }
        }
        return "";
    }

    /**
     * Sets the payment account; changing one already set needs the SMS code (token of sendCode and
     * verifyCode). A masked identity number sent back unchanged keeps the one on record.
     */
    static Object updatePaymentInfo(Req req, int kind) throws ApiException {
        Customer me = req.customer();
        String key = paymentKey(kind);
        JsonObject old = Json.has(me.json, key) ? me.json.getAsJsonObject(key) : null;
        String paymentId = req.require("paymentId");
        String paymentName = req.require("paymentName");
        String idKey = kind == 1 ? "identifyNo" : "ICNumber";
        String idNo = req.require(idKey);
        if (idNo.contains("*") && old != null) {
            idNo = Json.str(old, idKey, idNo);
        }
        JsonObject info = Json.obj("paymentId", paymentId, "paymentName", paymentName, idKey, idNo);
        if (kind == 2) {
            String bankCode = req.require("bankCode");
            if (bankName(req.store, bankCode).isEmpty()) {
                throw ApiException.bad("bankCode");
            }
            info.addProperty("bankCode", bankCode);
        }
        Store.SmsCode code = null;
        if (old != null) {
            if (!req.has("token")) {
                throw new ApiException(ApiException.WRONG_CODE, "Please get a verification code first.");
            }
            code = kind == 3 ? AccountHandlers.verifiedCode(req, me.countryCode(), null, CHANNEL_SMART_PAY)
                    : AccountHandlers.verifiedCode(req, me.countryCode(), me.cellphone(), CHANNEL_PAYMENT);
        }
        me.json.add(key, info);
        if (code != null) {
            code.used = true;
        }
        return new JsonObject();
    }

    // ---- phone, name, personal info ----

    /**
     * Moves the account to a new number: the old number proven by the checkCode token of a channel 5
     * code (oldToken), the new one by a channel 6 code (token of sendCode and verifyCode).
     */
    static Object updateCellphone(Req req) throws ApiException {
        Customer me = req.customer();
        Store.SmsCode oldCode = req.store.codeByToken(req.require("oldToken"));
        if (oldCode == null || !req.param("oldToken").equals(oldCode.verifiedToken)
                || oldCode.channelId != AccountHandlers.CHANNEL_OLD_PHONE
                || !oldCode.phoneKey.equals(Store.phoneKey(me.countryCode(), me.cellphone())) || oldCode.used) {
            throw new ApiException(ApiException.WRONG_CODE, "Please verify your current number first.");
        }
        int cc = AccountHandlers.countryCode(req, me);
        String national = Store.nationalNumber(cc, req.require("cellphone"));
        if (req.store.customerByPhone(cc, national) != null) {
            throw new ApiException(ApiException.ALREADY_REGISTERED, "This mobile number is already registered.");
        }
        Store.SmsCode code = AccountHandlers.verifiedCode(req, cc, national, AccountHandlers.CHANNEL_NEW_PHONE);
        me.set("cellphone", national);
        me.set("countryCode", cc);
        oldCode.used = true;
        code.used = true;
        return Json.obj("cellphone", national, "countryCode", cc);
    }

    /** The name can be changed once; it must be 2 to 20 characters and not taken. */
    static Object updateCustomerName(Req req) throws ApiException {
        Customer me = req.customer();
        String name = req.require("customerName");
        if (Json.integer(me.json, "customerNameChanged", 0) == 1) {
            throw new ApiException(ApiException.BAD_PARAM, "The user name can only be changed once.");
        }
        if (name.length() < 2 || name.length() > 20) {
            throw new ApiException(ApiException.BAD_PARAM, "The user name must have 2 to 20 characters.");
        }
        Customer other = req.store.customerByName(name);
        if (other != null && other.id() != me.id()) {
            throw new ApiException(ApiException.BAD_PARAM, "This user name is taken.");
        }
        me.set("customerName", name);
        me.set("customerNameChanged", 1);
        return new JsonObject();
    }

    static Object getCustomerPersonalInfo(Req req) throws ApiException {
        Customer me = req.customer();
        String paymentName = "";
        for (int kind = 1; kind <= 3 && paymentName.isEmpty(); kind++) {
            if (Json.has(me.json, paymentKey(kind))) {
                paymentName = Json.str(me.json.getAsJsonObject(paymentKey(kind)), "paymentName", "");
            }
        }
        JsonArray surveys = new JsonArray();
        for (JsonObject s : Json.objects(req.store.list("surveys"))) {
            surveys.add(Json.obj("icon", Json.str(s, "icon", ""), "name", Json.str(s, "name", ""), "link", Json.str(s, "link", "")));
        }
        return Json.obj("customerName", me.name(), "paymentName", paymentName, "customerImage", me.image(),
                "cellphone", me.cellphone(), "countryCode", me.countryCode(),
                "customerNameAllowUpdate", Json.integer(me.json, "customerNameChanged", 0) == 1 ? 0 : 1,
                "surveys", surveys);
    }

    // ---- profile fields ----

    static JsonObject profileValues(Customer me) {
        if (!Json.has(me.json, "profiles")) {
            me.json.add("profiles", new JsonObject());
        }
        return me.json.getAsJsonObject("profiles");
    }

    static Object getMyProfiles(Req req) throws ApiException {
        Customer me = req.customer();
        JsonObject values = profileValues(me);
        JsonArray out = new JsonArray();
        for (JsonObject f : Json.objects(req.store.list("profileFields"))) {
            String seq = String.valueOf(Json.integer(f, "seq", 0));
            String value = Json.str(values, seq, "");
            out.add(Json.obj("seq", Json.integer(f, "seq", 0), "name", Json.str(f, "name", ""), "value", value,
                    "allowUpdate", Json.integer(f, "allowUpdate", 1), "status", value.isEmpty() ? 0 : 1,
                    "comment", value, "options", Json.arr(f, "options").deepCopy()));
        }
        return Json.obj("profiles", out);
    }

    /**
     * Saves profile fields: profiles is {"profiles":[{seq, value}]} (or the bare array); a number
     * for a field with options picks that option. status 0 = saved.
     */
    static Object updateMyProfiles(Req req) throws ApiException {
        Customer me = req.customer();
        JsonArray items;
        try {
            JsonElement e = JsonParser.parseString(req.require("profiles"));
            items = e.isJsonArray() ? e.getAsJsonArray() : Json.arr(e.getAsJsonObject(), "profiles");
        } catch (RuntimeException e) {
            throw ApiException.bad("profiles");
        }
        JsonObject values = profileValues(me);
        for (JsonObject item : Json.objects(items)) {
            int seq = Json.integer(item, "seq", -1);
            JsonObject field = null;
            for (JsonObject f : Json.objects(req.store.list("profileFields"))) {
                if (Json.integer(f, "seq", -2) == seq) {
                    field = f;
                }
            }
            if (field == null) {
                throw ApiException.bad("profiles (seq " + seq + ")");
            }
            if (Json.integer(field, "allowUpdate", 1) == 0) {
                throw new ApiException(ApiException.BAD_PARAM, Json.str(field, "name", "") + " cannot be changed.");
            }
            String value = Json.str(item, "value", "");
            JsonArray options = Json.arr(field, "options");
            if (options.size() > 0 && value.matches("\\d+")) {
                int index = Integer.parseInt(value);
                if (index >= options.size()) {
                    throw ApiException.bad("profiles (value of seq " + seq + ")");
                }
                value = options.get(index).getAsString();
            }
            values.addProperty(String.valueOf(seq), value);
        }
        return Json.obj("status", 0);
    }

    // ---- coupons, tags, settings, surveys ----

    /** searchType 1: coupons still usable; 2: used or expired ones. */
    static Object getCoupons(Req req) throws ApiException {
        Customer me = req.customer();
        boolean valid = req.intParam("searchType", 1) == 1;
        List<JsonObject> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonObject c : Json.objects(req.store.list("coupons"))) {
            if (Json.lng(c, "customerId", -1) != me.id()) {
                continue;
            }
            boolean usable = Json.integer(c, "status", 1) == 1 && Catalog.time(Json.str(c, "expiredTime")) >= now;
            if (usable == valid) {
                JsonObject row = c.deepCopy();
                row.remove("customerId");
                row.addProperty("status", usable ? 1 : 2);
                list.add(row);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : Catalog.page(list, req.intParam("page", 1), req.intParam("count", 8))) {
            out.add(c);
        }
        return Json.obj("totalNum", list.size(), "coupons", out);
    }

    static JsonObject tagRow(JsonObject tag) {
        return Json.obj("id", Json.lng(tag, "id", 0), "name", Json.str(tag, "name", ""), "icon", Json.str(tag, "icon", ""));
    }

    /** All tags the customer can pick from (the picked ones, tagIds, left out), paged. */
    static Object getSystemTags(Req req) throws ApiException {
        List<Long> picked = Catalog.idList(req.param("tagIds"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject tag : Json.objects(req.store.list("tags"))) {
            if (!picked.contains(Json.lng(tag, "id", 0))) {
                list.add(tagRow(tag));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject t : Catalog.page(list, req.intParam("page", 1), req.intParam("count", 60))) {
            out.add(t);
        }
        return Json.obj("totalNum", list.size(), "tags", out);
    }

    /** The picked tags (tagIds, in that order) and the others, paged. */
    static Object getSystemTags2(Req req) throws ApiException {
        List<Long> picked = Catalog.idList(req.param("tagIds"));
        JsonArray mine = new JsonArray();
        for (long id : picked) {
            JsonObject tag = req.store.byId("tags", id);
            if (tag != null) {
                mine.add(tagRow(tag));
            }
        }
        JsonObject others = (JsonObject) getSystemTags(req);
        return Json.obj("customerTags", mine, "systemTags", others.get("tags"), "totalNum", others.get("totalNum"));
    }

    /** Upload settings: whether to send JPEGs as WebP, and the size (KB) above which files go in parts. */
    static Object getCustomerAttribute(Req req) throws ApiException {
        req.customer();
        return Json.obj("jpgToWebp", req.store.configInt("jpgToWebp", 0),
                "uploadLimitSize", req.store.configInt("uploadLimitSize", 2048));
    }

    static Object getCustomerSurveyInfo(Req req) throws ApiException {
        req.customer();
        JsonArray out = new JsonArray();
        for (Iterator<JsonObject> it = Json.objects(req.store.list("surveys")).iterator(); it.hasNext(); ) {
            JsonObject s = it.next();
            out.add(Json.obj("icon", Json.str(s, "icon", ""), "name", Json.str(s, "name", ""), "link", Json.str(s, "link", "")));
        }
        return Json.obj("surveys", out);
    }
}
