// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The stand-in's state, all in memory: a working copy of the seed file (countries, cities, tags,
 * projects, tasks, ... — changed by the calls), the customers, their log-in sessions, the SMS codes
 * and picture codes sent, and whatever state the handler groups keep (see {@link #state}).
 * All calls run under the store's lock (Router), so nothing here synchronises on its own.
 */
public class Store {

    /** A log-in session: the raw token the app sends back in the Token header. */
    public static class Session {
        public final String token;
        public final long customerId;
        public final long createdAt;
        public final String deviceId;
        /** Set when the same account logged in on another device (answers 20102). */
        public boolean replaced;

        Session(String token, long customerId, String deviceId) {
            this.token = token;
            this.customerId = customerId;
            this.deviceId = deviceId;
            this.createdAt = System.currentTimeMillis();
        }
    }

    /** An SMS verification code "sent" to a phone for one channel (1 register, 3 forget password...). */
    public static class SmsCode {
        public final String token;
        public final String phoneKey;
        public final String cellphone;
        public final int countryCode;
        public final int channelId;
        public final String code;
        public final long sentAt;
        public final long expiresAt;
        public int attempts;
        /** The token checkCode hands out once the code is right; later steps send it. */
        public String verifiedToken;
        public boolean used;

        SmsCode(String token, String phoneKey, String cellphone, int countryCode, int channelId, String code,
                long ttlMs) {
            this.token = token;
            this.phoneKey = phoneKey;
            this.cellphone = cellphone;
            this.countryCode = countryCode;
            this.channelId = channelId;
            this.code = code;
            this.sentAt = System.currentTimeMillis();
            this.expiresAt = sentAt + ttlMs;
        }

        public boolean expired() {
            return System.currentTimeMillis() > expiresAt;
        }

        public JsonObject toJson() {
            return Json.obj("cellphone", cellphone, "countryCode", countryCode, "channelId", channelId,
                    "code", code, "token", token, "verifiedToken", verifiedToken, "sentAt", sentAt,
                    "expiresAt", expiresAt, "used", used);
        }
    }

    /** A picture (captcha) code shown to one phone number. */
    public static class Captcha {
        public final String code;
        public final long createdAt = System.currentTimeMillis();

        Captcha(String code) {
            this.code = code;
        }
    }

    private final File seedFile;
    private final SecureRandom random = new SecureRandom();
    private JsonObject data;
    private final Map<Long, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<SmsCode> smsCodes = new ArrayList<>();
    private final Map<String, Captcha> captchas = new HashMap<>();
    private final Map<String, Object> groupState = new HashMap<>();
    private final Map<String, Long> sequences = new HashMap<>();

    public Store(File seedFile) throws IOException {
        this.seedFile = seedFile;
        reset();
    }

    /** Back to the seed file's content (re-read from disk); sessions and codes are dropped. */
    public void reset() throws IOException {
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text).getAsJsonObject();
        customers.clear();
        sessions.clear();
        smsCodes.clear();
        captchas.clear();
        groupState.clear();
        sequences.clear();
        for (JsonObject c : Json.objects(list("customers"))) {
            customers.put(Json.lng(c, "id", 0), new Customer(c));
        }
    }

    public File seedFile() {
        return seedFile;
    }

    // ---- seed data ----

    /** The working copy of a top-level array of the seed (e.g. "tasks"); changes stay in memory. */
    public JsonArray list(String name) {
        JsonElement e = data.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            data.add(name, e);
        }
        return e.getAsJsonArray();
    }

    /** A top-level object of the seed (e.g. "config", "cities"). */
    public JsonObject section(String name) {
        JsonElement e = data.get(name);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            data.add(name, e);
        }
        return e.getAsJsonObject();
    }

    public int configInt(String key, int def) {
        return Json.integer(section("config"), key, def);
    }

    public long configLong(String key, long def) {
        return Json.lng(section("config"), key, def);
    }

    public String configString(String key, String def) {
        return Json.str(section("config"), key, def);
    }

    /** The element of a seed array with the given "id", or null. */
    public JsonObject byId(String listName, long id) {
        for (JsonObject o : Json.objects(list(listName))) {
            if (Json.lng(o, "id", Long.MIN_VALUE) == id) {
                return o;
            }
        }
        return null;
    }

    /** Next free id of a seed array (max id + 1 at first use, then counting). */
    public long nextId(String listName) {
        Long next = sequences.get(listName);
        if (next == null) {
            long max = 0;
            for (JsonObject o : Json.objects(list(listName))) {
                max = Math.max(max, Json.lng(o, "id", 0));
            }
            next = max + 1;
        }
        sequences.put(listName, next + 1);
        return next;
    }

    /** State a handler group keeps for itself (cleared by reset). */
    @SuppressWarnings("unchecked")
    public <T> T state(String key, Supplier<T> create) {
        Object o = groupState.get(key);
        if (o == null) {
            o = create.get();
            groupState.put(key, o);
        }
        return (T) o;
    }

    // ---- countries, cities ----

    public JsonObject country(int code) {
        for (JsonObject c : Json.objects(list("countries"))) {
            if (Json.integer(c, "code", -1) == code) {
                return c;
            }
        }
        return null;
    }

    /** The city with that id (any country), or null; its country code is in "countryCode". */
    public JsonObject city(long cityId) {
        for (Map.Entry<String, JsonElement> e : section("cities").entrySet()) {
            for (JsonObject c : Json.objects(e.getValue().getAsJsonArray())) {
                if (Json.lng(c, "id", -1) == cityId) {
                    JsonObject copy = c.deepCopy();
                    copy.addProperty("countryCode", Integer.parseInt(e.getKey()));
                    return copy;
                }
            }
        }
        return null;
    }

    // ---- customers ----

    public Iterable<Customer> customers() {
        return customers.values();
    }

    public Customer customer(long id) {
        return customers.get(id);
    }

    public Customer customerByPhone(int countryCode, String cellphone) {
        String key = phoneKey(countryCode, cellphone);
        for (Customer c : customers.values()) {
            if (key.equals(phoneKey(c.countryCode(), c.cellphone()))) {
                return c;
            }
        }
        return null;
    }

    public Customer customerByName(String name) {
        for (Customer c : customers.values()) {
            if (c.name().equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    public Customer customerByRecommendCode(String code) {
        for (Customer c : customers.values()) {
            if (!c.recommendCode().isEmpty() && c.recommendCode().equalsIgnoreCase(code)) {
                return c;
            }
        }
        return null;
    }

    public Customer addCustomer(JsonObject json) {
        long id = nextId("customers");
        json.addProperty("id", id);
        list("customers").add(json);
        Customer c = new Customer(json);
        customers.put(id, c);
        return c;
    }

    /** A fresh invitation code no other customer has. */
    public String newRecommendCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(letters.charAt(random.nextInt(letters.length())));
            }
            if (customerByRecommendCode(sb.toString()) == null) {
                return sb.toString();
            }
        }
    }

    // ---- sessions ----

    /** 24 random bytes, base64 in its URL-safe form so it survives query strings and form bodies as is. */
    public String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** Opens a session; a log-in from another device ends the customer's other sessions (20102). */
    public Session login(Customer c, String deviceId) {
        for (Session s : sessions.values()) {
            if (s.customerId == c.id() && deviceId != null && s.deviceId != null && !deviceId.equals(s.deviceId)) {
                s.replaced = true;
            }
        }
        Session s = new Session(newToken(), c.id(), deviceId);
        sessions.put(s.token, s);
        return s;
    }

    public void logout(String token) {
        if (token != null) {
            sessions.remove(token.trim());
        }
    }

    /** Ends every session of a customer except the given one (e.g. after a password reset). */
    public void endSessions(long customerId, String keepToken) {
        Iterator<Session> it = sessions.values().iterator();
        while (it.hasNext()) {
            Session s = it.next();
            if (s.customerId == customerId && !s.token.equals(keepToken)) {
                it.remove();
            }
        }
    }

    /** The tokens of a customer's open sessions (the file service signs with one of them). */
    public List<String> tokensOf(long customerId) {
        List<String> out = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.customerId == customerId && !s.replaced) {
                out.add(s.token);
            }
        }
        return out;
    }

    /** Drops a customer and every session of it (the account is cancelled). */
    public void removeCustomer(long customerId) {
        endSessions(customerId, "");
        customers.remove(customerId);
        Iterator<JsonElement> it = list("customers").iterator();
        while (it.hasNext()) {
            if (Json.lng(it.next().getAsJsonObject(), "id", -1) == customerId) {
                it.remove();
            }
        }
    }

    public Customer customerForToken(String token) throws ApiException {
        if (token == null || token.trim().isEmpty()) {
            throw new ApiException(ApiException.TOKEN_INVALID, "Please log in first.");
        }
        Session s = sessions.get(token.trim());
        if (s == null || customers.get(s.customerId) == null) {
            throw new ApiException(ApiException.TOKEN_INVALID, "Your login is not valid, please log in again.");
        }
        if (s.replaced) {
            sessions.remove(s.token);
            throw new ApiException(ApiException.LOGIN_AGAIN,
                    "Your account has logged in on another device, please log in again.");
        }
        long ttlMs = configLong("tokenTtlSeconds", 30L * 24 * 3600) * 1000L;
        if (System.currentTimeMillis() - s.createdAt > ttlMs) {
            sessions.remove(s.token);
            throw new ApiException(ApiException.TOKEN_EXPIRED, "Your login has expired, please log in again.");
        }
        return customers.get(s.customerId);
    }

    // ---- phones, SMS codes, picture codes ----

    /** Country code from a param such as "60", "+60" or " 855". */
    public static int parseCountryCode(String s) {
        if (s == null) {
            return 0;
        }
        String digits = s.replaceAll("[^0-9]", "");
        if (digits.isEmpty() || digits.length() > 4) {
            return 0;
        }
        return Integer.parseInt(digits);
    }

    /** National number: digits only, without a typed country prefix or trunk 0. */
    public static String nationalNumber(int countryCode, String cellphone) {
        String digits = cellphone == null ? "" : cellphone.replaceAll("[^0-9]", "");
        String cc = String.valueOf(countryCode);
        if (countryCode > 0 && digits.startsWith(cc) && digits.length() >= cc.length() + 8) {
            digits = digits.substring(cc.length());
        }
        while (digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        return digits;
    }

    public static String phoneKey(int countryCode, String cellphone) {
        return countryCode + "-" + nationalNumber(countryCode, cellphone);
    }

    public String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    public SmsCode issueCode(int countryCode, String cellphone, int channelId) {
        long ttl = configLong("smsCodeTtlSeconds", 600) * 1000L;
        String national = nationalNumber(countryCode, cellphone);
        SmsCode c = new SmsCode(newToken(), phoneKey(countryCode, cellphone), national, countryCode, channelId,
                randomDigits(6), ttl);
        smsCodes.add(c);
        System.out.println("[standin] SMS code for +" + countryCode + " " + national + " (channel " + channelId
                + "): " + c.code);
        return c;
    }

    /** The newest code sent to that phone (and channel, when channelId > 0); null when none. */
    public SmsCode lastCode(int countryCode, String cellphone, int channelId) {
        String national = nationalNumber(countryCode, cellphone);
        for (int i = smsCodes.size() - 1; i >= 0; i--) {
            SmsCode c = smsCodes.get(i);
            boolean phone = countryCode > 0 ? c.phoneKey.equals(phoneKey(countryCode, cellphone))
                    : c.cellphone.equals(national);
            if (phone && (channelId <= 0 || c.channelId == channelId)) {
                return c;
            }
        }
        return null;
    }

    /** The code whose sendCode token or checkCode token this is; null when none. */
    public SmsCode codeByToken(String token) {
        if (token == null) {
            return null;
        }
        for (SmsCode c : smsCodes) {
            if (token.equals(c.token) || token.equals(c.verifiedToken)) {
                return c;
            }
        }
        return null;
    }

    public String newCaptcha(String cellphone) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }
        captchas.put(captchaKey(cellphone), new Captcha(sb.toString()));
        System.out.println("[standin] picture code for " + cellphone + ": " + sb);
        return sb.toString();
    }

    public Captcha captcha(String cellphone) {
        return captchas.get(captchaKey(cellphone));
    }

    public void dropCaptcha(String cellphone) {
        captchas.remove(captchaKey(cellphone));
    }

    private static String captchaKey(String cellphone) {
        String digits = cellphone == null ? "" : cellphone.replaceAll("[^0-9]", "");
        while (digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        return digits;
    }

    public SecureRandom random() {
        return random;
    }
}
