/*
 * Persists clock timestamp rows and streams them back as Flowables that re-query whenever the
 * mgrTimestamp table changes. Single and bulk saves replace rows by id, clear() empties the table,
 * and deleteTimestamps keeps only rows whose ids are listed. Reads return either the whole table
 * or an inclusive date range, both ordered by date. The shared WorkshiftConverter turns dates into
 * longs and ClockType into text for storage, and back again on reads. The isNoPhone flag is kept
 * as 1 or 0.
 */
package com.teldaria.bluecrew.data.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.teldaria.bluecrew.data.WorkshiftConverter;
import com.teldaria.bluecrew.data.enums.ClockType;
import com.teldaria.bluecrew.data.models.MgrTimestamp;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TimestampDaoImpl implements MgrTimestampStore {
  private final RoomDatabase database;

  // Writes with INSERT OR REPLACE, so a timestamp whose id is already stored replaces the old row.
  // Both save methods use this adapter.
  private final EntityInsertionAdapter<MgrTimestamp> insertAdapter;

  private final SharedSQLiteStatement deleteByKeyStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  private final WorkshiftConverter converters = new WorkshiftConverter();

  public TimestampDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<MgrTimestamp>(database) {
      @Override
      public String createQuery() {
        // There are seven columns, bound at indexes 1 to 7 in bind() in this same order.
        return "INSERT OR REPLACE INTO `MgrTimestamp`(`id`,`date`,`jobId`,`isNoPhone`,`shift`,`type`,`workerId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MgrTimestamp value) {
        stmt.bindLong(1, value.getId());
        final Long _tmp = converters.toEpochMillis(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.getJobId());
        // SQLite has no boolean type, so the flag is written as 1 for true and 0 for false.
        final int _tmp_1 = value.isNoPhone() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        stmt.bindLong(5, value.getShift());
        // The clock type is stored as the converter's string. A null result becomes SQL NULL, and
        // parseClockType receives that null on read.
        final String _tmp_2 = converters.formatClockType(value.getType());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        stmt.bindLong(7, value.getWorkerId());
      }
    };
    this.deleteByKeyStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mgrTimestamp WHERE workerId == ? AND jobId == ? AND shift == ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mgrTimestamp";
        return _query;
      }
    };
  }

  @Override
  public void saveTimestamp(final MgrTimestamp timestamp) {
    // The single insert commits only if it returns normally. Otherwise endTransaction() in finally
    // rolls it back.
    database.beginTransaction();
    try {
      insertAdapter.insert(timestamp);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void saveTimestamps(final List<MgrTimestamp> timestamps) {
    database.beginTransaction();
    try {
      // All timestamps share one beginTransaction()/endTransaction() pair; if any insert throws, setTransactionSuccessful() is not reached.
      insertAdapter.insert(timestamps);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement leaves the shared pool before the transaction and returns in finally, after
    // endTransaction(), whatever the outcome.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public Flowable<List<MgrTimestamp>> observeTimestampsBetween(final Date start, final Date end) {
    // Both bounds are inclusive. If the converter maps start to 1000 and end to 2000, rows stored
    // at 1000 and 2000 are returned, while rows at 999 and 2001 are not.
    final String _sql = "SELECT * FROM mgrTimestamp WHERE date >= ? AND date <= ? ORDER BY date";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // If the converter returns null, NULL is bound. A comparison with NULL is never true, so the
    // query then returns no rows.
    final Long _tmp = converters.toEpochMillis(start);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // The index moves to 2 for the end bound, matching the order of the ? marks in the SQL.
    _argIndex = 2;
    final Long _tmp_1 = converters.toEpochMillis(end);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    // The bound range is fixed for this Flowable. Each invalidation of mgrTimestamp re-runs the
    // query over that same range.
    return RxRoom.createFlowable(database, new String[]{"mgrTimestamp"}, new Callable<List<MgrTimestamp>>() {
      @Override
      public List<MgrTimestamp> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfIsNoPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "isNoPhone");
          final int _cursorIndexOfShift = CursorUtil.getColumnIndexOrThrow(_cursor, "shift");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfWorkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "workerId");
          final List<MgrTimestamp> _result = new ArrayList<MgrTimestamp>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MgrTimestamp _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Date _tmpDate;
            final Long _tmp_2;
            // NULL is checked first, because getLong on a NULL date would give 0 instead of a
            // missing value.
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = converters.toDate(_tmp_2);
            final int _tmpJobId;
            _tmpJobId = _cursor.getInt(_cursorIndexOfJobId);
            final boolean _tmpIsNoPhone;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsNoPhone);
            // Any non-zero stored integer counts as true, which covers the 1 written by bind().
            _tmpIsNoPhone = _tmp_3 != 0;
            final int _tmpShift;
            _tmpShift = _cursor.getInt(_cursorIndexOfShift);
            final ClockType _tmpType;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfType);
            // The stored text becomes a ClockType through the converter. A NULL column passes null
            // to it.
            _tmpType = converters.parseClockType(_tmp_4);
            final int _tmpWorkerId;
            _tmpWorkerId = _cursor.getInt(_cursorIndexOfWorkerId);
            // Arguments follow MgrTimestamp's constructor order: id, date, jobId, isNoPhone,
            // shift, type, workerId.
            _item = new MgrTimestamp(_tmpId,_tmpDate,_tmpJobId,_tmpIsNoPhone,_tmpShift,_tmpType,_tmpWorkerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the Callable is finalized, because every re-query reuses this
        // statement with its bound range.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<MgrTimestamp>> observeTimestamps() {
    // Reads the whole table, ordered by the stored date number. NULL dates come first under
    // SQLite's ascending order.
    final String _sql = "SELECT * FROM mgrTimestamp ORDER BY date";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(database, new String[]{"mgrTimestamp"}, new Callable<List<MgrTimestamp>>() {
      @Override
      public List<MgrTimestamp> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfIsNoPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "isNoPhone");
          final int _cursorIndexOfShift = CursorUtil.getColumnIndexOrThrow(_cursor, "shift");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfWorkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "workerId");
          final List<MgrTimestamp> _result = new ArrayList<MgrTimestamp>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MgrTimestamp _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Date _tmpDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = converters.toDate(_tmp);
            final int _tmpJobId;
            _tmpJobId = _cursor.getInt(_cursorIndexOfJobId);
            final boolean _tmpIsNoPhone;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsNoPhone);
            _tmpIsNoPhone = _tmp_1 != 0;
            final int _tmpShift;
            _tmpShift = _cursor.getInt(_cursorIndexOfShift);
            final ClockType _tmpType;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfType);
            _tmpType = converters.parseClockType(_tmp_2);
            final int _tmpWorkerId;
            _tmpWorkerId = _cursor.getInt(_cursorIndexOfWorkerId);
            _item = new MgrTimestamp(_tmpId,_tmpDate,_tmpJobId,_tmpIsNoPhone,_tmpShift,_tmpType,_tmpWorkerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // This query has no bound arguments, yet it is kept for the Flowable's lifetime and
        // released only on finalization, like the range query.
        _statement.release();
      }
    });
  }

  // Removes every timestamp whose id is not in the given list.
  @Override
  public void deleteTimestamps(final List<Integer> ids) {
    // The SQL grows with the list. For example, ids [7, 8, 9] give DELETE FROM mgrTimestamp WHERE
    // id NOT IN (?,?,?). An empty list gives NOT IN (), which SQLite treats as an empty set, so
    // every row is removed.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM mgrTimestamp WHERE id NOT IN (");
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null id binds NULL. NOT IN against a list holding NULL is never true under SQL rules, so
      // in that case no row is deleted.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // All binding happens before beginTransaction(); only execution runs between beginTransaction() and endTransaction().
    database.beginTransaction();
    try {
      // Runs the statement once with the bound ids. The affected-row count it returns is not used.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
