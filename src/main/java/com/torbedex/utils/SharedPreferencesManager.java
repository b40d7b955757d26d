/*
 * Singleton wrapper over the "g1Pres" preference file with typed getters and setters for branch,
 * vehicle type, category type and name, ambulance ID, and arbitrary string keys. getInstance must
 * run before any accessor, because it binds the static preferences and editor from the given
 * Context on every call. Getters return 0 or "" when a key is absent.
 */
package com.torbedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {
    private static SharedPreferences sharedPreferences;
    /**
     * One editor is shared by every setter, and each setter calls apply after its single put, so
     * writes persist asynchronously.
     */
    private static SharedPreferences.Editor prefEditor;
    public static SharedPreferencesManager instance;

    /**
     * The instance is created only once, but the preference and editor fields are rebound on each
     * call, so the latest Context wins.
     */
    public static SharedPreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesManager();
        }
        sharedPreferences = context.getSharedPreferences("g1Pres", Context.MODE_PRIVATE);
        prefEditor = sharedPreferences.edit();
        return instance;
    }

    public void setOrgBranchId(int id) {
        prefEditor.putInt("orgId", id);
        prefEditor.apply();
    }

    public int getOrgBranchId() {
        return sharedPreferences.getInt("orgId", 0);

    }


    public void setVehicleTypeID(int vehicleTypeID) {
        prefEditor.putInt("vehicle_type_id", vehicleTypeID);
        prefEditor.apply();
    }

    public int getVehicleTypeID() {
        return sharedPreferences.getInt("vehicle_type_id", 0);

    }


    public void setCategoryTypeID(int categoryTypeID) {
        prefEditor.putInt("category_type_id", categoryTypeID);
        prefEditor.apply();
    }

    public int getCategoryTypeID() {
        return sharedPreferences.getInt("category_type_id", 0);
    }

    public void setCategoryTypeName(String categoryTypeName) {
        // The getter reads the same "cattegory_type_name" spelling, so renaming the key in one
        // place breaks the other and orphans stored values.
        prefEditor.putString("cattegory_type_name", categoryTypeName);
        prefEditor.apply();
    }

    public String getCategoryTypeName() {
        return sharedPreferences.getString("cattegory_type_name", "");
    }

    public void setAmbulanceID(int id) {
        prefEditor.putInt("ambulanceId", id);
        prefEditor.apply();
    }

    public int getAmbulanceID() {
        return sharedPreferences.getInt("ambulanceId", 0);
    }

    /**
     * Shares the file with the named keys above; a string stored under e.g. "orgId" would make
     * getInt throw ClassCastException.
     */
    public void setStringTypeValue(String key, String value) {
        prefEditor.putString(key, value);
        prefEditor.apply();
    }

    public String getStringTypeValue(String key) {
        return sharedPreferences.getString(key, "");
    }

}
