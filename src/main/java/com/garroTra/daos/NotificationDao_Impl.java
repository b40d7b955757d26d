/*
 * Implements the notification DAO on a RoomDatabase. Inserts bind a row's thirteen fields onto an
 * INSERT OR REPLACE statement, deleteAll reuses one shared prepared DELETE, and
 * getAllNotifications maps each cursor row back into a NotificationModelRow. The insertion adapter
 * and the shared statement are built once in the constructor and kept for the DAO's lifetime. Each
 * method asserts that it is not running inside a suspending transaction before it touches the
 * database, and both writes run inside a transaction.
 */
package com.garroTra.daos;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garroTra.entitys.NotificationModelRow;

import java.util.ArrayList;
import java.util.List;

public final class NotificationDao_Impl implements NotificationDao {
  /**
   * The database whose transactions and query helper are used by every method here.
   */
  private final RoomDatabase __db;

  /**
   * Builds the INSERT statement for InsertNotification; its column list fixes parameter positions
   * 1 to 13, which bind must follow exactly.
   */
  private final EntityInsertionAdapter<NotificationModelRow> __insertionAdapterOfNotificationModelRow;

  /**
   * A pooled DELETE statement; deleteAll acquires it and must release it after each use so later
   * calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public NotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotificationModelRow = new EntityInsertionAdapter<NotificationModelRow>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL so SQLite assigns a fresh key, while any other
        // uid is inserted as given and replaces a conflicting row; e.g. uid 0 adds a new row, uid
        // 7 overwrites an existing row 7.
        return "INSERT OR REPLACE INTO `notification` (`uid`,`eventId`,`fromServer`,`eventType`,`gcId`,`imageUrl`,`onClickType`,`onClickUrl`,`textLong`,`textShort`,`title`,`communicateDate`,`onClickUrlType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationModelRow value) {
        stmt.bindLong(1, value.getUid());
        if (value.getEventId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEventId());
        }
        // SQLite has no boolean type, so fromServer is stored as an integer: true binds 1 and
        // false binds 0.
        final int _tmp;
        _tmp = value.isFromServer() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getEventType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEventType());
        }
        if (value.getGcId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGcId());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImageUrl());
        }
        if (value.getOnClickType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOnClickType());
        }
        if (value.getOnClickUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOnClickUrl());
        }
        if (value.getTextLong() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTextLong());
        }
        if (value.getTextShort() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTextShort());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTitle());
        }
        if (value.getCommunicateDate() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCommunicateDate());
        }
        if (value.getOnClickUrlType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getOnClickUrlType());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<NotificationModelRow>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `notification` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotificationModelRow value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    // Compiled once and shared across deleteAll calls; acquire and release let the prepared
    // statement be reused rather than built anew each time.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notification";
        return _query;
      }
    };
  }

  @Override
  public void InsertNotification(NotificationModelRow notificationModelRow) {
    // Fails fast if called inside a suspending transaction, where this blocking write is not
    // allowed.
    __db.assertNotSuspendingTransaction();
    // The transaction makes the insert atomic: endTransaction in finally commits only when
    // setTransactionSuccessful was reached, so an exception from insert rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotificationModelRow.insert(notificationModelRow);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; the affected-row count that this returns is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<NotificationModelRow> getAllNotifications() {
    // Rows with a NULL communicateDate sort last, because SQLite treats NULL as the smallest value
    // and this order is descending.
    final String _sql = "SELECT * FROM notification ORDER BY communicateDate DESC";
    // Zero bind arguments, since the query has no placeholders; the pooled query object is
    // released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as returned without copying it, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before the loop, so the mapping holds whatever
      // column order SELECT * yields; a missing column throws instead of reading the wrong data.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
      final int _cursorIndexOfFromServer = CursorUtil.getColumnIndexOrThrow(_cursor, "fromServer");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
      final int _cursorIndexOfGcId = CursorUtil.getColumnIndexOrThrow(_cursor, "gcId");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfOnClickType = CursorUtil.getColumnIndexOrThrow(_cursor, "onClickType");
      final int _cursorIndexOfOnClickUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "onClickUrl");
      final int _cursorIndexOfTextLong = CursorUtil.getColumnIndexOrThrow(_cursor, "textLong");
      final int _cursorIndexOfTextShort = CursorUtil.getColumnIndexOrThrow(_cursor, "textShort");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfCommunicateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "communicateDate");
      final int _cursorIndexOfOnClickUrlType = CursorUtil.getColumnIndexOrThrow(_cursor, "onClickUrlType");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<NotificationModelRow> _result = new ArrayList<NotificationModelRow>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationModelRow _item;
        _item = new NotificationModelRow();
        final int _tmpUid;
        // uid is read as an int to match setUid, so the column's stored integer is narrowed to 32
        // bits.
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpEventId;
        // Checking isNull first maps a NULL column to a null field; every string column below
        // follows the same pattern.
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _item.setEventId(_tmpEventId);
        final boolean _tmpFromServer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFromServer);
        // Any non-zero stored value reads back as true, e.g. 1 gives true and 0 gives false.
        _tmpFromServer = _tmp != 0;
        _item.setFromServer(_tmpFromServer);
        final String _tmpEventType;
        if (_cursor.isNull(_cursorIndexOfEventType)) {
          _tmpEventType = null;
        } else {
          _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
        }
        _item.setEventType(_tmpEventType);
        final String _tmpGcId;
        if (_cursor.isNull(_cursorIndexOfGcId)) {
          _tmpGcId = null;
        } else {
          _tmpGcId = _cursor.getString(_cursorIndexOfGcId);
        }
        _item.setGcId(_tmpGcId);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpOnClickType;
        if (_cursor.isNull(_cursorIndexOfOnClickType)) {
          _tmpOnClickType = null;
        } else {
          _tmpOnClickType = _cursor.getString(_cursorIndexOfOnClickType);
        }
        _item.setOnClickType(_tmpOnClickType);
        final String _tmpOnClickUrl;
        if (_cursor.isNull(_cursorIndexOfOnClickUrl)) {
          _tmpOnClickUrl = null;
        } else {
          _tmpOnClickUrl = _cursor.getString(_cursorIndexOfOnClickUrl);
        }
        _item.setOnClickUrl(_tmpOnClickUrl);
        final String _tmpTextLong;
        if (_cursor.isNull(_cursorIndexOfTextLong)) {
          _tmpTextLong = null;
        } else {
          _tmpTextLong = _cursor.getString(_cursorIndexOfTextLong);
        }
        _item.setTextLong(_tmpTextLong);
        final String _tmpTextShort;
        if (_cursor.isNull(_cursorIndexOfTextShort)) {
          _tmpTextShort = null;
        } else {
          _tmpTextShort = _cursor.getString(_cursorIndexOfTextShort);
        }
        _item.setTextShort(_tmpTextShort);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpCommunicateDate;
        if (_cursor.isNull(_cursorIndexOfCommunicateDate)) {
          _tmpCommunicateDate = null;
        } else {
          _tmpCommunicateDate = _cursor.getString(_cursorIndexOfCommunicateDate);
        }
        _item.setCommunicateDate(_tmpCommunicateDate);
        final String _tmpOnClickUrlType;
        if (_cursor.isNull(_cursorIndexOfOnClickUrlType)) {
          _tmpOnClickUrlType = null;
        } else {
          _tmpOnClickUrlType = _cursor.getString(_cursorIndexOfOnClickUrlType);
        }
        _item.setOnClickUrlType(_tmpOnClickUrlType);
        // Items are added in cursor order, so the list keeps the descending communicateDate order
        // from the query.
        _result.add(_item);
      }
      // The caller gets a new list of detached objects; the open cursor is not exposed beyond this
      // method.
      return _result;
    } finally {
      // The cursor is closed and the pooled query released whether mapping finishes or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
