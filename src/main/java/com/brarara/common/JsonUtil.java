package com.brarara.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads Gson elements as plain values. A missing element (null), JsonNull or an element of the
 * wrong kind gives the default: "" for strings, 0 (or the given default) for numbers, false for
 * booleans, a new empty array or object (callers read them without a check), and an empty list for jsonElemenToListString. Numbers
 * sent as strings ("12") are parsed; text that is no number gives the default.
 */
public class JsonUtil {

    /**
     * A primitive gives its text, so 12 gives "12". An object or array gives its JSON text.
     */
    public static String jsonElementToString(JsonElement jsonElement) {
        if (jsonElement == null || jsonElement.isJsonNull()) {
            return "";
        }
        if (jsonElement.isJsonPrimitive()) {
            return jsonElement.getAsString();
        }
        return jsonElement.toString();
    }

    public static int jsonElementToInteger(JsonElement jsonElement) {
        return jsonElementToInteger(jsonElement, 0);
    }

    public static int jsonElementToInteger(JsonElement jsonElement, int defaultValue) {
        if (jsonElement == null || !jsonElement.isJsonPrimitive()) {
            return defaultValue;
        }
        try {
            return jsonElement.getAsInt();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long jsonElementToLong(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonPrimitive()) {
            return 0L;
        }
        try {
            return jsonElement.getAsLong();
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static float jsonElementToFloat(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonPrimitive()) {
            return 0f;
        }
        try {
            return jsonElement.getAsFloat();
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static double jsonElementToDouble(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonPrimitive()) {
            return 0d;
        }
        try {
            return jsonElement.getAsDouble();
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /**
     * true and the string "true" (any case) give true; anything else gives false.
     */
    public static boolean jsonElementToBoolean(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonPrimitive()) {
            return false;
        }
        return jsonElement.getAsBoolean();
    }

    public static JsonArray jsonElementToArray(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonArray()) {
            return new JsonArray();
        }
        return jsonElement.getAsJsonArray();
    }

    public static JsonObject jsonElementToJsonObject(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            return new JsonObject();
        }
        return jsonElement.getAsJsonObject();
    }

    /**
     * Each entry of the array as read by jsonElementToString. Anything that is no array gives an
     * empty list.
     */
    public static List<String> jsonElemenToListString(JsonElement jsonElement) {
        List<String> list = new ArrayList<>();
        JsonArray array = jsonElementToArray(jsonElement);
        if (array != null) {
            for (JsonElement element : array) {
                list.add(jsonElementToString(element));
            }
        }
        return list;
    }
}
