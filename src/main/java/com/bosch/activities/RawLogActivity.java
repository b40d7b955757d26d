/*
 * Shows SDK log messages live as they are logged, with the name of the screen that opened it at
 * the top. newIntent passes that name as an extra. onCreate sets up the views and then installs a
 * Log.Hook that appends each message to the TextView, and onDestroy removes the hook again. The
 * clear menu action empties only the view.
 */
package com.bosch.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bosch.phyd.sdk.Log;
import com.torbedex.activity.R;

public class RawLogActivity extends BaseActivityNew {

  private static final String NameOfActivityThatLeadHere = "NameOfActivityThatLeadHere";

  Toolbar mToolbar;
  TextView mTvPreviousActivity;
  TextView mLogView;
  LinearLayout btn_back_to_log;

  /**
   * The caller supplies the label that initUI shows in mTvPreviousActivity.
   */
  public static Intent newIntent(Context context, String nameOfActivityThatLeadHere) {
    Intent intent = new Intent(context, RawLogActivity.class);
    intent.putExtra(NameOfActivityThatLeadHere, nameOfActivityThatLeadHere);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_raw_log);

    mToolbar = findViewById(R.id.toolbar);
    mTvPreviousActivity = findViewById(R.id.tv_previous_activity);
    mLogView = findViewById(R.id.txt_log_output);
    btn_back_to_log = findViewById(R.id.btn_back_to_log);

    initUI();
    // Runs after the views are found, since the hook appends to mLogView.
    setLogHook();
  }

  private void initUI() {
    setSupportActionBar(mToolbar);

    //setting Toolbar nonAppLogoMode
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    if (getIntent() != null) {
      String activityName = getIntent().getStringExtra(NameOfActivityThatLeadHere);
      mTvPreviousActivity.setText(activityName);
    }
    btn_back_to_log.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        RawLogActivity.this.onBackPressed();
      }
    });
  }

  private void setLogHook() {
    //set the hook, so each new log message will be appended to the log view
    Log.Hook logHook = new Log.Hook() {
      @Override
      public void onLoggedMessage(String message) {
        // Messages are appended as they are, with no separator added here, so any line break must
        // come from the message itself.
        mLogView.append(message);
      }
    };
    // The view only receives messages logged after this hook is set, and the hook is removed
    // when this screen is destroyed.
    Log.getInstance().setCurrentHook(logHook);
  }

  @Override
  protected void onDestroy() {
    // Cleared before super.onDestroy, so the Log no longer holds a hook that writes into this
    // screen's views.
    Log.getInstance().setCurrentHook(null);
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_raw_log, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.action_clear) {
      // Only the view is emptied; the hook stays set, so later messages keep appearing.
      mLogView.setText("");
    }

    return super.onOptionsItemSelected(item);
  }
}
