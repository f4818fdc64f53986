package com.brarara.wcs.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists kept in a preferences file of their own, each as a JSON array under its key (the place
 * search history of SearchLocationActivity and SearchHereLocationActivity).
 *
 * getInstance picks the file; getListData and putListData then use it.
 */
public class SharedPreferencesUtil {

    private static SharedPreferencesUtil instance;

    private static SharedPreferences sharedPreferences;

    private SharedPreferencesUtil() {
    }

    /**
     * Opens the preferences file of that name (private mode) for the calls that follow.
     */
    public static SharedPreferencesUtil getInstance(Context context, String fileName) {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        sharedPreferences = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return instance;
    }

    /**
     * Saves the list under the key, replacing what was there.
     */
    public static <T> void putListData(String key, List<T> list) {
        sharedPreferences.edit().putString(key, new Gson().toJson(list)).apply();
    }

    /**
     * The list saved under the key, each element read as cls; empty if nothing was saved.
     */
    public static <T> List<T> getListData(String key, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        String json = sharedPreferences.getString(key, "");
        if (json.isEmpty()) {
            return list;
        }
        Gson gson = new Gson();
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, cls));
        }
        return list;
    }
}
