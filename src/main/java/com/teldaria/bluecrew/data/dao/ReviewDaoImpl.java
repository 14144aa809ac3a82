/*
 * Persists Review rows through Room and reads them back either once by id or as a live list for
 * one job. Writes share one insertion adapter. Reads and writes share one WorkshiftConverter that
 * turns the createdAt Date into epoch milliseconds and back. Each write runs in its own
 * transaction and is committed only if no exception escapes. getReview is a one-shot Single that
 * fails when no row matches, while observeReviews re-queries whenever the review table changes.
 */
package com.teldaria.bluecrew.data.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.teldaria.bluecrew.data.WorkshiftConverter;
import com.teldaria.bluecrew.data.models.Review;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ReviewDaoImpl implements ReviewStore {
  private final RoomDatabase db;

  /**
   * Binds one Review per execution of the INSERT OR REPLACE; saveReview and saveReviews both use
   * it.
   */
  private final EntityInsertionAdapter<Review> insertionAdapter;

  /**
   * Used both when binding createdAt and when reading it back, so the two directions use the same
   * conversion.
   */
  private final WorkshiftConverter converter = new WorkshiftConverter();

  /**
   * Compiled once; acquire it before use and release it afterwards so later clear calls can reuse
   * it.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  public ReviewDaoImpl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<Review>(__db) {
      @Override
      public String createQuery() {
        // Unlike the pipeline insert, id is bound directly with no nullif, so the caller's id is
        // the key and a Review with an existing id replaces the stored one.
        return "INSERT OR REPLACE INTO `Review`(`id`,`jobId`,`createdAt`,`down`,`feedback`,`myRating`,`name`,`rating`,`reason`,`up`,`url`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Review value) {
        stmt.bindLong(1, value.getId());
        if (value.getJobId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getJobId());
        }
        final Long _tmp;
        // A null result from the converter binds createdAt as NULL.
        _tmp = converter.toEpochMillis(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        stmt.bindLong(4, value.getDown());
        if (value.getFeedback() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFeedback());
        }
        stmt.bindLong(6, value.getMyRating());
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        // Rating is bound as a double but is read back with getFloat for the Review constructor.
        stmt.bindDouble(8, value.getRating());
        if (value.getReason() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getReason());
        }
        stmt.bindLong(10, value.getUp());
        if (value.getUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUrl());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM review";
      }
    };
  }

  @Override
  public void saveReview(Review review) {
    // Single-row save, committed only if insert returns without throwing.
    db.beginTransaction();
    try {
      insertionAdapter.insert(review);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void saveReviews(List<Review> reviews) {
    // All reviews in the list commit together or roll back together.
    db.beginTransaction();
    try {
      insertionAdapter.insert(reviews);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction and released after it, in finally, so a
    // failed delete still returns it.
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
  public Single<Review> getReview(int reviewId) {
    // LIMIT 1 stops at the first match. The id is bound now, but the query runs only when the
    // Single is subscribed.
    final String _sql = "SELECT * FROM review WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, reviewId);
    // Single.fromCallable is not tied to table changes, so each subscription reads once and there
    // is no re-query after later saves.
    return Single.fromCallable(new Callable<Review>() {
      @Override
      public Review call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
          // Columns are found by name, so the order of SELECT * does not matter; a missing column
          // throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfDown = CursorUtil.getColumnIndexOrThrow(_cursor, "down");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
          final int _cursorIndexOfMyRating = CursorUtil.getColumnIndexOrThrow(_cursor, "myRating");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfUp = CursorUtil.getColumnIndexOrThrow(_cursor, "up");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final Review _result;
          // moveToFirst is false when no row has this id, which leaves the result null.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpJobId;
            _tmpJobId = _cursor.getString(_cursorIndexOfJobId);
            final Long _tmp;
            // NULL is checked before getLong, so a missing createdAt reaches the converter as null
            // instead of as a number.
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            final Date _tmpCreatedAt;
            _tmpCreatedAt = converter.toDate(_tmp);
            final int _tmpDown;
            _tmpDown = _cursor.getInt(_cursorIndexOfDown);
            final String _tmpFeedback;
            _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
            final int _tmpMyRating;
            _tmpMyRating = _cursor.getInt(_cursorIndexOfMyRating);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final float _tmpRating;
            _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
            final String _tmpReason;
            _tmpReason = _cursor.getString(_cursorIndexOfReason);
            final int _tmpUp;
            _tmpUp = _cursor.getInt(_cursorIndexOfUp);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            _result = new Review(_tmpId,_tmpJobId,_tmpCreatedAt,_tmpDown,_tmpFeedback,_tmpMyRating,_tmpName,_tmpRating,_tmpReason,_tmpUp,_tmpUrl);
          } else {
            _result = null;
          }
          // No row becomes an EmptyResultSetException, which the Single delivers as an error and
          // never as a null value; the message includes the SQL text.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query goes back to Room's pool only when this callable is garbage collected, because a
      // resubscribed Single runs it again.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<Review>> observeReviews(String jobId) {
    // DESC puts the newest review first, so createdAt 2000 comes before 1000. SQLite sorts NULL
    // lowest, so reviews without a date come last.
    final String _sql = "SELECT * FROM review WHERE jobId = ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null jobId binds NULL, and jobId = NULL matches no row, so the stream then emits empty
    // lists.
    if (jobId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, jobId);
    }
    // Re-runs call() whenever the review table is written, so any save or clear, even for another
    // job, produces a new emission.
    return RxRoom.createFlowable(db, new String[]{"review"}, new Callable<List<Review>>() {
      @Override
      public List<Review> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfDown = CursorUtil.getColumnIndexOrThrow(_cursor, "down");
          final int _cursorIndexOfFeedback = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback");
          final int _cursorIndexOfMyRating = CursorUtil.getColumnIndexOrThrow(_cursor, "myRating");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfUp = CursorUtil.getColumnIndexOrThrow(_cursor, "up");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          // Presized to the row count; no match gives an empty list.
          final List<Review> _result = new ArrayList<Review>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Review _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpJobId;
            _tmpJobId = _cursor.getString(_cursorIndexOfJobId);
            final Long _tmp;
            // Uses the same NULL guard as getReview, so an undated row keeps a null createdAt.
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            final Date _tmpCreatedAt;
            _tmpCreatedAt = converter.toDate(_tmp);
            final int _tmpDown;
            _tmpDown = _cursor.getInt(_cursorIndexOfDown);
            final String _tmpFeedback;
            _tmpFeedback = _cursor.getString(_cursorIndexOfFeedback);
            final int _tmpMyRating;
            _tmpMyRating = _cursor.getInt(_cursorIndexOfMyRating);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final float _tmpRating;
            _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
            final String _tmpReason;
            _tmpReason = _cursor.getString(_cursorIndexOfReason);
            final int _tmpUp;
            _tmpUp = _cursor.getInt(_cursorIndexOfUp);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            _item = new Review(_tmpId,_tmpJobId,_tmpCreatedAt,_tmpDown,_tmpFeedback,_tmpMyRating,_tmpName,_tmpRating,_tmpReason,_tmpUp,_tmpUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released only on garbage collection, because every re-emission of the Flowable reuses the
      // bound query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
