/*
 * Reads and writes schema-related data in named preference files. It stores schema attribute lists
 * through ComplexPreferences. It stores a generation timestamp as a long and returns it as a
 * formatted date string. It also serializes a string-keyed map to JSON in a fixed preference file.
 * Each call opens its own preferences by file name, so the Gson map type is the only state kept
 * between calls.
 */
package com.torbedex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.RecordSchemaAttributes;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

public class SchemaUtils implements Filterable {
    /**
     * Captures the full parameterized LinkedHashMap<String, String> type so Gson serializes the
     * map with its generic type instead of the erased raw one.
     */
    private static Type entityType = new TypeToken<LinkedHashMap<String, String>>() {
    }.getType();

    /**
     * The file name and the key inside it are separate parameters, so callers choose both; the
     * result is whatever ComplexPreferences.getObject returns for that key.
     */
    public static ArrayList<RecordSchemaAttributes> getSchemaAttributesFromSharedPreference(Context context, String attrPrefFileNameKey, String attrPrefFileKey) {
        Log.d("SchemaUtils", "check file name $$$$ : getSortedMap" + attrPrefFileNameKey);
        Log.d("SchemaUtils", "check key $$$$: getSortedMap" + attrPrefFileKey);
        ComplexPreferences complexPreferences = new ComplexPreferences(context, attrPrefFileNameKey, Context.MODE_PRIVATE);
        Log.d("SchemaUtils", "getSchemaAttributesFromSharedPreference-->attrPrefFileNameKey" + attrPrefFileKey);
        Log.d("SchemaUtils", "getSchemaAttributesFromSharedPreference-->context  " + context);
        return complexPreferences.getObject(attrPrefFileKey);
    }

    /**
     * Stores the date as epoch milliseconds under the fixed Constant.VERSION_KEY; to read it back,
     * getVersionFromSp must be given that same key as versionPrefFileKey.
     */
    static void storeVersionInSharedPref(Context context, Date generatedOn, String versionPrefFileNameKey) {
        long generatedOnLong = generatedOn.getTime();
        ComplexPreferences complexPreferences = new ComplexPreferences(context, versionPrefFileNameKey, Context.MODE_PRIVATE);
        complexPreferences.putLongValue(Constant.VERSION_KEY, generatedOnLong);

    }


    public static String getVersionFromSp(Context context, String versionPrefFileNameKey, String versionPrefFileKey) {
        ComplexPreferences complexPreferences = new ComplexPreferences(context, versionPrefFileNameKey, Context.MODE_PRIVATE);
        long version = complexPreferences.getLongValue(versionPrefFileKey);
        String format = "";
        // A stored value of zero is treated as no version and yields an empty string; any other
        // value is formatted with the same pattern Date.toString uses.
        if (version != 0) {
            format = AppUtil.getDate(version, "EEE MMM dd HH:mm:ss zzz yyyy");
            Log.d("SchemaUtils", "SU>>getVersionFromSp>>getDate" + format);
        }
        return format;
    }

    public static void saveEmergencyHealthRecord(LinkedHashMap<String, String> sortedMap, Context context) {
        String emhrMapAsString = new Gson().toJson(sortedMap, SchemaUtils.entityType);
        SharedPreferences prefs = context.getSharedPreferences("emergencyHealthRecord", Context.MODE_PRIVATE);
        // commit writes synchronously, replacing any earlier "emhr" entry.
        prefs.edit().putString("emhr", emhrMapAsString).commit();
        Log.d("SchemaUtils", "Saving emhr ..");
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
