/*
 * Lets the user enter or randomize a beacon's major and minor values, then either apply them to
 * the live connection or use them to start a new connection. isFromConnection picks the mode. With
 * no ConnectionConfiguration extra and a current connection that is not DISCONNECTED, the fields
 * start with the connection's values and the button sends changeBeaconValues; its outcome arrives
 * in onActionResult, which finishes the screen with the values on SUCCESS. Otherwise the values
 * are written into the passed configuration and handed to ConnectionService.tryToConnect for the
 * device looked up by MAC address. A shared TextWatcher keeps both fields within
 * minValue..maxValue.
 */
package com.bosch.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.bosch.fragments.MajorMinorInfoDialogFragment;
import com.bosch.phyd.sdk.Action;
import com.bosch.phyd.sdk.ActionResult;
import com.bosch.phyd.sdk.ActionResultListener;
import com.bosch.phyd.sdk.BeaconValues;
import com.bosch.phyd.sdk.ConnectionConfiguration;
import com.bosch.phyd.sdk.ConnectionState;
import com.bosch.phyd.sdk.Device;
import com.bosch.phyd.sdk.DeviceManager;
import com.bosch.phyd.sdk.SdkContext;
import com.bosch.service.ConnectionService;
import com.torbedex.activity.R;

public class MajorMinorValuesActivity extends BaseActivityNew implements ActionResultListener {

  protected static final String ArgConnectionConfiguration = "ArgConnectionConfiguration";
  public static final String ArgDeviceMacAddress = "ArgDeviceMacAddress";

  public static final String ExtraMajorValue = "ExtraMajorValue";
  public static final String ExtraMinorValue = "ExtraMinorValue";

  /**
   * Inclusive bounds checked in afterTextChanged; out-of-range input is replaced by the nearer of
   * the two.
   */
  private static final int minValue = 0;
  private static final int maxValue = 65534;

  Toolbar mToolbar;
  EditText mTxtMajorValue;
  EditText mTxtMinorValue;
  Button mBtnSetValues;
  Button mBtnRandomize;
  LinearLayout btn_back_home;
  private DialogFragment mDialogFragment;
  private ConnectionConfiguration mConnectionConfiguration;
  private int mMajor;
  private int mMinor;
  private Device mDevice;

  public static Intent newIntent(Context context, String forgottenDeviceMac, ConnectionConfiguration connectionConfiguration) {
    Intent intent = new Intent(context, MajorMinorValuesActivity.class);
    // Extras are added only when both arguments are non-null. If either is missing, the intent has
    // no extras, so onCreate leaves mDevice and mConnectionConfiguration null and the screen works
    // on the current connection if there is one.
    if (connectionConfiguration != null && forgottenDeviceMac != null) {
      Bundle bundle = new Bundle();
      bundle.putSerializable(ArgConnectionConfiguration, connectionConfiguration);
      bundle.putString(ArgDeviceMacAddress, forgottenDeviceMac);
      intent.putExtras(bundle);
    }
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setup_major_minor);

    mToolbar = findViewById(R.id.toolbar);
    mTxtMajorValue = findViewById(R.id.txt_major_value);
    mTxtMinorValue = findViewById(R.id.txt_minor_value);
    mBtnSetValues = findViewById(R.id.btn_set);
    mBtnRandomize = findViewById(R.id.btn_randomize);
    btn_back_home = findViewById(R.id.btn_back_home);

    setSupportActionBar(mToolbar);

    //setting Toolbar nonAppLogoMode
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    setEditTextListeners();

    // The extras must be read before isFromConnection is called, since a non-null
    // mConnectionConfiguration forces the configuration mode.
    if (getIntent().getExtras() != null) {
      String mac = getIntent().getStringExtra(ArgDeviceMacAddress);
      mDevice = DeviceManager.getInstance().getDevice(mac);
      mConnectionConfiguration = (ConnectionConfiguration) getIntent().getExtras().getSerializable(ArgConnectionConfiguration);
    }

    if (isFromConnection()) {
      initFromConnection();
    } else {
      initFromConfiguration();
    }
    mBtnSetValues.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String major = mTxtMajorValue.getText().toString().trim();
        String minor = mTxtMinorValue.getText().toString().trim();

        // Empty fields only show a hint toast; nothing is sent or stored.
        if (major.isEmpty() || minor.isEmpty()) {
          Toast.makeText(getApplicationContext(), R.string.text_enter_beacon_values, Toast.LENGTH_LONG).show();
        } else {
          //maintain major and minor member variable, used in onActionResult()
          mMajor = Integer.parseInt(mTxtMajorValue.getText().toString().trim());
          mMinor = Integer.parseInt(mTxtMinorValue.getText().toString().trim());

          // isFromConnection is checked again at click time. If the connection dropped after
          // onCreate, this press takes the configuration branch, which does nothing when no
          // configuration was passed.
          if (isFromConnection()) {
            try {
              SdkContext.getInstance().getDeviceManager().getCurrentConnection()
                  .changeBeaconValues(new BeaconValues(mMajor, mMinor), MajorMinorValuesActivity.this);
            } catch (Exception e) {
              // Any exception from the SDK call is shown as its message, and the screen stays
              // open.
              Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
          } else if (mConnectionConfiguration != null) {
            mConnectionConfiguration.setBeaconValues(new BeaconValues(mMajor, mMinor));
            // With the service not running no connection is tried, but the configuration keeps the
            // new beacon values.
            if (!ConnectionService.isRunning()) {
              Toast.makeText(getApplicationContext(), R.string.text_cant_connect_bth_off, Toast.LENGTH_LONG).show();
            } else {
              ConnectionService.getInstance().tryToConnect(mDevice, mConnectionConfiguration);
            }
          }
        }
      }
    });

    mBtnRandomize.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only fills the fields; nothing is sent until the set button is pressed, and the watcher
        // still checks the random values.
        BeaconValues random = BeaconValues.getRandomValues();

        mTxtMajorValue.setText(String.valueOf(random.getMajor()));
        mTxtMinorValue.setText(String.valueOf(random.getMinor()));
      }
    });

    btn_back_home.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        MajorMinorValuesActivity.this.onBackPressed();
      }
    });
  }

  private boolean isFromConnection() {
    // All three conditions must hold: a passed configuration always means configuration mode, and
    // a missing or DISCONNECTED connection also means configuration mode.
    return mConnectionConfiguration == null &&
        SdkContext.getInstance().getDeviceManager().getCurrentConnection() != null &&
        SdkContext.getInstance().getDeviceManager().getCurrentConnection().getState() != ConnectionState.DISCONNECTED;
  }

  private void initFromConfiguration() {
    mBtnSetValues.setText(R.string.connect);
  }

  private void initFromConnection() {
    mBtnSetValues.setText(getString(R.string.change));

    // Reached only right after isFromConnection has found a current connection.
    BeaconValues beaconValues = SdkContext.getInstance().getDeviceManager().getCurrentConnection().getBeaconValues();
    mTxtMajorValue.setText(String.valueOf(beaconValues.getMajor()));
    mTxtMinorValue.setText(String.valueOf(beaconValues.getMinor()));
  }

  private void setEditTextListeners() {
    TextWatcher watcher = new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Empty text is allowed, so the user can clear a field before typing a new number; the
        // s.clear() below also passes through here when the listener runs again.
        if (s.toString().length() < 1) {
          return;
        }
        int num = Integer.parseInt(s.toString());
        if ((num < minValue || num > maxValue)) {
          Toast.makeText(getApplicationContext(), R.string.text_value_bw_0_65534, Toast.LENGTH_SHORT)
              .show();
          s.clear();
          // Replaces the value with the nearer bound. 70000 is 4466 from maxValue and 70000 from
          // minValue, so it becomes 65534; -5 is 5 from minValue and 65539 from maxValue, so it
          // becomes 0. Editing s here runs this listener again, but the new text is in range, so
          // it stops there.
          if (Math.abs(minValue - num) > Math.abs(maxValue - num)) {
            s.append(String.valueOf(maxValue));
          } else {
            s.append(String.valueOf(minValue));
          }
        }
      }
    };
    // One watcher instance serves both fields because it only works on the Editable it is handed.
    mTxtMajorValue.addTextChangedListener(watcher);
    mTxtMinorValue.addTextChangedListener(watcher);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Dismisses only a dialog that is actually showing, so the info dialog does not stay open once
    // the screen leaves the foreground.
    if (mDialogFragment != null && mDialogFragment.getDialog() != null && mDialogFragment.getDialog().isShowing()) {
      mDialogFragment.dismiss();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_values_setup, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.action_show_values_info) {
      // Kept in mDialogFragment so onPause can dismiss it.
      mDialogFragment = MajorMinorInfoDialogFragment.newInstance();
      mDialogFragment.show(getSupportFragmentManager(), "fm");
    }
    // Returns true for every item without calling the superclass.
    return true;
  }

  @Override
  public void onActionResult(Action action, ActionResult result) {
    // Results for other actions are ignored, and result values other than the three listed leave
    // the screen unchanged.
    if (action == Action.BEACON_VALUES_CHANGE) {
      switch (result) {
        case SUCCESS:
          finishWithResult(mMajor, mMinor);
          break;
        case UNKNOWN_ERROR:
          Toast.makeText(getApplicationContext(), R.string.text_error_changing_beacon_values, Toast.LENGTH_SHORT).show();
          break;
        case INVALID_MODE:
          Toast.makeText(getApplicationContext(), R.string.text_changing_offline_not_supported, Toast.LENGTH_SHORT).show();
          break;
      }
    }
  }

  private void finishWithResult(int major, int minor) {
    Intent intent = new Intent();
    // Returns the values stored at click time under ExtraMajorValue and ExtraMinorValue with
    // RESULT_OK.
    intent.putExtra(ExtraMajorValue, major);
    intent.putExtra(ExtraMinorValue, minor);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }
}
