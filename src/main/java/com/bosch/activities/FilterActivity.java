/*
 * Lets the user toggle a list of Filter entries and hands the edited list back to the caller. A
 * caller builds the launch intent with newIntent. onCreate reads that list, or a default list from
 * Utils.getFilters when none or an empty one was passed, and shows it through FilterChoiceAdapter.
 * Each item tap flips one entry's selected flag, and the finish menu action returns the same list
 * with RESULT_OK.
 */
package com.bosch.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bosch.model.filter.Filter;
import com.bosch.utils.Utils;
import com.bosch.view.adapter.FilterChoiceAdapter;
import com.torbedex.activity.R;

import java.util.ArrayList;

public class FilterActivity extends BaseActivityNew implements AdapterView.OnItemClickListener {

  private static final String ExtraSelectedFilters = "ExtraSelectedFilters";
  /**
   * Holds the same string as the launch key, so the result list is stored under the same extra
   * name it arrived under.
   */
  public static final String ResultSelectedFilters = "ExtraSelectedFilters";

  Toolbar mToolbar;
  TextView mToolbarTitle;
  ListView mFilterList;

  private ArrayList<Filter> mSelectedFilters;
  private FilterChoiceAdapter mAdapter;

  public static Intent newIntent(Context context, ArrayList<Filter> selectedFilters) {
    Intent intent = new Intent(context, FilterActivity.class);
    intent.putParcelableArrayListExtra(ExtraSelectedFilters, selectedFilters);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_filter);

    mToolbar = findViewById(R.id.toolbar);
    mToolbarTitle = findViewById(R.id.txt_toolbar_title);
    mFilterList = findViewById(R.id.list_filter);

    // A null or empty list falls back to the defaults, so a caller that passes no filters still
    // sees the default filter choices.
    mSelectedFilters = getIntent().getExtras().getParcelableArrayList(ExtraSelectedFilters);
    if (mSelectedFilters == null || mSelectedFilters.isEmpty()) {
      mSelectedFilters = Utils.getFilters(this);
    }

    initUI();
  }

  private void initUI() {
    setSupportActionBar(mToolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    mToolbarTitle.setText(getString(R.string.filter));

    // The adapter is built on mSelectedFilters itself; onItemClick changes flags in that list and
    // then refreshes the adapter.
    mAdapter = new FilterChoiceAdapter(this, mSelectedFilters);
    mFilterList.setAdapter(mAdapter);

    mFilterList.setOnItemClickListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    //get current filter and toggle the selection.
    final boolean previouslySelected = mSelectedFilters.get(position).isSelected();
    // previouslySelected is read once before any change, so both updates write the same new value:
    // a filter that was false becomes true in the list entry and true again on the adapter item,
    // instead of being flipped twice back to false.
    mSelectedFilters.get(position).setSelected(!previouslySelected);
    final Filter filter = mAdapter.getItem(position);

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        filter.setSelected(!previouslySelected);
        // Redraws the rows so the new selection state shows.
        mAdapter.notifyDataSetChanged();
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_filter, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Any other item goes only to the superclass handling.
    if (item.getItemId() == R.id.action_finish) {
      finishWithResult();
    }
    return super.onOptionsItemSelected(item);
  }

  private void finishWithResult() {
    Intent intent = new Intent();
    // Returns the whole list with each entry's current flag, not only the selected ones, so the
    // caller must check isSelected itself.
    intent.putParcelableArrayListExtra(ResultSelectedFilters, mSelectedFilters);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }
}
