// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The account endpoints (UserService): picture code, SMS code, register, log-in (password and SMS),
 * third-party log-in (an id bound to an account: by registering with it or binding it to an
 * existing account; a partner deep link creates its own account), log-out, password
 * reset/change/check, invitation code check and the customer's city.
 */
public class AccountHandlers implements HandlerGroup {

    /** sendCode channels the app uses. */
    static final int CHANNEL_REGISTER = 1;
    static final int CHANNEL_FORGET_PASSWORD = 3;
    static final int CHANNEL_QUICK_LOGIN = 4;
    static final int CHANNEL_OLD_PHONE = 5;
    static final int CHANNEL_NEW_PHONE = 6;

    @Override
    public void register(Router router, Store store) {
        router.add("2/customers/getPictureVerifyCode", AccountHandlers::getPictureVerifyCode);
        router.add("2/customers/checkPicVerifyCode", AccountHandlers::checkPicVerifyCode);
        router.add("2/customers/sendCode", AccountHandlers::sendCode);
        router.add("2/customers/checkCode", AccountHandlers::checkCode);
        router.add("2/customers/register", AccountHandlers::register);
        router.add("2/customers/login", AccountHandlers::login);
        router.add("2/customers/quickLogin", AccountHandlers::quickLogin);
        router.add("2/customers/quickRegister", AccountHandlers::quickRegister);
        router.add("2/customers/logout", AccountHandlers::logout);
        router.add("2/customers/resetPassword", AccountHandlers::resetPassword);
        router.add("2/customers/checkRecommendCode", AccountHandlers::checkRecommendCode);
        router.add("2/customers/updateCityId", AccountHandlers::updateCityId);
        router.add("2/customers/loginForThirdParty", AccountHandlers::loginForThirdParty);
        router.add("2/customers/registerForThirdParty", AccountHandlers::registerForThirdParty);
        router.add("2/customers/bindCustomer", AccountHandlers::bindCustomer);
        router.add("2/customers/create3rdCustomer", AccountHandlers::create3rdCustomer);
        router.add("2/customers/checkPassword", AccountHandlers::checkPassword);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- picture code ----

    /** A new picture code for the phone, as a PNG (the app decodes the raw bytes). */
    static Object getPictureVerifyCode(Req req) throws Exception {
        String cellphone = req.require("cellphone");
        String code = req.store.newCaptcha(cellphone);
        return new Raw("image/png", Images.captcha(code, req.store.random()));
    }

    static void checkCaptcha(Req req, String cellphone, String picCode) throws ApiException {
        Store.Captcha captcha = req.store.captcha(cellphone);
        long ttl = req.store.configLong("picCodeTtlSeconds", 300) * 1000L;
        if (captcha == null || System.currentTimeMillis() - captcha.createdAt > ttl) {
            throw new ApiException(ApiException.WRONG_PIC_CODE, "The picture code has expired, please refresh it.");
        }
        if (!captcha.code.equalsIgnoreCase(picCode.trim())) {
            throw new ApiException(ApiException.WRONG_PIC_CODE, "Wrong picture code.");
        }
    }

    static Object checkPicVerifyCode(Req req) throws ApiException {
        checkCaptcha(req, req.require("cellphone"), req.require("picCode"));
        return new JsonObject();
    }

    // ---- SMS code ----

    static int countryCode(Req req, Customer fallback) {
        int cc = Store.parseCountryCode(req.param("countryCode"));
        if (cc == 0) {
            cc = fallback != null ? fallback.countryCode() : req.store.configInt("defaultCountry", 60);
        }
        return cc;
    }

    static String masked(int cc, String national) {
        if (national.length() <= 5) {
            return "+" + cc + " " + national;
        }
        return "+" + cc + " " + national.substring(0, 2) + "****" + national.substring(national.length() - 3);
    }

    /**
     * Sends (generates) a 6-digit code for the phone and channel and answers its token. The phone of
     * the logged-in customer is used when none is given (payment channels). A picture code, when
     * sent, must match; the China edition (no Channel header) must send one to register. Asking again
     * within the resend interval answers 20101 with the code already sent.
     */
    static Object sendCode(Req req) throws ApiException {
        int channel = req.intParam("channelId", 0);
        if (channel <= 0) {
            throw ApiException.missing("channelId");
        }
        Customer me = null;
        String cellphone = req.param("cellphone");
        if (cellphone == null) {
            me = req.customer();
            cellphone = me.cellphone();
        }
        int cc = countryCode(req, me != null ? me : quietCustomer(req));
        String national = Store.nationalNumber(cc, cellphone);
        if (national.length() < 6 || national.length() > 12) {
            throw new ApiException(ApiException.BAD_PARAM, "Please enter a valid mobile number.");
        }
        String picCode = req.param("picCode");
        if (picCode != null) {
            checkCaptcha(req, cellphone, picCode);
            req.store.dropCaptcha(cellphone);
        } else if (channel == CHANNEL_REGISTER && req.header("Channel") == null) {
            throw new ApiException(ApiException.WRONG_PIC_CODE, "Please enter the picture code.");
        }
        Customer owner = req.store.customerByPhone(cc, national);
        if ((channel == CHANNEL_REGISTER || channel == CHANNEL_NEW_PHONE) && owner != null) {
            throw new ApiException(ApiException.ALREADY_REGISTERED, "This mobile number is already registered.");
        }
        if ((channel == CHANNEL_FORGET_PASSWORD || channel == CHANNEL_OLD_PHONE) && owner == null) {
            throw new ApiException(ApiException.NOT_REGISTERED, "This mobile number is not registered.");
        }
        Store.SmsCode last = req.store.lastCode(cc, national, channel);
        long interval = req.store.configLong("smsResendSeconds", 60) * 1000L;
        if (last != null && !last.used && !last.expired() && System.currentTimeMillis() - last.sentAt < interval) {
            long wait = (interval - (System.currentTimeMillis() - last.sentAt)) / 1000 + 1;
            throw new ApiException(ApiException.ALERT_AND_REDIRECTION,
                    "A code was already sent to " + masked(cc, national) + "; you can ask for a new one in "
                            + wait + " s.").with("token", last.token);
        }
        Store.SmsCode code = req.store.issueCode(cc, national, channel);
        return Json.obj("token", code.token,
                "message", "A verification code has been sent to " + masked(cc, national) + ".");
    }

    /** The logged-in customer when a valid Token is sent, else null (no error). */
    static Customer quietCustomer(Req req) {
        try {
            return req.optionalCustomer();
        } catch (ApiException e) {
            return null;
        }
    }

    /**
     * The SMS code a later step refers to by its token: either the checkCode token, or the sendCode
     * token together with the right verifyCode. Checks phone, channel (when > 0), expiry and use.
     */
    static Store.SmsCode verifiedCode(Req req, int cc, String cellphone, int channel) throws ApiException {
        String token = req.param("token");
        Store.SmsCode code = req.store.codeByToken(token);
        if (code == null) {
            throw new ApiException(ApiException.WRONG_CODE, "Please get a verification code first.");
        }
        if (cellphone != null && !code.phoneKey.equals(Store.phoneKey(cc, cellphone))) {
            throw new ApiException(ApiException.WRONG_CODE, "The verification code was sent to another number.");
        }
        if (channel > 0 && code.channelId != channel) {
            throw new ApiException(ApiException.WRONG_CODE, "Please get a new verification code.");
        }
        if (code.used) {
            throw new ApiException(ApiException.CODE_EXPIRED, "The verification code was already used, please get a new one.");
        }
        String verifyCode = req.param("verifyCode");
        if (token.equals(code.verifiedToken)) {
            long grace = req.store.configLong("verifiedCodeTtlSeconds", 1800) * 1000L;
            if (System.currentTimeMillis() > code.sentAt + grace) {
                throw new ApiException(ApiException.CODE_EXPIRED, "The verification has expired, please get a new code.");
            }
            if (verifyCode != null && !verifyCode.equals(code.code)) {
                throw new ApiException(ApiException.WRONG_CODE, "Wrong verification code.");
            }
            return code;
        }
        matchCode(req, code, verifyCode);
        return code;
    }

    static void matchCode(Req req, Store.SmsCode code, String verifyCode) throws ApiException {
        if (code.expired()) {
            throw new ApiException(ApiException.CODE_EXPIRED, "The verification code has expired, please get a new one.");
        }
        if (code.attempts >= req.store.configInt("smsMaxAttempts", 5)) {
            throw new ApiException(ApiException.CODE_EXPIRED, "Too many wrong attempts, please get a new code.");
        }
        if (verifyCode == null) {
            throw ApiException.missing("verifyCode");
        }
        if (!verifyCode.equals(code.code)) {
            code.attempts++;
            throw new ApiException(ApiException.WRONG_CODE, "Wrong verification code.");
        }
    }

    /** Checks the code typed by the user; answers the token the next step (register, reset...) sends. */
    static Object checkCode(Req req) throws ApiException {
        String token = req.require("token");
        Store.SmsCode code = req.store.codeByToken(token);
        if (code == null) {
            throw new ApiException(ApiException.WRONG_CODE, "Please get a verification code first.");
        }
        String cellphone = req.param("cellphone");
        if (cellphone != null && !code.phoneKey.equals(Store.phoneKey(countryCode(req, null), cellphone))
                && !code.cellphone.equals(Store.nationalNumber(code.countryCode, cellphone))) {
            throw new ApiException(ApiException.WRONG_CODE, "The verification code was sent to another number.");
        }
        int channel = req.intParam("channelId", 0);
        if (channel > 0 && channel != code.channelId) {
            throw new ApiException(ApiException.WRONG_CODE, "Please get a new verification code.");
        }
        if (code.used) {
            throw new ApiException(ApiException.CODE_EXPIRED, "The verification code was already used, please get a new one.");
        }
        matchCode(req, code, req.param("verifyCode"));
        if (code.verifiedToken == null) {
            code.verifiedToken = req.store.newToken();
        }
        return Json.obj("token", code.verifiedToken);
    }

    // ---- register / log in ----

    static void checkPassword(String pwd) throws ApiException {
        if (pwd == null || pwd.length() < 6 || pwd.length() > 32) {
            throw new ApiException(ApiException.BAD_PASSWORD, "The password must have 6 to 32 characters.");
        }
    }

    /** Device and city fields the log-in and register calls send, kept on the customer. */
    static void keepDevice(Req req, Customer c) throws ApiException {
        for (String key : new String[]{"deviceId", "mac", "androidId", "channelId"}) {
            if (req.has(key)) {
                c.set(key, req.param(key));
            }
        }
        if (req.has("cityId")) {
            c.set("cityId", req.longParam("cityId", 0));
        }
        if (req.has("gpsCityId")) {
            c.set("gpsCityId", req.longParam("gpsCityId", 0));
        }
        c.set("lastLoginTime", now());
    }

    static Customer newCustomer(Req req, int cc, String national, String password) throws ApiException {
        Customer referrer = null;
        String recommend = req.param("recommendCode");
        if (recommend != null) {
            referrer = req.store.customerByRecommendCode(recommend);
            if (referrer == null) {
                throw new ApiException(ApiException.BAD_RECOMMEND_CODE, "This invitation code does not exist.");
            }
        }
        JsonObject json = Json.obj("cellphone", national, "countryCode", cc,
                "customerImage", "", "recommendCode", req.store.newRecommendCode(),
                "registerTime", now());
        if (password != null) {
            json.addProperty("password", password);
        }
        Customer c = req.store.addCustomer(json);
        c.set("customerName", "User" + c.id());
        if (referrer != null) {
            c.set("referrerId", referrer.id());
        }
        keepDevice(req, c);
        return c;
    }

    /** LoginResult plus the newcomer task offer (taskId 0 = none) and its message. */
    static JsonObject registerResult(Req req, Customer c) {
        Store.Session s = req.store.login(c, req.param("deviceId"));
        JsonObject result = c.loginResult(s.token);
        long taskId = req.store.configLong("registerTaskId", 0);
        if (taskId != 0 && req.store.byId("tasks", taskId) == null) {
            taskId = 0;
        }
        result.addProperty("taskId", taskId);
        result.addProperty("message", req.store.configString("registerMessage", ""));
        return result;
    }

    static Object register(Req req) throws ApiException {
        String cellphone = req.require("cellphone");
        int cc = countryCode(req, null);
        String password = req.param("password");
        checkPassword(password);
        String national = Store.nationalNumber(cc, cellphone);
        if (req.store.customerByPhone(cc, national) != null) {
            throw new ApiException(ApiException.ALREADY_REGISTERED, "This mobile number is already registered.");
        }
        Store.SmsCode code = verifiedCode(req, cc, national, CHANNEL_REGISTER);
        Customer c = newCustomer(req, cc, national, password);
        code.used = true;
        return registerResult(req, c);
    }

    /** Password log-in by phone number (with countryCode) or by customer name. */
    static Object login(Req req) throws ApiException {
        Customer c = passwordCustomer(req);
        keepDevice(req, c);
        Store.Session s = req.store.login(c, req.param("deviceId"));
        return c.loginResult(s.token);
    }

    /** The account of customerName (phone number with countryCode, or name) whose password is right. */
    static Customer passwordCustomer(Req req) throws ApiException {
        String name = req.require("customerName");
        String password = req.require("password");
        Customer c = null;
        int cc = Store.parseCountryCode(req.param("countryCode"));
        if (cc > 0) {
            c = req.store.customerByPhone(cc, name);
        }
        if (c == null) {
            c = req.store.customerByName(name);
        }
        if (c == null && cc == 0) {
            c = req.store.customerByPhone(req.store.configInt("defaultCountry", 60), name);
        }
        if (c == null) {
            throw new ApiException(ApiException.NOT_REGISTERED, "This account does not exist.");
        }
        if (!c.hasPassword()) {
            throw new ApiException(ApiException.WRONG_PASSWORD, "No password is set for this account; log in with an SMS code.");
        }
        if (!c.password().equals(password)) {
            throw new ApiException(ApiException.WRONG_PASSWORD, "Wrong account or password.");
        }
        return c;
    }

    /**
     * Log-in with an SMS code (cellphone, countryCode, token of sendCode, verifyCode). An unknown
     * number answers 20302 (ACCOUNT_NOT_BOUND, LoginActivity then calls quickRegister with the same
     * code).
     */
    static Object quickLogin(Req req) throws ApiException {
        String cellphone = req.require("cellphone");
        int cc = countryCode(req, null);
        Store.SmsCode code = verifiedCode(req, cc, cellphone, 0);
        Customer c = req.store.customerByPhone(cc, cellphone);
        if (c == null) {
            throw new ApiException(ApiException.ACCOUNT_NOT_BOUND, "This mobile number has no account yet.");
        }
        code.used = true;
        keepDevice(req, c);
        Store.Session s = req.store.login(c, req.param("deviceId"));
        return c.loginResult(s.token);
    }

    /** Registers the number checked by an SMS code, without a password, and logs it in. */
    static Object quickRegister(Req req) throws ApiException {
        String cellphone = req.require("cellphone");
        int cc = countryCode(req, null);
        String national = Store.nationalNumber(cc, cellphone);
        if (req.store.customerByPhone(cc, national) != null) {
            throw new ApiException(ApiException.ALREADY_REGISTERED, "This mobile number is already registered.");
        }
        Store.SmsCode code = verifiedCode(req, cc, national, 0);
        String password = req.param("password");
        if (password != null) {
            checkPassword(password);
        }
        Customer c = newCustomer(req, cc, national, password);
        code.used = true;
        return registerResult(req, c);
    }

    // ---- third-party accounts ----

    /** The customer the third-party id of that type is bound to, or null. */
    static Customer boundCustomer(Store store, String type, String id) {
        for (Customer c : store.customers()) {
            for (JsonObject b : Json.objects(Json.arr(c.json, "thirdParties"))) {
                if (type.equals(Json.str(b, "thirdPartyType", "")) && id.equals(Json.str(b, "thirdPartyId", ""))) {
                    return c;
                }
            }
        }
        return null;
    }

    static void bind(Customer c, String type, String id) {
        com.google.gson.JsonArray list = Json.arr(c.json, "thirdParties");
        list.add(Json.obj("thirdPartyType", Integer.parseInt(type), "thirdPartyId", id));
        c.json.add("thirdParties", list);
    }

    static String thirdPartyType(Req req) throws ApiException {
        String type = req.require("thirdPartyType");
        try {
            return String.valueOf(Integer.parseInt(type));
        } catch (NumberFormatException e) {
            throw ApiException.bad("thirdPartyType");
        }
    }

    /** Log-in with a third-party id; an id bound to no account answers 20302 (the app opens registration). */
    static Object loginForThirdParty(Req req) throws ApiException {
        String type = thirdPartyType(req);
        String id = req.require("thirdPartyId");
        Customer c = boundCustomer(req.store, type, id);
        if (c == null) {
            throw new ApiException(ApiException.ACCOUNT_NOT_BOUND, "This account is not linked to any user yet.");
        }
        keepDevice(req, c);
        Store.Session s = req.store.login(c, req.param("deviceId"));
        return c.loginResult(s.token);
    }

    /**
     * Registers the phone (checked by an SMS code: token of checkCode and verifyCode) for a
     * third-party id and binds the id; the password may be empty.
     */
    static Object registerForThirdParty(Req req) throws ApiException {
        String type = thirdPartyType(req);
        String id = req.require("thirdPartyId");
        if (boundCustomer(req.store, type, id) != null) {
            throw new ApiException(ApiException.ALREADY_BOUND, "This account is already linked to a user.");
        }
        String cellphone = req.require("cellphone");
        int cc = countryCode(req, null);
        String national = Store.nationalNumber(cc, cellphone);
        if (req.store.customerByPhone(cc, national) != null) {
            throw new ApiException(ApiException.ALREADY_REGISTERED,
                    "This mobile number is already registered; link your account to it instead.");
        }
        Store.SmsCode code = verifiedCode(req, cc, national, CHANNEL_REGISTER);
        String password = req.param("password");
        if (password != null) {
            checkPassword(password);
        }
        Customer c = newCustomer(req, cc, national, password);
        bind(c, type, id);
        code.used = true;
        return registerResult(req, c);
    }

    /** Binds a third-party id to an existing account (its name or phone and password) and logs it in. */
    static Object bindCustomer(Req req) throws ApiException {
        String type = thirdPartyType(req);
        String id = req.require("thirdPartyId");
        Customer c = passwordCustomer(req);
        Customer owner = boundCustomer(req.store, type, id);
        if (owner != null && owner.id() != c.id()) {
            throw new ApiException(ApiException.ALREADY_BOUND, "This account is already linked to another user.");
        }
        if (owner == null) {
            bind(c, type, id);
        }
        keepDevice(req, c);
        Store.Session s = req.store.login(c, req.param("deviceId"));
        return c.loginResult(s.token);
    }

    /**
     * A partner's deep link (channel, the partner's user id as uid/userId, optional cellphone and
     * name): logs in the account made for that partner user, making it on first use.
     */
    static Object create3rdCustomer(Req req) throws ApiException {
        String channel = req.require("channel");
        String id = req.param("uid", req.param("userId", req.param("cellphone")));
        if (id == null) {
            throw ApiException.missing("uid");
        }
        Customer c = null;
        for (Customer o : req.store.customers()) {
            if (channel.equals(Json.str(o.json, "partnerChannel", "")) && id.equals(Json.str(o.json, "partnerId", ""))) {
                c = o;
            }
        }
        if (c == null) {
            int cc = countryCode(req, null);
            String phone = Store.nationalNumber(cc, req.param("cellphone", ""));
            c = req.store.addCustomer(Json.obj("cellphone", phone, "countryCode", cc, "customerImage", "",
                    "recommendCode", req.store.newRecommendCode(), "registerTime", now(),
                    "partnerChannel", channel, "partnerId", id));
            c.set("customerName", req.param("customerName", channel + c.id()));
        }
        keepDevice(req, c);
        Store.Session s = req.store.login(c, req.param("deviceId"));
        return c.loginResult(s.token);
    }

    /** passwordFlag: whether the account has a password (the change screen then asks for the old one). */
    static Object checkPassword(Req req) throws ApiException {
        return Json.obj("passwordFlag", req.customer().hasPassword());
    }

    static Object logout(Req req) throws ApiException {
        req.customer();
        req.store.logout(req.header("Token"));
        return new JsonObject();
    }

    /**
     * Two forms: forgotten password (cellphone, countryCode, token of checkCode, verifyCode,
     * password; ends all sessions of the account) and change password while logged in
     * (oldPassword unless the account has none, password).
     */
    static Object resetPassword(Req req) throws ApiException {
        String password = req.param("password");
        if (req.has("token") && req.has("cellphone")) {
            int cc = countryCode(req, null);
            String national = Store.nationalNumber(cc, req.param("cellphone"));
            Customer c = req.store.customerByPhone(cc, national);
            if (c == null) {
                throw new ApiException(ApiException.NOT_REGISTERED, "This mobile number is not registered.");
            }
            Store.SmsCode code = verifiedCode(req, cc, national, CHANNEL_FORGET_PASSWORD);
            checkPassword(password);
            c.set("password", password);
            code.used = true;
            req.store.endSessions(c.id(), null);
            return new JsonObject();
        }
        Customer c = req.customer();
        if (c.hasPassword()) {
            String old = req.param("oldPassword");
            if (old == null) {
                throw ApiException.missing("oldPassword");
            }
            if (!old.equals(c.password())) {
                throw new ApiException(ApiException.WRONG_PASSWORD, "The current password is wrong.");
            }
        }
        checkPassword(password);
        c.set("password", password);
        req.store.endSessions(c.id(), req.header("Token").trim());
        return new JsonObject();
    }

    static Object checkRecommendCode(Req req) throws ApiException {
        String code = req.require("recommendCode");
        Customer owner = req.store.customerByRecommendCode(code);
        if (owner == null) {
            throw new ApiException(ApiException.BAD_RECOMMEND_CODE, "This invitation code does not exist.");
        }
        return new JsonObject();
    }

    /** Keeps the selected city, GPS city and position of the logged-in customer. */
    static Object updateCityId(Req req) throws ApiException {
        Customer c = req.customer();
        long cityId = req.longParam("cityId", 0);
        if (req.store.city(cityId) == null) {
            throw ApiException.bad("cityId");
        }
        c.set("cityId", cityId);
        if (req.has("gpsCityId")) {
            c.set("gpsCityId", req.longParam("gpsCityId", 0));
        }
        if (req.has("latitude") && req.has("longitude")) {
            c.set("latitude", req.doubleParam("latitude", 0));
            c.set("longitude", req.doubleParam("longitude", 0));
        }
        return new JsonObject();
    }
}
