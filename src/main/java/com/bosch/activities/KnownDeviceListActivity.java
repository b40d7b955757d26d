/*
 * Shows the devices the SDK's device manager remembers and lets the user forget one by swiping its
 * row left, or open connection setup for one. onCreate finds the views, then initUI sets up the
 * RecyclerView, adapter and swipe helper, and setKnownDevices loads the list once. Later changes
 * come only from swipes, which remove the row from the adapter and then tell the device manager to
 * forget that MAC address.
 */
package com.bosch.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.phyd.sdk.KnownDevice;
import com.bosch.phyd.sdk.SdkContext;
import com.bosch.utils.Utils;
import com.bosch.view.RecyclerItemTouchHelper;
import com.bosch.view.adapter.KnownDeviceListAdapter;
import com.torbedex.activity.R;

import java.util.List;

public class KnownDeviceListActivity extends BaseActivityNew
    implements KnownDeviceListAdapter.KnownDeviceListAdapterListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

  Toolbar mToolbar;
  RecyclerView mRwKnownDevices;
  LinearLayout btn_back_home;
  private KnownDeviceListAdapter mKnownDeviceListAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_known_devices);

    mToolbar = findViewById(R.id.toolbar);
    mRwKnownDevices = findViewById(R.id.rw_known_devices);
    btn_back_home = findViewById(R.id.btn_back_home);

    initUI();
    // Must run after initUI because it fills mKnownDeviceListAdapter, which initUI creates.
    setKnownDevices();
  }

  private void initUI() {
    setSupportActionBar(mToolbar);

    //setting Toolbar nonAppLogoMode
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    btn_back_home.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        KnownDeviceListActivity.this.onBackPressed();
      }
    });

    mRwKnownDevices.setLayoutManager(new LinearLayoutManager(this));
    mKnownDeviceListAdapter = new KnownDeviceListAdapter(this, this);
    DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    mRwKnownDevices.addItemDecoration(itemDecoration);

    mRwKnownDevices.setAdapter(mKnownDeviceListAdapter);
    // Drag directions are 0 and the swipe direction is LEFT only, so rows cannot be reordered and
    // only a left swipe reaches onSwiped.
    RecyclerItemTouchHelper itemTouchHelper = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
    new ItemTouchHelper(itemTouchHelper).attachToRecyclerView(mRwKnownDevices);
  }

  private void setKnownDevices() {
    List<KnownDevice> knownDevices = SdkContext.getInstance().getDeviceManager().getKnownDevices();
    mKnownDeviceListAdapter.setKnownDevices(knownDevices, null);
  }

  @Override
  public void onGoToSetupClicked(String macAddress) {
    // Called by the adapter through its listener; the MAC address is passed on to Utils, which
    // starts the setup screen.
    Utils.startConnectionSetupActivity(this, macAddress);
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
    // Only known-device rows are handled; a swipe on any other holder type changes nothing.
    if (viewHolder instanceof KnownDeviceListAdapter.KnownDeviceViewHolder) {
      // get the MAC address of the removed device
      String macAddressOfForgottenDevice = mKnownDeviceListAdapter.getKnownDevice(position).getMacAddress();

      // remove the item from recycler view
      mKnownDeviceListAdapter.removeDevice(position);
      // The MAC address was read before removeDevice, while position still pointed at the swiped
      // device; the row is dropped from the list first, then the SDK forgets the device.
      SdkContext.getInstance().getDeviceManager().forgetKnownDevice(macAddressOfForgottenDevice);
    }
  }
}
