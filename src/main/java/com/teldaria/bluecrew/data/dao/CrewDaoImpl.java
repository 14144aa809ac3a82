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

import com.teldaria.bluecrew.data.WorkshiftConverter;
import com.teldaria.bluecrew.data.models.MgrCrew;

import io.reactivex.f_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores MgrCrew rows. workerIds lives in one text column, written through joinPipes and read back
 * through splitPipes, so those two must round-trip or a saved list reads back changed.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CrewDaoImpl implements MgrCrewStore {
  private final i database;

  private final b_2<MgrCrew> insertAdapter;

  private final n deleteByIdStatement;

  private final n deleteAllStatement;

  private final WorkshiftConverter converters = new WorkshiftConverter();

  public CrewDaoImpl(final i database) {
    this.database = database;
    this.insertAdapter = new b_2<MgrCrew>(database) {
      @Override
      public String a() {
        // OR REPLACE means saving a crew whose id already exists overwrites that row instead of
        // failing. The bind indices below follow this column list: 1 id, 2 createdAt, 3 title, 4
        // workerIds.
        return "INSERT OR REPLACE INTO `MgrCrew`(`id`,`createdAt`,`title`,`workerIds`) VALUES (?,?,?,?)";
      }

      @Override
      public void a(f stmt, MgrCrew value) {
        stmt.a(1, value.getId());
        final Long _tmp = converters.toEpochMillis(value.getCreatedAt());
        if (_tmp == null) {
          stmt.a(2);
        } else {
          stmt.a(2, _tmp);
        }
        if (value.getTitle() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getTitle());
        }
        final String _tmp_1 = converters.joinPipes(value.getWorkerIds());
        if (_tmp_1 == null) {
          stmt.a(4);
        } else {
          stmt.a(4, _tmp_1);
        }
      }
    };
    this.deleteByIdStatement = new n(database) {
      @Override
      public String a() {
        // Lowercase mgrCrew is the same table as `MgrCrew` in the insert, since SQLite table names
        // ignore case.
        final String _query = "DELETE FROM mgrCrew WHERE id = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new n(database) {
      @Override
      public String a() {
        final String _query = "DELETE FROM mgrCrew";
        return _query;
      }
    };
  }

  @Override
  public void saveCrew(final MgrCrew crew) {
    database.g();
    try {
      insertAdapter.a(crew);
      database.j();
    } finally {
      database.h();
    }
  }

  @Override
  public void saveCrews(final List<MgrCrew> crews) {
    // The whole list passes through one g()/h() pair; if any insert throws, j() is never reached.
    database.g();
    try {
      insertAdapter.a(crews);
      database.j();
    } finally {
      database.h();
    }
  }

  @Override
  public void deleteCrew(final int id) {
    final f _stmt = deleteByIdStatement.c();
    database.g();
    try {
      int _argIndex = 1;
      _stmt.a(_argIndex, id);
      _stmt.a();
      database.j();
    } finally {
      database.h();
      // The statement taken from deleteByIdStatement is passed back here in finally, whether or
      // not execution throws.
      deleteByIdStatement.a(_stmt);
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
  public f_2<List<MgrCrew>> observeCrews() {
    // The ascending sort puts crews with a null title first, as SQLite orders NULL before any
    // text.
    final String _sql = "SELECT * FROM mgrCrew ORDER BY title";
    final l _statement = l.a(_sql, 0);
    return m.a(database, new String[]{"mgrCrew"}, new Callable<List<MgrCrew>>() {
      @Override
      public List<MgrCrew> call() throws Exception {
        final Cursor _cursor = b.a(database, _statement, false);
        try {
          final int _cursorIndexOfId = a_2.a(_cursor, "id");
          final int _cursorIndexOfCreatedAt = a_2.a(_cursor, "createdAt");
          final int _cursorIndexOfTitle = a_2.a(_cursor, "title");
          final int _cursorIndexOfWorkerIds = a_2.a(_cursor, "workerIds");
          final List<MgrCrew> _result = new ArrayList<MgrCrew>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MgrCrew _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Date _tmpCreatedAt;
            final Long _tmp;
            // The null check comes before getLong so that a missing createdAt reaches toDate as
            // null rather than as a number.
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

      // finalize runs only when the garbage collector reclaims this callable, so the call on
      // _statement has no fixed time.
      @Override
      protected void finalize() {
        _statement.a();
      }
    });
  }
}
