/*
 * Persists clock Timestamp rows through Room and streams the rows for one job and shift in time
 * order. Saves use a shared WorkshiftConverter to bind the Date as epoch milliseconds and the
 * ClockType as a string, and reads reverse both conversions. Each write and delete runs inside its
 * own transaction. The deletes reuse compiled statements that are acquired before the transaction
 * and released after it.
 */
package com.teldaria.bluecrew.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.teldaria.bluecrew.data.WorkshiftConverter;
import com.teldaria.bluecrew.data.enums.ClockType;
import com.teldaria.bluecrew.data.models.Timestamp;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class TimestampDaoImpl2 implements TimestampStore {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<Timestamp> insertionAdapter;

  /**
   * Converts date to and from epoch milliseconds, and type to and from text, in both the bind and
   * the read paths.
   */
  private final WorkshiftConverter converter = new WorkshiftConverter();

  private final SharedSQLiteStatement deleteByJobAndShiftStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public TimestampDaoImpl2(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<Timestamp>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns id 0 into NULL so a new Timestamp lets the table assign its key,
        // while a nonzero id replaces that row.
        return "INSERT OR REPLACE INTO `Timestamp`(`id`,`date`,`jobId`,`shift`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Timestamp value) {
        stmt.bindLong(1, value.getId());
        final Long _tmp;
        _tmp = converter.toEpochMillis(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.getJobId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getJobId());
        }
        stmt.bindLong(4, value.getShift());
        final String _tmp_1;
        // ClockType is stored as text; a null result from formatClockType binds NULL.
        _tmp_1 = converter.formatClockType(value.getType());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
      }
    };
    this.deleteByJobAndShiftStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQLite == means the same as =; a row is deleted only when both jobId and shift match.
        return "DELETE FROM timestamp WHERE jobId == ? AND shift == ?";
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM timestamp";
      }
    };
  }

  @Override
  public void saveTimestamp(Timestamp timestamp) {
    db.beginTransaction();
    try {
      insertionAdapter.insert(timestamp);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void saveTimestamps(List<Timestamp> timestamps) {
    // All timestamps in the list commit or roll back as one.
    db.beginTransaction();
    try {
      insertionAdapter.insert(timestamps);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteTimestampsFor(String jobId, int shift) {
    // The statement is acquired before the transaction and released after it, in finally, so a
    // failed delete still returns it.
    final SupportSQLiteStatement _stmt = deleteByJobAndShiftStatement.acquire();
    db.beginTransaction();
    try {
      // A null jobId binds NULL, which never equals any jobId, so nothing is deleted.
      if (jobId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, jobId);
      }
      _stmt.bindLong(2, shift);
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteByJobAndShiftStatement.release(_stmt);
    }
  }

  @Override
  public void clear() {
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public Flowable<List<Timestamp>> observeTimestampsFor(String jobId, int shift) {
    // Sorted ascending by date, so the earliest clock event comes first: rows at 1000 and 500
    // millis emit 500 first.
    final String _sql = "SELECT * FROM timestamp WHERE jobId = ? AND shift = ? ORDER BY date";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (jobId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jobId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, shift);
    // Re-runs whenever the timestamp table changes, including writes for other jobs or shifts.
    return RxRoom.createFlowable(db, new String[]{"timestamp"}, new Callable<List<Timestamp>>() {
      @Override
      public List<Timestamp> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfShift = CursorUtil.getColumnIndexOrThrow(_cursor, "shift");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final List<Timestamp> _result = new ArrayList<Timestamp>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Timestamp _item;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            final Date _tmpDate;
            _tmpDate = converter.toDate(_tmp);
            final String _tmpJobId;
            _tmpJobId = _cursor.getString(_cursorIndexOfJobId);
            final int _tmpShift;
            _tmpShift = _cursor.getInt(_cursorIndexOfShift);
            final ClockType _tmpType;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfType);
            // The stored text becomes a ClockType again through the same converter that wrote it.
            _tmpType = converter.parseClockType(_tmp_1);
            _item = new Timestamp(_tmpDate,_tmpJobId,_tmpShift,_tmpType);
            final int _tmpId;
            // The constructor has no id, so it is set afterwards from the id column.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released only on garbage collection, because each re-emission reuses the bound query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
