package com.brarara.service.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Gson helpers of the service layer. The jsonElementTo* readers never throw on a missing or
 * mistyped value: they give "" for text, 0 (or the given default) for numbers, and an empty object
 * or array, so callers can read server fields without checking each one.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * One shared Gson; Gson is thread-safe.
     */
    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Returns null for null or empty text and for JSON that is not an object. Malformed JSON throws
     * JsonSyntaxException.
     */
    public static JsonObject parseToJsonObject(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        JsonElement element = new JsonParser().parse(json);
        return element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * Returns an empty array for null or empty text (an empty file read as text), null for JSON that
     * is not an array. Malformed JSON throws JsonSyntaxException.
     */
    public static JsonArray parseToJsonArray(String json) {
        if (json == null || json.length() == 0) {
            return new JsonArray();
        }
        JsonElement element = new JsonParser().parse(json);
        return element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /**
     * Text of a primitive; an object or array gives its JSON text; null or JSON null gives "".
     */
    public static String jsonElementToString(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "";
        }
        if (element.isJsonPrimitive()) {
            return element.getAsString();
        }
        return element.toString();
    }

    /**
     * 0 when the value is missing or not a number, e.g. "" or "abc".
     */
    public static int jsonElementToInteger(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) {
            return 0;
        }
        try {
            return element.getAsInt();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long jsonElementToLong(JsonElement element) {
        return jsonElementToLong(element, 0);
    }

    /**
     * defaultValue when the value is missing or not a number.
     */
    public static long jsonElementToLong(JsonElement element, long defaultValue) {
        if (element == null || !element.isJsonPrimitive()) {
            return defaultValue;
        }
        try {
            return element.getAsLong();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double jsonElementToDouble(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) {
            return 0;
        }
        try {
            return element.getAsDouble();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The object itself, or a new empty object when the value is missing or not an object.
     */
    public static JsonObject jsonElementToJsonObject(JsonElement element) {
        if (element != null && element.isJsonObject()) {
            return element.getAsJsonObject();
        }
        return new JsonObject();
    }

    /**
     * The array itself, or a new empty array when the value is missing or not an array.
     */
    public static JsonArray jsonElementToArray(JsonElement element) {
        if (element != null && element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        return new JsonArray();
    }
}
