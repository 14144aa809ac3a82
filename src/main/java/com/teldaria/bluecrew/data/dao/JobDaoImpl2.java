/*
 * Persists job rows and exposes them as Flowables that re-query whenever the mgrJob table changes.
 * Bulk saves replace rows that share an id, clear() empties the table, and deleteJobs prunes rows
 * outside a supplied id set. The two observe methods map cursors to MgrJob the same way. They
 * differ only in the IN filter, which gets one bound argument per id. Start and end dates are
 * stored as the long the shared WorkshiftConverter produces, so the insert binding and both
 * queries depend on that one encoding.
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
import com.teldaria.bluecrew.data.models.MgrJob;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JobDaoImpl2 implements MgrJobStore {
  private final RoomDatabase database;

  // Maps each MgrJob to an INSERT OR REPLACE, so saving a job whose id is already stored
  // overwrites it. In this class only saveJobs uses it.
  private final EntityInsertionAdapter<MgrJob> insertAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  private final WorkshiftConverter converters = new WorkshiftConverter();

  public JobDaoImpl2(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<MgrJob>(database) {
      @Override
      public String createQuery() {
        // There are nine columns, bound at indexes 1 to 9 in bind(). minLunch and workersNeeded
        // are always bound as numbers. The text and date columns may be NULL.
        return "INSERT OR REPLACE INTO `MgrJob`(`id`,`companyName`,`endDate`,`externalId`,`jobTitle`,`minLunch`,`startDate`,`supervisor`,`workersNeeded`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MgrJob value) {
        stmt.bindLong(1, value.getId());
        if (value.getCompanyName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCompanyName());
        }
        // The end date is stored as the long the converter returns. A null from the converter
        // becomes SQL NULL, and observeJobs maps that back through toDate(null).
        final Long _tmp = converters.toEpochMillis(value.getEndDate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.getExternalId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getExternalId());
        }
        if (value.getJobTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getJobTitle());
        }
        // minLunch is bound without a null check and read back with getInt, so its value goes
        // through the table unchanged.
        stmt.bindLong(6, value.getMinLunch());
        final Long _tmp_1 = converters.toEpochMillis(value.getStartDate());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        if (value.getSupervisor() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSupervisor());
        }
        stmt.bindLong(9, value.getWorkersNeeded());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mgrJob";
        return _query;
      }
    };
  }

  @Override
  public void saveJobs(final List<MgrJob> jobs) {
    database.beginTransaction();
    try {
      // All jobs go through one beginTransaction()/endTransaction() pair; if any insert throws, setTransactionSuccessful() is not reached.
      insertAdapter.insert(jobs);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The compiled DELETE leaves the shared pool before the transaction and returns to it in
    // finally, after endTransaction(), even if execution throws.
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
  public Flowable<List<MgrJob>> observeJobs() {
    // Ordering uses the stored startDate number. Rows whose startDate is NULL sort first under
    // SQLite's ascending order.
    final String _sql = "SELECT * FROM mgrJob ORDER BY startDate";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom runs call() once on subscription and again whenever a write through this database
    // invalidates mgrJob, emitting a fresh list each time.
    return RxRoom.createFlowable(database, new String[]{"mgrJob"}, new Callable<List<MgrJob>>() {
      @Override
      public List<MgrJob> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "companyName");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfJobTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "jobTitle");
          final int _cursorIndexOfMinLunch = CursorUtil.getColumnIndexOrThrow(_cursor, "minLunch");
          final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
          final int _cursorIndexOfSupervisor = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisor");
          final int _cursorIndexOfWorkersNeeded = CursorUtil.getColumnIndexOrThrow(_cursor, "workersNeeded");
          // getCount() presizes the list. An empty table yields an empty list, not null.
          final List<MgrJob> _result = new ArrayList<MgrJob>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MgrJob _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpCompanyName;
            _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
            final Date _tmpEndDate;
            final Long _tmp;
            // isNull is checked before getLong so that a missing end date maps to null instead of
            // a 0 value.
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
            // Arguments must follow MgrJob's constructor order: id, companyName, endDate,
            // externalId, jobTitle, minLunch, startDate, supervisor, workersNeeded.
            _item = new MgrJob(_tmpId,_tmpCompanyName,_tmpEndDate,_tmpExternalId,_tmpJobTitle,_tmpMinLunch,_tmpStartDate,_tmpSupervisor,_tmpWorkersNeeded);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<MgrJob>> observeJobsByIds(final List<Integer> ids) {
    // The SQL text depends on how many ids are passed, so it is built on every call instead of
    // being held in a shared statement.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM mgrJob WHERE id IN (");
    final int _inputSize = ids.size();
    // Each id gets one placeholder. For ids [4, 9, 12] the query becomes SELECT * FROM mgrJob
    // WHERE id IN (?,?,?) ORDER BY startDate.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY startDate");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size because the query has no other placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The ids are bound once, here, before the Flowable exists. Every later re-query therefore
    // filters by the same id set that was given at call time.
    for (Integer _item : ids) {
      // A null entry binds NULL. NULL never compares equal to any id, so that entry matches no
      // row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only mgrJob is watched. A write to it re-runs this filtered query with the ids bound above.
    return RxRoom.createFlowable(database, new String[]{"mgrJob"}, new Callable<List<MgrJob>>() {
      @Override
      public List<MgrJob> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "companyName");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfJobTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "jobTitle");
          final int _cursorIndexOfMinLunch = CursorUtil.getColumnIndexOrThrow(_cursor, "minLunch");
          final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
          final int _cursorIndexOfSupervisor = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisor");
          final int _cursorIndexOfWorkersNeeded = CursorUtil.getColumnIndexOrThrow(_cursor, "workersNeeded");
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
        // Released only when the Callable is finalized, because the Flowable keeps re-executing
        // this query object with its bound ids.
        _statement.release();
      }
    });
  }

  // Removes every job whose id is not in the given list.
  @Override
  public void deleteJobs(final List<Integer> ids) {
    // The placeholder count follows the list size, so the SQL is built per call. For example, ids
    // [3, 5] give DELETE FROM mgrJob WHERE id NOT IN (?,?).
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM mgrJob WHERE id NOT IN (");
    // An empty list produces NOT IN (). SQLite accepts that as an empty set, so every job row is
    // deleted.
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // compileStatement builds a fresh statement for this exact SQL instead of taking one from a
    // shared pool.
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null id binds NULL. Under SQL rules, NOT IN against a list that holds NULL is never
      // true, so in that case no row is deleted.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Arguments are bound before beginTransaction(), so only the execution itself sits between beginTransaction() and endTransaction().
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
