// Part of the local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The account (money and points) endpoints (AccountService). Each customer's record keeps
 * rewardBalance (what can be withdrawn), historyReward (all ever earned), withdrawAmount (all
 * withdrawn), deferredAmount, referBalance (invitation rewards not yet withdrawn), pointBalance,
 * pointHistory and badgeIds; every change is written to seed "rewardDetails" (balanceType 2
 * income, 1 expense) and "pointDetails". Approving an answer pays through {@link #credit}.
 */
public class RewardHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.add("2/accounts/getAccountUpdate", RewardHandlers::getAccountUpdate);
        router.add("2/accounts/getAccountRewards", RewardHandlers::getAccountRewards);
        router.add("2/accounts/getAccountLimitMsg", RewardHandlers::getAccountLimitMsg);
        router.add("2/accounts/submitWithdrawRequest", req -> withdraw(req, false));
        router.add("2/accounts/submitWithdrawRequest2", req -> withdraw(req, true));
        router.add("2/accounts/getPaymentChannels", RewardHandlers::getPaymentChannels);
        router.add("2/accounts/getAccountRewardDetails", RewardHandlers::getAccountRewardDetails);
        router.add("2/accounts/getAccountPointsDetails", RewardHandlers::getAccountPointsDetails);
        router.add("2.1/accounts/getAccountReferRewards", RewardHandlers::getAccountReferRewards);
        router.add("2/accounts/getAccountRanking", RewardHandlers::getAccountRanking);
        router.add("2.2/accounts/getBadges", RewardHandlers::getBadges);
        router.add("__standin/confine", RewardHandlers::confine);
    }

    static double money(Customer c, String key) {
        return Math.round(Json.dbl(c.json, key, 0) * 100) / 100.0;
    }

    static void addMoney(Customer c, String key, double amount) {
        c.set(key, Math.round((Json.dbl(c.json, key, 0) + amount) * 100) / 100.0);
    }

    static String now() {
        return Catalog.format(System.currentTimeMillis());
    }

    /** Pays a reward into the withdrawable balance (and earns the badges of the task). */
    public static void credit(Store store, Customer c, double amount, String comment, long taskId) {
        if (amount > 0) {
            addMoney(c, "rewardBalance", amount);
            addMoney(c, "historyReward", amount);
            store.list("rewardDetails").add(Json.obj("customerId", c.id(), "balanceType", 2, "actComments", comment,
                    "actTime", now(), "actReward", Catalog.money(amount), "actStatus", "Paid", "actDeferFlag", 0,
                    "taskId", taskId));
        }
        JsonArray mine = Json.arr(c.json, "badgeIds");
        for (JsonObject b : Json.objects(store.list("badges"))) {
            long id = Json.lng(b, "id", 0);
            if (taskId > 0 && Json.containsId(Json.arr(b, "taskIds"), taskId) && !Json.containsId(mine, id)) {
                mine.add(id);
            }
        }
        c.json.add("badgeIds", mine);
        // the first paid task of an invited customer pays the invitation reward to who invited them
        Customer referrer = store.customer(Json.lng(c.json, "referrerId", 0));
        double referReward = Double.parseDouble(store.configString("referReward", "0"));
        if (amount > 0 && referrer != null && Json.integer(c.json, "referPaid", 0) == 0 && referReward > 0) {
            c.set("referPaid", 1);
            addMoney(referrer, "rewardBalance", referReward);
            addMoney(referrer, "historyReward", referReward);
            addMoney(referrer, "referBalance", referReward);
            store.list("rewardDetails").add(Json.obj("customerId", referrer.id(), "balanceType", 2,
                    "actComments", "Invitation reward: " + c.name(), "actTime", now(), "actReward", Catalog.money(referReward),
                    "actStatus", "Paid", "actDeferFlag", 0, "refer", 1));
        }
    }

    public static void addPoints(Store store, Customer c, int points, String comment) {
        if (points <= 0) {
            return;
        }
        c.set("pointBalance", Json.integer(c.json, "pointBalance", 0) + points);
        c.set("pointHistory", Json.integer(c.json, "pointHistory", 0) + points);
        store.list("pointDetails").add(Json.obj("customerId", c.id(), "actComments", comment, "actTime", now(),
                "actPoint", points, "actPointBalance", Json.integer(c.json, "pointBalance", 0)));
    }

    /** Entries of a seed history list for the customer, newest first. */
    static List<JsonObject> history(Store store, String list, Customer me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : Json.objects(store.list(list))) {
            if (Json.lng(o, "customerId", -1) == me.id()) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparingLong((JsonObject o) -> Catalog.time(Json.str(o, "actTime"))).reversed());
        return out;
    }

    /** The level name and the progress (0..1) towards the next level, from the points ever earned. */
    static Object[] level(Store store, Customer me) {
        int points = Json.integer(me.json, "pointHistory", 0);
        List<JsonObject> levels = Json.objects(store.list("accountLevels"));
        String name = "";
        double progress = 1;
        for (int i = 0; i < levels.size(); i++) {
            int from = Json.integer(levels.get(i), "points", 0);
            if (points >= from) {
                name = Json.str(levels.get(i), "name", "");
                if (i + 1 < levels.size()) {
                    int to = Json.integer(levels.get(i + 1), "points", from + 1);
                    progress = Math.round((points - from) * 1000.0 / (to - from)) / 1000.0;
                } else {
                    progress = 1;
                }
            }
        }
        return new Object[]{name, progress};
    }

    static JsonArray myBadges(Store store, Customer me) {
        JsonArray out = new JsonArray();
        for (JsonObject b : Json.objects(store.list("badges"))) {
            if (Json.containsId(Json.arr(me.json, "badgeIds"), Json.lng(b, "id", 0))) {
                out.add(badgeRow(b));
            }
        }
        return out;
    }

    static JsonObject badgeRow(JsonObject b) {
        return Json.obj("id", Json.lng(b, "id", 0), "name", Json.str(b, "name", ""), "imageLink", Json.str(b, "imageLink", ""),
                "icon", Json.str(b, "imageLink", ""), "subject", Json.str(b, "subject", ""),
                "beginTime", Json.str(b, "beginTime", ""), "endTime", Json.str(b, "endTime", ""),
                "clickLink", Json.str(b, "clickLink", ""));
    }

    /** The "mine" page: money, points, level, badges, task counts and profile state of the customer. */
    static Object getAccountUpdate(Req req) throws ApiException {
        Store store = req.store;
        Customer me = req.customer();
        Object[] level = level(store, me);
        JsonArray badges = myBadges(store, me);
        int profiled = Json.has(me.json, "profiles") ? me.json.getAsJsonObject("profiles").size() : 0;
        JsonObject profile = Json.obj("hasProfile", profiled > 0 ? 1 : 0,
                "htmlUrl", "{base}/static/pages/profile.html",
                "redirectionUrl", store.list("surveys").size() > 0 ? Json.str(store.list("surveys").get(0).getAsJsonObject(), "link", "") : "");
        String latest = "";
        java.util.Map<Long, Long> footprints = MyTaskHandlers.footprints(store, me.id());
        for (long taskId : footprints.keySet()) {
            JsonObject t = store.byId("tasks", taskId);
            latest = t == null ? latest : Json.str(t, "title", "");
        }
        int assigned = 0;
        for (JsonObject t : Catalog.openTasks(store, 0)) {
            if (Json.containsId(Json.arr(t, "assignedTo"), me.id()) && Catalog.myAssignment(store, Json.lng(t, "id", 0), me) == null) {
                assigned++;
            }
        }
        JsonObject result = Json.obj("accountLevel", level[0], "accountLevelProgress", level[1],
                "rewardHistoryBalance", money(me, "historyReward"), "pointHistoryBalance", Json.integer(me.json, "pointHistory", 0),
                "pointBalance", Json.integer(me.json, "pointBalance", 0), "rewardBalance", money(me, "rewardBalance"),
                "badgeIcon", badges.size() > 0 ? Json.str(badges.get(badges.size() - 1).getAsJsonObject(), "imageLink", "") : "",
                "referReward", store.configString("referReward", ""),
                "rewardUnitValue", Catalog.unitValueOfCountry(store, me.countryCode()),
                "profile", profile, "customerNameAllowUpdate", Json.integer(me.json, "customerNameChanged", 0) == 1 ? 0 : 1,
                "latestHistoryTaskTitle", latest,
                "unSubmmitedAssignmentIds", Assignments.idArray(Assignments.of(store, me, Assignments.DELAY_SUBMIT)),
                "workingCount", Assignments.of(store, me, Assignments.WORKING).size(),
                "approvingCount", Assignments.of(store, me, Assignments.APPLIED, Assignments.SUBMITTED).size(),
                "noCompletedCount", Assignments.of(store, me, Assignments.REJECTED, Assignments.REFUSED).size(),
                "completedCount", Assignments.of(store, me, Assignments.COMPLETE).size(),
                "assignTaskCount", assigned, "badges", badges, "activities", new JsonArray());
        if (Json.has(me.json, "confinement")
                && Catalog.time(Json.str(me.json.getAsJsonObject("confinement"), "endTime", "")) > System.currentTimeMillis()) {
            result.add("confinement", me.json.get("confinement").deepCopy());
        }
        return result;
    }

    static Object getAccountRewards(Req req) throws ApiException {
        Customer me = req.customer();
        return Json.obj("currentReward", money(me, "rewardBalance"),
                "withdrawAmount", Catalog.money(money(me, "withdrawAmount")),
                "deferredAmount", Catalog.money(money(me, "deferredAmount")),
                "historyReward", Catalog.money(money(me, "historyReward")));
    }

    /** What can be withdrawn now: the balance, at most withdrawMax. */
    static double withdrawable(Store store, Customer me) {
        return Math.min(money(me, "rewardBalance"), store.configInt("withdrawMax", 1000));
    }

    static Object getAccountLimitMsg(Req req) throws ApiException {
        Store store = req.store;
        Customer me = req.customer();
        int min = store.configInt("withdrawMin", 10);
        int max = store.configInt("withdrawMax", 1000);
        double current = withdrawable(store, me);
        return Json.obj("balanceAccount", Catalog.money(money(me, "rewardBalance")),
                "availableAccountMsg", "You can withdraw up to " + Catalog.money(current) + " now.",
                "leftAccountMsg", "You can withdraw at most " + Catalog.money(current) + " now.",
                "illegalAccountMsg", "The amount is more than your balance.",
                "minAccountMsg", "The smallest withdrawal is " + min + ".",
                "maxAccount", max, "minAccount", min, "currentAccount", (int) Math.floor(current),
                "withdrawRules", rules(),
                "quotaDescLink", "");
    }

    /** The lines of the withdrawal rules WithDrawActivity lists. */
    static JsonArray rules() {
        JsonArray rules = new JsonArray();
        rules.add("Withdrawals are paid to your payment account within 3 working days.");
        return rules;
    }

    /** Whether the customer has the payment account this kind of withdrawal pays to. */
    static boolean hasPaymentAccount(Customer me, boolean smart) {
        if (smart) {
            return Json.has(me.json, "paymentInfo3");
        }
        return Json.has(me.json, "paymentInfo") || Json.has(me.json, "paymentInfo2");
    }

    /**
     * Withdraws "balance" out of the withdrawable balance (2 = to the Smart Pay account); without a
     * balance (invitation page) the invitation rewards not yet withdrawn. Refuses more than the
     * balance holds or allows at once, less than the minimum, or no payment account.
     */
    static Object withdraw(Req req, boolean smart) throws ApiException {
        Store store = req.store;
        Customer me = req.customer();
        boolean refer = !req.has("balance");
        double amount = refer ? Math.min(money(me, "referBalance"), money(me, "rewardBalance"))
                : Math.round(req.doubleParam("balance", 0) * 100) / 100.0;
        if (!hasPaymentAccount(me, smart)) {
            throw new ApiException(ApiException.NO_PAYMENT_ACCOUNT, "Please set your payment account first.");
        }
        if (amount <= 0 || (!refer && amount < store.configInt("withdrawMin", 10))) {
            throw new ApiException(ApiException.WITHDRAW_TOO_LITTLE, refer ? "You have no invitation rewards to withdraw."
                    : "The smallest withdrawal is " + store.configInt("withdrawMin", 10) + ".");
        }
        if (amount > money(me, "rewardBalance")) {
            throw new ApiException(ApiException.WITHDRAW_TOO_MUCH, "The amount is more than your balance.");
        }
        if (amount > store.configInt("withdrawMax", 1000)) {
            throw new ApiException(ApiException.WITHDRAW_TOO_MUCH, "You can withdraw at most "
                    + store.configInt("withdrawMax", 1000) + " at once.");
        }
        addMoney(me, "rewardBalance", -amount);
        addMoney(me, "withdrawAmount", amount);
        addMoney(me, "referBalance", -Math.min(amount, money(me, "referBalance")));
        store.list("rewardDetails").add(Json.obj("customerId", me.id(), "balanceType", 1,
                "actComments", smart ? "Withdrawal to Smart Pay" : refer ? "Invitation rewards withdrawal" : "Withdrawal",
                "actTime", now(), "actReward", Catalog.money(amount), "actStatus", "Processing", "actDeferFlag", 0));
        return Json.obj("msg", "Your withdrawal of " + Catalog.money(amount) + " was received.",
                "balance", amount, "rewardBalance", money(me, "rewardBalance"));
    }

    /** The withdrawal channels of the customer's country. */
    static Object getPaymentChannels(Req req) throws ApiException {
        Customer me = req.customer();
        JsonArray out = new JsonArray();
        for (JsonObject c : Json.objects(req.store.list("paymentChannels"))) {
            if (Json.integer(c, "countryCode", me.countryCode()) == me.countryCode()) {
                out.add(Json.obj("id", Json.lng(c, "id", 0), "name", Json.str(c, "name", ""),
                        "icon", Json.str(c, "icon", ""), "url", Json.str(c, "url", "")));
            }
        }
        return Json.obj("channels", out);
    }

    /** Income (balanceType 2) or expense (1) entries, by page number startPos (0-based) and count. */
    static Object getAccountRewardDetails(Req req) throws ApiException {
        Customer me = req.customer();
        int type = req.intParam("balanceType", 2);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : history(req.store, "rewardDetails", me)) {
            if (Json.integer(o, "balanceType", 2) == type) {
                list.add(o);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : Catalog.page(list, req.intParam("startPos", 0) + 1, req.intParam("count", 20))) {
            JsonObject row = o.deepCopy();
            row.remove("customerId");
            out.add(row);
        }
        return Json.obj("totalNum", list.size(), "returnMsg", list.isEmpty() ? "Nothing here yet." : "",
                "rewardDetails", out);
    }

    static Object getAccountPointsDetails(Req req) throws ApiException {
        Customer me = req.customer();
        List<JsonObject> list = history(req.store, "pointDetails", me);
        JsonArray out = new JsonArray();
        for (JsonObject o : Catalog.page(list, req.intParam("startPos", 0) + 1, req.intParam("count", 40))) {
            JsonObject row = o.deepCopy();
            row.remove("customerId");
            out.add(row);
        }
        return Json.obj("totalNum", list.size(), "totalPoints", Json.integer(me.json, "pointBalance", 0),
                "pointDetails", out);
    }

    /** Invitation rewards: totalRewards is what can still be withdrawn, rewardDetails the entries. */
    static Object getAccountReferRewards(Req req) throws ApiException {
        Customer me = req.customer();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : history(req.store, "rewardDetails", me)) {
            if (Json.integer(o, "refer", 0) == 1) {
                list.add(o);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : Catalog.page(list, req.intParam("page", 1), req.intParam("count", 20))) {
            out.add(Json.obj("actComments", Json.str(o, "actComments", ""), "actTime", Json.str(o, "actTime", ""),
                    "actPoint", Json.integer(o, "actPoint", 0), "actReward", Json.str(o, "actReward", "0")));
        }
        return Json.obj("totalRewards", money(me, "referBalance"), "totalNum", list.size(), "rewardDetails", out);
    }

    /** Customers by reward ever earned (of the city, 0 = all), 20 a page by page number startPos (0-based; -1 = 0). */
    static Object getAccountRanking(Req req) throws ApiException {
        req.customer();
        long cityId = req.longParam("cityId", 0);
        List<Customer> list = new ArrayList<>();
        for (Customer c : req.store.customers()) {
            if (cityId <= 0 || c.cityId() == cityId) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingDouble((Customer c) -> money(c, "historyReward")).reversed());
        JsonArray out = new JsonArray();
        for (Customer c : Catalog.page(list, req.intParam("startPos", 0) + 1, req.intParam("count", 20))) {
            out.add(Json.obj("customerName", c.name(), "reward", Catalog.money(money(c, "historyReward")),
                    "customerImage", c.image()));
        }
        return Json.obj("rankings", out, "totalNum", list.size());
    }

    /** The customer's badges and the others that can still be earned. */
    static Object getBadges(Req req) throws ApiException {
        Customer me = req.customer();
        JsonArray others = new JsonArray();
        for (JsonObject b : Json.objects(req.store.list("badges"))) {
            if (!Json.containsId(Json.arr(me.json, "badgeIds"), Json.lng(b, "id", 0))) {
                others.add(badgeRow(b));
            }
        }
        return Json.obj("customerbadgesRet", myBadges(req.store, me), "sysbadgesRet", others);
    }

    /**
     * Test control POST /__standin/confine?customerId=..&amp;seconds=..[&amp;comments=..]: locks the
     * account (the penalty of the rules page) until that many seconds from now.
     */
    static Object confine(Req req) throws ApiException {
        Customer c = req.store.customer(req.longParam("customerId", 0));
        if (c == null) {
            throw ApiException.notFound("Customer");
        }
        JsonObject lock = Json.obj("endTime", Catalog.format(System.currentTimeMillis() + req.longParam("seconds", 60) * 1000),
                "comments", req.param("comments", "Your account is locked for abandoning tasks."),
                "rulesURL", "{base}/static/pages/rules.html");
        c.json.add("confinement", lock);
        return lock;
    }
}
