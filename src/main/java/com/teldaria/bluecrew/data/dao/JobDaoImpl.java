/*
 * Stores Job records in a SQLite table named job through Room and reads them back, either once as
 * an RxJava Single or as a Flowable that runs its query again whenever the job table changes.
 * Writes go through one insert adapter that flattens a Job, its embedded Address and its converted
 * fields into 36 bound columns. The four read paths rebuild a Job from those same columns in the
 * opposite direction. Each read path uses the WorkshiftConverter instance that the write path also
 * uses. Deletes use three reusable statements, each run inside its own transaction. Lookups by
 * jobId match the externalId column, not the numeric id column.
 */
package com.teldaria.bluecrew.data.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EmptyResultSetException;
import androidx.room.util.CursorUtil;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;

import com.teldaria.bluecrew.data.WorkshiftConverter;
import com.teldaria.bluecrew.data.models.Address;
import com.teldaria.bluecrew.data.models.Job;
import com.teldaria.bluecrew.data.models.Workshift;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every member runs against the single database passed to the constructor. The insert adapter and
 * the three delete statements are built once there and reused by every later call, so they hold no
 * per-call data of their own.
 */
public final class JobDaoImpl implements JobStore {
  /**
   * Used for transactions, for opening cursors and, in the two observe methods, as the source
   * whose changes to the job table make RxRoom run a query again.
   */
  private final RoomDatabase database;

  /**
   * One converter instance serves the bind code and all four read paths. The pairs must stay
   * symmetric: toEpochMillis with toDate, joinPipes with splitPipes, and formatWorkshifts with
   * parseWorkshifts. If one side of a pair changes its format, stored rows no longer read back as
   * the values that were written.
   */
  private final WorkshiftConverter converters = new WorkshiftConverter();

  /**
   * Shared by saveJob and saveJobs. For each Job it fills the 36 placeholders of the insert
   * statement through bind before executing it.
   */
  private final EntityInsertionAdapter<Job> insertAdapter;

  /**
   * Parameterised on externalId; deleteJob binds a new value into it on every call.
   */
  private final SharedSQLiteStatement deleteByExternalIdStatement;

  /**
   * Has no parameters, so clear only acquires, executes and releases it.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * Takes one parameter, bound by removeJobs to 1 or 0.
   */
  private final SharedSQLiteStatement deleteRecommendedStatement;

  /**
   * Wires the adapter and statements to the given database. Each statement's SQL is supplied
   * through createQuery, and the methods below take them from these final fields, never from new
   * objects.
   */
  public JobDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Job>(database) {
      @Override
      public String createQuery() {
        // The column list fixes the order of the bind indexes: id is 1, externalId is 12,
        // isRecommended is 17 and the seven address columns are 30 to 36. Any column added here
        // needs a matching placeholder and a bind at the same index. nullif(?, 0) turns an id of 0
        // into NULL and passes any other id through unchanged. Under OR REPLACE, a row whose
        // unique or primary key clashes with the new one is deleted first, so saving the same key
        // twice leaves one row.
        return "INSERT OR REPLACE INTO `Job`(`id`,`arrivalInstructions`,`clockInBuffer`,`clockOutBuffer`,`clockRadius`,`companyId`,`companyName`,`description`,`dressCode`,`endTime`,`expiresAt`,`externalId`,`isApplication`,`isDrugScreen`,`isOnsite`,`isPhoneScreen`,`isRecommended`,`isStandby`,`isTerminal`,`isVIP`,`logo`,`minLunch`,`requirements`,`shifts`,`startTime`,`supervisor`,`supervisorNumber`,`title`,`wage`,`city`,`latitude`,`longitude`,`state`,`street`,`street2`,`zipcode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Job value) {
        // Bound with no null check because the value arrives as a number. For example, a Job whose
        // id is 0 reaches the table as NULL through nullif, while id 7 is stored as 7.
        statement.bindLong(1, value.getId());
        // Each nullable text field follows this shape: bindNull when the getter returns null,
        // otherwise bindString. The text binder therefore only ever receives a non-null value.
        if (value.getArrivalInstructions() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getArrivalInstructions());
        }
        // The buffers and minLunch are bound as plain numbers with no null branch, so these
        // columns always hold a value for rows written here.
        statement.bindLong(3, value.getClockInBuffer());
        statement.bindLong(4, value.getClockOutBuffer());
        // clockRadius is written with bindDouble. The read paths load it back with getFloat into a
        // float.
        statement.bindDouble(5, value.getClockRadius());
        if (value.getCompanyId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getCompanyId());
        }
        if (value.getCompanyName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getCompanyName());
        }
        if (value.getDescription() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getDescription());
        }
        if (value.getDressCode() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getDressCode());
        }
        final Long _tmp;
        // Dates are first turned into a Long by toEpochMillis. When the converter yields null, the
        // column gets NULL, and the read side checks isNull before it hands the value to toDate.
        _tmp = converters.toEpochMillis(value.getEndTime());
        if (_tmp == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp);
        }
        final Long _tmp_1;
        // expiresAt uses the same Date to Long path as endTime and goes to index 11.
        _tmp_1 = converters.toEpochMillis(value.getExpiresAt());
        if (_tmp_1 == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, _tmp_1);
        }
        if (value.getExternalId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getExternalId());
        }
        final int _tmp_2;
        // Each boolean is stored as 1 or 0. For example, isApplication true binds 1 at index 13,
        // and isVIP false binds 0 at index 20. The read side maps back with != 0.
        _tmp_2 = value.isApplication() ? 1 : 0;
        statement.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isDrugScreen() ? 1 : 0;
        statement.bindLong(14, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isOnsite() ? 1 : 0;
        statement.bindLong(15, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isPhoneScreen() ? 1 : 0;
        statement.bindLong(16, _tmp_5);
        final int _tmp_6;
        // isRecommended at index 17 is the column that removeJobs, loadJobs and observeJobs filter
        // on. Rows written here therefore hold exactly 1 or 0 in it.
        _tmp_6 = value.isRecommended() ? 1 : 0;
        statement.bindLong(17, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isStandby() ? 1 : 0;
        statement.bindLong(18, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.isTerminal() ? 1 : 0;
        statement.bindLong(19, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.isVIP() ? 1 : 0;
        statement.bindLong(20, _tmp_9);
        if (value.getLogo() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, value.getLogo());
        }
        statement.bindLong(22, value.getMinLunch());
        final String _tmp_10;
        // The requirements list is stored as the single string joinPipes returns, or as NULL when
        // it returns null. The read paths pass that text to splitPipes.
        _tmp_10 = converters.joinPipes(value.getRequirements());
        if (_tmp_10 == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, _tmp_10);
        }
        final String _tmp_11;
        // Shifts are stored as the string formatWorkshifts returns, or as NULL when it returns
        // null. The read paths pass the text to parseWorkshifts.
        _tmp_11 = converters.formatWorkshifts(value.getShifts());
        if (_tmp_11 == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, _tmp_11);
        }
        final Long _tmp_12;
        // startTime, at index 25, follows the same Date to Long path as endTime and expiresAt.
        _tmp_12 = converters.toEpochMillis(value.getStartTime());
        if (_tmp_12 == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, _tmp_12);
        }
        if (value.getSupervisor() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, value.getSupervisor());
        }
        if (value.getSupervisorNumber() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, value.getSupervisorNumber());
        }
        if (value.getTitle() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, value.getTitle());
        }
        if (value.getWage() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, value.getWage());
        }
        // Embedded address columns; all bound to null when the job has no address.
        final Address _tmp_13;
        _tmp_13 = value.getAddress();
        // When an address is present, its seven fields fill indexes 30 to 36. Latitude and
        // longitude are bound as numbers with no null branch. So a present address never leaves
        // all seven columns NULL, which is what the read paths test before they build an Address.
        if (_tmp_13 != null) {
          if (_tmp_13.getCity() == null) {
            statement.bindNull(30);
          } else {
            statement.bindString(30, _tmp_13.getCity());
          }
          // Latitude and longitude have no bindNull branch and always get a numeric value here.
          statement.bindDouble(31, _tmp_13.getLatitude());
          statement.bindDouble(32, _tmp_13.getLongitude());
          if (_tmp_13.getState() == null) {
            statement.bindNull(33);
          } else {
            statement.bindString(33, _tmp_13.getState());
          }
          if (_tmp_13.getStreet() == null) {
            statement.bindNull(34);
          } else {
            statement.bindString(34, _tmp_13.getStreet());
          }
          if (_tmp_13.getStreet2() == null) {
            statement.bindNull(35);
          } else {
            statement.bindString(35, _tmp_13.getStreet2());
          }
          if (_tmp_13.getZipcode() == null) {
            statement.bindNull(36);
          } else {
            statement.bindString(36, _tmp_13.getZipcode());
          }
        } else {
          statement.bindNull(30);
          statement.bindNull(31);
          statement.bindNull(32);
          statement.bindNull(33);
          statement.bindNull(34);
          statement.bindNull(35);
          statement.bindNull(36);
        }
      }
    };
    // Deletes by externalId, the same column that findJob and observeJob search on, not by the
    // numeric id.
    this.deleteByExternalIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM job WHERE externalId = ?";
        return _query;
      }
    };
    // Has no WHERE clause, so it removes every row of the job table.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM job";
        return _query;
      }
    };
    // Deletes only the rows whose stored flag equals the bound value.
    this.deleteRecommendedStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM job where isRecommended = ?";
        return _query;
      }
    };
  }

  /**
   * Writes one job between beginTransaction() and endTransaction(). endTransaction() sits in finally so it runs even when binding or the
   * insert throws, and setTransactionSuccessful() is reached only when the insert finished without throwing.
   */
  @Override
  public void saveJob(final Job job) {
    database.beginTransaction();
    try {
      // insert binds this job through the adapter's bind method and executes the INSERT OR
      // REPLACE. A job whose key already exists overwrites that row instead of adding a second
      // one.
      insertAdapter.insert(job);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Same as saveJob, but for a list. All jobs are written between one beginTransaction() and endTransaction(), so a throw on
   * any element skips setTransactionSuccessful() for the whole batch.
   */
  @Override
  public void saveJobs(final List<Job> jobs) {
    database.beginTransaction();
    try {
      // Jobs are bound and executed in list order. If two elements share a key, the later one's
      // row is the one that remains. An empty list inserts nothing, and the transaction still
      // commits.
      insertAdapter.insert(jobs);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Removes the row or rows whose externalId equals jobId. Nothing is returned, so a caller cannot
   * tell whether a row matched.
   */
  @Override
  public void deleteJob(final String jobId) {
    // The statement is taken before beginTransaction() and handed back through release(_stmt) in finally, after endTransaction(), so
    // it is returned on both success and failure.
    final SupportSQLiteStatement _stmt = deleteByExternalIdStatement.acquire();
    database.beginTransaction();
    try {
      // A null jobId is bound as NULL. In SQL, externalId = NULL is never true, so the delete then
      // removes no rows and completes without error.
      if (jobId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, jobId);
      }
      // executeUpdateDelete returns the number of rows removed. That count is discarded here.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByExternalIdStatement.release(_stmt);
    }
  }

  /**
   * Removes every row in the job table, using the same beginTransaction(), setTransactionSuccessful(), endTransaction() bracket as deleteJob.
   */
  @Override
  public void clear() {
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // On an empty table this removes zero rows and still commits. Observers created by
      // observeJob and observeJobs are driven by changes to this same table.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  /**
   * Deletes either all recommended or all non-recommended rows in one transaction. Rows written by
   * the adapter hold only 1 or 0 in this column, so removeJobs(true) followed by removeJobs(false)
   * empties the table of those rows.
   */
  @Override
  public void removeJobs(final boolean isRecommended) {
    final SupportSQLiteStatement _stmt = deleteRecommendedStatement.acquire();
    database.beginTransaction();
    try {
      final int _tmp;
      // The boolean is mapped with the same 1/0 rule the adapter uses when writing. For example,
      // removeJobs(true) binds 1 and deletes rows stored with isRecommended 1.
      _tmp = isRecommended ? 1 : 0;
      _stmt.bindLong(1, _tmp);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteRecommendedStatement.release(_stmt);
    }
  }

  /**
   * Returns a Single that reads one job by externalId. The query and its argument are prepared
   * now, when findJob is called, but the database is only read when the Single is subscribed. Each
   * subscription runs the query again with the same bound jobId.
   */
  @Override
  public Single<Job> findJob(final String jobId) {
    // LIMIT 1 with no ORDER BY: if several rows share the externalId, exactly one is returned, and
    // the SQL does not fix which one.
    final String _sql = "SELECT * FROM job WHERE externalId = ? LIMIT 1";
    // Reserves a query holding one argument slot. The slot is filled immediately below, before the
    // callable exists.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (jobId == null) {
      // A null jobId is bound as NULL. externalId = NULL matches no row, so such a Single always
      // ends in the empty-result error below.
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, jobId);
    }
    // Single.fromCallable defers the work until subscription and runs it on the subscribing thread
    // unless the caller adds a scheduler. An exception thrown inside call reaches the subscriber
    // as onError.
    return Single.fromCallable(new Callable<Job>() {
      @Override
      public Job call() throws Exception {
        // Opens a cursor over the bound query. The try block that follows owns the cursor, and its
        // finally closes it.
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false);
        try {
          // Column positions are resolved by name once per run, before any row is read.
          // getColumnIndexOrThrow throws if a name is absent from the result, so a renamed column
          // fails here rather than producing wrong values.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfArrivalInstructions = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalInstructions");
          final int _cursorIndexOfClockInBuffer = CursorUtil.getColumnIndexOrThrow(_cursor, "clockInBuffer");
          final int _cursorIndexOfClockOutBuffer = CursorUtil.getColumnIndexOrThrow(_cursor, "clockOutBuffer");
          final int _cursorIndexOfClockRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "clockRadius");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
          final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "companyName");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDressCode = CursorUtil.getColumnIndexOrThrow(_cursor, "dressCode");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAt");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfIsApplication = CursorUtil.getColumnIndexOrThrow(_cursor, "isApplication");
          final int _cursorIndexOfIsDrugScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "isDrugScreen");
          final int _cursorIndexOfIsOnsite = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnsite");
          final int _cursorIndexOfIsPhoneScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhoneScreen");
          final int _cursorIndexOfIsRecommended = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecommended");
          final int _cursorIndexOfIsStandby = CursorUtil.getColumnIndexOrThrow(_cursor, "isStandby");
          final int _cursorIndexOfIsTerminal = CursorUtil.getColumnIndexOrThrow(_cursor, "isTerminal");
          final int _cursorIndexOfIsVIP = CursorUtil.getColumnIndexOrThrow(_cursor, "isVIP");
          final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
          final int _cursorIndexOfMinLunch = CursorUtil.getColumnIndexOrThrow(_cursor, "minLunch");
          final int _cursorIndexOfRequirements = CursorUtil.getColumnIndexOrThrow(_cursor, "requirements");
          final int _cursorIndexOfShifts = CursorUtil.getColumnIndexOrThrow(_cursor, "shifts");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfSupervisor = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisor");
          final int _cursorIndexOfSupervisorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisorNumber");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfWage = CursorUtil.getColumnIndexOrThrow(_cursor, "wage");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
          final int _cursorIndexOfStreet2 = CursorUtil.getColumnIndexOrThrow(_cursor, "street2");
          final int _cursorIndexOfZipcode = CursorUtil.getColumnIndexOrThrow(_cursor, "zipcode");
          final Job _result;
          // moveToFirst is false when no row matched. That leads to a null result and then to the
          // exception below.
          if(_cursor.moveToFirst()) {
            final String _tmpArrivalInstructions;
            _tmpArrivalInstructions = _cursor.getString(_cursorIndexOfArrivalInstructions);
            final int _tmpClockInBuffer;
            _tmpClockInBuffer = _cursor.getInt(_cursorIndexOfClockInBuffer);
            final int _tmpClockOutBuffer;
            _tmpClockOutBuffer = _cursor.getInt(_cursorIndexOfClockOutBuffer);
            final float _tmpRadius;
            // The radius is read with getFloat into a float, although the adapter wrote it with
            // bindDouble.
            _tmpRadius = _cursor.getFloat(_cursorIndexOfClockRadius);
            final String _tmpCompanyId;
            _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
            final String _tmpCompanyName;
            _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpDressCode;
            _tmpDressCode = _cursor.getString(_cursorIndexOfDressCode);
            final Date _tmpEndTime;
            final Long _tmp;
            // The isNull check runs before getLong, so a NULL end time reaches toDate as a null
            // Long rather than as a number.
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfEndTime);
            }
            _tmpEndTime = converters.toDate(_tmp);
            final Date _tmpExpiresAt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfExpiresAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfExpiresAt);
            }
            _tmpExpiresAt = converters.toDate(_tmp_1);
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final boolean _tmpIsApplication;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsApplication);
            // Any nonzero stored value reads as true. For example, a stored 1 gives true, and a
            // stored 0 gives false.
            _tmpIsApplication = _tmp_2 != 0;
            final boolean _tmpIsDrugScreen;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsDrugScreen);
            _tmpIsDrugScreen = _tmp_3 != 0;
            final boolean _tmpIsOnsite;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnsite);
            _tmpIsOnsite = _tmp_4 != 0;
            final boolean _tmpIsPhoneScreen;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsPhoneScreen);
            _tmpIsPhoneScreen = _tmp_5 != 0;
            final boolean _tmpIsRecommended;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsRecommended);
            _tmpIsRecommended = _tmp_6 != 0;
            final boolean _tmpIsStandby;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsStandby);
            _tmpIsStandby = _tmp_7 != 0;
            final boolean _tmpIsTerminal;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsTerminal);
            _tmpIsTerminal = _tmp_8 != 0;
            final boolean _tmpIsVIP;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsVIP);
            _tmpIsVIP = _tmp_9 != 0;
            final String _tmpLogo;
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            final int _tmpMinLunch;
            _tmpMinLunch = _cursor.getInt(_cursorIndexOfMinLunch);
            final List<String> _tmpRequirements;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfRequirements);
            // The raw requirements text goes to splitPipes, the inverse of the joinPipes call in
            // bind.
            _tmpRequirements = converters.splitPipes(_tmp_10);
            final List<Workshift> _tmpShifts;
            final String _tmp_11;
            _tmp_11 = _cursor.getString(_cursorIndexOfShifts);
            // The shifts text goes to parseWorkshifts, the inverse of formatWorkshifts in bind.
            _tmpShifts = converters.parseWorkshifts(_tmp_11);
            final Date _tmpStartTime;
            final Long _tmp_12;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getLong(_cursorIndexOfStartTime);
            }
            _tmpStartTime = converters.toDate(_tmp_12);
            final String _tmpSupervisor;
            _tmpSupervisor = _cursor.getString(_cursorIndexOfSupervisor);
            final String _tmpSupervisorNumber;
            _tmpSupervisorNumber = _cursor.getString(_cursorIndexOfSupervisorNumber);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpWage;
            _tmpWage = _cursor.getString(_cursorIndexOfWage);
            final Address _tmpAddress;
            // An Address is built unless all seven address columns are NULL. Example: a job saved
            // with no address had all seven bound to NULL and reads back with a null address. A
            // job saved with any address has numeric latitude and longitude, so it reads back with
            // an Address, even if every text field in it is null.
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
            // The constructor takes the address first and then the remaining fields in its own
            // order, which differs from the column order in the insert. The id is not part of the
            // constructor.
            _result = new Job(_tmpAddress,_tmpArrivalInstructions,_tmpClockInBuffer,_tmpClockOutBuffer,_tmpRadius,_tmpCompanyId,_tmpCompanyName,_tmpDescription,_tmpDressCode,_tmpEndTime,_tmpExpiresAt,_tmpExternalId,_tmpIsApplication,_tmpIsDrugScreen,_tmpIsOnsite,_tmpIsPhoneScreen,_tmpIsRecommended,_tmpIsStandby,_tmpIsTerminal,_tmpIsVIP,_tmpLogo,_tmpMinLunch,_tmpRequirements,_tmpShifts,_tmpStartTime,_tmpSupervisor,_tmpSupervisorNumber,_tmpTitle,_tmpWage);
            // The id is set after construction from the id column, read as an int.
            _result.setId(_cursor.getInt(_cursorIndexOfId));
          }  else  {
            _result = null;
          }
          // The Single reports a missing row as an error instead of emitting null. A subscriber
          // sees EmptyResultSetException, whose message includes the SQL text.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor closes on every exit path, including the empty-result throw and any failure
          // while reading a column.
          _cursor.close();
        }
      }

      // The bound statement is shared by every run of the callable. Calling release() on it therefore
      // waits until the callable itself is finalized, instead of following each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns a Single with every job whose isRecommended flag equals the argument. The flag is
   * bound when loadJobs is called, and each subscription runs the query again with that same
   * value.
   */
  @Override
  public Single<List<Job>> loadJobs(final boolean isRecommended) {
    final String _sql = "SELECT * FROM job WHERE isRecommended = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    // true binds 1 and false binds 0, matching how the adapter stored the flag.
    _tmp = isRecommended ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return Single.fromCallable(new Callable<List<Job>>() {
      @Override
      public List<Job> call() throws Exception {
        // Opens a fresh cursor for each subscription. The finally below closes it even if mapping
        // a row throws.
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false);
        try {
          // Column lookup by name, as in findJob. A missing column throws before the first row is
          // read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfArrivalInstructions = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalInstructions");
          final int _cursorIndexOfClockInBuffer = CursorUtil.getColumnIndexOrThrow(_cursor, "clockInBuffer");
          final int _cursorIndexOfClockOutBuffer = CursorUtil.getColumnIndexOrThrow(_cursor, "clockOutBuffer");
          final int _cursorIndexOfClockRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "clockRadius");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
          final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "companyName");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDressCode = CursorUtil.getColumnIndexOrThrow(_cursor, "dressCode");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAt");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfIsApplication = CursorUtil.getColumnIndexOrThrow(_cursor, "isApplication");
          final int _cursorIndexOfIsDrugScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "isDrugScreen");
          final int _cursorIndexOfIsOnsite = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnsite");
          final int _cursorIndexOfIsPhoneScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhoneScreen");
          final int _cursorIndexOfIsRecommended = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecommended");
          final int _cursorIndexOfIsStandby = CursorUtil.getColumnIndexOrThrow(_cursor, "isStandby");
          final int _cursorIndexOfIsTerminal = CursorUtil.getColumnIndexOrThrow(_cursor, "isTerminal");
          final int _cursorIndexOfIsVIP = CursorUtil.getColumnIndexOrThrow(_cursor, "isVIP");
          final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
          final int _cursorIndexOfMinLunch = CursorUtil.getColumnIndexOrThrow(_cursor, "minLunch");
          final int _cursorIndexOfRequirements = CursorUtil.getColumnIndexOrThrow(_cursor, "requirements");
          final int _cursorIndexOfShifts = CursorUtil.getColumnIndexOrThrow(_cursor, "shifts");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfSupervisor = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisor");
          final int _cursorIndexOfSupervisorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisorNumber");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfWage = CursorUtil.getColumnIndexOrThrow(_cursor, "wage");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
          final int _cursorIndexOfStreet2 = CursorUtil.getColumnIndexOrThrow(_cursor, "street2");
          final int _cursorIndexOfZipcode = CursorUtil.getColumnIndexOrThrow(_cursor, "zipcode");
          // The list is presized to the cursor's row count. When no rows match, the Single emits
          // an empty list rather than an error, unlike findJob.
          final List<Job> _result = new ArrayList<Job>(_cursor.getCount());
          // moveToNext starts before the first row and visits each row once. The SQL has no ORDER
          // BY, so the list order is whatever SQLite returns.
          while(_cursor.moveToNext()) {
            final Job _item;
            final String _tmpArrivalInstructions;
            _tmpArrivalInstructions = _cursor.getString(_cursorIndexOfArrivalInstructions);
            final int _tmpClockInBuffer;
            _tmpClockInBuffer = _cursor.getInt(_cursorIndexOfClockInBuffer);
            final int _tmpClockOutBuffer;
            _tmpClockOutBuffer = _cursor.getInt(_cursorIndexOfClockOutBuffer);
            final float _tmpRadius;
            _tmpRadius = _cursor.getFloat(_cursorIndexOfClockRadius);
            final String _tmpCompanyId;
            _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
            final String _tmpCompanyName;
            _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpDressCode;
            _tmpDressCode = _cursor.getString(_cursorIndexOfDressCode);
            final Date _tmpEndTime;
            final Long _tmp;
            // A NULL end time stays null through toDate instead of being read as a number.
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfEndTime);
            }
            _tmpEndTime = converters.toDate(_tmp);
            final Date _tmpExpiresAt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfExpiresAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfExpiresAt);
            }
            _tmpExpiresAt = converters.toDate(_tmp_1);
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final boolean _tmpIsApplication;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsApplication);
            // Flags map back with != 0, the inverse of the 1/0 binding in the adapter.
            _tmpIsApplication = _tmp_2 != 0;
            final boolean _tmpIsDrugScreen;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsDrugScreen);
            _tmpIsDrugScreen = _tmp_3 != 0;
            final boolean _tmpIsOnsite;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnsite);
            _tmpIsOnsite = _tmp_4 != 0;
            final boolean _tmpIsPhoneScreen;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsPhoneScreen);
            _tmpIsPhoneScreen = _tmp_5 != 0;
            final boolean _tmpIsRecommended;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsRecommended);
            _tmpIsRecommended = _tmp_6 != 0;
            final boolean _tmpIsStandby;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsStandby);
            _tmpIsStandby = _tmp_7 != 0;
            final boolean _tmpIsTerminal;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsTerminal);
            _tmpIsTerminal = _tmp_8 != 0;
            final boolean _tmpIsVIP;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsVIP);
            _tmpIsVIP = _tmp_9 != 0;
            final String _tmpLogo;
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            final int _tmpMinLunch;
            _tmpMinLunch = _cursor.getInt(_cursorIndexOfMinLunch);
            final List<String> _tmpRequirements;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfRequirements);
            // Requirements and shifts are restored with splitPipes and parseWorkshifts, as in
            // findJob.
            _tmpRequirements = converters.splitPipes(_tmp_10);
            final List<Workshift> _tmpShifts;
            final String _tmp_11;
            _tmp_11 = _cursor.getString(_cursorIndexOfShifts);
            _tmpShifts = converters.parseWorkshifts(_tmp_11);
            final Date _tmpStartTime;
            final Long _tmp_12;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getLong(_cursorIndexOfStartTime);
            }
            _tmpStartTime = converters.toDate(_tmp_12);
            final String _tmpSupervisor;
            _tmpSupervisor = _cursor.getString(_cursorIndexOfSupervisor);
            final String _tmpSupervisorNumber;
            _tmpSupervisorNumber = _cursor.getString(_cursorIndexOfSupervisorNumber);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpWage;
            _tmpWage = _cursor.getString(_cursorIndexOfWage);
            final Address _tmpAddress;
            // The same all-seven-NULL test as in findJob decides between a built Address and null
            // for each row.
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
            _item = new Job(_tmpAddress,_tmpArrivalInstructions,_tmpClockInBuffer,_tmpClockOutBuffer,_tmpRadius,_tmpCompanyId,_tmpCompanyName,_tmpDescription,_tmpDressCode,_tmpEndTime,_tmpExpiresAt,_tmpExternalId,_tmpIsApplication,_tmpIsDrugScreen,_tmpIsOnsite,_tmpIsPhoneScreen,_tmpIsRecommended,_tmpIsStandby,_tmpIsTerminal,_tmpIsVIP,_tmpLogo,_tmpMinLunch,_tmpRequirements,_tmpShifts,_tmpStartTime,_tmpSupervisor,_tmpSupervisorNumber,_tmpTitle,_tmpWage);
            // Each row's id is set after construction, because the constructor has no id
            // parameter.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Later subscriptions reuse this same bound query, so it is released only when the callable
      // is finalized, as in findJob.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns a Flowable that emits the job with this externalId and emits again after any change to
   * the job table. The change may come from saveJob, saveJobs, deleteJob, clear or removeJobs,
   * even when it touches other rows. The jobId is bound once, here.
   */
  @Override
  public Flowable<Job> observeJob(final String jobId) {
    final String _sql = "SELECT * FROM job WHERE externalId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (jobId == null) {
      // A null jobId binds NULL, which matches no row. Every run then takes the no-row branch
      // below.
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, jobId);
    }
    // RxRoom.createFlowable ties the callable to the table name "job". Room runs the callable once
    // on subscription and again whenever that table is invalidated.
    return RxRoom.createFlowable(database, new String[]{"job"}, new Callable<Job>() {
      @Override
      public Job call() throws Exception {
        // Each run opens its own cursor and closes it in the finally below, so no cursor outlives
        // a single emission.
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfArrivalInstructions = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalInstructions");
          final int _cursorIndexOfClockInBuffer = CursorUtil.getColumnIndexOrThrow(_cursor, "clockInBuffer");
          final int _cursorIndexOfClockOutBuffer = CursorUtil.getColumnIndexOrThrow(_cursor, "clockOutBuffer");
          final int _cursorIndexOfClockRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "clockRadius");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
          final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "companyName");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDressCode = CursorUtil.getColumnIndexOrThrow(_cursor, "dressCode");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAt");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfIsApplication = CursorUtil.getColumnIndexOrThrow(_cursor, "isApplication");
          final int _cursorIndexOfIsDrugScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "isDrugScreen");
          final int _cursorIndexOfIsOnsite = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnsite");
          final int _cursorIndexOfIsPhoneScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhoneScreen");
          final int _cursorIndexOfIsRecommended = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecommended");
          final int _cursorIndexOfIsStandby = CursorUtil.getColumnIndexOrThrow(_cursor, "isStandby");
          final int _cursorIndexOfIsTerminal = CursorUtil.getColumnIndexOrThrow(_cursor, "isTerminal");
          final int _cursorIndexOfIsVIP = CursorUtil.getColumnIndexOrThrow(_cursor, "isVIP");
          final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
          final int _cursorIndexOfMinLunch = CursorUtil.getColumnIndexOrThrow(_cursor, "minLunch");
          final int _cursorIndexOfRequirements = CursorUtil.getColumnIndexOrThrow(_cursor, "requirements");
          final int _cursorIndexOfShifts = CursorUtil.getColumnIndexOrThrow(_cursor, "shifts");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfSupervisor = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisor");
          final int _cursorIndexOfSupervisorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisorNumber");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfWage = CursorUtil.getColumnIndexOrThrow(_cursor, "wage");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
          final int _cursorIndexOfStreet2 = CursorUtil.getColumnIndexOrThrow(_cursor, "street2");
          final int _cursorIndexOfZipcode = CursorUtil.getColumnIndexOrThrow(_cursor, "zipcode");
          final Job _result;
          // No row means a null result. Unlike findJob, this path returns instead of throwing, so
          // an absent job does not end the stream with an error.
          if(_cursor.moveToFirst()) {
            final String _tmpArrivalInstructions;
            _tmpArrivalInstructions = _cursor.getString(_cursorIndexOfArrivalInstructions);
            final int _tmpClockInBuffer;
            _tmpClockInBuffer = _cursor.getInt(_cursorIndexOfClockInBuffer);
            final int _tmpClockOutBuffer;
            _tmpClockOutBuffer = _cursor.getInt(_cursorIndexOfClockOutBuffer);
            final float _tmpRadius;
            _tmpRadius = _cursor.getFloat(_cursorIndexOfClockRadius);
            final String _tmpCompanyId;
            _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
            final String _tmpCompanyName;
            _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpDressCode;
            _tmpDressCode = _cursor.getString(_cursorIndexOfDressCode);
            final Date _tmpEndTime;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfEndTime);
            }
            // Dates are restored with toDate from a nullable Long, as in the Single read paths.
            _tmpEndTime = converters.toDate(_tmp);
            final Date _tmpExpiresAt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfExpiresAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfExpiresAt);
            }
            _tmpExpiresAt = converters.toDate(_tmp_1);
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final boolean _tmpIsApplication;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsApplication);
            _tmpIsApplication = _tmp_2 != 0;
            final boolean _tmpIsDrugScreen;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsDrugScreen);
            _tmpIsDrugScreen = _tmp_3 != 0;
            final boolean _tmpIsOnsite;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnsite);
            _tmpIsOnsite = _tmp_4 != 0;
            final boolean _tmpIsPhoneScreen;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsPhoneScreen);
            _tmpIsPhoneScreen = _tmp_5 != 0;
            final boolean _tmpIsRecommended;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsRecommended);
            _tmpIsRecommended = _tmp_6 != 0;
            final boolean _tmpIsStandby;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsStandby);
            _tmpIsStandby = _tmp_7 != 0;
            final boolean _tmpIsTerminal;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsTerminal);
            _tmpIsTerminal = _tmp_8 != 0;
            final boolean _tmpIsVIP;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsVIP);
            _tmpIsVIP = _tmp_9 != 0;
            final String _tmpLogo;
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            final int _tmpMinLunch;
            _tmpMinLunch = _cursor.getInt(_cursorIndexOfMinLunch);
            final List<String> _tmpRequirements;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfRequirements);
            _tmpRequirements = converters.splitPipes(_tmp_10);
            final List<Workshift> _tmpShifts;
            final String _tmp_11;
            _tmp_11 = _cursor.getString(_cursorIndexOfShifts);
            _tmpShifts = converters.parseWorkshifts(_tmp_11);
            final Date _tmpStartTime;
            final Long _tmp_12;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getLong(_cursorIndexOfStartTime);
            }
            _tmpStartTime = converters.toDate(_tmp_12);
            final String _tmpSupervisor;
            _tmpSupervisor = _cursor.getString(_cursorIndexOfSupervisor);
            final String _tmpSupervisorNumber;
            _tmpSupervisorNumber = _cursor.getString(_cursorIndexOfSupervisorNumber);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpWage;
            _tmpWage = _cursor.getString(_cursorIndexOfWage);
            final Address _tmpAddress;
            // An address is rebuilt unless all seven of its columns are NULL, as in findJob.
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
            _result = new Job(_tmpAddress,_tmpArrivalInstructions,_tmpClockInBuffer,_tmpClockOutBuffer,_tmpRadius,_tmpCompanyId,_tmpCompanyName,_tmpDescription,_tmpDressCode,_tmpEndTime,_tmpExpiresAt,_tmpExternalId,_tmpIsApplication,_tmpIsDrugScreen,_tmpIsOnsite,_tmpIsPhoneScreen,_tmpIsRecommended,_tmpIsStandby,_tmpIsTerminal,_tmpIsVIP,_tmpLogo,_tmpMinLunch,_tmpRequirements,_tmpShifts,_tmpStartTime,_tmpSupervisor,_tmpSupervisorNumber,_tmpTitle,_tmpWage);
            // Sets the id from the id column after construction, the same as in the other read
            // paths.
            _result.setId(_cursor.getInt(_cursorIndexOfId));
          }  else  {
            _result = null;
          }
          // Returns either the mapped job or null.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The callable runs again on every change to the job table, each time with this same
      // _statement. Releasing the statement after one run would leave later runs without it, so
      // release waits for finalization.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns a Flowable of every job with the given isRecommended flag. A new full list is emitted
   * after each change to the job table. For example, after clear the next emission is an empty
   * list.
   */
  @Override
  public Flowable<List<Job>> observeJobs(final boolean isRecommended) {
    final String _sql = "SELECT * FROM job WHERE isRecommended = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isRecommended ? 1 : 0;
    // The flag is bound once, as 1 or 0, and every later run of the query reuses that value.
    _statement.bindLong(_argIndex, _tmp);
    // Like observeJob, this watches only the table "job". Any write to that table through this
    // database causes the query to run again, even a write to rows with the other flag value.
    return RxRoom.createFlowable(database, new String[]{"job"}, new Callable<List<Job>>() {
      @Override
      public List<Job> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfArrivalInstructions = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivalInstructions");
          final int _cursorIndexOfClockInBuffer = CursorUtil.getColumnIndexOrThrow(_cursor, "clockInBuffer");
          final int _cursorIndexOfClockOutBuffer = CursorUtil.getColumnIndexOrThrow(_cursor, "clockOutBuffer");
          final int _cursorIndexOfClockRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "clockRadius");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
          final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "companyName");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDressCode = CursorUtil.getColumnIndexOrThrow(_cursor, "dressCode");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAt");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfIsApplication = CursorUtil.getColumnIndexOrThrow(_cursor, "isApplication");
          final int _cursorIndexOfIsDrugScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "isDrugScreen");
          final int _cursorIndexOfIsOnsite = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnsite");
          final int _cursorIndexOfIsPhoneScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "isPhoneScreen");
          final int _cursorIndexOfIsRecommended = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecommended");
          final int _cursorIndexOfIsStandby = CursorUtil.getColumnIndexOrThrow(_cursor, "isStandby");
          final int _cursorIndexOfIsTerminal = CursorUtil.getColumnIndexOrThrow(_cursor, "isTerminal");
          final int _cursorIndexOfIsVIP = CursorUtil.getColumnIndexOrThrow(_cursor, "isVIP");
          final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
          final int _cursorIndexOfMinLunch = CursorUtil.getColumnIndexOrThrow(_cursor, "minLunch");
          final int _cursorIndexOfRequirements = CursorUtil.getColumnIndexOrThrow(_cursor, "requirements");
          final int _cursorIndexOfShifts = CursorUtil.getColumnIndexOrThrow(_cursor, "shifts");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfSupervisor = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisor");
          final int _cursorIndexOfSupervisorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "supervisorNumber");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfWage = CursorUtil.getColumnIndexOrThrow(_cursor, "wage");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
          final int _cursorIndexOfStreet2 = CursorUtil.getColumnIndexOrThrow(_cursor, "street2");
          final int _cursorIndexOfZipcode = CursorUtil.getColumnIndexOrThrow(_cursor, "zipcode");
          // The list is presized from the row count and is empty when nothing matches, so each
          // emission is a list and never null.
          final List<Job> _result = new ArrayList<Job>(_cursor.getCount());
          // Visits every matching row in the order the cursor returns them. The SQL fixes no
          // order.
          while(_cursor.moveToNext()) {
            final Job _item;
            final String _tmpArrivalInstructions;
            _tmpArrivalInstructions = _cursor.getString(_cursorIndexOfArrivalInstructions);
            final int _tmpClockInBuffer;
            _tmpClockInBuffer = _cursor.getInt(_cursorIndexOfClockInBuffer);
            final int _tmpClockOutBuffer;
            _tmpClockOutBuffer = _cursor.getInt(_cursorIndexOfClockOutBuffer);
            final float _tmpRadius;
            _tmpRadius = _cursor.getFloat(_cursorIndexOfClockRadius);
            final String _tmpCompanyId;
            _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
            final String _tmpCompanyName;
            _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpDressCode;
            _tmpDressCode = _cursor.getString(_cursorIndexOfDressCode);
            final Date _tmpEndTime;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfEndTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfEndTime);
            }
            _tmpEndTime = converters.toDate(_tmp);
            final Date _tmpExpiresAt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfExpiresAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfExpiresAt);
            }
            _tmpExpiresAt = converters.toDate(_tmp_1);
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final boolean _tmpIsApplication;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsApplication);
            _tmpIsApplication = _tmp_2 != 0;
            final boolean _tmpIsDrugScreen;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsDrugScreen);
            _tmpIsDrugScreen = _tmp_3 != 0;
            final boolean _tmpIsOnsite;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsOnsite);
            _tmpIsOnsite = _tmp_4 != 0;
            final boolean _tmpIsPhoneScreen;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsPhoneScreen);
            _tmpIsPhoneScreen = _tmp_5 != 0;
            final boolean _tmpIsRecommended;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsRecommended);
            _tmpIsRecommended = _tmp_6 != 0;
            final boolean _tmpIsStandby;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsStandby);
            _tmpIsStandby = _tmp_7 != 0;
            final boolean _tmpIsTerminal;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsTerminal);
            _tmpIsTerminal = _tmp_8 != 0;
            final boolean _tmpIsVIP;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsVIP);
            _tmpIsVIP = _tmp_9 != 0;
            final String _tmpLogo;
            _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
            final int _tmpMinLunch;
            _tmpMinLunch = _cursor.getInt(_cursorIndexOfMinLunch);
            final List<String> _tmpRequirements;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfRequirements);
            _tmpRequirements = converters.splitPipes(_tmp_10);
            final List<Workshift> _tmpShifts;
            final String _tmp_11;
            _tmp_11 = _cursor.getString(_cursorIndexOfShifts);
            _tmpShifts = converters.parseWorkshifts(_tmp_11);
            final Date _tmpStartTime;
            final Long _tmp_12;
            if (_cursor.isNull(_cursorIndexOfStartTime)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getLong(_cursorIndexOfStartTime);
            }
            _tmpStartTime = converters.toDate(_tmp_12);
            final String _tmpSupervisor;
            _tmpSupervisor = _cursor.getString(_cursorIndexOfSupervisor);
            final String _tmpSupervisorNumber;
            _tmpSupervisorNumber = _cursor.getString(_cursorIndexOfSupervisorNumber);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpWage;
            _tmpWage = _cursor.getString(_cursorIndexOfWage);
            final Address _tmpAddress;
            // Applies the same all-seven-NULL rule per row to decide whether the job has an
            // Address.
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
            _item = new Job(_tmpAddress,_tmpArrivalInstructions,_tmpClockInBuffer,_tmpClockOutBuffer,_tmpRadius,_tmpCompanyId,_tmpCompanyName,_tmpDescription,_tmpDressCode,_tmpEndTime,_tmpExpiresAt,_tmpExternalId,_tmpIsApplication,_tmpIsDrugScreen,_tmpIsOnsite,_tmpIsPhoneScreen,_tmpIsRecommended,_tmpIsStandby,_tmpIsTerminal,_tmpIsVIP,_tmpLogo,_tmpMinLunch,_tmpRequirements,_tmpShifts,_tmpStartTime,_tmpSupervisor,_tmpSupervisorNumber,_tmpTitle,_tmpWage);
            // The id comes from its own column after construction, the same as in loadJobs.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run, even when mapping a row throws.
          _cursor.close();
        }
      }

      // As in the other observe method, this one bound query serves every run of the callable. It
      // is released only when the callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
