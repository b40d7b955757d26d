package com.torbedex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.torbedex.VO.BloodyFriendVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the phone contacts still waiting for their sync (update_status 0) to the server. The
 * server answers with the contacts it knows, with their blood groups and names; every sent contact
 * is then stored as synced (update_status 1).
 */
public class BloodyFriendsSyncService extends Service {

    private static final String TAG = "BloodyFriendsSyncService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final DatabaseHandler dh = DatabaseHandler.dbInit(getApplicationContext());
        final ArrayList<BloodyFriendVO> pending = dh.getPhoneContactsInfo();
        if (pending.isEmpty() || !AppUtil.isOnline(getApplicationContext())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final Gson gson = new Gson();
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.service.example/bloodyFriend/syncContacts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "syncContacts response = " + response);
                        Map<String, BloodyFriendVO> synced = new HashMap<>();
                        try {
                            BloodyFriendVO[] fromServer = gson.fromJson(response, BloodyFriendVO[].class);
                            if (fromServer != null) {
                                for (BloodyFriendVO vo : Arrays.asList(fromServer)) {
                                    synced.put(vo.getContact(), vo);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Not a contact list: " + e.getMessage());
                        }
                        for (BloodyFriendVO vo : pending) {
                            BloodyFriendVO known = synced.get(vo.getContact());
                            if (known != null && known.getBloodGroup() != null) {
                                vo.setBloodGroup(known.getBloodGroup());
                                vo.setServerContactName(known.getServerContactName());
                            }
                            vo.setUpdate_status(1);
                        }
                        dh.updatePhoneContactsDetails(pending);
                        stopSelf(startId);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "syncContacts error = " + error);
                stopSelf(startId);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("contacts", gson.toJson(pending));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        AppVolley.getRequestQueue().add(request);
        return START_NOT_STICKY;
    }
}
