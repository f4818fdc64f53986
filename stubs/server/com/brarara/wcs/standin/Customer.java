// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonObject;

/**
 * A customer (user account) of the stand-in. Backed by its JSON record (from seed.json "customers"
 * or created by register), so later areas can keep their own per-customer fields in it.
 */
public class Customer {

    public final JsonObject json;

    public Customer(JsonObject json) {
        this.json = json;
    }

    public long id() {
        return Json.lng(json, "id", 0);
    }

    public String name() {
        return Json.str(json, "customerName", "");
    }

    /** National number, digits only (no country code, no leading 0). */
    public String cellphone() {
        return Json.str(json, "cellphone", "");
    }

    public int countryCode() {
        return Json.integer(json, "countryCode", 0);
    }

    /** Null for accounts made by quick (SMS) registration, which have no password yet. */
    public String password() {
        return Json.str(json, "password");
    }

    public boolean hasPassword() {
        String p = password();
        return p != null && !p.isEmpty();
    }

    public String image() {
        return Json.str(json, "customerImage", "");
    }

    public String recommendCode() {
        return Json.str(json, "recommendCode", "");
    }

    public long cityId() {
        return Json.lng(json, "cityId", 0);
    }

    public void set(String key, Object value) {
        Json.put(json, key, value);
    }

    /** The LoginResult the app saves as its user (customerId, customerName, customerImage, token...). */
    public JsonObject loginResult(String token) {
        return Json.obj(
                "customerId", id(),
                "customerName", name(),
                "customerImage", image(),
                "token", token,
                "cellphone", cellphone(),
                "countryCode", countryCode());
    }
}
