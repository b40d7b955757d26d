package com.torbedex.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the org branches (hospitals, clinics, labs, pharmacies, blood banks) of the database that
 * ships in the assets (org_branches.db) and keeps the branches downloaded later in it.
 * Table org_branch: _id (org branch id), org_id, org_type, display_name, emergency_phone_number,
 * latitude, longitude and the whole branch as JSON in data.
 */
public class DatabaseHandlerAssetHelper extends MySqliteAssetHelper {

    private static final String TAG = "DatabaseHandlerAssetHelper";
    private static final String TABLE_ORG_BRANCH = "org_branch";
    private static final String TYPE_HOSPITAL = "Hospital";

    private static DatabaseHandlerAssetHelper sInstance;

    private final Context mContext;
    private final Gson gson = new Gson();

    private DatabaseHandlerAssetHelper(Context context) {
        super(context);
        mContext = context;
    }

    public static synchronized DatabaseHandlerAssetHelper dbInit(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new DatabaseHandlerAssetHelper(appContext);
        }
        return sInstance;
    }

    /** Branches of the type whose name contains the typed text, for the branch suggestions. */
    public Cursor getMatchingStates(Context context, Object constraint, String orgType) {
        String text = constraint == null ? "" : String.valueOf(constraint);
        return getReadableDatabase().query(TABLE_ORG_BRANCH,
                new String[]{"_id", "org_id", "display_name", "emergency_phone_number"},
                "org_type = ? AND display_name LIKE ?", new String[]{orgType, "%" + text + "%"},
                null, null, "display_name");
    }

    /** Rows as value objects, each with its distance from the origin, nearest first. */
    private List<OrgBranchVO> branches(String where, String[] args, double latitude, double longitude) {
        final List<OrgBranchVO> result = new ArrayList<>();
        final List<Double> distances = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_ORG_BRANCH, new String[]{"data", "latitude", "longitude"},
                where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                OrgBranchVO orgBranchVO = gson.fromJson(cursor.getString(0), OrgBranchVO.class);
                float[] results = new float[1];
                Location.distanceBetween(latitude, longitude, cursor.getDouble(1), cursor.getDouble(2), results);
                double distanceInKms = results[0] / 1000d;
                orgBranchVO.setDistanceInKms(distanceInKms);
                int index = 0;
                while (index < distances.size() && distances.get(index) <= distanceInKms) {
                    index++;
                }
                distances.add(index, distanceInKms);
                result.add(index, orgBranchVO);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Hospitals other than those of the preferred organisation. */
    public List<OrgBranchVO> getNearbyHospitalsList(FragmentActivity activity, LatLng latLng, long preferredOrgId) {
        return branches("org_type = ? AND org_id != ?", new String[]{TYPE_HOSPITAL, String.valueOf(preferredOrgId)},
                latLng.latitude, latLng.longitude);
    }

    /** Hospitals of the preferred organisation. */
    public List<OrgBranchVO> getPreferredHospitalList(FragmentActivity activity, LatLng latLng, long preferredOrgId) {
        return branches("org_type = ? AND org_id = ?", new String[]{TYPE_HOSPITAL, String.valueOf(preferredOrgId)},
                latLng.latitude, latLng.longitude);
    }

    /** Branches of the type other than those of the given organisation (0: every one). */
    public List<OrgBranchVO> getNearbyOrgBranchesList(FragmentActivity activity, LatLng latLng, long orgId, String orgType) {
        return branches("org_type = ? AND org_id != ?", new String[]{orgType, String.valueOf(orgId)},
                latLng.latitude, latLng.longitude);
    }

    public List<OrgBranchVO> getPreferredOrgBranchesList(FragmentActivity activity, double latitude, double longitude,
                                                         long orgId, String orgType) {
        return branches("org_type = ? AND org_id = ?", new String[]{orgType, String.valueOf(orgId)}, latitude, longitude);
    }

    public OrgBranchVO getOrgBranchDetails(Context context, LatLng latLng, long orgBranchId, String orgType) {
        double latitude = latLng != null ? latLng.latitude : 0;
        double longitude = latLng != null ? latLng.longitude : 0;
        List<OrgBranchVO> list = branches("_id = ?", new String[]{String.valueOf(orgBranchId)}, latitude, longitude);
        return list.isEmpty() ? null : list.get(0);
    }

    public OrgBranchVO getPreferredOrgBranch(long orgBranchId) {
        Cursor cursor = getReadableDatabase().query(TABLE_ORG_BRANCH, new String[]{"data"}, "_id = ?",
                new String[]{String.valueOf(orgBranchId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), OrgBranchVO.class) : null;
        } finally {
            cursor.close();
        }
    }

    /** The organisation that the branch belongs to, or 0. */
    public long getPreferredOrgId(long orgBranchId) {
        Cursor cursor = getReadableDatabase().query(TABLE_ORG_BRANCH, new String[]{"org_id"}, "_id = ?",
                new String[]{String.valueOf(orgBranchId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Adds the downloaded branches; a branch stored before is replaced. */
    public void insertOrgBranchesList(ArrayList<OrgBranchVO> orgBranches) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (OrgBranchVO orgBranchVO : orgBranches) {
                JsonObject object = gson.toJsonTree(orgBranchVO).getAsJsonObject();
                ContentValues values = new ContentValues();
                values.put("_id", orgBranchVO.getOrgBranchId());
                values.put("org_id", orgBranchVO.getOrgId());
                values.put("org_type", object.has("orgType") ? object.get("orgType").getAsString() : null);
                values.put("display_name", String.valueOf(orgBranchVO.getDisplayName()));
                values.put("emergency_phone_number", orgBranchVO.getEmergencyPhoneNumber());
                values.put("latitude", orgBranchVO.getLatitude());
                values.put("longitude", orgBranchVO.getLongitude());
                values.put("data", object.toString());
                db.insertWithOnConflict(TABLE_ORG_BRANCH, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e(TAG, "insertOrgBranchesList: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }
}
