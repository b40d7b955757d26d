/*
 * Declares the notification table's data operations: read every row with the newest
 * communicateDate first, clear the whole table, and insert or overwrite one row.
 */
package com.garroTra.daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.garroTra.entitys.NotificationModelRow;

import java.util.List;

@Dao
public interface NotificationDao {
    @Query("SELECT * FROM notification ORDER BY communicateDate DESC")
    List<NotificationModelRow> getAllNotifications();

    @Query("DELETE FROM notification")
    void deleteAll();

    /**
     * An existing row that conflicts with the inserted one is replaced instead of making the
     * insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void InsertNotification(NotificationModelRow notificationModelRow);
}
