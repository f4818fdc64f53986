// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The project endpoints (ProjectService): recommended projects of a city, projects by tag(s) with
 * sorting and paging by start position, and a project's detail.
 */
public class ProjectHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.add("2/projects/getRecommendProjects", ProjectHandlers::getRecommendProjects);
        router.add("2/projects/searchProjectsByTag", ProjectHandlers::searchProjectsByTag);
        router.add("2.2/projects/searchProjectsByTags", ProjectHandlers::searchProjectsByTags);
        router.add("2/projects/getProjectDetail", ProjectHandlers::getProjectDetail);
    }

    /** Projects of the city that have open tasks there, in their "sort" order. */
    static List<JsonObject> projectsWithTasks(Store store, long cityId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : Json.objects(store.list("projects"))) {
            if (Catalog.projectInCity(p, cityId) && !Catalog.projectTasks(store, p, cityId).isEmpty()) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparingInt(p -> Json.integer(p, "sort", 0)));
        return out;
    }

    static Object getRecommendProjects(Req req) throws ApiException {
        Customer me = req.optionalCustomer();
        long cityId = Catalog.cityId(req, me);
        double[] pos = Catalog.position(req, me);
        JsonArray out = new JsonArray();
        for (JsonObject p : projectsWithTasks(req.store, cityId)) {
            if (Json.integer(p, "recommend", 0) == 1) {
                out.add(Catalog.projectItem(req.store, p, me, cityId, Catalog.SORT_DEFAULT, pos[0], pos[1]));
            }
        }
        return Json.obj("projects", out);
    }

    /** Sorts projects by the best value of their open tasks for the sorting type. */
    static void sortProjects(Store store, List<JsonObject> projects, int sorting, long cityId, double lat, double lng) {
        Comparator<JsonObject> c;
        switch (sorting) {
            case Catalog.SORT_DISTANCE:
                if (Double.isNaN(lat) || Double.isNaN(lng)) {
                    return;
                }
                // nearest task first: the smallest distance is minus the best of the negated distances
                c = Comparator.comparingDouble(p -> -best(store, p, cityId, t -> -Catalog.distance(t, lat, lng)));
                break;
            case Catalog.SORT_REWARD:
                c = Comparator.comparingDouble((JsonObject p) -> best(store, p, cityId, t -> Json.dbl(t, "rewardValue", 0))).reversed();
                break;
            case Catalog.SORT_NEWEST:
                c = Comparator.comparingDouble((JsonObject p) -> best(store, p, cityId, t -> Catalog.time(Json.str(t, "beginTime")))).reversed();
                break;
            case Catalog.SORT_UPDATED:
                c = Comparator.comparingDouble((JsonObject p) -> best(store, p, cityId, t -> Catalog.time(Json.str(t, "updateTime")))).reversed();
                break;
            default:
                return;
        }
        projects.sort(c);
    }

    private static double best(Store store, JsonObject p, long cityId, java.util.function.ToDoubleFunction<JsonObject> f) {
        double best = -Double.MAX_VALUE;
        for (JsonObject t : Catalog.projectTasks(store, p, cityId)) {
            best = Math.max(best, f.applyAsDouble(t));
        }
        return best;
    }

    /**
     * Projects carrying any of the tags (and their sub-tags; none = all projects) with open tasks in
     * the city; searchType 5 with a badgeId keeps the projects whose tasks give that badge.
     * Paged by startPos (1-based position) and count; answers the next startPos.
     */
    static Object search(Req req, List<Long> tagIds) throws ApiException {
        Store store = req.store;
        Customer me = req.optionalCustomer();
        long cityId = Catalog.cityId(req, me);
        double[] pos = Catalog.position(req, me);
        int sorting = req.intParam("sorting", Catalog.SORT_DEFAULT);
        Set<Long> wanted = new HashSet<>();
        for (long id : tagIds) {
            wanted.addAll(Catalog.tagFamily(store, id));
        }
        long badgeId = req.intParam("searchType", 1) == 5 ? req.longParam("badgeId", -1) : -1;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : projectsWithTasks(store, cityId)) {
            if (!wanted.isEmpty() && !Catalog.hasAnyTag(Json.arr(p, "tagIds"), wanted)) {
                continue;
            }
            if (badgeId > 0) {
                boolean gives = false;
                for (JsonObject t : Catalog.projectTasks(store, p, cityId)) {
                    gives |= Json.lng(t, "badgeId", -1) == badgeId;
                }
                if (!gives) {
                    continue;
                }
            }
            list.add(p);
        }
        sortProjects(store, list, sorting, cityId, pos[0], pos[1]);
        int startPos = Math.max(1, req.intParam("startPos", 1));
        List<JsonObject> slice = Catalog.from(list, startPos, req.intParam("count", 8));
        JsonArray out = new JsonArray();
        for (JsonObject p : slice) {
            out.add(Catalog.projectItem(store, p, me, cityId, sorting, pos[0], pos[1]));
        }
        return Json.obj("totalNum", list.size(), "startPos", startPos + slice.size(),
                "returnMsg", Catalog.emptyMessage(list.size(), "projects"), "projects", out);
    }

    static Object searchProjectsByTag(Req req) throws Exception {
        List<Long> tags = new ArrayList<>();
        long tagId = req.longParam("tagId", -1);
        if (tagId > 0) {
            tags.add(tagId);
        }
        return search(req, tags);
    }

    static Object searchProjectsByTags(Req req) throws Exception {
        return search(req, Catalog.idList(req.param("tags")));
    }

    static Object getProjectDetail(Req req) throws ApiException {
        long id = req.longParam("id", 0);
        JsonObject p = req.store.byId("projects", id);
        if (p == null) {
            throw ApiException.notFound("Project " + id);
        }
        return Json.obj("id", id, "name", Json.str(p, "name", ""), "subject", Json.str(p, "subject", ""),
                "icon", Json.str(p, "icon", ""), "detailURL", "{base}/static/pages/project-" + id + ".html");
    }
}
