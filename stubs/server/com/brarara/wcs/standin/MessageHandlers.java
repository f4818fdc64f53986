// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The message endpoints (MessageService). Messages (seed "messages": category 3 broadcast, as
 * MessageActivity's first tab shows them, 1 system, 2 task/assignment; customerId 0 = everyone)
 * are new for a customer until read (listed);
 * a customer's deletes hide them for that customer only. Other areas post messages with
 * {@link #send}.
 */
public class MessageHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.add("2/messages/getNewMessageCount", MessageHandlers::getNewMessageCount);
        router.add("2/messages/getMessages", MessageHandlers::getMessages);
        router.add("2/messages/delMessages", MessageHandlers::delMessages);
    }

    /** A new message for one customer (0 = everyone) in a category. */
    public static void send(Store store, long customerId, int category, String body) {
        store.list("messages").add(Json.obj("id", store.nextId("messages"), "category", category,
                "customerId", customerId, "cityIds", new JsonArray(), "body", body,
                "createTime", Catalog.format(System.currentTimeMillis()), "icon", "", "clickLink", ""));
    }

    /** Ids of the messages a customer deleted. */
    static Set<Long> deletedIds(Store store, long customerId) {
        Map<Long, Set<Long>> deleted = store.state("messages.deleted", HashMap::new);
        return deleted.computeIfAbsent(customerId, k -> new HashSet<>());
    }

    static int unread(Store store, Customer me, int category) {
        Set<Long> read = readIds(store, me.id());
        int n = 0;
        for (JsonObject m : messagesOf(store, me, 0)) {
            if (Json.integer(m, "category", 1) == category && !read.contains(Json.lng(m, "id", 0))) {
                n++;
            }
        }
        return n;
    }

    /**
     * The messages of a category, newest first: older than maxId, or newer than sinceId (count -1 =
     * all of them), count a page (default 20). Listed messages count as read; the answer carries
     * the unread counts of each category.
     */
    static Object getMessages(Req req) throws ApiException {
        Customer me = req.customer();
        int category = req.intParam("category", 1);
        long maxId = req.longParam("maxId", Long.MAX_VALUE);
        long sinceId = req.longParam("sinceId", 0);
        int count = req.intParam("count", 20);
        JsonArray out = new JsonArray();
        Set<Long> read = readIds(req.store, me.id());
        for (JsonObject m : messagesOf(req.store, me, 0)) {
            long id = Json.lng(m, "id", 0);
            if (Json.integer(m, "category", 1) != category || id >= maxId || id <= sinceId) {
                continue;
            }
            if (count >= 0 && out.size() >= count) {
                break;
            }
            out.add(Json.obj("id", id, "body", Json.str(m, "body", ""), "createTime", Json.str(m, "createTime", ""),
                    "icon", Json.str(m, "icon", ""), "clickLink", Json.str(m, "clickLink", ""),
                    "category", category, "isNew", read.contains(id) ? 0 : 1));
            read.add(id);
        }
        return Json.obj("messages", out, "broadcastCount", unread(req.store, me, 3), "sysCount", unread(req.store, me, 1),
                "claimCount", unread(req.store, me, 2));
    }

    /** Hides the messages (msgIds "1,2") of the category for the customer. */
    static Object delMessages(Req req) throws ApiException {
        Customer me = req.customer();
        Set<Long> deleted = deletedIds(req.store, me.id());
        for (long id : Catalog.idList(req.require("msgIds"))) {
            deleted.add(id);
            readIds(req.store, me.id()).add(id);
        }
        return new JsonObject();
    }

    /** Ids of the messages each customer has read (kept for the messages area's other calls). */
    public static Set<Long> readIds(Store store, long customerId) {
        Map<Long, Set<Long>> read = store.state("messages.read", HashMap::new);
        return read.computeIfAbsent(customerId, k -> new HashSet<>());
    }

    /** The customer's messages of the city (cityId 0 = any), newest first. */
    public static List<JsonObject> messagesOf(Store store, Customer me, long cityId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : Json.objects(store.list("messages"))) {
            long owner = Json.lng(m, "customerId", 0);
            JsonArray cities = Json.arr(m, "cityIds");
            if ((owner == 0 || owner == me.id()) && !deletedIds(store, me.id()).contains(Json.lng(m, "id", 0))
                    && (cityId <= 0 || cities.size() == 0 || Json.containsId(cities, cityId))) {
                out.add(m);
            }
        }
        out.sort((a, b) -> Long.compare(Json.lng(b, "id", 0), Json.lng(a, "id", 0)));
        return out;
    }

    /** count of unread messages and msgType, the category of the newest of them. */
    static Object getNewMessageCount(Req req) throws ApiException {
        Customer me = req.customer();
        Set<Long> read = readIds(req.store, me.id());
        int count = 0;
        int type = 0;
        for (JsonObject m : messagesOf(req.store, me, req.longParam("cityId", 0))) {
            if (!read.contains(Json.lng(m, "id", 0))) {
                if (count == 0) {
                    type = Json.integer(m, "category", 1);
                }
                count++;
            }
        }
        return Json.obj("count", count, "msgType", count == 0 ? 3 : type);
    }
}
