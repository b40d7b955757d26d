package com.torbedex.utils;

import android.content.Context;

import com.torbedex.VO.PatientUserVO;
import com.torbedex.databases.DatabaseHandler;

public class SyncUtil {

    /**
     * Saves a user record the server returned, with the care-team contacts it lists, into the local database, through the given handler
     * or, when that is null, the app's one.
     */
    public static void saveUserRecord(Context context, PatientUserVO patientUserVO, DatabaseHandler databaseHandler) {
        if (databaseHandler == null) {
            databaseHandler = DatabaseHandler.dbInit(context);
        }
        databaseHandler.insertUser(patientUserVO);
        databaseHandler.insertContacts(patientUserVO);
        if (patientUserVO.getRecordVO() != null && patientUserVO.getRecordVO().getUserInfoVO() != null) {
            databaseHandler.insertUserInfo(patientUserVO.getRecordVO(), patientUserVO.getBloodGroup(), patientUserVO.getPatientHandle());
        }
    }
}
