package com.garroTra;

import android.content.Context;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.garroTra.daos.NotificationDao;
import com.garroTra.daos.NotificationDao_Impl;

/**
 * The app's Room database: one table, notification, read and written through NotificationDao.
 * Built by hand (no annotation processor runs), so the open helper, the table and the
 * invalidation tracker are set up here. Queries may run on the main thread, as the callers do.
 */
public class AppRomDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "app_rom_database";
    private static final int DATABASE_VERSION = 1;
    private static final String IDENTITY_HASH = "notification-v1";
    private static AppRomDatabase instance;
    private volatile NotificationDao notificationDao;

    public static synchronized AppRomDatabase getDatabaseInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            DatabaseConfiguration configuration = new DatabaseConfiguration(appContext, DATABASE_NAME,
                    new FrameworkSQLiteOpenHelperFactory(), new RoomDatabase.MigrationContainer(), null,
                    true, JournalMode.TRUNCATE, ArchTaskExecutor.getIOThreadExecutor(), false, null);
            AppRomDatabase database = new AppRomDatabase();
            database.init(configuration);
            instance = database;
        }
        return instance;
    }

    public NotificationDao notificationsDao() {
        if (notificationDao == null) {
            synchronized (this) {
                if (notificationDao == null) {
                    notificationDao = new NotificationDao_Impl(this);
                }
            }
        }
        return notificationDao;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(DATABASE_VERSION) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventId` TEXT, `fromServer` INTEGER NOT NULL, `eventType` TEXT, `gcId` TEXT, `imageUrl` TEXT, `onClickType` TEXT, `onClickUrl` TEXT, `textLong` TEXT, `textShort` TEXT, `title` TEXT, `communicateDate` TEXT, `onClickUrlType` TEXT)");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `notification`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(openCallback)
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "notification");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            db.execSQL("DELETE FROM `notification`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }
}
