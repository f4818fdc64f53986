// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The server-driven navigation answer: HTTP 300 with {"type", "message", "title", "buttons",
 * "locations":[{"url", "params"}]}. The app shows a toast or dialog and then opens
 * "wcs://" + locations[i].url with the params as extras (WcsSubscriber.redirection).
 */
public class Redirection extends ApiException {

    private Redirection(JsonObject body) {
        super(300, body, body.get("type").getAsString());
    }

    public static Redirection of(String type, String title, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("title", title == null ? "" : title);
        o.addProperty("message", message == null ? "" : message);
        o.add("buttons", new JsonArray());
        o.add("locations", new JsonArray());
        return new Redirection(o);
    }

    public static Redirection toast(String message) {
        return of("toast", "", message);
    }

    public static Redirection alert(String title, String message) {
        return of("alert", title, message);
    }

    public static Redirection confirm(String title, String message) {
        return of("confirm", title, message);
    }

    public Redirection button(String text) {
        getBody().getAsJsonArray("buttons").add(text);
        return this;
    }

    /** url is a wcs:// host with optional path, e.g. "tasks" or "task"; params may be null. */
    public Redirection location(String url, JsonObject params) {
        JsonObject loc = new JsonObject();
        loc.addProperty("url", url);
        if (params != null) {
            loc.add("params", params);
        }
        getBody().getAsJsonArray("locations").add(loc);
        return this;
    }
}
