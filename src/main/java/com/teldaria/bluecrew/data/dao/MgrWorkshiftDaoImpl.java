package com.teldaria.bluecrew.data.dao;

import android.database.Cursor;

import androidx.j.a.f;
import androidx.room.EmptyResultSetException;
import androidx.room.b_2;
import androidx.room.l;
import androidx.room.m;
import androidx.room.b.a_2;
import androidx.room.b.b;
import androidx.room.b.c;

import com.teldaria.bluecrew.data.WorkshiftConverter;
import com.teldaria.bluecrew.data.collections.IndexedArraySet;
import com.teldaria.bluecrew.data.enums.ThumbRating;
import com.teldaria.bluecrew.data.models.Day;
import com.teldaria.bluecrew.data.models.MgrWorkshift;

import io.reactivex.f_2;
import io.reactivex.t;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and writes MgrWorkshift rows in the mgrWorkshift table. Dates, the day, the lists and the
 * ratings are stored through WorkshiftConverter and rebuilt through it on read.
 */
public final class MgrWorkshiftDaoImpl implements MgrWorkshiftStore {
    private final androidx.room.i __db;
    private final WorkshiftConverter __workshiftConverter = new WorkshiftConverter();

    private final b_2<MgrWorkshift> __insertionAdapterOfMgrWorkshift;

    private final androidx.room.n __preparedStmtOfClear;

    public MgrWorkshiftDaoImpl(androidx.room.i __db) {
        this.__db = __db;
        // INSERT OR REPLACE means saving a workshift whose id already exists replaces the stored
        // row as a whole.
        this.__insertionAdapterOfMgrWorkshift = new b_2<MgrWorkshift>(__db) {
            @Override
            public String a() {
                return "INSERT OR REPLACE INTO `MgrWorkshift`(`id`,`day`,`endTime`,`jobId`,`offsite`,`onsite`,`scheduled`,`shift`,`startTime`,`workerRatings`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void a(final f stmt, final MgrWorkshift value) {
                // The id is written at position 1. On read it is not a constructor argument; it is
                // set through setId afterwards.
                stmt.a(1, value.getId());
                stmt.a(2, __workshiftConverter.fromDay(value.getDay()));
                // fromDate yields a nullable Long, and a null result leaves the column null. The
                // read path checks isNull so that the null comes back as a null date.
                final Long _tmp;
                _tmp = __workshiftConverter.fromDate(value.getEndTime());
                if (_tmp == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, _tmp);
                }
                // jobId, day and shift are bound with no null branch, unlike the converted dates,
                // lists and ratings.
                stmt.a(4, value.getJobId());
                final String _tmp_1;
                _tmp_1 = __workshiftConverter.fromOffsiteList(value.getOffsite());
                if (_tmp_1 == null) {
                    stmt.a(5);
                } else {
                    stmt.a(5, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = __workshiftConverter.fromIntegerList(value.getOnsite());
                if (_tmp_2 == null) {
                    stmt.a(6);
                } else {
                    stmt.a(6, _tmp_2);
                }
                final String _tmp_3;
                _tmp_3 = __workshiftConverter.fromScheduledList(value.getScheduled());
                if (_tmp_3 == null) {
                    stmt.a(7);
                } else {
                    stmt.a(7, _tmp_3);
                }
                stmt.a(8, value.getShift());
                final Long _tmp_4;
                _tmp_4 = __workshiftConverter.fromDate(value.getStartTime());
                if (_tmp_4 == null) {
                    stmt.a(9);
                } else {
                    stmt.a(9, _tmp_4);
                }
                final String _tmp_5;
                _tmp_5 = __workshiftConverter.fromThumbRatings(value.getWorkerRatings());
                if (_tmp_5 == null) {
                    stmt.a(10);
                } else {
                    stmt.a(10, _tmp_5);
                }
            }
        };
        this.__preparedStmtOfClear = new androidx.room.n(__db) {
            @Override
            public String a() {
                final String _query = "DELETE FROM mgrWorkshift";
                return _query;
            }
        };
    }

    @Override
    public void saveWorkshift(final MgrWorkshift mgrWorkshift) {
        __db.g();
        try {
            __insertionAdapterOfMgrWorkshift.a(mgrWorkshift);
            __db.j();
        } finally {
            __db.h();
        }
    }

    @Override
    public void saveWorkshifts(final List<MgrWorkshift> mgrWorkshifts) {
        __db.g();
        try {
            __insertionAdapterOfMgrWorkshift.a(mgrWorkshifts);
            __db.j();
        } finally {
            __db.h();
        }
    }

    @Override
    public void clear() {
        final f _stmt = __preparedStmtOfClear.c();
        __db.g();
        try {
            _stmt.a();
            __db.j();
        } finally {
            __db.h();
            __preparedStmtOfClear.a(_stmt);
        }
    }

    @Override
    public t<MgrWorkshift> getWorkshift(final int jobId, final int shift) {
        // A workshift is found by the pair of jobId and shift. With LIMIT 1 and no ORDER BY, it is
        // not fixed which row is returned when several rows share the pair.
        final String _sql = "SELECT * FROM mgrWorkshift WHERE jobId = ? AND shift = ? LIMIT 1";
        final l _statement = l.a(_sql, 2);
        int _argIndex = 1;
        _statement.a(_argIndex, jobId);
        _argIndex = 2;
        _statement.a(_argIndex, shift);
        return t.a(new Callable<MgrWorkshift>() {
            @Override
            public MgrWorkshift call() throws Exception {
                final Cursor _cursor = b.a(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = a_2.a(_cursor, "id");
                    final int _cursorIndexOfDay = a_2.a(_cursor, "day");
                    final int _cursorIndexOfEndTime = a_2.a(_cursor, "endTime");
                    final int _cursorIndexOfJobId = a_2.a(_cursor, "jobId");
                    final int _cursorIndexOfOffsite = a_2.a(_cursor, "offsite");
                    final int _cursorIndexOfOnsite = a_2.a(_cursor, "onsite");
                    final int _cursorIndexOfScheduled = a_2.a(_cursor, "scheduled");
                    final int _cursorIndexOfShift = a_2.a(_cursor, "shift");
                    final int _cursorIndexOfStartTime = a_2.a(_cursor, "startTime");
                    final int _cursorIndexOfWorkerRatings = a_2.a(_cursor, "workerRatings");
                    final MgrWorkshift _result;
                    if (_cursor.moveToFirst()) {
                        final Day _tmpDay;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfDay);
                        _tmpDay = __workshiftConverter.toDay(_tmp);
                        final Date _tmpEndTime;
                        final Long _tmp_1;
                        // The isNull check keeps a stored null as a null Long. toDate then
                        // receives null rather than whatever getLong gives for a null column.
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
                        _tmpOffsite = __workshiftConverter.toOffsiteList(_tmp_2);
                        final List<Integer> _tmpOnsite;
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfOnsite);
                        _tmpOnsite = __workshiftConverter.toIntegerList(_tmp_3);
                        final List<MgrWorkshift.Scheduled> _tmpScheduled;
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfScheduled);
                        _tmpScheduled = __workshiftConverter.toScheduledList(_tmp_4);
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
                        _tmpWorkerRatings = __workshiftConverter.toThumbRatings(_tmp_6);
                        // The id is a long read separately and applied after construction, because
                        // the constructor takes no id.
                        _result = new MgrWorkshift(_tmpDay,_tmpEndTime,_tmpJobId,_tmpOffsite,_tmpOnsite,_tmpScheduled,_tmpShift,_tmpStartTime,_tmpWorkerRatings);
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _result.setId(_tmpId);
                    } else {
                        _result = null;
                    }
                    if (_result == null) {
                        // A missing jobId and shift pair ends in EmptyResultSetException with the
                        // SQL text, not a null result.
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.b());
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

    // Emits the workshifts that overlap the range from startTime to endTime.
    @Override
    public f_2<List<MgrWorkshift>> observeWorkshifts(final Date startTime, final Date endTime) {
        // Two shifts overlap when each starts before the other ends. Take a range of 10:00 to
        // 12:00. A shift from 11:00 to 13:00 is included, since 11:00 < 12:00 and 13:00 > 10:00. A
        // shift from 12:00 to 14:00 is excluded, so shifts that only touch a bound never match.
        final String _sql = "SELECT * FROM mgrWorkshift WHERE startTime < ? AND endTime > ? ORDER BY startTime";
        final l _statement = l.a(_sql, 2);
        // Parameter 1 takes the range's end and parameter 2 its start, matching the SQL rather
        // than the method's argument order. Swapping them returns the wrong set.
        int _argIndex = 1;
        final Long _tmp;
        _tmp = __workshiftConverter.fromDate(endTime);
        // A null endTime or startTime binds no value. Comparing against NULL is never true in SQL,
        // so the query then returns no rows. Stored rows with a null startTime or endTime never
        // match either.
        if (_tmp == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, _tmp);
        }
        _argIndex = 2;
        final Long _tmp_1;
        _tmp_1 = __workshiftConverter.fromDate(startTime);
        if (_tmp_1 == null) {
            _statement.a(_argIndex);
        } else {
            _statement.a(_argIndex, _tmp_1);
        }
        return m.a(__db, new String[] {"mgrWorkshift"}, new Callable<List<MgrWorkshift>>() {
            @Override
            public List<MgrWorkshift> call() throws Exception {
                final Cursor _cursor = b.a(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = a_2.a(_cursor, "id");
                    final int _cursorIndexOfDay = a_2.a(_cursor, "day");
                    final int _cursorIndexOfEndTime = a_2.a(_cursor, "endTime");
                    final int _cursorIndexOfJobId = a_2.a(_cursor, "jobId");
                    final int _cursorIndexOfOffsite = a_2.a(_cursor, "offsite");
                    final int _cursorIndexOfOnsite = a_2.a(_cursor, "onsite");
                    final int _cursorIndexOfScheduled = a_2.a(_cursor, "scheduled");
                    final int _cursorIndexOfShift = a_2.a(_cursor, "shift");
                    final int _cursorIndexOfStartTime = a_2.a(_cursor, "startTime");
                    final int _cursorIndexOfWorkerRatings = a_2.a(_cursor, "workerRatings");
                    // Rows arrive ordered by startTime, and the list keeps that order. No
                    // overlapping row gives an empty list.
                    final List<MgrWorkshift> _result = new ArrayList<MgrWorkshift>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final MgrWorkshift _item;
                        final Day _tmpDay;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfDay);
                        _tmpDay = __workshiftConverter.toDay(_tmp);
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
                        _tmpOffsite = __workshiftConverter.toOffsiteList(_tmp_2);
                        final List<Integer> _tmpOnsite;
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfOnsite);
                        _tmpOnsite = __workshiftConverter.toIntegerList(_tmp_3);
                        final List<MgrWorkshift.Scheduled> _tmpScheduled;
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfScheduled);
                        _tmpScheduled = __workshiftConverter.toScheduledList(_tmp_4);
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
                        _tmpWorkerRatings = __workshiftConverter.toThumbRatings(_tmp_6);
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
                _statement.a();
            }
        });
    }

    // Deletes every workshift whose id is not in the given list.
    @Override
    public void deleteWorkshifts(final List<Long> ids) {
        // Each id becomes its own parameter. In SQLite an empty list makes NOT IN true for every
        // row, so passing no ids deletes the whole table.
        final StringBuilder _stringBuilder = c.a();
        _stringBuilder.append("DELETE FROM mgrWorkshift WHERE id NOT IN (");
        final int _inputSize = ids.size();
        c.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is built and bound before g() is called, so a failure while binding
        // happens before g().
        final f _stmt = __db.a(_sql);
        int _argIndex = 1;
        // A null element makes NOT IN never true in SQL, so a list holding any null deletes
        // nothing.
        for (Long _item : ids) {
            if (_item == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, _item);
            }
            _argIndex++;
        }
        // The delete runs between g() and h(). j() is reached only if it returns normally, and h()
        // runs on every path.
        __db.g();
        try {
            _stmt.a();
            __db.j();
        } finally {
            __db.h();
        }
    }
}
