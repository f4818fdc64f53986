// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * The tag endpoints (TagService): home categories, top tags (the customer's chosen ones or the
 * defaults), the category tree with sortings for filter menus, the task filters, hot keywords and
 * a tag's name.
 */
public class TagHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.add("2/tags/getTopCategories", TagHandlers::getTopCategories);
        router.add("2.2/tags/getTopTags", TagHandlers::getTopTags);
        router.add("2/tags/getTopTags2", TagHandlers::getTopTagsByIds);
        router.add("2/tags/getTopTags3", TagHandlers::getTopTagsByIds);
        router.add("2/tags/getCategoryAndSorting", TagHandlers::getCategoryAndSorting);
        router.add("2/tasks/getTaskFilters", TagHandlers::getTaskFilters);
        router.add("2/tags/getTopKeywords", TagHandlers::getTopKeywords);
        router.add("2/tags/getTagNameById", TagHandlers::getTagNameById);
    }

    static Object getTopCategories(Req req) throws ApiException {
        long cityId = req.longParam("cityId", 0);
        JsonArray out = new JsonArray();
        for (JsonObject c : Json.objects(req.store.list("homeCategories"))) {
            JsonArray cities = Json.arr(c, "cityIds");
            if (cityId <= 0 || cities.size() == 0 || Json.containsId(cities, cityId)) {
                JsonObject item = c.deepCopy();
                item.remove("cityIds");
                out.add(item);
            }
        }
        return Json.obj("categories", out);
    }

    static JsonObject tagRow(Store store, JsonObject tag, long cityId) {
        long id = Json.lng(tag, "id", 0);
        Set<Long> family = Catalog.tagFamily(store, id);
        int count = 0;
        for (JsonObject t : Catalog.openTasks(store, cityId)) {
            if (Catalog.hasAnyTag(Catalog.tagIds(store, t), family)) {
                count++;
            }
        }
        return Json.obj("id", id, "name", Json.str(tag, "name", ""), "icon", Json.str(tag, "icon", ""),
                "redirectType", Json.integer(tag, "redirectType", 1), "count", count);
    }

    static List<JsonObject> topTags(Store store) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject tag : Json.objects(store.list("tags"))) {
            if (Json.lng(tag, "parentId", 0) == 0) {
                out.add(tag);
            }
        }
        return out;
    }

    /** Every top-level tag with its count of open tasks in the city, and the "all" entry. */
    static Object getTopTags(Req req) throws ApiException {
        long cityId = req.longParam("cityId", 0);
        JsonArray tags = new JsonArray();
        for (JsonObject tag : topTags(req.store)) {
            tags.add(tagRow(req.store, tag, cityId));
        }
        return Json.obj("tags", tags, "all", req.store.section("allTag").deepCopy());
    }

    /** The tags of tagIds ("[1,2,3]") in that order, or the first seven top-level tags when none are given. */
    static Object getTopTagsByIds(Req req) throws ApiException {
        long cityId = req.longParam("cityId", 0);
        List<Long> ids = Catalog.idList(req.param("tagIds"));
        JsonArray tags = new JsonArray();
        if (ids.isEmpty()) {
            List<JsonObject> top = topTags(req.store);
            for (int i = 0; i < Math.min(7, top.size()); i++) {
                tags.add(tagRow(req.store, top.get(i), cityId));
            }
        } else {
            for (long id : ids) {
                JsonObject tag = req.store.byId("tags", id);
                if (tag != null) {
                    tags.add(tagRow(req.store, tag, cityId));
                }
            }
        }
        return Json.obj("tags", tags, "all", req.store.section("allTag").deepCopy());
    }

    /**
     * The category tree (tags) with counts, and the sortings. searchType 3/5 count projects in the
     * city (a tagId narrows the tree to that tag's branch); with a keyword the counts are of the
     * tasks matching it.
     */
    static Object getCategoryAndSorting(Req req) throws ApiException {
        Store store = req.store;
        long cityId = req.longParam("cityId", 0);
        long tagId = req.longParam("tagId", -1);
        String keyword = req.param("keyword");
        List<JsonArray> itemTags = new ArrayList<>();
        if (keyword != null) {
            for (JsonObject t : Catalog.openTasks(store, cityId)) {
                if (Catalog.matches(store, t, keyword)) {
                    itemTags.add(Catalog.tagIds(store, t));
                }
            }
        } else {
            for (JsonObject p : Json.objects(store.list("projects"))) {
                if (Catalog.projectInCity(p, cityId) && !Catalog.projectTasks(store, p, cityId).isEmpty()) {
                    itemTags.add(Json.arr(p, "tagIds"));
                }
            }
        }
        JsonArray categories = Catalog.tagTree(store, itemTags, keyword == null && tagId > 0 ? tagId : 0);
        return Json.obj("categories", categories, "sortings", Catalog.sortings(store));
    }

    /**
     * projects[{id, name}] with open tasks in the city, tags[{id, name, projects[ids]}] (first "all"
     * with every project) and sortings.
     */
    static Object getTaskFilters(Req req) throws ApiException {
        Store store = req.store;
        long cityId = req.longParam("cityId", 0);
        JsonArray projects = new JsonArray();
        JsonArray allIds = new JsonArray();
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject p : Json.objects(store.list("projects"))) {
            if (Catalog.projectInCity(p, cityId) && !Catalog.projectTasks(store, p, cityId).isEmpty()) {
                shown.add(p);
                projects.add(Json.obj("id", Json.lng(p, "id", 0), "name", Json.str(p, "name", "")));
                allIds.add(Json.lng(p, "id", 0));
            }
        }
        JsonArray tags = new JsonArray();
        JsonObject all = store.section("allTag");
        tags.add(Json.obj("id", Json.lng(all, "id", 0), "name", Json.str(all, "name", "All"), "projects", allIds));
        for (JsonObject tag : topTags(store)) {
            Set<Long> family = Catalog.tagFamily(store, Json.lng(tag, "id", 0));
            JsonArray ids = new JsonArray();
            for (JsonObject p : shown) {
                if (Catalog.hasAnyTag(Json.arr(p, "tagIds"), family)) {
                    ids.add(Json.lng(p, "id", 0));
                }
            }
            if (ids.size() > 0) {
                tags.add(Json.obj("id", Json.lng(tag, "id", 0), "name", Json.str(tag, "name", ""), "projects", ids));
            }
        }
        return Json.obj("projects", projects, "tags", tags, "sortings", Catalog.sortings(store));
    }

    /** Most searched keywords (of a tag and its sub-tags when tagId is given), paged. */
    static Object getTopKeywords(Req req) throws ApiException {
        long tagId = req.longParam("tagId", 0);
        Set<Long> family = tagId > 0 ? Catalog.tagFamily(req.store, tagId) : null;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject k : Json.objects(req.store.list("hotKeywords"))) {
            if (family == null || family.contains(Json.lng(k, "tagId", 0))) {
                list.add(k);
            }
        }
        list.sort(Comparator.comparingInt((JsonObject k) -> Json.integer(k, "hits", 0)).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject k : Catalog.page(list, req.intParam("page", 1), req.intParam("count", 10))) {
            out.add(Json.obj("keyword", Json.str(k, "keyword", "")));
        }
        return Json.obj("topKeywords", out, "totalNum", list.size());
    }

    static Object getTagNameById(Req req) throws ApiException {
        long id = req.longParam("tagId", 0);
        JsonObject tag = req.store.byId("tags", id);
        if (tag == null) {
            throw ApiException.notFound("Tag " + id);
        }
        return Json.obj("id", id, "name", Json.str(tag, "name", ""));
    }
}
