package com.torbedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.RecordSchemaAttributes;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A preference file that holds objects as JSON strings (Gson) next to plain values.
 */
public class ComplexPreferences {

    private static Type schemaAttributesType = new TypeToken<ArrayList<RecordSchemaAttributes>>() {
    }.getType();

    private SharedPreferences preferences;
    private Gson gson = new Gson();

    public ComplexPreferences(Context context, String namePreferences, int mode) {
        preferences = context.getSharedPreferences(namePreferences, mode);
    }

    /**
     * The schema attributes stored as JSON under the key, or null when there are none or the JSON
     * can't be read.
     */
    public ArrayList<RecordSchemaAttributes> getObject(String key) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, schemaAttributesType);
        } catch (JsonParseException e) {
            Log.e("ComplexPreferences", "getObject: " + e.getMessage());
            return null;
        }
    }

    public void putLongValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * 0 when nothing is stored under the key.
     */
    public long getLongValue(String key) {
        return preferences.getLong(key, 0);
    }
}
