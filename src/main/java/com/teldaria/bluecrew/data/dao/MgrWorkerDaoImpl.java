/*
 * Stores and reads MgrWorker rows in a Room database backed by SQLite. Both save methods and
 * clear() write inside their own transaction, and both saves go through one insert-or-replace
 * adapter that binds the seven fields in column order. Reads either resolve once as a Single,
 * which errors when no row matches, or stream as a Flowable. Room re-runs a streaming query after
 * each committed change to the mgrWorker table, so a save or clear makes open streams emit a fresh
 * list sorted by last name. The favorite value is kept as an integer column and converted in both
 * directions by one shared converter instance.
 */
package com.teldaria.bluecrew.data.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.teldaria.bluecrew.data.WorkshiftConverter;
import com.teldaria.bluecrew.data.enums.Favorite;
import com.teldaria.bluecrew.data.models.MgrWorker;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds the database together with the insert adapter and the shared delete statement. All are
 * built once in the constructor and reused by every later call.
 */
public final class MgrWorkerDaoImpl implements MgrWorkerStore {
    private final androidx.room.RoomDatabase __db;
    /**
     * One converter instance serves both directions of the favorite mapping: bind() writes through
     * favoriteToInt and every query reads back through intToFavorite, so the two stay matched.
     */
    private final WorkshiftConverter __workshiftConverter = new WorkshiftConverter();

    /**
     * Holds the INSERT text and the bind logic; insert() binds each MgrWorker into the statement
     * and runs it.
     */
    private final EntityInsertionAdapter<MgrWorker> __insertionAdapterOfMgrWorker;

    /**
     * Shared delete statement: acquire() hands out the compiled statement, and it must go back
     * through release() after use, as clear() does.
     */
    private final androidx.room.SharedSQLiteStatement __preparedStmtOfClear;

    public MgrWorkerDaoImpl(androidx.room.RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMgrWorker = new EntityInsertionAdapter<MgrWorker>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that clashes with an existing one on a primary-key or
                // unique column replaces it instead of failing, so saving the same worker twice
                // updates it. The backquoted `MgrWorker` names the same table as the lowercase
                // mgrWorker in the queries, because SQLite matches table names without regard to
                // case.
                return "INSERT OR REPLACE INTO `MgrWorker`(`id`,`externalId`,`favorite`,`firstName`,`lastName`,`phone`,`profileUrl`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final MgrWorker value) {
                // Placeholder positions follow the column list: id is 1, externalId 2, favorite 3,
                // firstName 4, lastName 5, phone 6, profileUrl 7. Moving a column in the SQL
                // without moving its bind here would write values into the wrong columns.
                stmt.bindLong(1, value.getId());
                // Nullable text fields take the bindNull branch when absent, so a missing value is
                // stored as SQL NULL; the same pattern repeats for columns 4 to 7.
                if (value.getExternalId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getExternalId());
                }
                // favorite has no null branch and is always stored as whatever integer
                // favoriteToInt returns.
                stmt.bindLong(3, __workshiftConverter.favoriteToInt(value.getFavorite()));
                if (value.getFirstName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFirstName());
                }
                if (value.getLastName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getLastName());
                }
                if (value.getPhone() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPhone());
                }
                if (value.getProfileUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getProfileUrl());
                }
            }
        };
        this.__preparedStmtOfClear = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so clear() removes every worker row.
                final String _query = "DELETE FROM mgrWorker";
                return _query;
            }
        };
    }

    /**
     * Writes or replaces one worker. Once the transaction commits, Room's table tracking re-runs
     * any open observeWorkers or observeWorkersByIds stream.
     */
    @Override
    public void saveWorker(final MgrWorker worker) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfMgrWorker.insert(worker);
            // setTransactionSuccessful() is reached only when the insert returns without throwing. endTransaction() in the finally
            // block runs on every path, including a failed insert.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Saves a list atomically: either every row is kept, or, if any insert throws, none are. An
     * empty list commits without writing anything.
     */
    @Override
    public void saveWorkers(final List<MgrWorker> workers) {
        __db.beginTransaction();
        try {
            // The whole list goes through a single call between beginTransaction() and endTransaction(). If one row throws
            // part way, setTransactionSuccessful() is not reached for the entire batch.
            __insertionAdapterOfMgrWorker.insert(workers);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Empties the worker table in one transaction. The row count from executeUpdateDelete is
     * discarded.
     */
    @Override
    public void clear() {
        // The statement is obtained before beginTransaction() and passed back to release(_stmt) in the finally block,
        // after endTransaction(). This happens on every path, including a failed delete.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClear.release(_stmt);
        }
    }

    /**
     * Looks up one worker by id and completes with it, or errors with EmptyResultSetException when
     * no row has that id. The id is bound now, but the query runs only when the Single is
     * subscribed, and runs again for each new subscriber.
     */
    @Override
    public Single<MgrWorker> getWorker(final int id) {
        // LIMIT 1 keeps at most one row, so moveToFirst below reads the only candidate.
        final String _sql = "SELECT * FROM mgrWorker WHERE id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        return Single.fromCallable(new Callable<MgrWorker>() {
            @Override
            public MgrWorker call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    // Columns are found by name because the query uses SELECT *.
                    // getColumnIndexOrThrow fails at once if the table lacks one of these columns,
                    // instead of reading at a wrong index.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
                    final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
                    final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
                    final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
                    final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
                    final int _cursorIndexOfProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "profileUrl");
                    final MgrWorker _result;
                    // moveToFirst returns false on an empty result. That leaves _result null and
                    // leads to the exception below.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpExternalId;
                        _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
                        final Favorite _tmpFavorite;
                        final int _tmp;
                        // The stored integer is turned back into a Favorite by the same converter
                        // that wrote it.
                        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                        _tmpFavorite = __workshiftConverter.intToFavorite(_tmp);
                        final String _tmpFirstName;
                        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                        final String _tmpLastName;
                        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                        final String _tmpPhone;
                        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                        final String _tmpProfileUrl;
                        _tmpProfileUrl = _cursor.getString(_cursorIndexOfProfileUrl);
                        _result = new MgrWorker(_tmpId,_tmpExternalId,_tmpFavorite,_tmpFirstName,_tmpLastName,_tmpPhone,_tmpProfileUrl);
                    } else {
                        _result = null;
                    }
                    // A Single cannot complete with null, so an empty result becomes an error the
                    // subscriber must handle. The SQL text is put in the message.
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // Closed in finally so the cursor is released even when a column lookup fails
                    // or the empty-result exception leaves the method.
                    _cursor.close();
                }
            }

            // The bound query lives as long as this callable and is given back to Room's pool only
            // when the callable is finalized, because every subscription reuses it.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Streams all workers sorted by lastName. RxRoom runs the query on subscribe and again after
     * each committed change to mgrWorker, emitting a new list each time. An empty table emits an
     * empty list rather than an error.
     */
    @Override
    public Flowable<List<MgrWorker>> observeWorkers() {
        final String _sql = "SELECT * FROM mgrWorker ORDER BY lastName";
        // Zero arguments, since the SQL has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table-name array is what RxRoom watches. A query reading another table would also
        // need that name here to refresh when it changes.
        return RxRoom.createFlowable(__db, new String[] {"mgrWorker"}, new Callable<List<MgrWorker>>() {
            @Override
            public List<MgrWorker> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
                    final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
                    final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
                    final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
                    final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
                    final int _cursorIndexOfProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "profileUrl");
                    // Sized from getCount so the list does not regrow. moveToNext starts before
                    // the first row, so every row, including the first, is visited.
                    final List<MgrWorker> _result = new ArrayList<MgrWorker>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final MgrWorker _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpExternalId;
                        _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
                        final Favorite _tmpFavorite;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                        _tmpFavorite = __workshiftConverter.intToFavorite(_tmp);
                        final String _tmpFirstName;
                        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                        final String _tmpLastName;
                        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                        final String _tmpPhone;
                        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                        final String _tmpProfileUrl;
                        _tmpProfileUrl = _cursor.getString(_cursorIndexOfProfileUrl);
                        _item = new MgrWorker(_tmpId,_tmpExternalId,_tmpFavorite,_tmpFirstName,_tmpLastName,_tmpPhone,_tmpProfileUrl);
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

    /**
     * Streams the workers whose id is in ids, sorted by lastName, and refreshes on any change to
     * mgrWorker. Ids that match no row are skipped, and a duplicate id still yields that worker
     * only once.
     */
    @Override
    public Flowable<List<MgrWorker>> observeWorkersByIds(final List<Integer> ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM mgrWorker WHERE id IN (");
        final int _inputSize = ids.size();
        // Adds one placeholder per list element: for ids [4, 9, 12] the SQL becomes SELECT * FROM
        // mgrWorker WHERE id IN (?,?,?) ORDER BY lastName. An empty list gives IN (), which SQLite
        // accepts and which matches no row, so the stream emits empty lists.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY lastName");
        final String _sql = _stringBuilder.toString();
        // The argument count must equal the placeholder count, so RoomSQLiteQuery has a slot for
        // every bound id.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Binding walks the list in order: for [4, 9, 12], 4 fills slot 1, 9 slot 2 and 12 slot 3.
        // A null element is bound as SQL NULL, which equals no id and so matches nothing.
        for (Integer _item : ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The id values were copied into the statement above, so later changes to the caller's
        // list do not alter what this stream queries.
        return RxRoom.createFlowable(__db, new String[] {"mgrWorker"}, new Callable<List<MgrWorker>>() {
            @Override
            public List<MgrWorker> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
                    final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
                    final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
                    final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
                    final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
                    final int _cursorIndexOfProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "profileUrl");
                    final List<MgrWorker> _result = new ArrayList<MgrWorker>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final MgrWorker _item_1;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpExternalId;
                        _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
                        final Favorite _tmpFavorite;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
                        _tmpFavorite = __workshiftConverter.intToFavorite(_tmp);
                        final String _tmpFirstName;
                        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                        final String _tmpLastName;
                        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                        final String _tmpPhone;
                        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                        final String _tmpProfileUrl;
                        _tmpProfileUrl = _cursor.getString(_cursorIndexOfProfileUrl);
                        _item_1 = new MgrWorker(_tmpId,_tmpExternalId,_tmpFavorite,_tmpFirstName,_tmpLastName,_tmpPhone,_tmpProfileUrl);
                        _result.add(_item_1);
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
}
