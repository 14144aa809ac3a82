/*
 * Stores and reads MgrWorkshift rows in a Room database backed by SQLite, turning the richer
 * fields into storable columns through a shared converter. The day becomes an integer, start and
 * end times become epoch milliseconds, and the offsite, onsite, scheduled and rating collections
 * become strings that are parsed back on read. Saves use an insert-or-replace adapter inside a
 * transaction, and clear() and deleteWorkshifts remove rows the same way. Reads either fetch one
 * shift by job and shift number as a Single that errors when absent, or stream the shifts
 * overlapping a time window as a Flowable that Room re-runs after each change to mgrWorkshift. On
 * read, id is set after construction because the constructor does not take it.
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
import com.teldaria.bluecrew.data.collections.IndexedArraySet;
import com.teldaria.bluecrew.data.enums.ThumbRating;
import com.teldaria.bluecrew.data.models.Day;
import com.teldaria.bluecrew.data.models.MgrWorkshift;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds the database, converter, insert adapter and shared delete statement. All are set in the
 * constructor and reused by every call, so one instance serves any number of saves and queries.
 */
public final class MgrWorkshiftDaoImpl implements MgrWorkshiftStore {
    private final androidx.room.RoomDatabase __db;
    /**
     * The same converter encodes on write, in bind() and query arguments, and decodes on read from
     * the cursor. A change to one of its formats therefore also changes how rows already stored
     * are parsed.
     */
    private final WorkshiftConverter __workshiftConverter = new WorkshiftConverter();

    /**
     * Holds the INSERT text and the bind logic; insert() binds each MgrWorkshift into it and runs
     * it.
     */
    private final EntityInsertionAdapter<MgrWorkshift> __insertionAdapterOfMgrWorkshift;

    /**
     * Shared delete statement, taken with acquire() and returned with release() inside clear().
     */
    private final androidx.room.SharedSQLiteStatement __preparedStmtOfClear;

    public MgrWorkshiftDaoImpl(androidx.room.RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMgrWorkshift = new EntityInsertionAdapter<MgrWorkshift>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means a new row that clashes with an existing one on a primary-key or
                // unique column replaces it. The ten placeholders map in order to the ten listed
                // columns.
                return "INSERT OR REPLACE INTO `MgrWorkshift`(`id`,`day`,`endTime`,`jobId`,`offsite`,`onsite`,`scheduled`,`shift`,`startTime`,`workerRatings`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final MgrWorkshift value) {
                // Positions follow the column list: id 1, day 2, endTime 3, jobId 4, offsite 5,
                // onsite 6, scheduled 7, shift 8, startTime 9, workerRatings 10. A column moved in
                // the SQL must move here too.
                stmt.bindLong(1, value.getId());
                // id, day, jobId and shift have no null branch and are always bound as integers.
                stmt.bindLong(2, __workshiftConverter.dayToInt(value.getDay()));
                // toEpochMillis yields a nullable Long, and a null result leaves the column null. The
                // read path checks isNull so that the null comes back as a null date.
                final Long _tmp;
                _tmp = __workshiftConverter.toEpochMillis(value.getEndTime());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                stmt.bindLong(4, value.getJobId());
                final String _tmp_1;
                // The collection fields are stored as text. Whatever string the converter's format
                // method returns is written, and a null result becomes SQL NULL; on read, the
                // matching parse method must accept exactly what is written here.
                _tmp_1 = __workshiftConverter.formatOffsites(value.getOffsite());
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = __workshiftConverter.formatIntList(value.getOnsite());
                if (_tmp_2 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = __workshiftConverter.formatScheduled(value.getScheduled());
                if (_tmp_3 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_3);
                }
                // shift, together with jobId, is what getWorkshift looks rows up by.
                stmt.bindLong(8, value.getShift());
                final Long _tmp_4;
                _tmp_4 = __workshiftConverter.toEpochMillis(value.getStartTime());
                if (_tmp_4 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, _tmp_4);
                }
                final String _tmp_5;
                // Ratings are written with formatRatings and read back with parseRatings, so the
                // two must change together.
                _tmp_5 = __workshiftConverter.formatRatings(value.getWorkerRatings());
                if (_tmp_5 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, _tmp_5);
                }
            }
        };
        this.__preparedStmtOfClear = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Unfiltered delete, so clear() removes every workshift row.
                final String _query = "DELETE FROM mgrWorkshift";
                return _query;
            }
        };
    }

    /**
     * Inserts or replaces one workshift in its own transaction. A commit makes any open
     * observeWorkshifts stream re-query.
     */
    @Override
    public void saveWorkshift(final MgrWorkshift mgrWorkshift) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfMgrWorkshift.insert(mgrWorkshift);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Writes the whole list in one transaction: either every row is kept, or, if any insert
     * throws, none are. An empty list commits without writing.
     */
    @Override
    public void saveWorkshifts(final List<MgrWorkshift> mgrWorkshifts) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfMgrWorkshift.insert(mgrWorkshifts);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Empties the table. The shared statement is taken before the transaction and released in
     * finally after endTransaction, so it goes back even when the delete throws.
     */
    @Override
    public void clear() {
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
     * Finds the workshift for a job and shift number and completes with it, or errors with
     * EmptyResultSetException when none matches. If several rows share the pair, LIMIT 1 returns
     * one of them, and the query has no ORDER BY to fix which.
     */
    @Override
    public Single<MgrWorkshift> getWorkshift(final int jobId, final int shift) {
        final String _sql = "SELECT * FROM mgrWorkshift WHERE jobId = ? AND shift = ? LIMIT 1";
        // Two slots: jobId at position 1 and shift at 2, matching the order of the ? marks in the
        // SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, jobId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, shift);
        // The query runs on subscription, not at this call, and runs once per subscriber.
        return Single.fromCallable(new Callable<MgrWorkshift>() {
            @Override
            public MgrWorkshift call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    // Columns are found by name because of SELECT *. A missing column makes
                    // getColumnIndexOrThrow fail at once instead of reading a wrong index.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
                    final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
                    final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
                    final int _cursorIndexOfOffsite = CursorUtil.getColumnIndexOrThrow(_cursor, "offsite");
                    final int _cursorIndexOfOnsite = CursorUtil.getColumnIndexOrThrow(_cursor, "onsite");
                    final int _cursorIndexOfScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled");
                    final int _cursorIndexOfShift = CursorUtil.getColumnIndexOrThrow(_cursor, "shift");
                    final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
                    final int _cursorIndexOfWorkerRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "workerRatings");
                    final MgrWorkshift _result;
                    // An empty result leaves _result null, which leads to the
                    // EmptyResultSetException below.
                    if (_cursor.moveToFirst()) {
                        final Day _tmpDay;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfDay);
                        _tmpDay = __workshiftConverter.intToDay(_tmp);
                        final Date _tmpEndTime;
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfEndTime)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfEndTime);
                        }
                        _tmpEndTime = __workshiftConverter.toDate(_tmp_1);
                        final int _tmpJobId;
                        _tmpJobId = _cursor.getInt(_cursorIndexOfJobId);
                        final List<MgrWorkshift.Offsite> _tmpOffsite;
                        final String _tmp_2;
                        // Text columns go straight to the converter's parse methods even when the
                        // column holds NULL, so each parse method receives whatever the matching
                        // format method stored.
                        _tmp_2 = _cursor.getString(_cursorIndexOfOffsite);
                        _tmpOffsite = __workshiftConverter.parseOffsites(_tmp_2);
                        final List<Integer> _tmpOnsite;
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfOnsite);
                        _tmpOnsite = __workshiftConverter.parseIntList(_tmp_3);
                        final List<MgrWorkshift.Scheduled> _tmpScheduled;
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfScheduled);
                        _tmpScheduled = __workshiftConverter.parseScheduled(_tmp_4);
                        final int _tmpShift;
                        _tmpShift = _cursor.getInt(_cursorIndexOfShift);
                        final Date _tmpStartTime;
                        final Long _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfStartTime)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getLong(_cursorIndexOfStartTime);
                        }
                        _tmpStartTime = __workshiftConverter.toDate(_tmp_5);
                        final IndexedArraySet<ThumbRating> _tmpWorkerRatings;
                        final String _tmp_6;
                        _tmp_6 = _cursor.getString(_cursorIndexOfWorkerRatings);
                        _tmpWorkerRatings = __workshiftConverter.parseRatings(_tmp_6);
                        // The constructor takes every column except id, so id is read separately
                        // as a long and then set. Without setId the returned object would not
                        // carry the row's id.
                        _result = new MgrWorkshift(_tmpDay,_tmpEndTime,_tmpJobId,_tmpOffsite,_tmpOnsite,_tmpScheduled,_tmpShift,_tmpStartTime,_tmpWorkerRatings);
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _result.setId(_tmpId);
                    } else {
                        _result = null;
                    }
                    if (_result == null) {
                        // A Single cannot complete with null, so a missing shift surfaces as this
                        // error, with the SQL text in its message.
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // Closed in finally so the cursor is released on both the normal path and the
                    // error path.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The bound query is handed back to Room's pool only when this callable is
                // finalized, since every subscriber reuses the same bound arguments.
                _statement.release();
            }
        });
    }

    // Emits the workshifts that overlap the range from startTime to endTime.
    @Override
    public Flowable<List<MgrWorkshift>> observeWorkshifts(final Date startTime, final Date endTime) {
        // Overlap is tested strictly. With startTime 1000 and endTime 2000 ms, a shift from 1500
        // to 2500 matches because 1500 < 2000 and 2500 > 1000, but a shift ending exactly at 1000
        // or starting exactly at 2000 does not. Results are sorted by startTime.
        final String _sql = "SELECT * FROM mgrWorkshift WHERE startTime < ? AND endTime > ? ORDER BY startTime";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // Arguments are bound in SQL order, not parameter order: the first ? compares against the
        // window's end, so endTime fills slot 1 and startTime slot 2. Swapping them would instead
        // select only shifts that contain the whole window.
        int _argIndex = 1;
        final Long _tmp;
        _tmp = __workshiftConverter.toEpochMillis(endTime);
        // If toEpochMillis yields null, NULL is bound. A comparison with NULL is never true in
        // SQL, so the stream then emits only empty lists; the same holds for startTime below.
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        final Long _tmp_1;
        _tmp_1 = __workshiftConverter.toEpochMillis(startTime);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        // RxRoom watches only mgrWorkshift. The window bounds stay fixed for the life of the
        // stream, so a different window needs a new call.
        return RxRoom.createFlowable(__db, new String[] {"mgrWorkshift"}, new Callable<List<MgrWorkshift>>() {
            @Override
            public List<MgrWorkshift> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
                    final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
                    final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
                    final int _cursorIndexOfOffsite = CursorUtil.getColumnIndexOrThrow(_cursor, "offsite");
                    final int _cursorIndexOfOnsite = CursorUtil.getColumnIndexOrThrow(_cursor, "onsite");
                    final int _cursorIndexOfScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled");
                    final int _cursorIndexOfShift = CursorUtil.getColumnIndexOrThrow(_cursor, "shift");
                    final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
                    final int _cursorIndexOfWorkerRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "workerRatings");
                    // Each row is decoded as in getWorkshift, with id again set after
                    // construction. A window with no shifts yields an empty list, not an error.
                    final List<MgrWorkshift> _result = new ArrayList<MgrWorkshift>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final MgrWorkshift _item;
                        final Day _tmpDay;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfDay);
                        _tmpDay = __workshiftConverter.intToDay(_tmp);
                        final Date _tmpEndTime;
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfEndTime)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfEndTime);
                        }
                        _tmpEndTime = __workshiftConverter.toDate(_tmp_1);
                        final int _tmpJobId;
                        _tmpJobId = _cursor.getInt(_cursorIndexOfJobId);
                        final List<MgrWorkshift.Offsite> _tmpOffsite;
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfOffsite);
                        _tmpOffsite = __workshiftConverter.parseOffsites(_tmp_2);
                        final List<Integer> _tmpOnsite;
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfOnsite);
                        _tmpOnsite = __workshiftConverter.parseIntList(_tmp_3);
                        final List<MgrWorkshift.Scheduled> _tmpScheduled;
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfScheduled);
                        _tmpScheduled = __workshiftConverter.parseScheduled(_tmp_4);
                        final int _tmpShift;
                        _tmpShift = _cursor.getInt(_cursorIndexOfShift);
                        final Date _tmpStartTime;
                        final Long _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfStartTime)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getLong(_cursorIndexOfStartTime);
                        }
                        _tmpStartTime = __workshiftConverter.toDate(_tmp_5);
                        final IndexedArraySet<ThumbRating> _tmpWorkerRatings;
                        final String _tmp_6;
                        _tmp_6 = _cursor.getString(_cursorIndexOfWorkerRatings);
                        _tmpWorkerRatings = __workshiftConverter.parseRatings(_tmp_6);
                        _item = new MgrWorkshift(_tmpDay,_tmpEndTime,_tmpJobId,_tmpOffsite,_tmpOnsite,_tmpScheduled,_tmpShift,_tmpStartTime,_tmpWorkerRatings);
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Released only at finalization, because each re-run of the stream reuses this
                // bound statement.
                _statement.release();
            }
        });
    }

    // Deletes every workshift whose id is not in the given list.
    @Override
    public void deleteWorkshifts(final List<Long> ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // For ids [5, 8] the SQL is DELETE FROM mgrWorkshift WHERE id NOT IN (?,?), which removes
        // every other row. An empty list gives NOT IN (), which SQLite treats as true for every
        // row, so the whole table is emptied.
        _stringBuilder.append("DELETE FROM mgrWorkshift WHERE id NOT IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        // The SQL text depends on the list size, so a new statement is compiled on each call
        // instead of a shared one like clear() uses.
        final String _sql = _stringBuilder.toString();
        // The statement is built and bound before beginTransaction() is called, so a failure while binding
        // happens before beginTransaction().
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Ids are bound in list order, starting at slot 1. A null element binds NULL, and under
        // SQL rules NOT IN with a NULL in the list is never true, so no row is deleted then.
        for (Long _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The delete runs between beginTransaction() and endTransaction(). setTransactionSuccessful() is reached only if it returns normally, and endTransaction()
        // runs on every path.
        __db.beginTransaction();
        try {
            // The number of deleted rows is not passed back to the caller. A commit makes any open
            // observeWorkshifts stream re-query.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
