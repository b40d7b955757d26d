package com.torbedex.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.bosch.model.BoschEventLog;
import com.bosch.model.BoschTripDetails;
import com.dalrivo.vo.ExerciseDayPlanLocalVO;
import com.dalrivo.vo.ExerciseDayPlanVO;
import com.dalrivo.vo.ExerciseDiaryLocalVO;
import com.dalrivo.vo.ExerciseDiaryVO;
import com.dalrivo.vo.ExercisePlanPatientCollectionVO;
import com.dalrivo.vo.FoodIntakeVO;
import com.dalrivo.vo.NutritionDayPlanVO;
import com.dalrivo.vo.NutritionDiaryVO;
import com.dalrivo.vo.NutritionPlanPatientVO;
import com.dalrivo.vo.NutritionTimePlanVO;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.AmbulanceDetailsVO;
import com.torbedex.VO.AvailabilityCapabilityVO;
import com.torbedex.VO.BloodyFriendVO;
import com.torbedex.VO.DemographicsVO;
import com.torbedex.VO.EmergencyContactsVO;
import com.torbedex.VO.EmergencyVO;
import com.torbedex.VO.HealthRecordVO;
import com.torbedex.VO.InsuranceUpload;
import com.torbedex.VO.InsuranceVO;
import com.torbedex.VO.OrganisationVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.VO.UserRecordVO;
import com.torbedex.VO.VitalsVOList;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.velrovik.pojos.MedicineData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's own SQLite database. Each table keeps the columns that its rows are looked up by and
 * the whole value object as JSON in the data column, so a row is read back as it was stored.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHandler";
    private static final String DATABASE_NAME = "app_data.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_USERS = "users";
    private static final String TABLE_USER_INFO = "user_info";
    private static final String TABLE_HEALTH_RECORD = "health_record";
    private static final String TABLE_CONTACTS = "care_team_contacts";
    private static final String TABLE_ORGS = "care_team_orgs";
    private static final String TABLE_EMERGENCY = "emergency";
    private static final String TABLE_INSURANCE = "insurance";
    private static final String TABLE_PHONE_CONTACTS = "phone_contacts";
    private static final String TABLE_NUTRITION_PLAN = "nutrition_plan";
    private static final String TABLE_NUTRITION_DAY_PLAN = "nutrition_day_plan";
    private static final String TABLE_NUTRITION_TIME_PLAN = "nutrition_time_plan";
    private static final String TABLE_PLAN_FOOD = "nutrition_plan_food";
    private static final String TABLE_FOOD_LOG = "food_log";
    private static final String TABLE_EXERCISE_PLAN = "exercise_plan";
    private static final String TABLE_EXERCISE_DAY_PLAN = "exercise_day_plan";
    private static final String TABLE_EXERCISE_LOG = "exercise_log";
    private static final String TABLE_MEDICINE_CART = "medicine_cart";
    private static final String TABLE_VITALS = "vitals_schema";
    private static final String TABLE_BOSCH_LOG = "bosch_log";
    private static final String TABLE_BOSCH_TRIP = "bosch_trip";
    private static final String TABLE_NEARBY_AMBULANCE = "nearby_ambulance";

    private static final String ROLE_OWNER = "Owner";
    private static final String TYPE_THIRD_PARTY = "THIRD_PARTY";
    private static final String TYPE_PURCHASED = "PURCHASED";

    private static DatabaseHandler sInstance;

    private final Context mContext;
    private final Gson gson = new Gson();

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    public static synchronized DatabaseHandler dbInit(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new DatabaseHandler(appContext);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USERS + " (patient_id INTEGER PRIMARY KEY, role TEXT, relationship TEXT,"
                + " status TEXT, under_emergency INTEGER DEFAULT 0, emergency_token TEXT, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_USER_INFO + " (patient_id INTEGER PRIMARY KEY, blood_group TEXT,"
                + " preferred_org_branch_id INTEGER DEFAULT 0, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_HEALTH_RECORD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, patient_id INTEGER,"
                + " record_type TEXT, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, patient_id INTEGER,"
                + " role TEXT, patient_access_id TEXT, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_ORGS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, patient_id INTEGER,"
                + " org_id INTEGER, org_type TEXT, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_EMERGENCY + " (patient_id INTEGER PRIMARY KEY, emergency_token TEXT, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_INSURANCE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, patient_id INTEGER,"
                + " insurance_type TEXT, insurance_id INTEGER, insurance_upload_id INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PHONE_CONTACTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact TEXT,"
                + " contact_name TEXT, blood_group TEXT, update_status INTEGER DEFAULT 0, invited INTEGER DEFAULT 0, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_NUTRITION_PLAN + " (patient_id INTEGER, plan_id INTEGER, start_date INTEGER,"
                + " end_date INTEGER, plan_for_week TEXT, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_NUTRITION_DAY_PLAN + " (patient_id INTEGER, plan_id INTEGER, day_plan_id TEXT, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_NUTRITION_TIME_PLAN + " (patient_id INTEGER, plan_id INTEGER, day_plan_id TEXT,"
                + " time_plan_id TEXT, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PLAN_FOOD + " (patient_id INTEGER, plan_id INTEGER, day_plan_id TEXT,"
                + " time_plan_id TEXT, food_id INTEGER, sequence INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_FOOD_LOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, patient_id INTEGER,"
                + " plan_id TEXT, day_plan_id TEXT, time_plan_id TEXT, food_id INTEGER, date_consumed TEXT,"
                + " uploaded INTEGER DEFAULT 0, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_EXERCISE_PLAN + " (patient_id INTEGER, plan_id INTEGER, start_date INTEGER,"
                + " end_date INTEGER, plan_for_week TEXT, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_EXERCISE_DAY_PLAN + " (patient_id INTEGER, plan_id INTEGER, day_plan_id INTEGER,"
                + " exercise_id INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_EXERCISE_LOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, patient_id INTEGER,"
                + " plan_id TEXT, exercise_id INTEGER, date_of_exercise TEXT, uploaded INTEGER DEFAULT 0, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_MEDICINE_CART + " (medicine_id TEXT PRIMARY KEY, quantity INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_VITALS + " (attribute_key TEXT PRIMARY KEY, patient_id INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_BOSCH_LOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_BOSCH_TRIP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_NEARBY_AMBULANCE + " (ambulance_id TEXT PRIMARY KEY, latitude TEXT,"
                + " longitude TEXT, distance REAL DEFAULT 0, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------------------------------------------------------- shared row helpers

    private static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static long toLong(Object value) {
        try {
            return value == null ? 0 : (long) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String onlyDate(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    private static long time(Date date) {
        return date == null ? 0 : date.getTime();
    }

    private JsonObject json(Object vo) {
        JsonElement element = gson.toJsonTree(vo);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String field(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    /** Copies the plain fields of a nested object up into its parent, keeping the parent's own. */
    private static void flatten(JsonObject target, JsonElement nested) {
        if (nested == null || !nested.isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : nested.getAsJsonObject().entrySet()) {
            if (entry.getValue().isJsonPrimitive() && !target.has(entry.getKey())) {
                target.add(entry.getKey(), entry.getValue());
            }
        }
    }

    private <T> ArrayList<T> list(String table, Class<T> type, String where, String[] args, String orderBy) {
        ArrayList<T> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{"data"}, where, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                try {
                    T vo = gson.fromJson(cursor.getString(0), type);
                    if (vo != null) {
                        result.add(vo);
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "unreadable row in " + table + ": " + e.getMessage());
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private <T> T one(String table, Class<T> type, String where, String[] args) {
        ArrayList<T> rows = list(table, type, where, args, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Rows whose JSON also gets the row id written into the named field. */
    private <T> ArrayList<T> listWithId(String table, Class<T> type, String idField, String where, String[] args) {
        ArrayList<T> result = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{"_id", "data"}, where, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                JsonObject object = gson.fromJson(cursor.getString(1), JsonObject.class);
                object.addProperty(idField, cursor.getInt(0));
                result.add(gson.fromJson(object, type));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private int count(String table, String where, String[] args) {
        Cursor cursor = getReadableDatabase().query(table, new String[]{"COUNT(*)"}, where, args, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private String firstString(String table, String column, String where, String[] args, String orderBy) {
        Cursor cursor = getReadableDatabase().query(table, new String[]{column}, where, args, null, null, orderBy, "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Sets one field inside the stored JSON of the matching rows. */
    private void patch(String table, String where, String[] args, String name, JsonElement value) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(table, new String[]{"rowid", "data"}, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                JsonObject object = gson.fromJson(cursor.getString(1), JsonObject.class);
                if (object == null) {
                    object = new JsonObject();
                }
                object.add(name, value);
                ContentValues values = new ContentValues();
                values.put("data", object.toString());
                db.update(table, values, "rowid = ?", new String[]{String.valueOf(cursor.getLong(0))});
            }
        } finally {
            cursor.close();
        }
    }

    // ---------------------------------------------------------------- users

    private void putUser(PatientUserVO patientUserVO, String status) {
        ContentValues values = new ContentValues();
        values.put("patient_id", patientUserVO.getPatientId());
        values.put("role", str(patientUserVO.getRole()));
        values.put("relationship", str(patientUserVO.getRelationship()));
        values.put("status", status);
        values.put("under_emergency", patientUserVO.isUnderEmergency() ? 1 : 0);
        values.put("emergency_token", patientUserVO.getEmergencyToken());
        values.put("data", gson.toJson(patientUserVO));
        getWritableDatabase().insertWithOnConflict(TABLE_USERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores each member of the list; a member stored before is replaced. */
    public void insertUsers(ArrayList<PatientUserVO> patientUserVOS) {
        for (PatientUserVO patientUserVO : patientUserVOS) {
            putUser(patientUserVO, field(json(patientUserVO), "status"));
        }
    }

    public void insertUser(PatientUserVO patientUserVO) {
        putUser(patientUserVO, field(json(patientUserVO), "status"));
    }

    public void deleteAllPendingUsers() {
        getWritableDatabase().delete(TABLE_USERS, "status = ? COLLATE NOCASE", new String[]{"Pending"});
    }

    public ArrayList<PatientUserVO> getAllInvitationsForUser(Object userId) {
        return list(TABLE_USERS, PatientUserVO.class, "status = ? COLLATE NOCASE AND patient_id != ?",
                new String[]{"Pending", str(userId)}, null);
    }

    public PatientUserVO getProfile(long patientId) {
        return one(TABLE_USERS, PatientUserVO.class, "patient_id = ?", new String[]{String.valueOf(patientId)});
    }

    public PatientUserVO getLoggedInUserDetails() {
        return one(TABLE_USERS, PatientUserVO.class, "role = ?", new String[]{ROLE_OWNER});
    }

    public ArrayList<PatientUserVO> getAllUser() {
        return list(TABLE_USERS, PatientUserVO.class, null, null, null);
    }

    public ArrayList<PatientUserVO> getUserListByRole(String role) {
        return list(TABLE_USERS, PatientUserVO.class, "role = ?", new String[]{role}, null);
    }

    public ArrayList<PatientUserVO> getUserListByRoleWithSelf(String role) {
        return list(TABLE_USERS, PatientUserVO.class, "role = ? OR role = ?", new String[]{ROLE_OWNER, role}, null);
    }

    public int getUserListByRelationship(String relationship) {
        return count(TABLE_USERS, "relationship = ?", new String[]{relationship});
    }

    public ArrayList<PatientUserVO> getUsersInEmergencies() {
        return list(TABLE_USERS, PatientUserVO.class, "under_emergency = 1", null, null);
    }

    /** Marks the user as under emergency or not; a non-empty token is stored with it. */
    public void updateUserTable(Object patientId, String emergencyToken, boolean underEmergency) {
        String[] args = new String[]{str(patientId)};
        ContentValues values = new ContentValues();
        values.put("under_emergency", underEmergency ? 1 : 0);
        if (emergencyToken != null && emergencyToken.length() > 0) {
            values.put("emergency_token", emergencyToken);
            patch(TABLE_USERS, "patient_id = ?", args, "emergencyToken", new JsonPrimitive(emergencyToken));
        }
        getWritableDatabase().update(TABLE_USERS, values, "patient_id = ?", args);
        patch(TABLE_USERS, "patient_id = ?", args, "underEmergency", new JsonPrimitive(underEmergency));
    }

    // ---------------------------------------------------------------- user info and health record

    public void insertUserInfo(UserRecordVO recordVO, CharSequence bloodGroup, Object patientHandle) {
        UserInfoVO userInfoVO = recordVO.getUserInfoVO();
        JsonObject object = json(userInfoVO);
        if (bloodGroup != null) {
            object.addProperty("bloodGroup", bloodGroup.toString());
        }
        ContentValues values = new ContentValues();
        values.put("patient_id", toLong(field(object, "patientId")));
        values.put("blood_group", field(object, "bloodGroup"));
        values.put("preferred_org_branch_id", toLong(field(object, "preferredOrgBranchId")));
        values.put("data", object.toString());
        getWritableDatabase().insertWithOnConflict(TABLE_USER_INFO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public UserInfoVO getUserInfo(long patientId) {
        return one(TABLE_USER_INFO, UserInfoVO.class, "patient_id = ?", new String[]{String.valueOf(patientId)});
    }

    public void updateBloodGroupData(String bloodGroup, String willingToDonate, String registerAsPublicDonor, long patientId) {
        String[] args = new String[]{String.valueOf(patientId)};
        ContentValues values = new ContentValues();
        values.put("blood_group", bloodGroup);
        getWritableDatabase().update(TABLE_USER_INFO, values, "patient_id = ?", args);
        patch(TABLE_USER_INFO, "patient_id = ?", args, "bloodGroup", new JsonPrimitive(bloodGroup));
        // the dashboard, Bloody Friends and the profile read the saved group from here
        CommonUtils.getSP(mContext).edit().putString("bloodGroup", bloodGroup).apply();
        if (willingToDonate != null && willingToDonate.length() > 0) {
            patch(TABLE_USER_INFO, "patient_id = ?", args, "bloodDonation", new JsonPrimitive(willingToDonate));
        }
        if (registerAsPublicDonor != null && registerAsPublicDonor.length() > 0) {
            patch(TABLE_USER_INFO, "patient_id = ?", args, "registeredAsPublicBloodDonor", new JsonPrimitive(registerAsPublicDonor));
        }
    }

    /** Copies the saved preferences onto the stored user info of the same patient. */
    public void updatePreferenceData(DemographicsVO demographicsVO) {
        String[] args = new String[]{String.valueOf(demographicsVO.getPatientId())};
        for (Map.Entry<String, JsonElement> entry : json(demographicsVO).entrySet()) {
            if (entry.getValue().isJsonPrimitive() && !entry.getKey().equals("patientId")) {
                patch(TABLE_USER_INFO, "patient_id = ?", args, entry.getKey(), entry.getValue());
            }
        }
    }

    public void updatePreferredOrgBranchId(long patientId, Long preferredOrgBranchId) {
        long id = preferredOrgBranchId == null ? 0 : preferredOrgBranchId;
        String[] args = new String[]{String.valueOf(patientId)};
        ContentValues values = new ContentValues();
        values.put("preferred_org_branch_id", id);
        getWritableDatabase().update(TABLE_USER_INFO, values, "patient_id = ?", args);
        patch(TABLE_USER_INFO, "patient_id = ?", args, "preferredOrgBranchId", new JsonPrimitive(id));
    }

    public long getPreferredOrgBranchId(long patientId) {
        return toLong(firstString(TABLE_USER_INFO, "preferred_org_branch_id", "patient_id = ?",
                new String[]{String.valueOf(patientId)}, null));
    }

    public long getPreferredBloodBankId(long patientId) {
        UserInfoVO userInfoVO = getUserInfo(patientId);
        return userInfoVO == null ? 0 : toLong(field(json(userInfoVO), "preferredBloodBankId"));
    }

    public void insertUserHealthRecord(HealthRecordVO healthRecordVO, long patientId) {
        JsonObject object = json(healthRecordVO);
        String recordType = field(object, "recordType");
        getWritableDatabase().delete(TABLE_HEALTH_RECORD, "patient_id = ? AND record_type = ?",
                new String[]{String.valueOf(patientId), String.valueOf(recordType)});
        ContentValues values = new ContentValues();
        values.put("patient_id", patientId);
        values.put("record_type", recordType);
        values.put("data", object.toString());
        getWritableDatabase().insert(TABLE_HEALTH_RECORD, null, values);
    }

    public void updateUserHealthRecord(HealthRecordVO healthRecordVO, long healthRecordId, long patientId) {
        healthRecordVO.setId(healthRecordId);
        if (field(json(healthRecordVO), "recordType") == null) {
            // The health details screen saves the emergency health record without naming its type.
            healthRecordVO.setRecordType("EHR");
        }
        insertUserHealthRecord(healthRecordVO, patientId);
    }

    /** Never null: a patient without a record of the type gets an empty record. */
    public HealthRecordVO getUserHealthRecord(String recordType, long patientId) {
        HealthRecordVO healthRecordVO = one(TABLE_HEALTH_RECORD, HealthRecordVO.class, "patient_id = ? AND record_type = ?",
                new String[]{String.valueOf(patientId), recordType});
        return healthRecordVO != null ? healthRecordVO : new HealthRecordVO();
    }

    // ---------------------------------------------------------------- care team

    /** Stores the care-team contacts that the user's record lists, replacing the ones stored before. */
    public void insertContacts(PatientUserVO patientUserVO) {
        long patientId = patientUserVO.getPatientId();
        ArrayList<JsonObject> contacts = new ArrayList<>();
        collectObjectsWith(json(patientUserVO), "patientAccessId", contacts, 2);
        if (contacts.isEmpty()) {
            return;
        }
        getWritableDatabase().delete(TABLE_CONTACTS, "patient_id = ?", new String[]{String.valueOf(patientId)});
        for (JsonObject contact : contacts) {
            ContentValues values = new ContentValues();
            values.put("patient_id", patientId);
            values.put("role", field(contact, "role"));
            values.put("patient_access_id", field(contact, "patientAccessId"));
            values.put("data", contact.toString());
            getWritableDatabase().insert(TABLE_CONTACTS, null, values);
        }
    }

    private static void collectObjectsWith(JsonObject object, String key, ArrayList<JsonObject> found, int depth) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonArray()) {
                for (JsonElement element : value.getAsJsonArray()) {
                    if (element.isJsonObject() && element.getAsJsonObject().has(key)) {
                        found.add(element.getAsJsonObject());
                    }
                }
            } else if (value.isJsonObject() && depth > 1) {
                collectObjectsWith(value.getAsJsonObject(), key, found, depth - 1);
            }
        }
    }

    public ArrayList<EmergencyContactsVO> getAllContacts(long patientId, String role) {
        return list(TABLE_CONTACTS, EmergencyContactsVO.class, "patient_id = ? AND role = ?",
                new String[]{String.valueOf(patientId), role}, "_id");
    }

    public ArrayList<EmergencyContactsVO> getEmergencyContacts(long patientId, String role) {
        return getAllContacts(patientId, role);
    }

    public int getCareGiversCount(long patientId) {
        return count(TABLE_CONTACTS, "patient_id = ? AND role = ?", new String[]{String.valueOf(patientId), "Care Giver"});
    }

    public int getEmergencyContactsCount(long patientId) {
        return count(TABLE_CONTACTS, "patient_id = ? AND role = ?", new String[]{String.valueOf(patientId), "Emergency Contact"});
    }

    public void deleteContact(Object patientAccessId) {
        getWritableDatabase().delete(TABLE_CONTACTS, "patient_access_id = ?", new String[]{str(patientAccessId)});
    }

    /** Stores the organisations that the user's record lists, replacing the ones stored before. */
    public void updateUserOrgRecord(UserRecordVO recordVO, long patientId) {
        if (recordVO == null) {
            return;
        }
        ArrayList<JsonObject> orgs = new ArrayList<>();
        collectObjectsWith(json(recordVO), "orgId", orgs, 2);
        getWritableDatabase().delete(TABLE_ORGS, "patient_id = ?", new String[]{String.valueOf(patientId)});
        for (JsonObject org : orgs) {
            ContentValues values = new ContentValues();
            values.put("patient_id", patientId);
            values.put("org_id", toLong(field(org, "orgId")));
            values.put("org_type", field(org, "orgType"));
            values.put("data", org.toString());
            getWritableDatabase().insert(TABLE_ORGS, null, values);
        }
    }

    public List<OrganisationVO> getAllOrgs(long patientId, String orgType) {
        return list(TABLE_ORGS, OrganisationVO.class, "patient_id = ? AND org_type = ?",
                new String[]{String.valueOf(patientId), orgType}, "_id");
    }

    public void deleteOrganisation(int orgId) {
        getWritableDatabase().delete(TABLE_ORGS, "org_id = ?", new String[]{String.valueOf(orgId)});
    }

    // ---------------------------------------------------------------- emergencies

    public void insertIntoEmergencyTbl(EmergencyVO emergencyVO) {
        JsonObject object = json(emergencyVO);
        ContentValues values = new ContentValues();
        values.put("patient_id", toLong(field(object, "patientId")));
        values.put("emergency_token", field(object, "emergencyToken"));
        values.put("data", object.toString());
        getWritableDatabase().insertWithOnConflict(TABLE_EMERGENCY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public EmergencyVO getEmergencyDetails(long patientId) {
        return one(TABLE_EMERGENCY, EmergencyVO.class, "patient_id = ?", new String[]{String.valueOf(patientId)});
    }

    public String getEmergencyApiKeyOfPatient(Object patientId) {
        return firstString(TABLE_EMERGENCY, "emergency_token", "patient_id = ?", new String[]{str(patientId)}, null);
    }

    public void removeEmergency(Object patientId) {
        getWritableDatabase().delete(TABLE_EMERGENCY, "patient_id = ?", new String[]{str(patientId)});
    }

    public void deleteUsersNotInEmergencyFromEmergencyTbl() {
        getWritableDatabase().delete(TABLE_EMERGENCY, "patient_id NOT IN (SELECT patient_id FROM " + TABLE_USERS
                + " WHERE under_emergency = 1)", null);
    }

    // ---------------------------------------------------------------- insurance

    /** An upload record names its upload id "id"; an insurance names it insuranceUploadId. */
    private static long uploadId(JsonObject object) {
        return toLong(object.has("insuranceUploadId") ? field(object, "insuranceUploadId") : field(object, "id"));
    }

    private void putInsurance(Object vo, String insuranceType) {
        JsonObject object = json(vo);
        ContentValues values = new ContentValues();
        values.put("patient_id", toLong(field(object, "patientId")));
        values.put("insurance_type", insuranceType);
        values.put("insurance_id", toLong(field(object, "insuranceId")));
        values.put("insurance_upload_id", uploadId(object));
        values.put("data", object.toString());
        getWritableDatabase().insert(TABLE_INSURANCE, null, values);
    }

    public void insertUserInsuranceDetails(InsuranceVO insuranceVO) {
        putInsurance(insuranceVO, TYPE_THIRD_PARTY);
    }

    public void insertUserUploadInsurance(InsuranceUpload insuranceUpload) {
        putInsurance(insuranceUpload, TYPE_PURCHASED);
    }

    public void deleteInsuranceThirdPartyEachRow(InsuranceVO insuranceVO) {
        getWritableDatabase().delete(TABLE_INSURANCE, "insurance_type = ? AND insurance_id = ?",
                new String[]{TYPE_THIRD_PARTY, String.valueOf(insuranceVO.getInsuranceId())});
    }

    public void deleteInsuranceVOEachRow(InsuranceUpload insuranceUpload) {
        getWritableDatabase().delete(TABLE_INSURANCE, "insurance_type = ? AND insurance_upload_id = ?",
                new String[]{TYPE_PURCHASED, String.valueOf(uploadId(json(insuranceUpload)))});
    }

    /** Stores the purchased insurance again, marked as having its mobile number verified. */
    public void updateIsMobileVerified(InsuranceVO insuranceVO) {
        JsonObject object = json(insuranceVO);
        object.addProperty("mobileNumberVerified", true);
        ContentValues values = new ContentValues();
        values.put("data", object.toString());
        getWritableDatabase().update(TABLE_INSURANCE, values, "insurance_type = ? AND insurance_upload_id = ?",
                new String[]{TYPE_PURCHASED, String.valueOf(uploadId(json(insuranceVO)))});
    }

    public ArrayList<InsuranceVO> getAllInsurances(long patientId) {
        return list(TABLE_INSURANCE, InsuranceVO.class, "patient_id = ?", new String[]{String.valueOf(patientId)}, "_id");
    }

    public ArrayList<InsuranceVO> getAllthirdPartyInsuracnes(long patientId) {
        return list(TABLE_INSURANCE, InsuranceVO.class, "patient_id = ? AND insurance_type = ?",
                new String[]{String.valueOf(patientId), TYPE_THIRD_PARTY}, "_id");
    }

    public ArrayList<InsuranceVO> getPurchasedInsurancesAll(long patientId) {
        return list(TABLE_INSURANCE, InsuranceVO.class, "patient_id = ? AND insurance_type = ?",
                new String[]{String.valueOf(patientId), TYPE_PURCHASED}, "_id");
    }

    /** The latest purchased insurance of the patient, or null. */
    public InsuranceVO getPurchasedInsurances(long patientId) {
        ArrayList<InsuranceVO> purchased = list(TABLE_INSURANCE, InsuranceVO.class, "patient_id = ? AND insurance_type = ?",
                new String[]{String.valueOf(patientId), TYPE_PURCHASED}, "_id DESC");
        return purchased.isEmpty() ? null : purchased.get(0);
    }

    public InsuranceVO getInsurance(long patientId, long insuranceId) {
        return one(TABLE_INSURANCE, InsuranceVO.class, "patient_id = ? AND insurance_id = ?",
                new String[]{String.valueOf(patientId), String.valueOf(insuranceId)});
    }

    public InsuranceVO getInsuranceBasedOnUploadId(long patientId, long insuranceUploadId) {
        return one(TABLE_INSURANCE, InsuranceVO.class, "patient_id = ? AND insurance_upload_id = ?",
                new String[]{String.valueOf(patientId), String.valueOf(insuranceUploadId)});
    }

    // ---------------------------------------------------------------- phone contacts (blood donors)

    private ContentValues phoneContactValues(BloodyFriendVO bloodyFriendVO) {
        ContentValues values = new ContentValues();
        values.put("contact", bloodyFriendVO.getContact());
        values.put("contact_name", bloodyFriendVO.getContactName());
        values.put("blood_group", bloodyFriendVO.getBloodGroup());
        values.put("update_status", bloodyFriendVO.getUpdate_status());
        values.put("invited", bloodyFriendVO.isUserInvited() ? 1 : 0);
        values.put("data", gson.toJson(bloodyFriendVO));
        return values;
    }

    public void insertPhoneContactsInfoDUPLICATE(ArrayList<BloodyFriendVO> contacts) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (BloodyFriendVO bloodyFriendVO : contacts) {
                db.insert(TABLE_PHONE_CONTACTS, null, phoneContactValues(bloodyFriendVO));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Updates the stored row of each contact number; a number not stored yet is added. */
    public void updatePhoneContactsDetails(ArrayList<BloodyFriendVO> contacts) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (BloodyFriendVO bloodyFriendVO : contacts) {
                ContentValues values = phoneContactValues(bloodyFriendVO);
                values.remove("invited");
                if (db.update(TABLE_PHONE_CONTACTS, values, "contact = ?", new String[]{bloodyFriendVO.getContact()}) == 0) {
                    db.insert(TABLE_PHONE_CONTACTS, null, phoneContactValues(bloodyFriendVO));
                }
                patch(TABLE_PHONE_CONTACTS, "contact = ? AND invited = 1", new String[]{bloodyFriendVO.getContact()}, "userInvited", new JsonPrimitive(true));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private ArrayList<BloodyFriendVO> phoneContacts(String where, String[] args) {
        return listWithId(TABLE_PHONE_CONTACTS, BloodyFriendVO.class, "_id", where, args);
    }

    /** Contacts whose blood group is not synced yet. */
    public ArrayList<BloodyFriendVO> getPhoneContactsInfo() {
        return phoneContacts("update_status = 0", null);
    }

    public ArrayList<BloodyFriendVO> getPhoneContactsInfoDUPLICATE() {
        return phoneContacts(null, null);
    }

    public ArrayList<BloodyFriendVO> getAllPhoneContactsFromDB() {
        return phoneContacts(null, null);
    }

    public ArrayList<BloodyFriendVO> getAllPhoneContacts() {
        return phoneContacts(null, null);
    }

    public ArrayList<BloodyFriendVO> getAllPhoneContactsSearch(String text) {
        return phoneContacts("contact_name LIKE ? OR contact LIKE ?", new String[]{"%" + text + "%", "%" + text + "%"});
    }

    public int getPhoneContactsInfoCount() {
        return count(TABLE_PHONE_CONTACTS, null, null);
    }

    /** The number of contacts still waiting for their sync. */
    public int getPhoneContactsInfoAll() {
        return count(TABLE_PHONE_CONTACTS, "update_status = 0", null);
    }

    public ArrayList<BloodyFriendVO> getPhoneContactsInfoShow(String bloodGroup) {
        return phoneContacts("blood_group = ?", new String[]{bloodGroup});
    }

    public int getAllSyncedContactsCount() {
        return count(TABLE_PHONE_CONTACTS, "blood_group IS NOT NULL AND blood_group != ''", null);
    }

    public ArrayList<BloodyFriendVO> getRecomondedContacts() {
        return phoneContacts("blood_group IS NOT NULL AND blood_group != ''", null);
    }

    public ArrayList<BloodyFriendVO> getAllInvitedContacts() {
        return phoneContacts("invited = 1", null);
    }

    public ArrayList<BloodyFriendVO> getSelected_5_SyncPhoneContacts() {
        ArrayList<BloodyFriendVO> notInvited = phoneContacts("invited = 0", null);
        return new ArrayList<>(notInvited.subList(0, Math.min(5, notInvited.size())));
    }

    public void updatePhoneInviteStatus(int id, int invited) {
        String[] args = new String[]{String.valueOf(id)};
        ContentValues values = new ContentValues();
        values.put("invited", invited);
        getWritableDatabase().update(TABLE_PHONE_CONTACTS, values, "_id = ?", args);
        patch(TABLE_PHONE_CONTACTS, "_id = ?", args, "userInvited", new JsonPrimitive(invited == 1));
    }

    // ---------------------------------------------------------------- nutrition plans and logs

    /** Replaces the patient's stored plan of the table (nutrition or exercise) with planVO. */
    private void putPlan(String table, String patientIdValue, long planId, Date startDate, Date endDate,
                         Map<String, String> planForWeek, Object planVO) {
        String patientId = String.valueOf(toLong(patientIdValue));
        getWritableDatabase().delete(table, "patient_id = ? AND plan_id = ?", new String[]{patientId, String.valueOf(planId)});
        ContentValues values = new ContentValues();
        values.put("patient_id", patientId);
        values.put("plan_id", planId);
        values.put("start_date", time(startDate));
        values.put("end_date", time(endDate));
        values.put("plan_for_week", gson.toJson(planForWeek));
        values.put("data", gson.toJson(planVO));
        getWritableDatabase().insert(table, null, values);
    }

    public void insertUsersNutritionPlan(NutritionPlanPatientVO planVO, Map<String, String> planForWeek) {
        putPlan(TABLE_NUTRITION_PLAN, planVO.getPatientId(), planVO.getPlanId(), planVO.getStartDate(), planVO.getEndDate(),
                planForWeek, planVO);
    }

    public void insertUsersDayPlan(NutritionDayPlanVO dayPlanVO, Object patientId, long planId) {
        String[] args = new String[]{String.valueOf(toLong(str(patientId))), String.valueOf(planId), dayPlanVO.getDayPlanId()};
        getWritableDatabase().delete(TABLE_NUTRITION_DAY_PLAN, "patient_id = ? AND plan_id = ? AND day_plan_id = ?", args);
        ContentValues values = new ContentValues();
        values.put("patient_id", args[0]);
        values.put("plan_id", planId);
        values.put("day_plan_id", dayPlanVO.getDayPlanId());
        values.put("data", gson.toJson(dayPlanVO));
        getWritableDatabase().insert(TABLE_NUTRITION_DAY_PLAN, null, values);
    }

    /** Stores the meal times of a day plan and the planned foods of each meal time. */
    public void insertUsersFood(long planId, String dayPlanId, List<NutritionTimePlanVO> timePlanVOs, Object patientId) {
        String patient = String.valueOf(toLong(str(patientId)));
        String[] args = new String[]{patient, String.valueOf(planId), dayPlanId};
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_NUTRITION_TIME_PLAN, "patient_id = ? AND plan_id = ? AND day_plan_id = ?", args);
            db.delete(TABLE_PLAN_FOOD, "patient_id = ? AND plan_id = ? AND day_plan_id = ?", args);
            if (timePlanVOs != null) {
                for (NutritionTimePlanVO timePlanVO : timePlanVOs) {
                    JsonObject timePlan = json(timePlanVO);
                    timePlan.addProperty("planId", planId);
                    timePlan.addProperty("dayPlanId", dayPlanId);
                    ContentValues values = new ContentValues();
                    values.put("patient_id", patient);
                    values.put("plan_id", planId);
                    values.put("day_plan_id", dayPlanId);
                    values.put("time_plan_id", timePlanVO.getTimePlanId());
                    values.put("data", timePlan.toString());
                    db.insert(TABLE_NUTRITION_TIME_PLAN, null, values);
                    JsonElement foods = timePlan.get("timeFoods");
                    if (foods == null || !foods.isJsonArray()) {
                        continue;
                    }
                    for (JsonElement food : foods.getAsJsonArray()) {
                        JsonObject row = food.getAsJsonObject().deepCopy();
                        flatten(row, row.get("food"));
                        if (row.has("food") && row.get("food").isJsonObject()) {
                            flatten(row, row.getAsJsonObject("food").get("macroNutrients"));
                        }
                        flatten(row, row.get("servingSize"));
                        row.remove("food");
                        row.remove("servingSize");
                        row.addProperty("planId", String.valueOf(planId));
                        row.addProperty("dayPlanId", dayPlanId);
                        row.addProperty("timePlanId", timePlanVO.getTimePlanId());
                        ContentValues foodValues = new ContentValues();
                        foodValues.put("patient_id", patient);
                        foodValues.put("plan_id", planId);
                        foodValues.put("day_plan_id", dayPlanId);
                        foodValues.put("time_plan_id", timePlanVO.getTimePlanId());
                        foodValues.put("food_id", toLong(field(row, "foodId")));
                        foodValues.put("sequence", toLong(field(row, "sequence")));
                        foodValues.put("data", row.toString());
                        db.insert(TABLE_PLAN_FOOD, null, foodValues);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private String[] activePlan(String table, long patientId, Calendar calendar) {
        Cursor cursor = getReadableDatabase().query(table, new String[]{"plan_id", "plan_for_week", "data"},
                "patient_id = ? AND start_date <= ? AND end_date >= ?",
                new String[]{String.valueOf(patientId), String.valueOf(calendar.getTimeInMillis()),
                        String.valueOf(calendar.getTimeInMillis())}, null, null, "start_date DESC", "1");
        try {
            return cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)} : null;
        } finally {
            cursor.close();
        }
    }

    private static String dayName(Calendar calendar) {
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(calendar.getTime()).toUpperCase(Locale.ENGLISH);
    }

    private String dayPlanOf(String planForWeek, String dayOfWeek) {
        Map<String, String> week = gson.fromJson(planForWeek, new TypeToken<Map<String, String>>() {
        }.getType());
        return week == null ? null : week.get(dayOfWeek);
    }

    /** The id of the plan running on the given day, or 0. */
    public long getPatientNutritionPlanId(long patientId, Calendar calendar) {
        String[] plan = activePlan(TABLE_NUTRITION_PLAN, patientId, calendar);
        return plan == null ? 0 : toLong(plan[0]);
    }

    /** The plan running on the given day, with the day plan of that week day set; null without one. */
    public NutritionPlanPatientVO getPatientsNutritionPlan(long patientId, String dayOfWeek, Calendar calendar) {
        String[] plan = activePlan(TABLE_NUTRITION_PLAN, patientId, calendar);
        if (plan == null) {
            return null;
        }
        JsonObject object = gson.fromJson(plan[2], JsonObject.class);
        object.addProperty("dayPlanId", dayPlanOf(plan[1], dayOfWeek));
        return gson.fromJson(object, NutritionPlanPatientVO.class);
    }

    public void deleteCurrentNutritionPlan(long patientId) {
        String[] args = new String[]{String.valueOf(patientId)};
        getWritableDatabase().delete(TABLE_NUTRITION_PLAN, "patient_id = ?", args);
        getWritableDatabase().delete(TABLE_NUTRITION_DAY_PLAN, "patient_id = ?", args);
        getWritableDatabase().delete(TABLE_NUTRITION_TIME_PLAN, "patient_id = ?", args);
        getWritableDatabase().delete(TABLE_PLAN_FOOD, "patient_id = ?", args);
    }

    public NutritionTimePlanVO getNutritionTimePlanVO(long patientId, String timePlanId) {
        return one(TABLE_NUTRITION_TIME_PLAN, NutritionTimePlanVO.class, "patient_id = ? AND time_plan_id = ?",
                new String[]{String.valueOf(patientId), timePlanId});
    }

    public ArrayList<NutritionTimePlanVO> getNutritionTimePlanVOsForTheDay(long patientId, long planId, Object dayPlanId) {
        return list(TABLE_NUTRITION_TIME_PLAN, NutritionTimePlanVO.class, "patient_id = ? AND plan_id = ? AND day_plan_id = ?",
                new String[]{String.valueOf(patientId), String.valueOf(planId), str(dayPlanId)}, "rowid");
    }

    public ArrayList<FoodIntakeVO> getFoodPerSession(long planId, String dayPlanId, String timePlanId) {
        return list(TABLE_PLAN_FOOD, FoodIntakeVO.class, "plan_id = ? AND day_plan_id = ? AND time_plan_id = ?",
                new String[]{String.valueOf(planId), dayPlanId, timePlanId}, "sequence");
    }

    public ArrayList<FoodIntakeVO> getFoodPlanForToday(long patientId, long planId, Object dayPlanId) {
        return list(TABLE_PLAN_FOOD, FoodIntakeVO.class, "patient_id = ? AND plan_id = ? AND day_plan_id = ?",
                new String[]{String.valueOf(patientId), String.valueOf(planId), str(dayPlanId)}, "sequence");
    }

    /** uploaded is 1 for a log that the server already has, 0 for one still to be sent. */
    public void insertIntoFoodLogTbl(NutritionDiaryVO diaryVO, int uploaded) {
        String date = onlyDate(diaryVO.getDateConsumed());
        String[] key = new String[]{String.valueOf(diaryVO.getPatientId()), String.valueOf(diaryVO.getPlanId()),
                String.valueOf(diaryVO.getTimePlanId()), String.valueOf(diaryVO.getFoodId()), String.valueOf(date)};
        getWritableDatabase().delete(TABLE_FOOD_LOG,
                "patient_id = ? AND plan_id = ? AND time_plan_id = ? AND food_id = ? AND date_consumed = ?", key);
        JsonObject row = json(diaryVO);
        flatten(row, row.get("macroNutrients"));
        flatten(row, row.get("servingSize"));
        row.remove("macroNutrients");
        row.remove("servingSize");
        ContentValues values = new ContentValues();
        values.put("patient_id", diaryVO.getPatientId());
        values.put("plan_id", diaryVO.getPlanId());
        values.put("day_plan_id", diaryVO.getDayPlanId());
        values.put("time_plan_id", diaryVO.getTimePlanId());
        values.put("food_id", diaryVO.getFoodId());
        values.put("date_consumed", date);
        values.put("uploaded", uploaded);
        values.put("data", row.toString());
        getWritableDatabase().insert(TABLE_FOOD_LOG, null, values);
    }

    public void updateNutritionFoodLog(long patientId, String planId, String dayPlanId, String timePlanId, long foodId, String date) {
        ContentValues values = new ContentValues();
        values.put("uploaded", 1);
        getWritableDatabase().update(TABLE_FOOD_LOG, values,
                "patient_id = ? AND plan_id = ? AND day_plan_id = ? AND time_plan_id = ? AND food_id = ? AND date_consumed = ?",
                new String[]{String.valueOf(patientId), planId, dayPlanId, timePlanId, String.valueOf(foodId), date});
    }

    public ArrayList<FoodIntakeVO> getFoodLogsReadyToUpload() {
        return list(TABLE_FOOD_LOG, FoodIntakeVO.class, "uploaded = 0", null, "_id");
    }

    /** Planned foods logged on the date; a null time plan means every meal time of the day. */
    public ArrayList<FoodIntakeVO> getFoodConsumed(long patientId, long planId, Object dayPlanId, String date, String timePlanId) {
        String where = "patient_id = ? AND plan_id = ? AND day_plan_id = ? AND date_consumed = ?"
                + " AND food_id IN (SELECT food_id FROM " + TABLE_PLAN_FOOD + " WHERE plan_id = ? AND day_plan_id = ?"
                + " AND time_plan_id = " + TABLE_FOOD_LOG + ".time_plan_id)";
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(patientId));
        args.add(String.valueOf(planId));
        args.add(str(dayPlanId));
        args.add(date);
        args.add(String.valueOf(planId));
        args.add(str(dayPlanId));
        if (timePlanId != null) {
            where += " AND time_plan_id = ?";
            args.add(timePlanId);
        }
        return list(TABLE_FOOD_LOG, FoodIntakeVO.class, where, args.toArray(new String[0]), "_id");
    }

    /** Foods logged on the date for the meal time that its plan does not list. */
    public ArrayList<FoodIntakeVO> getFoodLoggedViaSearch(long patientId, long planId, String date, long timePlanId) {
        return list(TABLE_FOOD_LOG, FoodIntakeVO.class, "patient_id = ? AND plan_id = ? AND date_consumed = ?"
                        + " AND time_plan_id = ? AND food_id NOT IN (SELECT food_id FROM " + TABLE_PLAN_FOOD
                        + " WHERE plan_id = ? AND time_plan_id = ?)",
                new String[]{String.valueOf(patientId), String.valueOf(planId), date, String.valueOf(timePlanId),
                        String.valueOf(planId), String.valueOf(timePlanId)}, "_id");
    }

    // ---------------------------------------------------------------- exercise plans and logs

    public void insertPatientExercosePlansTable(ExercisePlanPatientCollectionVO planVO, Map<String, String> planForWeek) {
        putPlan(TABLE_EXERCISE_PLAN, planVO.getPatientId(), planVO.getPlanId(), planVO.getStartDate(), planVO.getEndDate(),
                planForWeek, planVO);
    }

    /** Stores each exercise of each day plan as one row. */
    public void insertExerciseDayPlanDetailsTable(List<ExerciseDayPlanVO> dayPlans, long patientId, long planId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_EXERCISE_DAY_PLAN, "patient_id = ? AND plan_id = ?",
                    new String[]{String.valueOf(patientId), String.valueOf(planId)});
            for (ExerciseDayPlanVO dayPlanVO : dayPlans) {
                JsonObject dayPlan = json(dayPlanVO);
                JsonElement exercises = dayPlan.get("exerciseList");
                if (exercises == null || !exercises.isJsonArray()) {
                    continue;
                }
                for (JsonElement exercise : exercises.getAsJsonArray()) {
                    JsonObject row = exercise.getAsJsonObject().deepCopy();
                    flatten(row, row.get("exerciseCollectionVO"));
                    row.addProperty("patientId", patientId);
                    row.addProperty("planId", planId);
                    row.addProperty("dayPlanId", dayPlanVO.getId());
                    row.addProperty("dayPlanName", dayPlanVO.getDayPlanName());
                    ContentValues values = new ContentValues();
                    values.put("patient_id", patientId);
                    values.put("plan_id", planId);
                    values.put("day_plan_id", dayPlanVO.getId());
                    values.put("exercise_id", toLong(field(row, "exerciseId")));
                    values.put("data", row.toString());
                    db.insert(TABLE_EXERCISE_DAY_PLAN, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public long getExerciseCurrentPlanPlanId(long patientId, Calendar calendar) {
        String[] plan = activePlan(TABLE_EXERCISE_PLAN, patientId, calendar);
        return plan == null ? 0 : toLong(plan[0]);
    }

    /** The day plan that the running plan gives the calendar's week day, or 0. */
    public long getExerciseCurrentPlanDayPlanId(long patientId, Calendar calendar) {
        String[] plan = activePlan(TABLE_EXERCISE_PLAN, patientId, calendar);
        return plan == null ? 0 : toLong(dayPlanOf(plan[1], dayName(calendar)));
    }

    public ArrayList<ExerciseDayPlanLocalVO> getExerciseCurrentPlanExercisedetails(long patientId, long dayPlanId) {
        return list(TABLE_EXERCISE_DAY_PLAN, ExerciseDayPlanLocalVO.class, "patient_id = ? AND day_plan_id = ?",
                new String[]{String.valueOf(patientId), String.valueOf(dayPlanId)}, "rowid");
    }

    public void deleteCurrentExercisePlan(long patientId) {
        String[] args = new String[]{String.valueOf(patientId)};
        getWritableDatabase().delete(TABLE_EXERCISE_PLAN, "patient_id = ?", args);
        getWritableDatabase().delete(TABLE_EXERCISE_DAY_PLAN, "patient_id = ?", args);
    }

    /** uploaded is 1 for logs that the server already has, 0 for ones still to be sent. */
    public void insertExerciseLogsTable(List<ExerciseDiaryVO> diaryVOs, int uploaded) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ExerciseDiaryVO diaryVO : diaryVOs) {
                JsonObject row = json(diaryVO);
                flatten(row, row.get("exerciseVO"));
                if (row.has("exerciseVO")) {
                    flatten(row, row.getAsJsonObject("exerciseVO").get("exerciseCollectionVO"));
                }
                row.remove("exerciseVO");
                long exerciseId = toLong(field(row, "exerciseId"));
                String date = onlyDate(diaryVO.getDateOfExercise());
                db.delete(TABLE_EXERCISE_LOG, "patient_id = ? AND exercise_id = ? AND date_of_exercise = ?",
                        new String[]{String.valueOf(diaryVO.getPatientId()), String.valueOf(exerciseId), String.valueOf(date)});
                ContentValues values = new ContentValues();
                values.put("patient_id", diaryVO.getPatientId());
                values.put("plan_id", diaryVO.getPlanId());
                values.put("exercise_id", exerciseId);
                values.put("date_of_exercise", date);
                values.put("uploaded", uploaded);
                values.put("data", row.toString());
                db.insert(TABLE_EXERCISE_LOG, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateExerciseLog(long patientId, Object exerciseId, Object date) {
        ContentValues values = new ContentValues();
        values.put("uploaded", 1);
        getWritableDatabase().update(TABLE_EXERCISE_LOG, values, "patient_id = ? AND exercise_id = ? AND date_of_exercise = ?",
                new String[]{String.valueOf(patientId), str(exerciseId), str(date)});
    }

    public ArrayList<ExerciseDiaryLocalVO> getExerciseLogsReadyToUpload() {
        return list(TABLE_EXERCISE_LOG, ExerciseDiaryLocalVO.class, "uploaded = 0", null, "_id");
    }

    /** Exercises of the patient's plans logged on the date. */
    public ArrayList<ExerciseDiaryLocalVO> getPatientExerciseLogDetails(long patientId, Object date) {
        return list(TABLE_EXERCISE_LOG, ExerciseDiaryLocalVO.class, "patient_id = ? AND date_of_exercise = ? AND exercise_id IN"
                        + " (SELECT exercise_id FROM " + TABLE_EXERCISE_DAY_PLAN + " WHERE patient_id = ?)",
                new String[]{String.valueOf(patientId), str(date), String.valueOf(patientId)}, "_id");
    }

    /** Exercises logged on the date that the plan does not list, i.e. found through search. */
    public ArrayList<ExerciseDiaryLocalVO> getPatientExerciseSearchLogDetails(long patientId, long planId, Object date) {
        return list(TABLE_EXERCISE_LOG, ExerciseDiaryLocalVO.class, "patient_id = ? AND date_of_exercise = ? AND exercise_id NOT IN"
                        + " (SELECT exercise_id FROM " + TABLE_EXERCISE_DAY_PLAN + " WHERE patient_id = ? AND plan_id = ?)",
                new String[]{String.valueOf(patientId), str(date), String.valueOf(patientId), String.valueOf(planId)}, "_id");
    }

    // ---------------------------------------------------------------- medicine cart

    public void insertMedicineCart(MedicineData medicineData) {
        ContentValues values = new ContentValues();
        values.put("medicine_id", str(medicineData.getId()));
        values.put("quantity", medicineData.getQuantity());
        values.put("data", gson.toJson(medicineData));
        getWritableDatabase().insertWithOnConflict(TABLE_MEDICINE_CART, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<MedicineData> getMedicineCartAll() {
        return list(TABLE_MEDICINE_CART, MedicineData.class, null, null, "rowid");
    }

    public void updateMedicineCartQantity(Object medicineId, int quantity) {
        String[] args = new String[]{str(medicineId)};
        ContentValues values = new ContentValues();
        values.put("quantity", quantity);
        getWritableDatabase().update(TABLE_MEDICINE_CART, values, "medicine_id = ?", args);
        patch(TABLE_MEDICINE_CART, "medicine_id = ?", args, "quantity", new JsonPrimitive(quantity));
    }

    public void deleteMedicineCartItem(Object medicineId) {
        getWritableDatabase().delete(TABLE_MEDICINE_CART, "medicine_id = ?", new String[]{str(medicineId)});
    }

    public void deleteMedicineCart() {
        getWritableDatabase().delete(TABLE_MEDICINE_CART, null, null);
    }

    // ---------------------------------------------------------------- vitals schema

    public void insertVitalsSchema(VitalsVOList vitalsVOList, long patientId) {
        vitalsVOList.setPatientId(patientId);
        ContentValues values = new ContentValues();
        values.put("attribute_key", vitalsVOList.getAttributekey());
        values.put("patient_id", patientId);
        values.put("data", gson.toJson(vitalsVOList));
        getWritableDatabase().insertWithOnConflict(TABLE_VITALS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateVitalParam(VitalsVOList vitalsVOList, long patientId) {
        insertVitalsSchema(vitalsVOList, patientId);
    }

    public List<VitalsVOList> getAllVitals() {
        return list(TABLE_VITALS, VitalsVOList.class, null, null, "rowid");
    }

    public VitalsVOList getVital(String attributeKey) {
        return one(TABLE_VITALS, VitalsVOList.class, "attribute_key = ?", new String[]{attributeKey});
    }

    // ---------------------------------------------------------------- Bosch device logs and trips

    public void insertBoschLogEntries(BoschEventLog boschEventLog) {
        // The row is stamped with the time the device's event was stored; uploads send it.
        if (boschEventLog.getDeviceTransactionDate() == null) {
            boschEventLog.setDeviceTransactionDate(new Date());
        }
        ContentValues values = new ContentValues();
        values.put("data", gson.toJson(boschEventLog));
        getWritableDatabase().insert(TABLE_BOSCH_LOG, null, values);
    }

    public ArrayList<BoschEventLog> getNotUploadedBoschLogEvents() {
        return listWithId(TABLE_BOSCH_LOG, BoschEventLog.class, "_id", null, null);
    }

    /** An uploaded log leaves the table. */
    public void deleteBoschLogdata(Integer id) {
        getWritableDatabase().delete(TABLE_BOSCH_LOG, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void insertBoschTripDetails(BoschTripDetails boschTripDetails) {
        ContentValues values = new ContentValues();
        values.put("data", gson.toJson(boschTripDetails));
        getWritableDatabase().insert(TABLE_BOSCH_TRIP, null, values);
    }

    public ArrayList<BoschTripDetails> getNotUploadedBoschTripDetails() {
        return listWithId(TABLE_BOSCH_TRIP, BoschTripDetails.class, "id", null, null);
    }

    public void deleteBoschTrip(Object id) {
        getWritableDatabase().delete(TABLE_BOSCH_TRIP, "_id = ?", new String[]{str(id)});
    }

    // ---------------------------------------------------------------- nearby ambulances

    /** Replaces the cached list of nearby ambulances. */
    public void insertNearbyAmbulances(ArrayList<AmbulanceDetailsVO> ambulances) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_NEARBY_AMBULANCE, null, null);
            for (AmbulanceDetailsVO ambulanceDetailsVO : ambulances) {
                ContentValues values = new ContentValues();
                values.put("ambulance_id", str(ambulanceDetailsVO.getAmbulanceId()));
                values.put("latitude", ambulanceDetailsVO.getLatitude());
                values.put("longitude", ambulanceDetailsVO.getLongitude());
                values.put("distance", ambulanceDetailsVO.getDistanceInKms());
                values.put("data", gson.toJson(ambulanceDetailsVO));
                db.insertWithOnConflict(TABLE_NEARBY_AMBULANCE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The cached ambulances nearest first; one without a road distance gets the straight-line one. */
    public ArrayList<AmbulanceDetailsVO> getNearbyAmbulanceListFromLocalDB(Location location) {
        ArrayList<AmbulanceDetailsVO> ambulances = list(TABLE_NEARBY_AMBULANCE, AmbulanceDetailsVO.class, null, null, "distance");
        for (AmbulanceDetailsVO ambulanceDetailsVO : ambulances) {
            if (ambulanceDetailsVO.getDistanceInKms() == 0 && location != null) {
                try {
                    float[] results = new float[1];
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                            Double.parseDouble(ambulanceDetailsVO.getLatitude()),
                            Double.parseDouble(ambulanceDetailsVO.getLongitude()), results);
                    ambulanceDetailsVO.setDistanceInKms(results[0] / 1000d);
                } catch (RuntimeException e) {
                    Log.e(TAG, "ambulance without location: " + e.getMessage());
                }
            }
        }
        return ambulances;
    }

    public void updateNearbyAmbLoc(Object ambulanceId, int distanceInKms) {
        String[] args = new String[]{str(ambulanceId)};
        ContentValues values = new ContentValues();
        values.put("distance", distanceInKms);
        getWritableDatabase().update(TABLE_NEARBY_AMBULANCE, values, "ambulance_id = ?", args);
        patch(TABLE_NEARBY_AMBULANCE, "ambulance_id = ?", args, "distanceInKms", new JsonPrimitive(distanceInKms));
    }

    // ---------------------------------------------------------------- org branch details (asset database)

    /** A speciality or facility as the org branch screens list it. */
    public static class DisplayNameVO {
        private final String displayName;

        DisplayNameVO(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    private SQLiteDatabase orgBranchDb() {
        return DatabaseHandlerAssetHelper.dbInit(mContext).getReadableDatabase();
    }

    private ArrayList<AvailabilityCapabilityVO> capabilities(String where, String[] args) {
        ArrayList<AvailabilityCapabilityVO> result = new ArrayList<>();
        Cursor cursor = orgBranchDb().query("org_branch_capability", null, where, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                JsonObject object = new JsonObject();
                object.addProperty("orgBranchId", cursor.getLong(cursor.getColumnIndexOrThrow("org_branch_id")));
                object.addProperty("specialityId", cursor.getLong(cursor.getColumnIndexOrThrow("speciality_id")));
                object.addProperty("facilityId", cursor.getLong(cursor.getColumnIndexOrThrow("facility_id")));
                object.addProperty("dayOfWeek", cursor.getString(cursor.getColumnIndexOrThrow("day_of_week")));
                object.addProperty("startTime", cursor.getString(cursor.getColumnIndexOrThrow("start_time")));
                object.addProperty("endTime", cursor.getString(cursor.getColumnIndexOrThrow("end_time")));
                result.add(gson.fromJson(object, AvailabilityCapabilityVO.class));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** capabilityType is SPECIALITY or FACILITY. */
    public ArrayList<AvailabilityCapabilityVO> getOrgBranchCapabilityAvailabilityList(long orgBranchId, String capabilityType) {
        return capabilities("org_branch_id = ? AND capability_type = ?", new String[]{String.valueOf(orgBranchId), capabilityType});
    }

    public ArrayList<AvailabilityCapabilityVO> getOrgBranchWeeklyTimings(long orgBranchId) {
        return capabilities("org_branch_id = ? AND capability_type = ?", new String[]{String.valueOf(orgBranchId), "TIMING"});
    }

    public ArrayList<AvailabilityCapabilityVO> getOrgBranchCurrentDaysTiming(long orgBranchId, String dayOfWeek) {
        return capabilities("org_branch_id = ? AND capability_type = ? AND day_of_week = ? COLLATE NOCASE",
                new String[]{String.valueOf(orgBranchId), "TIMING", dayOfWeek});
    }

    private DisplayNameVO displayName(String table, Object id) {
        Cursor cursor = orgBranchDb().query(table, new String[]{"display_name"}, "_id = ?", new String[]{str(id)}, null, null, null);
        try {
            return new DisplayNameVO(cursor.moveToFirst() ? cursor.getString(0) : "");
        } finally {
            cursor.close();
        }
    }

    public DisplayNameVO getSpecialityDetails(long specialityId) {
        return displayName("speciality", specialityId);
    }

    public DisplayNameVO getFacilityDetails(Object facilityId) {
        return displayName("facility", facilityId);
    }
}
