package com.bosch.manager;

import static org.junit.Assert.assertEquals;

import com.bosch.model.filter.Filter;
import com.bosch.model.logEntry.LogEntry;
import com.bosch.model.logEntry.LogEntryType;
import com.bosch.utils.LogEntryUtils;
import com.bosch.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogEntryManagerTest {

    private static List<LogEntryType> types(List<LogEntry> entries) {
        List<LogEntryType> types = new ArrayList<>();
        for (LogEntry entry : entries) {
            types.add(entry.getLogEntryType());
        }
        return types;
    }

    @Test
    public void unselectedTypesLeaveTheLogAndItsListenerUntilTheFiltersAreCleared() {
        LogEntryManager manager = new LogEntryManager();
        List<LogEntry> heard = new ArrayList<>();
        manager.setLogEntryManagerListener(heard::add);
        manager.addEntry(new LogEntry(LogEntryType.CONNECTED, null, 0, 0));
        manager.addEntry(new LogEntry(LogEntryType.DRIVING_EVENT, "Braking [200] ", 0, 0));

        ArrayList<Filter> filters = Utils.getFilters(RuntimeEnvironment.getApplication());
        filters.get(LogEntryType.DRIVING_EVENT.ordinal()).setSelected(false);
        assertEquals(Arrays.asList(LogEntryType.CONNECTED), types(manager.getLogEntries(LogEntryUtils.getLogEntryTypeFromFilter(filters))));

        manager.addEntry(new LogEntry(LogEntryType.DRIVING_EVENT, "Start [0] ", 0, 0));
        manager.addEntry(new LogEntry(LogEntryType.DISCONNECTED, null, 0, 0));
        assertEquals(Arrays.asList(LogEntryType.CONNECTED, LogEntryType.DRIVING_EVENT, LogEntryType.DISCONNECTED), types(heard));

        // No filter shows everything again, newest first.
        assertEquals(Arrays.asList(LogEntryType.DISCONNECTED, LogEntryType.DRIVING_EVENT, LogEntryType.DRIVING_EVENT, LogEntryType.CONNECTED),
                types(manager.getLogEntries(null)));
        assertEquals(0, manager.getFilteredTypes().size());
    }

    @Test
    public void aFilterPassedAsAFixedListIsKeptAsACopy() {
        LogEntryManager manager = new LogEntryManager();
        List<LogEntryType> hidden = Collections.singletonList(LogEntryType.DRIVING_EVENT);
        manager.getLogEntries(hidden);
        manager.clearEntries();
        assertEquals(Collections.singletonList(LogEntryType.DRIVING_EVENT), hidden);

        List<Filter> filters = Utils.getFilters(RuntimeEnvironment.getApplication()).subList(0, 2);
        manager.setSelectedFilters(filters);
        assertEquals(filters, manager.getSelectedFilters());
    }
}
