/*
 * Stores Pipeline rows in a local SQLite database through Room and exposes them as a live RxJava
 * stream. Writes go through one insertion adapter that flattens each Pipeline and its optional
 * Address into 21 columns. The two delete methods reuse precompiled statements that must be
 * acquired before and released after each run. Every write is wrapped in a transaction, so a
 * failure rolls back the whole call. observePipelines maps the same columns back into objects and
 * re-runs its query whenever the pipeline table changes.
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

import com.teldaria.bluecrew.data.models.Address;
import com.teldaria.bluecrew.data.models.Pipeline;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements PipelineStore; every field is final and set once in the constructor, so methods only
 * borrow statements and never rebuild them.
 */
@SuppressWarnings("unchecked")
public final class PipelineDaoImpl implements PipelineStore {
  /**
   * Database that owns every transaction, statement and query below; all methods run against it.
   */
  private final RoomDatabase db;

  /**
   * Binds one Pipeline per execution of the INSERT OR REPLACE built below; savePipelines uses it
   * for whole lists.
   */
  private final EntityInsertionAdapter<Pipeline> insertionAdapter;

  /**
   * Compiled once and reused: acquire it before binding the externalId, and release it afterwards
   * so the next call can take it.
   */
  private final SharedSQLiteStatement deleteByExternalIdStatement;

  /**
   * Follows the same acquire and release pattern as the delete-by-externalId statement, but takes
   * no arguments.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  public PipelineDaoImpl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<Pipeline>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites a row whose key already exists instead of failing on the
        // conflict. nullif(?, 0) turns an id of 0 into NULL, so an unsaved Pipeline lets the table
        // assign its key: id 0 inserts a new row, while id 7 replaces row 7. The 21 placeholders
        // follow the bind indexes below in order.
        return "INSERT OR REPLACE INTO `Pipeline`(`id`,`companyId`,`companyName`,`description`,`dressCode`,`externalId`,`hours`,`isWeekend`,`length`,`logo`,`shiftType`,`startType`,`title`,`wage`,`city`,`latitude`,`longitude`,`state`,`street`,`street2`,`zipcode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Pipeline value) {
        // The id is bound as it is; the nullif in the query is what treats 0 as absent.
        stmt.bindLong(1, value.getId());
        // Nullable string columns go through bindNull when empty and keep bindString for non-null
        // values.
        if (value.getCompanyId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCompanyId());
        }
        if (value.getCompanyName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCompanyName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getDressCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDressCode());
        }
        if (value.getExternalId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getExternalId());
        }
        stmt.bindLong(7, value.getHours());
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0 and is read back as true for
        // any non-zero value.
        _tmp = value.isWeekend() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.getLength());
        if (value.getLogo() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLogo());
        }
        stmt.bindLong(11, value.getShiftType());
        stmt.bindLong(12, value.getStartType());
        if (value.getTitle() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTitle());
        }
        if (value.getWage() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getWage());
        }
        // The embedded Address has no table of its own; its seven fields fill columns 15 to 21 of
        // the same row.
        final Address _tmpAddress;
        _tmpAddress = value.getAddress();
        if (_tmpAddress != null) {
          if (_tmpAddress.getCity() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpAddress.getCity());
          }
          // Latitude and longitude are primitives, so a present Address always writes non-null
          // coordinates.
          stmt.bindDouble(16, _tmpAddress.getLatitude());
          stmt.bindDouble(17, _tmpAddress.getLongitude());
          if (_tmpAddress.getState() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpAddress.getState());
          }
          if (_tmpAddress.getStreet() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpAddress.getStreet());
          }
          if (_tmpAddress.getStreet2() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpAddress.getStreet2());
          }
          if (_tmpAddress.getZipcode() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpAddress.getZipcode());
          }
        } else {
          // A missing Address writes NULL into all seven columns, which is exactly the pattern
          // observePipelines reads back as a null Address.
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
        }
      }
    };
    this.deleteByExternalIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM pipeline WHERE externalId = ?";
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM pipeline";
      }
    };
  }

  @Override
  public void savePipelines(List<Pipeline> pipelines) {
    // The whole list is inserted in one transaction: if any row fails, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of this call.
    db.beginTransaction();
    try {
      // insert(List) runs the adapter's statement once per element, binding each Pipeline in turn;
      // an empty list commits an empty transaction.
      insertionAdapter.insert(pipelines);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deletePipeline(String externalId) {
    // The statement is taken before the transaction and handed back in the finally block after it
    // ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteByExternalIdStatement.acquire();
    db.beginTransaction();
    try {
      // A null externalId binds NULL, and externalId = NULL is never true in SQL, so the call then
      // deletes no rows.
      if (externalId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, externalId);
      }
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteByExternalIdStatement.release(_stmt);
    }
  }

  @Override
  public void clear() {
    // Removes every row with one statement, using the same acquire, transaction and release order
    // as deletePipeline.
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
  public Flowable<List<Pipeline>> observePipelines() {
    // The query has no arguments, so it is acquired with zero bind slots and reused for every
    // emission.
    final String _sql = "SELECT * FROM pipeline";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flowable re-runs call() each time Room reports a change to the pipeline table, so every
    // save, delete or clear pushes a fresh full list to subscribers.
    return RxRoom.createFlowable(db, new String[]{"pipeline"}, new Callable<List<Pipeline>>() {
      @Override
      public List<Pipeline> call() throws Exception {
        // Runs on each emission; the cursor is closed in finally, while the query object stays
        // alive for later runs.
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
          // Column positions are looked up by name on each run, so the column order of SELECT *
          // does not matter; a missing column throws instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
          final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "companyName");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDressCode = CursorUtil.getColumnIndexOrThrow(_cursor, "dressCode");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfHours = CursorUtil.getColumnIndexOrThrow(_cursor, "hours");
          final int _cursorIndexOfIsWeekend = CursorUtil.getColumnIndexOrThrow(_cursor, "isWeekend");
          final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
          final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
          final int _cursorIndexOfShiftType = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftType");
          final int _cursorIndexOfStartType = CursorUtil.getColumnIndexOrThrow(_cursor, "startType");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfWage = CursorUtil.getColumnIndexOrThrow(_cursor, "wage");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
          final int _cursorIndexOfStreet2 = CursorUtil.getColumnIndexOrThrow(_cursor, "street2");
          final int _cursorIndexOfZipcode = CursorUtil.getColumnIndexOrThrow(_cursor, "zipcode");
          // Presized to the row count; an empty table yields an empty list, not null.
          final List<Pipeline> _result = new ArrayList<Pipeline>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Pipeline _item;
            final String _tmpCompanyId;
            _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
            final String _tmpCompanyName;
            _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpDressCode;
            _tmpDressCode = _cursor.getString(_cursorIndexOfDressCode);
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final int _tmpHours;
            _tmpHours = _cursor.getInt(_cursorIndexOfHours);
            final boolean _tmpIsWeekend;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsWeekend);
            _tmpIsWeekend = _tmp != 0;
            final int _tmpLength;
            _tmpLength = _cursor.getInt(_cursorIndexOfLength);
            final String _tmpLogo;
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            final int _tmpShiftType;
            _tmpShiftType = _cursor.getInt(_cursorIndexOfShiftType);
            final int _tmpStartType;
            _tmpStartType = _cursor.getInt(_cursorIndexOfStartType);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpWage;
            _tmpWage = _cursor.getString(_cursorIndexOfWage);
            final Address _tmpAddress;
            // An Address is built only if at least one of its seven columns is non-NULL, and all
            // NULL, as written for a null Address, gives null. A saved Address always stores its
            // coordinates, so it comes back as an object even when all of its strings are null.
            if (! (_cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfState) && _cursor.isNull(_cursorIndexOfStreet) && _cursor.isNull(_cursorIndexOfStreet2) && _cursor.isNull(_cursorIndexOfZipcode))) {
              final String _tmpCity;
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
              final double _tmpLatitude;
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
              final double _tmpLongitude;
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
              final String _tmpState;
              _tmpState = _cursor.getString(_cursorIndexOfState);
              final String _tmpStreet;
              _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
              final String _tmpStreet2;
              _tmpStreet2 = _cursor.getString(_cursorIndexOfStreet2);
              final String _tmpZipcode;
              _tmpZipcode = _cursor.getString(_cursorIndexOfZipcode);
              _tmpAddress = new Address(_tmpCity,_tmpLatitude,_tmpLongitude,_tmpState,_tmpStreet,_tmpStreet2,_tmpZipcode);
            }  else  {
              _tmpAddress = null;
            }
            // The constructor takes no id, so the key is set afterwards from the id column.
            _item = new Pipeline(_tmpAddress,_tmpCompanyId,_tmpCompanyName,_tmpDescription,_tmpDressCode,_tmpExternalId,_tmpHours,_tmpIsWeekend,_tmpLength,_tmpLogo,_tmpShiftType,_tmpStartType,_tmpTitle,_tmpWage);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query goes back to Room's pool only when this callable is garbage collected, because
      // every emission of the Flowable reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
