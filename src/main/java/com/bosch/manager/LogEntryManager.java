/*
 * Keeps an in-memory list of log entries, newest first, and returns views of it with chosen entry
 * types excluded. getLogEntries records the excluded types. addEntry then uses them to decide
 * whether to notify the listener about a new entry. A null or empty type list turns filtering off
 * again. Entries receive device coordinates from LocationChangeManager when they ask for them and
 * a usable fix exists.
 */
package com.bosch.manager;

import android.location.Location;

import com.bosch.model.filter.Filter;
import com.bosch.model.logEntry.LogEntry;
import com.bosch.model.logEntry.LogEntryType;

import java.util.ArrayList;
import java.util.List;

public class LogEntryManager {

    private List<LogEntry> mAllLogEntries = new ArrayList<>();
    private List<Filter> mSelectedFilters = new ArrayList<>();

    private List<LogEntryType> mFilteredTypes = new ArrayList<>();

    private List<LogEntry> mFilteredLogEntries = new ArrayList<>();

    private LogEntryManagerListener mLogEntryManagerListener;

    /**
     * The argument lists types to hide, not to show. For excluded [A] and entries [B, A, C], the
     * result is [B, C]. The filtered list is rebuilt on each call, and the internal list itself is
     * returned rather than a copy.
     */
    public List<LogEntry> getLogEntries(List<LogEntryType> filteredTypes) {
        if (filteredTypes == null || filteredTypes.isEmpty()) {
            // No excluded types means no filtering, so the selected filters are cleared as well
            // and the full list is returned.
            resetFilters();
            return mAllLogEntries;
        }

        mFilteredTypes = new ArrayList<>(filteredTypes);

        mFilteredLogEntries.clear();
        for (LogEntry logEntry : mAllLogEntries) {
            if (!filteredTypes.contains(logEntry.getLogEntryType())) {
                mFilteredLogEntries.add(logEntry);
            }
        }

        return mFilteredLogEntries;
    }

    public void clearEntries() {
        resetFilters();
        mFilteredLogEntries.clear();
        mAllLogEntries.clear();
    }

    public void addEntry(LogEntry logEntry) {
        addLocationDataToEntry(logEntry);
        // Inserting at index 0 keeps the newest entry first.
        mAllLogEntries.add(0, logEntry);
        // Entries of an excluded type are still stored, but the listener is not told about them.
        if (mLogEntryManagerListener != null && !mFilteredTypes.contains(logEntry.getLogEntryType())) {
            mLogEntryManagerListener.onAddLogEntry(logEntry);
        }
    }

    public void resetFilters() {
        mFilteredTypes.clear();
        mSelectedFilters.clear();
    }

    private void addLocationDataToEntry(LogEntry entry) {
        // Coordinates are set only if the entry opts in, the location manager exists and its fix
        // accuracy lies between 0 and 200 m; otherwise the entry is left unchanged.
        if (entry.shouldHaveLocation() && LocationChangeManager.isInitialized() && LocationChangeManager.getInstance().isLocationAvailable()) {
            Location location = LocationChangeManager.getInstance().getCurrentLocation();
            entry.setLatitude(location.getLatitude());
            entry.setLongitude(location.getLongitude());
        }
    }

    public ArrayList<Filter> getSelectedFilters() {
        // The cast relies on setSelectedFilters storing only ArrayList instances or null.
        return (ArrayList<Filter>) mSelectedFilters;
    }

    /**
     * Input that is not an ArrayList is copied so the getter's cast succeeds. An ArrayList is
     * stored as is, so it stays shared with the caller.
     */
    public void setSelectedFilters(List<Filter> selectedFilters) {
        mSelectedFilters = selectedFilters == null || selectedFilters instanceof ArrayList
                ? selectedFilters : new ArrayList<>(selectedFilters);
    }

    public List<LogEntry> getAllLogEntries() {
        return mAllLogEntries;
    }

    public void setLogEntryManagerListener(LogEntryManagerListener listener) {
        mLogEntryManagerListener = listener;
    }

    public interface LogEntryManagerListener {
        void onAddLogEntry(LogEntry logEntry);
    }

    public List<LogEntryType> getFilteredTypes() {
        return mFilteredTypes;
    }

}
