package com.torbedex.activity;

import com.torbedex.reports.MyReportsActivity;

/**
 * The uploaded reports list, opened from a report notification. It is the reports screen itself.
 */
public class MyUploadReportsActivity extends MyReportsActivity {
}
