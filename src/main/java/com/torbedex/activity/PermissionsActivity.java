/*
 * Shows a screen listing the runtime permissions the app uses, each with a label, a reason and the
 * permission strings it covers, and reacts to a permission request result. onCreate sets up the
 * layout, the back button and a vertical list. onResume rebuilds the four entries and hands them
 * to PermissionsAdapter on every resume. onRequestPermissionsResult handles request code 1 only,
 * and sends a permission that can no longer be requested to the app's system settings page.
 */
package com.torbedex.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.VO.PermissionsVO;
import com.torbedex.adapters.PermissionsAdapter;
import com.torbedex.utils.Log;

import java.util.ArrayList;

public class PermissionsActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private  String TAG = "PermissionsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before the content view is installed, which is why
        // this call comes before super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permissions);
        BaseLogAnalyticsEvents.createPageEvent(PermissionsActivity.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        View backButton = toolbar.findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mRecyclerView = findViewById(R.id.recycler_view);
        // Fixed size lets RecyclerView skip re-measuring itself when adapter contents change;
        // getDataForList always yields four rows.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home id is the action bar up arrow. It is routed through onBackPressed, and super
        // still runs, so the item is not reported as consumed here.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list and adapter are rebuilt on every resume, so coming back from the settings page
        // opened below gets a fresh adapter.
        if( getDataForList() != null ) {
            PermissionsAdapter permissionsAdapter = new PermissionsAdapter(PermissionsActivity.this,
                    getDataForList());
            mRecyclerView.setAdapter(permissionsAdapter);
        }
    }
    /**
     * Builds four entries in a fixed order: call, location, contacts, storage. Each entry's
     * permission field is an array, and only storage carries two permissions, write and read
     * external storage, so that one row covers both.
     */
    private ArrayList<PermissionsVO> getDataForList(){
        ArrayList<PermissionsVO> listData = new ArrayList<>();

        PermissionsVO permissionsVO = new PermissionsVO();
        permissionsVO.setPermissionName(getString(R.string.label_call_permission));
        permissionsVO.setPermissionDescription(getString(R.string.why_call_permission));
        permissionsVO.setPermission(new String[]{Manifest.permission.CALL_PHONE});
        listData.add(permissionsVO);

        PermissionsVO permissionsVO1 = new PermissionsVO();
        permissionsVO1.setPermissionName(getString(R.string.label_location_permission));
        permissionsVO1.setPermissionDescription(getString(R.string.why_location_permission));
        permissionsVO1.setPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        listData.add(permissionsVO1);

        PermissionsVO permissionsVO2 = new PermissionsVO();
        permissionsVO2.setPermissionName(getString(R.string.label_contact_permission));
        permissionsVO2.setPermissionDescription(getString(R.string.why_contact_permission));
        permissionsVO2.setPermission(new String[]{Manifest.permission.READ_CONTACTS});
        listData.add(permissionsVO2);

        PermissionsVO permissionsVO3 = new PermissionsVO();
        permissionsVO3.setPermissionName(getString(R.string.label_storage_permission));
        permissionsVO3.setPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE});
        permissionsVO3.setPermissionDescription(getString(R.string.why_storage_permission));
        listData.add(permissionsVO3);

        return listData;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResultonRequestPermissionsResult");
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permission_granted", "Permission_granted");
                    } else {
                        // After a denial, shouldShowRequestPermissionRationale returning false
                        // means the user chose not to be asked again or a policy blocks the
                        // permission, so another request dialog would not appear; the app details
                        // settings page is where it can still be granted.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[0])) {
                            Log.d("Permission_denied_settings", "Permission_denied_settings");
                            // Permanently denied: open the app's settings page
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package: URI built from getPackageName points the settings
                            // screen at this app's own details page.
                            Uri uri = Uri.fromParts("package",getPackageName(), null);    intent.setData(uri);
                            startActivity(intent);
                        }else{
                            Log.d("Permission_denied", "Permission_denied");
                        }
                    }
                }
                return;

            }
        }
    }
}
