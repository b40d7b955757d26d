package com.torbedex.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torbedex.VO.EmergencyVO;

public class EmergencyUtil {

    /**
     * The smsVO form value for callEmergency: the emergency as JSON, with the 1-based revoke
     * reason code added as revokeCode.
     */
    public static String prepareSMSForServer(Context context, EmergencyVO emergencyVO, int revokeCode) {
        JsonObject smsVO = new Gson().toJsonTree(emergencyVO).getAsJsonObject();
        smsVO.addProperty("revokeCode", revokeCode);
        return smsVO.toString();
    }
}
