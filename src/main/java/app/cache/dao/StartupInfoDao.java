/*
 * Persists and reads app start-up records in the TB_STARTUP_INFO table through Room. The
 * constructor prepares one insertion adapter and one shared delete statement on the given
 * database, and the write methods reuse them. The query methods build a fresh RoomSQLiteQuery on
 * each call and release it together with the cursor. Each write runs in its own transaction, and
 * every public method first asserts that no suspending transaction is open. Null columns come back
 * as null fields. The two single-value queries return null both for an empty table and for a NULL
 * START_TIME, so callers cannot tell these cases apart.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.cache.entity.StartupInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StartupInfoDao implements StartupInfoStore {
  /**
   * All adapters, statements and transactions in this class are bound to this database.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<StartupInfoEntity> __insertionAdapterOfStartupInfoEntity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public StartupInfoDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStartupInfoEntity = new EntityInsertionAdapter<StartupInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh ID, while any other
        // id is inserted as given. OR ABORT makes a clash with an existing ID fail the insert.
        // Example: a new entity with id 0 gets the next free ID, but an entity read back with id 5
        // and inserted again aborts.
        return "INSERT OR ABORT INTO `TB_STARTUP_INFO` (`ID`,`ALIAS`,`START_TIME`,`VERSION_NAME`,`VERSION_CODE`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StartupInfoEntity value) {
        // Parameter indexes 1 to 5 must follow the column order in the INSERT text. Each boxed or
        // String field is bound as SQL NULL when absent instead of being unboxed.
        stmt.bindLong(1, value.getId());
        if (value.getAlias() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAlias());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getStartTime());
        }
        if (value.getVersionName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVersionName());
        }
        if (value.getVersionCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getVersionCode());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps only the row with the smallest ID and removes all the others, so one row survives
        // whenever the table is non-empty. Example: rows with IDs 3, 7 and 9 leave only 3.
        final String _query = "DELETE FROM TB_STARTUP_INFO WHERE ID NOT IN (SELECT min(ID) from TB_STARTUP_INFO)";
        return _query;
      }
    };
  }

  public static java.util.List<Class<?>> getRequiredConverters() {
    // No type converters are needed, since every column maps to a String, long or Long.
    return Collections.emptyList();
  }

  @Override
  public void insertStartup(StartupInfoEntity info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // setTransactionSuccessful is reached only if the insert returns without throwing; otherwise
      // endTransaction rolls the insert back.
      __insertionAdapterOfStartupInfoEntity.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in the finally after
    // endTransaction, so it is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<StartupInfoEntity> getAllStartups() {
    final String _sql = "SELECT * FROM TB_STARTUP_INFO";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws rather
      // than reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "ALIAS");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "START_TIME");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION_NAME");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION_CODE");
      // The list is sized to the row count. An empty table gives an empty list, never null.
      final List<StartupInfoEntity> _result = new ArrayList<StartupInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StartupInfoEntity _item;
        _item = new StartupInfoEntity();
        final long _tmpId;
        // ID is read as a primitive long with no null check, matching its primary-key column.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpAlias;
        if (_cursor.isNull(_cursorIndexOfAlias)) {
          _tmpAlias = null;
        } else {
          _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        }
        _item.setAlias(_tmpAlias);
        final Long _tmpStartTime;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStartTime = null;
        } else {
          _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        }
        _item.setStartTime(_tmpStartTime);
        final String _tmpVersionName;
        if (_cursor.isNull(_cursorIndexOfVersionName)) {
          _tmpVersionName = null;
        } else {
          _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        }
        _item.setVersionName(_tmpVersionName);
        final Long _tmpVersionCode;
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersionCode = null;
        } else {
          _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        }
        _item.setVersionCode(_tmpVersionCode);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long getFirstStartTime() {
    // With no ORDER BY, this takes whichever row the query yields first. It returns null if the
    // table is empty or if that row's START_TIME is NULL.
    final String _sql = "SELECT START_TIME FROM TB_STARTUP_INFO LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long getLatestStartTime() {
    // Sorting by ID descending picks the row with the highest ID; the null rules are the same as
    // in getFirstStartTime.
    final String _sql = "SELECT START_TIME FROM TB_STARTUP_INFO ORDER BY ID DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
