/*
 * Opens the org_branches.db database through SQLiteAssetHelper, which supplies it from the app's
 * assets, and passes schema version 2 to the library.
 */
package com.torbedex.databases;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class MySqliteAssetHelper  extends SQLiteAssetHelper
{
 private static final String DATABASE_NAME = "org_branches.db";
    private static final int DATABASE_VERSION = 2;
    public MySqliteAssetHelper(final Context context)
    {
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
    }
    
}
