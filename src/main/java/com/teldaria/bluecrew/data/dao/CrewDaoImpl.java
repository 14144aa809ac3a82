/*
 * Stores crew rows in a Room-managed SQLite table and publishes the whole table, sorted by title,
 * as an RxJava Flowable. Writes use either one insert adapter, which binds entity fields to a
 * replace-on-conflict INSERT, or two reusable DELETE statements, and each write runs in its own
 * transaction. One WorkshiftConverter instance turns the creation Date into a long and the worker
 * id list into a single string on the way in. Reads turn them back with toDate and splitPipes, so
 * the write and read conversions have to stay in step.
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

import com.teldaria.bluecrew.data.WorkshiftConverter;
import com.teldaria.bluecrew.data.models.MgrCrew;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CrewDaoImpl implements MgrCrewStore {
  private final RoomDatabase database;

  // Built once in the constructor and shared by saveCrew and saveCrews. Because of INSERT OR
  // REPLACE, saving a crew whose id is already stored overwrites that row instead of failing.
  private final EntityInsertionAdapter<MgrCrew> insertAdapter;

  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  private final WorkshiftConverter converters = new WorkshiftConverter();

  public CrewDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<MgrCrew>(database) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indexes 1 to 4 in bind() below, so adding or reordering
        // a column means renumbering both places.
        return "INSERT OR REPLACE INTO `MgrCrew`(`id`,`createdAt`,`title`,`workerIds`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MgrCrew value) {
        stmt.bindLong(1, value.getId());
        final Long _tmp = converters.toEpochMillis(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        // Nullable fields are checked and bound with bindNull, so SQLite stores NULL for a null
        // title instead of the bind call receiving a null string.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        final String _tmp_1 = converters.joinPipes(value.getWorkerIds());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mgrCrew WHERE id = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mgrCrew";
        return _query;
      }
    };
  }

  @Override
  public void saveCrew(final MgrCrew crew) {
    // The insert commits only once setTransactionSuccessful() is reached. If insert throws,
    // endTransaction() in finally rolls the write back.
    database.beginTransaction();
    try {
      insertAdapter.insert(crew);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void saveCrews(final List<MgrCrew> crews) {
    // The whole list passes through one beginTransaction()/endTransaction() pair; if any insert throws, setTransactionSuccessful() is never reached.
    database.beginTransaction();
    try {
      insertAdapter.insert(crews);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteCrew(final int id) {
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction(), so it goes back to Room's pool even when execution throws. An id with no
    // matching row simply deletes nothing.
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public void clear() {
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
  public Flowable<List<MgrCrew>> observeCrews() {
    // The sort happens in SQL. SQLite puts NULL titles first in ascending order.
    final String _sql = "SELECT * FROM mgrCrew ORDER BY title";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom re-runs call() whenever a write through this database invalidates mgrCrew, and it
    // emits each new list. SQLite matches table names without regard to case, so this is the same
    // table as `MgrCrew` in the insert.
    return RxRoom.createFlowable(database, new String[]{"mgrCrew"}, new Callable<List<MgrCrew>>() {
      @Override
      public List<MgrCrew> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfWorkerIds = CursorUtil.getColumnIndexOrThrow(_cursor, "workerIds");
          final List<MgrCrew> _result = new ArrayList<MgrCrew>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MgrCrew _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Date _tmpCreatedAt;
            final Long _tmp;
            // NULL is checked before getLong, so a missing creation date stays null instead of
            // being read as 0.
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = converters.toDate(_tmp);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final List<String> _tmpWorkerIds;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfWorkerIds);
            _tmpWorkerIds = converters.splitPipes(_tmp_1);
            _item = new MgrCrew(_tmpId,_tmpCreatedAt,_tmpTitle,_tmpWorkerIds);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object is released only when the Callable is finalized, because every re-query
        // reuses it.
        _statement.release();
      }
    });
  }
}
