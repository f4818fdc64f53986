// Local stand-in for the reverse geocoding hosts the app calls (test side only): replaces HERE's
// reverse geocoder (reverse.geocoder.api.here.com), reached on port 443 when that name is mapped
// to 127.0.0.1 in a hosts file, and Google's (maps.googleapis.com), answered by GoogleGeocodeHost.
package com.brarara.wcs.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Reverse geocoding (NationalLocationService.geoCoderReverse, HERE's type 2 and Google's with a city
 * code): the place at a point is the seed city nearest to it (seed "cities", by country calling code,
 * and "countries"), named in English.
 */
public class GeocodeHandlers implements HandlerGroup {

    @Override
    public void register(Router router, Store store) {
        router.add("6.2/reversegeocode.json", GeocodeHandlers::here);
    }

    /** {city, country} of the seed city nearest to "lat,lng" (HERE's prox), or null when there are no cities. */
    static JsonObject[] nearest(Store store, String latLng) throws ApiException {
        String[] p = latLng == null ? new String[0] : latLng.split(",");
        if (p.length != 2) {
            throw ApiException.missing("prox");
        }
        double lat = Double.parseDouble(p[0].trim());
        double lng = Double.parseDouble(p[1].trim());
        JsonObject best = null;
        String code = null;
        double min = Double.MAX_VALUE;
        for (Map.Entry<String, com.google.gson.JsonElement> e : store.section("cities").entrySet()) {
            for (JsonObject c : Json.objects(e.getValue().getAsJsonArray())) {
                double d = Catalog.distanceKm(lat, lng, Json.dbl(c, "lat", 0), Json.dbl(c, "lng", 0));
                if (d < min) {
                    min = d;
                    best = c;
                    code = e.getKey();
                }
            }
        }
        if (best == null) {
            return null;
        }
        JsonObject country = new JsonObject();
        for (JsonObject c : Json.objects(store.list("countries"))) {
            if (code.equals(String.valueOf(Json.integer(c, "code", 0)))) {
                country = c;
            }
        }
        return new JsonObject[]{best, country};
    }

    /** HERE's answer: one area result whose Address names the nearest city and its country. */
    static Object here(Req req) throws ApiException {
        JsonObject[] place = nearest(req.store, req.param("prox"));
        JsonArray views = new JsonArray();
        if (place != null) {
            String city = Json.str(place[0], "eName", "");
            String country = Json.str(place[1], "eName", "");
            JsonArray additional = new JsonArray();
            additional.add(Json.obj("key", "CountryName", "value", country));
            JsonObject address = Json.obj("Label", city + ", " + country, "Country", Json.str(place[1], "iso", ""),
                    "City", city, "AdditionalData", additional);
            JsonArray result = new JsonArray();
            result.add(Json.obj("Relevance", 1, "MatchLevel", "city", "Location", Json.obj("Address", address)));
            views.add(Json.obj("Result", result));
        }
        return Json.obj("Response", Json.obj("View", views));
    }

    /**
     * Google's answer: the nearest seed city as the locality and as the level-1 area (the name the app
     * looks its city up by), and its country.
     */
    static JsonObject google(Store store, String latLng) {
        JsonObject[] place;
        try {
            place = nearest(store, latLng);
        } catch (ApiException | NumberFormatException e) {
            return Json.obj("status", "INVALID_REQUEST", "results", new JsonArray());
        }
        if (place == null) {
            return Json.obj("status", "ZERO_RESULTS", "results", new JsonArray());
        }
        String city = Json.str(place[0], "eName", "");
        String country = Json.str(place[1], "eName", "");
        JsonArray components = new JsonArray();
        components.add(component(city, "locality"));
        components.add(component(city, "administrative_area_level_1"));
        components.add(component(country, "country"));
        JsonArray results = new JsonArray();
        results.add(Json.obj("formatted_address", city + ", " + country, "address_components", components));
        return Json.obj("status", "OK", "results", results);
    }

    private static JsonObject component(String name, String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        return Json.obj("long_name", name, "types", types);
    }
}
