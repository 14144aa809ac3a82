package com.teldaria.bluecrew.data.dao;

import android.database.Cursor;

import androidx.j.a.f;
import androidx.room.b_2;
import androidx.room.i;
import androidx.room.l;
import androidx.room.m;
import androidx.room.n;
import androidx.room.b.a_2;
import androidx.room.b.b;
import androidx.room.b.c;

import com.teldaria.bluecrew.data.WorkshiftConverter;
import com.teldaria.bluecrew.data.enums.ClockType;
import com.teldaria.bluecrew.data.models.MgrTimestamp;

import io.reactivex.f_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores MgrTimestamp rows. isNoPhone is kept as an integer, and type as text through
 * formatClockType and parseClockType, which must round-trip.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TimestampDaoImpl implements MgrTimestampStore {
  private final i database;

  private final b_2<MgrTimestamp> insertAdapter;

  private final n deleteByKeyStatement;

  private final n deleteAllStatement;

  private final WorkshiftConverter converters = new WorkshiftConverter();

  public TimestampDaoImpl(final i database) {
    this.database = database;
    this.insertAdapter = new b_2<MgrTimestamp>(database) {
      @Override
      public String a() {
        // OR REPLACE overwrites an existing row with the same id. Binds 1 to 7 follow this column
        // order.
        return "INSERT OR REPLACE INTO `MgrTimestamp`(`id`,`date`,`jobId`,`isNoPhone`,`shift`,`type`,`workerId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f stmt, MgrTimestamp value) {
        stmt.a(1, value.getId());
        final Long _tmp = converters.toEpochMillis(value.getDate());
        if (_tmp == null) {
          stmt.a(2);
        } else {
          stmt.a(2, _tmp);
        }
        stmt.a(3, value.getJobId());
        // Written as 1 or 0. The read side treats any nonzero value as true, so a stored 2 would
        // read back as true.
        final int _tmp_1 = value.isNoPhone() ? 1 : 0;
        stmt.a(4, _tmp_1);
        stmt.a(5, value.getShift());
        // Only type can be null here; jobId, shift and workerId are bound unconditionally and are
        // read back with getInt.
        final String _tmp_2 = converters.formatClockType(value.getType());
        if (_tmp_2 == null) {
          stmt.a(6);
        } else {
          stmt.a(6, _tmp_2);
        }
        stmt.a(7, value.getWorkerId());
      }
    };
    this.deleteByKeyStatement = new n(database) {
      @Override
      public String a() {
        final String _query = "DELETE FROM mgrTimestamp WHERE workerId == ? AND jobId == ? AND shift == ?";
        return _query;
      }
    };
    this.deleteAllStatement = new n(database) {
      @Override
      public String a() {
        final String _query = "DELETE FROM mgrTimestamp";
        return _query;
      }
    };
  }

  @Override
  public void saveTimestamp(final MgrTimestamp timestamp) {
    database.g();
    try {
      insertAdapter.a(timestamp);
      database.j();
    } finally {
      database.h();
    }
  }

  @Override
  public void saveTimestamps(final List<MgrTimestamp> timestamps) {
    database.g();
    try {
      // All timestamps share one g()/h() pair; if any insert throws, j() is not reached.
      insertAdapter.a(timestamps);
      database.j();
    } finally {
      database.h();
    }
  }

  @Override
  public void clear() {
    final f _stmt = deleteAllStatement.c();
    database.g();
    try {
      _stmt.a();
      database.j();
    } finally {
      database.h();
      deleteAllStatement.a(_stmt);
    }
  }

  @Override
  public f_2<List<MgrTimestamp>> observeTimestampsBetween(final Date start, final Date end) {
    // Both bounds are inclusive, so a timestamp exactly at start or at end is returned.
    final String _sql = "SELECT * FROM mgrTimestamp WHERE date >= ? AND date <= ? ORDER BY date";
    final l _statement = l.a(_sql, 2);
    int _argIndex = 1;
    // start and end are converted to Long once, outside call(). Every rerun reuses these values,
    // so mutating the Date objects later does not move the range.
    final Long _tmp = converters.toEpochMillis(start);
    if (_tmp == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1 = converters.toEpochMillis(end);
    if (_tmp_1 == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, _tmp_1);
    }
    return m.a(database, new String[]{"mgrTimestamp"}, new Callable<List<MgrTimestamp>>() {
      @Override
      public List<MgrTimestamp> call() throws Exception {
        final Cursor _cursor = b.a(database, _statement, false);
        try {
          final int _cursorIndexOfId = a_2.a(_cursor, "id");
          final int _cursorIndexOfDate = a_2.a(_cursor, "date");
          final int _cursorIndexOfJobId = a_2.a(_cursor, "jobId");
          final int _cursorIndexOfIsNoPhone = a_2.a(_cursor, "isNoPhone");
          final int _cursorIndexOfShift = a_2.a(_cursor, "shift");
          final int _cursorIndexOfType = a_2.a(_cursor, "type");
          final int _cursorIndexOfWorkerId = a_2.a(_cursor, "workerId");
          final List<MgrTimestamp> _result = new ArrayList<MgrTimestamp>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MgrTimestamp _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Date _tmpDate;
            final Long _tmp_2;
            // isNull comes before getLong so a missing date reaches toDate as null rather than as
            // a number.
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
            // Any nonzero stored value maps to true; only 0 maps to false.
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsNoPhone);
            _tmpIsNoPhone = _tmp_3 != 0;
            final int _tmpShift;
            _tmpShift = _cursor.getInt(_cursorIndexOfShift);
            final ClockType _tmpType;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfType);
            _tmpType = converters.parseClockType(_tmp_4);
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
        _statement.a();
      }
    });
  }

  @Override
  public f_2<List<MgrTimestamp>> observeTimestamps() {
    // Timestamps with a null date sort first, since SQLite orders NULL before numbers.
    final String _sql = "SELECT * FROM mgrTimestamp ORDER BY date";
    final l _statement = l.a(_sql, 0);
    return m.a(database, new String[]{"mgrTimestamp"}, new Callable<List<MgrTimestamp>>() {
      @Override
      public List<MgrTimestamp> call() throws Exception {
        final Cursor _cursor = b.a(database, _statement, false);
        try {
          final int _cursorIndexOfId = a_2.a(_cursor, "id");
          final int _cursorIndexOfDate = a_2.a(_cursor, "date");
          final int _cursorIndexOfJobId = a_2.a(_cursor, "jobId");
          final int _cursorIndexOfIsNoPhone = a_2.a(_cursor, "isNoPhone");
          final int _cursorIndexOfShift = a_2.a(_cursor, "shift");
          final int _cursorIndexOfType = a_2.a(_cursor, "type");
          final int _cursorIndexOfWorkerId = a_2.a(_cursor, "workerId");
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
        _statement.a();
      }
    });
  }

  // Removes every timestamp whose id is not in the given list.
  @Override
  public void deleteTimestamps(final List<Integer> ids) {
    StringBuilder _stringBuilder = c.a();
    // A null id in the list would make NOT IN never true under SQL rules, deleting nothing. An
    // empty list excludes nothing, so every timestamp would be removed.
    _stringBuilder.append("DELETE FROM mgrTimestamp WHERE id NOT IN (");
    c.a(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final f _stmt = database.a(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      if (_item == null) {
        _stmt.a(_argIndex);
      } else {
        _stmt.a(_argIndex, _item);
      }
      _argIndex ++;
    }
    // All binding happens before g(); only execution runs between g() and h().
    database.g();
    try {
      _stmt.a();
      database.j();
    } finally {
      database.h();
    }
  }
}
