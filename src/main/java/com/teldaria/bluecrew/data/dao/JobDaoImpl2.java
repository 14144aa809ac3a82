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
import com.teldaria.bluecrew.data.models.MgrJob;

import io.reactivex.f_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores MgrJob rows. Both read paths below map columns in the same way and must change together
 * with the insert binds.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class JobDaoImpl2 implements MgrJobStore {
  private final i database;

  private final b_2<MgrJob> insertAdapter;

  private final n deleteAllStatement;

  private final WorkshiftConverter converters = new WorkshiftConverter();

  public JobDaoImpl2(final i database) {
    this.database = database;
    this.insertAdapter = new b_2<MgrJob>(database) {
      @Override
      public String a() {
        // OR REPLACE overwrites an existing row with the same id. Bind indices 1 to 9 follow this
        // column order, so adding or moving a column means renumbering every bind below.
        return "INSERT OR REPLACE INTO `MgrJob`(`id`,`companyName`,`endDate`,`externalId`,`jobTitle`,`minLunch`,`startDate`,`supervisor`,`workersNeeded`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f stmt, MgrJob value) {
        stmt.a(1, value.getId());
        if (value.getCompanyName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getCompanyName());
        }
        final Long _tmp = converters.toEpochMillis(value.getEndDate());
        if (_tmp == null) {
          stmt.a(3);
        } else {
          stmt.a(3, _tmp);
        }
        if (value.getExternalId() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getExternalId());
        }
        if (value.getJobTitle() == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.getJobTitle());
        }
        // minLunch and workersNeeded are always bound with no null branch, which is why the read
        // side takes them straight from getInt.
        stmt.a(6, value.getMinLunch());
        final Long _tmp_1 = converters.toEpochMillis(value.getStartDate());
        if (_tmp_1 == null) {
          stmt.a(7);
        } else {
          stmt.a(7, _tmp_1);
        }
        if (value.getSupervisor() == null) {
          stmt.a(8);
        } else {
          stmt.a(8, value.getSupervisor());
        }
        stmt.a(9, value.getWorkersNeeded());
      }
    };
    this.deleteAllStatement = new n(database) {
      @Override
      public String a() {
        final String _query = "DELETE FROM mgrJob";
        return _query;
      }
    };
  }

  @Override
  public void saveJobs(final List<MgrJob> jobs) {
    database.g();
    try {
      // All jobs go through one g()/h() pair; if any insert throws, j() is not reached.
      insertAdapter.a(jobs);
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
  public f_2<List<MgrJob>> observeJobs() {
    // Jobs with a null startDate sort first, since SQLite orders NULL before any number.
    final String _sql = "SELECT * FROM mgrJob ORDER BY startDate";
    final l _statement = l.a(_sql, 0);
    return m.a(database, new String[]{"mgrJob"}, new Callable<List<MgrJob>>() {
      @Override
      public List<MgrJob> call() throws Exception {
        final Cursor _cursor = b.a(database, _statement, false);
        try {
          final int _cursorIndexOfId = a_2.a(_cursor, "id");
          final int _cursorIndexOfCompanyName = a_2.a(_cursor, "companyName");
          final int _cursorIndexOfEndDate = a_2.a(_cursor, "endDate");
          final int _cursorIndexOfExternalId = a_2.a(_cursor, "externalId");
          final int _cursorIndexOfJobTitle = a_2.a(_cursor, "jobTitle");
          final int _cursorIndexOfMinLunch = a_2.a(_cursor, "minLunch");
          final int _cursorIndexOfStartDate = a_2.a(_cursor, "startDate");
          final int _cursorIndexOfSupervisor = a_2.a(_cursor, "supervisor");
          final int _cursorIndexOfWorkersNeeded = a_2.a(_cursor, "workersNeeded");
          final List<MgrJob> _result = new ArrayList<MgrJob>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MgrJob _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCompanyName;
            _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
            final Date _tmpEndDate;
            final Long _tmp;
            // isNull is checked before getLong so a missing endDate reaches toDate as null instead
            // of as a number.
            if (_cursor.isNull(_cursorIndexOfEndDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfEndDate);
            }
            _tmpEndDate = converters.toDate(_tmp);
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final String _tmpJobTitle;
            _tmpJobTitle = _cursor.getString(_cursorIndexOfJobTitle);
            final int _tmpMinLunch;
            _tmpMinLunch = _cursor.getInt(_cursorIndexOfMinLunch);
            final Date _tmpStartDate;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfStartDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfStartDate);
            }
            _tmpStartDate = converters.toDate(_tmp_1);
            final String _tmpSupervisor;
            _tmpSupervisor = _cursor.getString(_cursorIndexOfSupervisor);
            final int _tmpWorkersNeeded;
            _tmpWorkersNeeded = _cursor.getInt(_cursorIndexOfWorkersNeeded);
            _item = new MgrJob(_tmpId,_tmpCompanyName,_tmpEndDate,_tmpExternalId,_tmpJobTitle,_tmpMinLunch,_tmpStartDate,_tmpSupervisor,_tmpWorkersNeeded);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // finalize runs only when this callable is garbage-collected, not when the stream ends.
      @Override
      protected void finalize() {
        _statement.a();
      }
    });
  }

  @Override
  public f_2<List<MgrJob>> observeJobsByIds(final List<Integer> ids) {
    // The SQL text depends on ids.size(), so this statement is built on every call instead of
    // being held in a field like deleteAllStatement.
    StringBuilder _stringBuilder = c.a();
    _stringBuilder.append("SELECT * FROM mgrJob WHERE id IN (");
    final int _inputSize = ids.size();
    c.a(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY startDate");
    final String _sql = _stringBuilder.toString();
    // One argument per list entry. For example, ids [7, 3] gives an argument count of 2, with 7 at
    // index 1 and 3 at index 2.
    final int _argCount = 0 + _inputSize;
    final l _statement = l.a(_sql, _argCount);
    int _argIndex = 1;
    // The list is read only here, not inside call(), so every rerun of the query uses the ids as
    // they were at this point.
    for (Integer _item : ids) {
      if (_item == null) {
        _statement.a(_argIndex);
      } else {
        _statement.a(_argIndex, _item);
      }
      _argIndex ++;
    }
    return m.a(database, new String[]{"mgrJob"}, new Callable<List<MgrJob>>() {
      @Override
      public List<MgrJob> call() throws Exception {
        final Cursor _cursor = b.a(database, _statement, false);
        try {
          final int _cursorIndexOfId = a_2.a(_cursor, "id");
          final int _cursorIndexOfCompanyName = a_2.a(_cursor, "companyName");
          final int _cursorIndexOfEndDate = a_2.a(_cursor, "endDate");
          final int _cursorIndexOfExternalId = a_2.a(_cursor, "externalId");
          final int _cursorIndexOfJobTitle = a_2.a(_cursor, "jobTitle");
          final int _cursorIndexOfMinLunch = a_2.a(_cursor, "minLunch");
          final int _cursorIndexOfStartDate = a_2.a(_cursor, "startDate");
          final int _cursorIndexOfSupervisor = a_2.a(_cursor, "supervisor");
          final int _cursorIndexOfWorkersNeeded = a_2.a(_cursor, "workersNeeded");
          final List<MgrJob> _result = new ArrayList<MgrJob>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MgrJob _item_1;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCompanyName;
            _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
            final Date _tmpEndDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfEndDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfEndDate);
            }
            _tmpEndDate = converters.toDate(_tmp);
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final String _tmpJobTitle;
            _tmpJobTitle = _cursor.getString(_cursorIndexOfJobTitle);
            final int _tmpMinLunch;
            _tmpMinLunch = _cursor.getInt(_cursorIndexOfMinLunch);
            final Date _tmpStartDate;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfStartDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfStartDate);
            }
            _tmpStartDate = converters.toDate(_tmp_1);
            final String _tmpSupervisor;
            _tmpSupervisor = _cursor.getString(_cursorIndexOfSupervisor);
            final int _tmpWorkersNeeded;
            _tmpWorkersNeeded = _cursor.getInt(_cursorIndexOfWorkersNeeded);
            _item_1 = new MgrJob(_tmpId,_tmpCompanyName,_tmpEndDate,_tmpExternalId,_tmpJobTitle,_tmpMinLunch,_tmpStartDate,_tmpSupervisor,_tmpWorkersNeeded);
            _result.add(_item_1);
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

  // Removes every job whose id is not in the given list.
  @Override
  public void deleteJobs(final List<Integer> ids) {
    StringBuilder _stringBuilder = c.a();
    // Under SQL rules, a NULL among the listed values makes NOT IN never true, so a null entry in
    // ids would keep every row. With an empty list there are no values to exclude, and SQLite's
    // NOT IN over an empty list is true for every row, so all jobs would go.
    _stringBuilder.append("DELETE FROM mgrJob WHERE id NOT IN (");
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
    // Arguments are bound before g(), so only the execution itself sits between g() and h().
    database.g();
    try {
      _stmt.a();
      database.j();
    } finally {
      database.h();
    }
  }
}
