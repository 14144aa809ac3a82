package com.teldaria.bluecrew.data.dao;

import android.database.Cursor;

import androidx.j.a.f;
import androidx.room.EmptyResultSetException;
import androidx.room.b.a_2;
import androidx.room.b_2;
import androidx.room.i;
import androidx.room.l;
import androidx.room.m;
import androidx.room.n;

import com.teldaria.bluecrew.data.WorkshiftConverter;
import com.teldaria.bluecrew.data.models.Address;
import com.teldaria.bluecrew.data.models.Job;
import com.teldaria.bluecrew.data.models.Workshift;

import io.reactivex.f_2;
import io.reactivex.t;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and writes Job rows in the job table. The embedded Address takes seven columns, city
 * through zipcode. Requirements and shifts are stored as single strings through
 * WorkshiftConverter, dates as numbers through toEpochMillis and toDate, and booleans as 1 or 0.
 */
public final class JobDaoImpl implements JobStore {
  private final i database;

  /**
   * One converter instance serves every bind and read in this class, so writes and reads always
   * use the same pair of conversions.
   */
  private final WorkshiftConverter converters = new WorkshiftConverter();

  private final b_2<Job> insertAdapter;

  private final n deleteByExternalIdStatement;

  private final n deleteAllStatement;

  private final n deleteRecommendedStatement;

  /**
   * The insert adapter and the three delete statements are built once here and reused for every
   * call. Only the SQL text is fixed at this point; arguments are bound per call.
   */
  public JobDaoImpl(i database) {
    this.database = database;
    this.insertAdapter = new b_2<Job>(database) {
      @Override
      public String a() {
        // INSERT OR REPLACE means a new row that collides with an existing key replaces the old
        // row instead of failing, so saving a job whose key is already stored overwrites it. The
        // first placeholder goes through nullif(?, 0), so an id of 0 is written as NULL in the id
        // column rather than as 0.
        return "INSERT OR REPLACE INTO `Job`(`id`,`arrivalInstructions`,`clockInBuffer`,`clockOutBuffer`,`clockRadius`,`companyId`,`companyName`,`description`,`dressCode`,`endTime`,`expiresAt`,`externalId`,`isApplication`,`isDrugScreen`,`isOnsite`,`isPhoneScreen`,`isRecommended`,`isStandby`,`isTerminal`,`isVIP`,`logo`,`minLunch`,`requirements`,`shifts`,`startTime`,`supervisor`,`supervisorNumber`,`title`,`wage`,`city`,`latitude`,`longitude`,`state`,`street`,`street2`,`zipcode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f statement, Job value) {
        // Placeholder positions 1 to 36 follow the column list in the INSERT text one for one.
        // Adding, removing or reordering a column means renumbering every later bind here. The id
        // is bound as-is; the nullif in the SQL turns 0 into NULL.
        statement.a(1, value.getId());
        if (value.getArrivalInstructions() == null) {
          statement.a(2);
        } else {
          statement.a(2, value.getArrivalInstructions());
        }
        statement.a(3, value.getClockInBuffer());
        statement.a(4, value.getClockOutBuffer());
        statement.a(5, value.getClockRadius());
        if (value.getCompanyId() == null) {
          statement.a(6);
        } else {
          statement.a(6, value.getCompanyId());
        }
        if (value.getCompanyName() == null) {
          statement.a(7);
        } else {
          statement.a(7, value.getCompanyName());
        }
        if (value.getDescription() == null) {
          statement.a(8);
        } else {
          statement.a(8, value.getDescription());
        }
        if (value.getDressCode() == null) {
          statement.a(9);
        } else {
          statement.a(9, value.getDressCode());
        }
        // Dates pass through toEpochMillis. When it yields null the column is bound to NULL, and
        // reads turn the stored number back through toDate.
        final Long _tmp;
        _tmp = converters.toEpochMillis(value.getEndTime());
        if (_tmp == null) {
          statement.a(10);
        } else {
          statement.a(10, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = converters.toEpochMillis(value.getExpiresAt());
        if (_tmp_1 == null) {
          statement.a(11);
        } else {
          statement.a(11, _tmp_1);
        }
        if (value.getExternalId() == null) {
          statement.a(12);
        } else {
          statement.a(12, value.getExternalId());
        }
        // Booleans are stored as 1 or 0. The reads treat any nonzero value as true.
        final int _tmp_2;
        _tmp_2 = value.isApplication() ? 1 : 0;
        statement.a(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isDrugScreen() ? 1 : 0;
        statement.a(14, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isOnsite() ? 1 : 0;
        statement.a(15, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isPhoneScreen() ? 1 : 0;
        statement.a(16, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isRecommended() ? 1 : 0;
        statement.a(17, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isStandby() ? 1 : 0;
        statement.a(18, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.isTerminal() ? 1 : 0;
        statement.a(19, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.isVIP() ? 1 : 0;
        statement.a(20, _tmp_9);
        if (value.getLogo() == null) {
          statement.a(21);
        } else {
          statement.a(21, value.getLogo());
        }
        statement.a(22, value.getMinLunch());
        final String _tmp_10;
        // Requirements are stored as one string from joinPipes and read back with splitPipes. The
        // two must stay inverse, or a list changes on a round trip.
        _tmp_10 = converters.joinPipes(value.getRequirements());
        if (_tmp_10 == null) {
          statement.a(23);
        } else {
          statement.a(23, _tmp_10);
        }
        final String _tmp_11;
        // Shifts work the same way: formatWorkshifts here, parseWorkshifts on every read path.
        _tmp_11 = converters.formatWorkshifts(value.getShifts());
        if (_tmp_11 == null) {
          statement.a(24);
        } else {
          statement.a(24, _tmp_11);
        }
        final Long _tmp_12;
        _tmp_12 = converters.toEpochMillis(value.getStartTime());
        if (_tmp_12 == null) {
          statement.a(25);
        } else {
          statement.a(25, _tmp_12);
        }
        if (value.getSupervisor() == null) {
          statement.a(26);
        } else {
          statement.a(26, value.getSupervisor());
        }
        if (value.getSupervisorNumber() == null) {
          statement.a(27);
        } else {
          statement.a(27, value.getSupervisorNumber());
        }
        if (value.getTitle() == null) {
          statement.a(28);
        } else {
          statement.a(28, value.getTitle());
        }
        if (value.getWage() == null) {
          statement.a(29);
        } else {
          statement.a(29, value.getWage());
        }
        // Embedded address columns; all bound to null when the job has no address.
        final Address _tmp_13;
        _tmp_13 = value.getAddress();
        if (_tmp_13 != null) {
          if (_tmp_13.getCity() == null) {
            statement.a(30);
          } else {
            statement.a(30, _tmp_13.getCity());
          }
          // Latitude and longitude are bound with no null check, so any stored address has these
          // two columns set. Reads therefore always give back a non-null Address for it, even when
          // every text field of the address is null.
          statement.a(31, _tmp_13.getLatitude());
          statement.a(32, _tmp_13.getLongitude());
          if (_tmp_13.getState() == null) {
            statement.a(33);
          } else {
            statement.a(33, _tmp_13.getState());
          }
          if (_tmp_13.getStreet() == null) {
            statement.a(34);
          } else {
            statement.a(34, _tmp_13.getStreet());
          }
          if (_tmp_13.getStreet2() == null) {
            statement.a(35);
          } else {
            statement.a(35, _tmp_13.getStreet2());
          }
          if (_tmp_13.getZipcode() == null) {
            statement.a(36);
          } else {
            statement.a(36, _tmp_13.getZipcode());
          }
        } else {
          // All seven columns being NULL is the marker the reads use to return a null address.
          // Binding even one value on this path would make every read build an Address.
          statement.a(30);
          statement.a(31);
          statement.a(32);
          statement.a(33);
          statement.a(34);
          statement.a(35);
          statement.a(36);
        }
      }
    };
    // Rows are matched on externalId, not on the id column.
    this.deleteByExternalIdStatement = new n(database) {
      @Override
      public String a() {
        final String _query = "DELETE FROM job WHERE externalId = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new n(database) {
      @Override
      public String a() {
        final String _query = "DELETE FROM job";
        return _query;
      }
    };
    this.deleteRecommendedStatement = new n(database) {
      @Override
      public String a() {
        // The flag is bound as 1 or 0 to match how the insert stores booleans.
        final String _query = "DELETE FROM job where isRecommended = ?";
        return _query;
      }
    };
  }

  /**
   * Writes one job between g() and h(). h() sits in finally so it runs even when binding or the
   * insert throws, and j() is reached only when the insert finished without throwing.
   */
  @Override
  public void saveJob(final Job job) {
    database.g();
    try {
      insertAdapter.a(job);
      database.j();
    } finally {
      database.h();
    }
  }

  /**
   * Same as saveJob, but for a list. All jobs are written between one g() and h(), so a throw on
   * any element skips j() for the whole batch.
   */
  @Override
  public void saveJobs(final List<Job> jobs) {
    database.g();
    try {
      insertAdapter.a(jobs);
      database.j();
    } finally {
      database.h();
    }
  }

  /**
   * Deletes by externalId. A null jobId binds NULL, and externalId = NULL is never true in SQL, so
   * nothing is deleted. For the same reason, rows whose externalId is NULL can never be removed
   * through this method.
   */
  @Override
  public void deleteJob(final String jobId) {
    // The statement is taken before g() and handed back through a(_stmt) in finally, after h(), so
    // it is returned on both success and failure.
    final f _stmt = deleteByExternalIdStatement.c();
    database.g();
    try {
      if (jobId == null) {
        _stmt.a(1);
      } else {
        _stmt.a(1, jobId);
      }
      _stmt.a();
      database.j();
    } finally {
      database.h();
      deleteByExternalIdStatement.a(_stmt);
    }
  }

  /**
   * Removes every row in the job table, using the same g(), j(), h() bracket as deleteJob.
   */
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

  /**
   * Deletes every job whose isRecommended matches the flag. false removes the non-recommended
   * jobs, true removes the recommended ones.
   */
  @Override
  public void removeJobs(final boolean isRecommended) {
    final f _stmt = deleteRecommendedStatement.c();
    database.g();
    try {
      final int _tmp;
      _tmp = isRecommended ? 1 : 0;
      _stmt.a(1, _tmp);
      _stmt.a();
      database.j();
    } finally {
      database.h();
      deleteRecommendedStatement.a(_stmt);
    }
  }

  /**
   * Looks up one job by externalId. The argument is bound when this method is called, and the
   * callable reads it each time it runs. Unlike observeJob, a missing row is an error here:
   * EmptyResultSetException is thrown instead of returning null. A null jobId never finds
   * anything, since externalId = NULL never matches.
   */
  @Override
  public t<Job> findJob(final String jobId) {
    // LIMIT 1: if several rows share an externalId, only the first one the engine returns is used.
    // There is no ORDER BY, so which row that is is not fixed.
    final String _sql = "SELECT * FROM job WHERE externalId = ? LIMIT 1";
    final l _statement = l.a(_sql, 1);
    if (jobId == null) {
      _statement.a(1);
    } else {
      _statement.a(1, jobId);
    }
    return t.a(new Callable<Job>() {
      @Override
      public Job call() throws Exception {
        final Cursor _cursor = androidx.room.b.b.a(database, _statement, false);
        try {
          // Column indices are resolved by name once per run, before any row is read, so the
          // column order of SELECT * does not matter.
          final int _cursorIndexOfId = a_2.a(_cursor, "id");
          final int _cursorIndexOfArrivalInstructions = a_2.a(_cursor, "arrivalInstructions");
          final int _cursorIndexOfClockInBuffer = a_2.a(_cursor, "clockInBuffer");
          final int _cursorIndexOfClockOutBuffer = a_2.a(_cursor, "clockOutBuffer");
          final int _cursorIndexOfClockRadius = a_2.a(_cursor, "clockRadius");
          final int _cursorIndexOfCompanyId = a_2.a(_cursor, "companyId");
          final int _cursorIndexOfCompanyName = a_2.a(_cursor, "companyName");
          final int _cursorIndexOfDescription = a_2.a(_cursor, "description");
          final int _cursorIndexOfDressCode = a_2.a(_cursor, "dressCode");
          final int _cursorIndexOfEndTime = a_2.a(_cursor, "endTime");
          final int _cursorIndexOfExpiresAt = a_2.a(_cursor, "expiresAt");
          final int _cursorIndexOfExternalId = a_2.a(_cursor, "externalId");
          final int _cursorIndexOfIsApplication = a_2.a(_cursor, "isApplication");
          final int _cursorIndexOfIsDrugScreen = a_2.a(_cursor, "isDrugScreen");
          final int _cursorIndexOfIsOnsite = a_2.a(_cursor, "isOnsite");
          final int _cursorIndexOfIsPhoneScreen = a_2.a(_cursor, "isPhoneScreen");
          final int _cursorIndexOfIsRecommended = a_2.a(_cursor, "isRecommended");
          final int _cursorIndexOfIsStandby = a_2.a(_cursor, "isStandby");
          final int _cursorIndexOfIsTerminal = a_2.a(_cursor, "isTerminal");
          final int _cursorIndexOfIsVIP = a_2.a(_cursor, "isVIP");
          final int _cursorIndexOfLogo = a_2.a(_cursor, "logo");
          final int _cursorIndexOfMinLunch = a_2.a(_cursor, "minLunch");
          final int _cursorIndexOfRequirements = a_2.a(_cursor, "requirements");
          final int _cursorIndexOfShifts = a_2.a(_cursor, "shifts");
          final int _cursorIndexOfStartTime = a_2.a(_cursor, "startTime");
          final int _cursorIndexOfSupervisor = a_2.a(_cursor, "supervisor");
          final int _cursorIndexOfSupervisorNumber = a_2.a(_cursor, "supervisorNumber");
          final int _cursorIndexOfTitle = a_2.a(_cursor, "title");
          final int _cursorIndexOfWage = a_2.a(_cursor, "wage");
          final int _cursorIndexOfCity = a_2.a(_cursor, "city");
          final int _cursorIndexOfLatitude = a_2.a(_cursor, "latitude");
          final int _cursorIndexOfLongitude = a_2.a(_cursor, "longitude");
          final int _cursorIndexOfState = a_2.a(_cursor, "state");
          final int _cursorIndexOfStreet = a_2.a(_cursor, "street");
          final int _cursorIndexOfStreet2 = a_2.a(_cursor, "street2");
          final int _cursorIndexOfZipcode = a_2.a(_cursor, "zipcode");
          final Job _result;
          // moveToFirst is false for an empty cursor. That path leaves _result null and leads to
          // the throw below.
          if(_cursor.moveToFirst()) {
            final String _tmpArrivalInstructions;
            _tmpArrivalInstructions = _cursor.getString(_cursorIndexOfArrivalInstructions);
            final int _tmpClockInBuffer;
            // clockInBuffer, clockOutBuffer, clockRadius and minLunch are read with no null check.
            // A NULL in these columns therefore comes back as a number, never as null.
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
            // isNull is checked first because getLong returns a primitive long and cannot express
            // NULL. This keeps a missing date as null instead of turning it into a number.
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
            // An Address is built only if at least one of its seven columns is non-null. All NULL
            // gives a null address, which mirrors how the insert stores a missing one.
            if (! (_cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfState) && _cursor.isNull(_cursorIndexOfStreet) && _cursor.isNull(_cursorIndexOfStreet2) && _cursor.isNull(_cursorIndexOfZipcode))) {
              final String _tmpCity;
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
              final double _tmpLatitude;
              // If some address columns are set but latitude or longitude is NULL, getDouble still
              // yields a primitive double here, not null.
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
            // id is not a constructor argument, so it is set right after construction.
            _result = new Job(_tmpAddress,_tmpArrivalInstructions,_tmpClockInBuffer,_tmpClockOutBuffer,_tmpRadius,_tmpCompanyId,_tmpCompanyName,_tmpDescription,_tmpDressCode,_tmpEndTime,_tmpExpiresAt,_tmpExternalId,_tmpIsApplication,_tmpIsDrugScreen,_tmpIsOnsite,_tmpIsPhoneScreen,_tmpIsRecommended,_tmpIsStandby,_tmpIsTerminal,_tmpIsVIP,_tmpLogo,_tmpMinLunch,_tmpRequirements,_tmpShifts,_tmpStartTime,_tmpSupervisor,_tmpSupervisorNumber,_tmpTitle,_tmpWage);
            _result.setId(_cursor.getInt(_cursorIndexOfId));
          }  else  {
            _result = null;
          }
          if(_result == null) {
            // This is thrown when the callable runs, not when findJob is called.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.b());
          }
          return _result;
        } finally {
          // Closing in finally releases the cursor even when reading fails or the empty-result
          // exception is thrown.
          _cursor.close();
        }
      }

      // The bound statement is shared by every run of the callable. Calling a() on it therefore
      // waits until the callable itself is finalized, instead of following each run.
      @Override
      protected void finalize() {
        _statement.a();
      }
    });
  }

  /**
   * Loads all jobs with the given isRecommended flag. No matching rows gives an empty list, never
   * an exception or null. There is no ORDER BY, so list order is whatever the engine returns.
   */
  @Override
  public t<List<Job>> loadJobs(final boolean isRecommended) {
    final String _sql = "SELECT * FROM job WHERE isRecommended = ?";
    final l _statement = l.a(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isRecommended ? 1 : 0;
    _statement.a(_argIndex, _tmp);
    return t.a(new Callable<List<Job>>() {
      @Override
      public List<Job> call() throws Exception {
        final Cursor _cursor = androidx.room.b.b.a(database, _statement, false);
        try {
          final int _cursorIndexOfId = a_2.a(_cursor, "id");
          final int _cursorIndexOfArrivalInstructions = a_2.a(_cursor, "arrivalInstructions");
          final int _cursorIndexOfClockInBuffer = a_2.a(_cursor, "clockInBuffer");
          final int _cursorIndexOfClockOutBuffer = a_2.a(_cursor, "clockOutBuffer");
          final int _cursorIndexOfClockRadius = a_2.a(_cursor, "clockRadius");
          final int _cursorIndexOfCompanyId = a_2.a(_cursor, "companyId");
          final int _cursorIndexOfCompanyName = a_2.a(_cursor, "companyName");
          final int _cursorIndexOfDescription = a_2.a(_cursor, "description");
          final int _cursorIndexOfDressCode = a_2.a(_cursor, "dressCode");
          final int _cursorIndexOfEndTime = a_2.a(_cursor, "endTime");
          final int _cursorIndexOfExpiresAt = a_2.a(_cursor, "expiresAt");
          final int _cursorIndexOfExternalId = a_2.a(_cursor, "externalId");
          final int _cursorIndexOfIsApplication = a_2.a(_cursor, "isApplication");
          final int _cursorIndexOfIsDrugScreen = a_2.a(_cursor, "isDrugScreen");
          final int _cursorIndexOfIsOnsite = a_2.a(_cursor, "isOnsite");
          final int _cursorIndexOfIsPhoneScreen = a_2.a(_cursor, "isPhoneScreen");
          final int _cursorIndexOfIsRecommended = a_2.a(_cursor, "isRecommended");
          final int _cursorIndexOfIsStandby = a_2.a(_cursor, "isStandby");
          final int _cursorIndexOfIsTerminal = a_2.a(_cursor, "isTerminal");
          final int _cursorIndexOfIsVIP = a_2.a(_cursor, "isVIP");
          final int _cursorIndexOfLogo = a_2.a(_cursor, "logo");
          final int _cursorIndexOfMinLunch = a_2.a(_cursor, "minLunch");
          final int _cursorIndexOfRequirements = a_2.a(_cursor, "requirements");
          final int _cursorIndexOfShifts = a_2.a(_cursor, "shifts");
          final int _cursorIndexOfStartTime = a_2.a(_cursor, "startTime");
          final int _cursorIndexOfSupervisor = a_2.a(_cursor, "supervisor");
          final int _cursorIndexOfSupervisorNumber = a_2.a(_cursor, "supervisorNumber");
          final int _cursorIndexOfTitle = a_2.a(_cursor, "title");
          final int _cursorIndexOfWage = a_2.a(_cursor, "wage");
          final int _cursorIndexOfCity = a_2.a(_cursor, "city");
          final int _cursorIndexOfLatitude = a_2.a(_cursor, "latitude");
          final int _cursorIndexOfLongitude = a_2.a(_cursor, "longitude");
          final int _cursorIndexOfState = a_2.a(_cursor, "state");
          final int _cursorIndexOfStreet = a_2.a(_cursor, "street");
          final int _cursorIndexOfStreet2 = a_2.a(_cursor, "street2");
          final int _cursorIndexOfZipcode = a_2.a(_cursor, "zipcode");
          // The list is presized to the row count; the loop still adds exactly one Job per row.
          final List<Job> _result = new ArrayList<Job>(_cursor.getCount());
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
            // Same all-NULL address rule as in findJob.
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
            _item.setId(_cursor.getInt(_cursorIndexOfId));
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

  /**
   * Same lookup as findJob, but it passes the table name "job" to m.a along with the callable. A
   * missing row returns null here instead of throwing.
   */
  @Override
  public f_2<Job> observeJob(final String jobId) {
    final String _sql = "SELECT * FROM job WHERE externalId = ? LIMIT 1";
    final l _statement = l.a(_sql, 1);
    if (jobId == null) {
      _statement.a(1);
    } else {
      _statement.a(1, jobId);
    }
    // The "job" name passed here must name the table the query reads. The insert spells it `Job`;
    // SQLite identifiers are case-insensitive, so both refer to the same table.
    return m.a(database, new String[]{"job"}, new Callable<Job>() {
      @Override
      public Job call() throws Exception {
        final Cursor _cursor = androidx.room.b.b.a(database, _statement, false);
        try {
          final int _cursorIndexOfId = a_2.a(_cursor, "id");
          final int _cursorIndexOfArrivalInstructions = a_2.a(_cursor, "arrivalInstructions");
          final int _cursorIndexOfClockInBuffer = a_2.a(_cursor, "clockInBuffer");
          final int _cursorIndexOfClockOutBuffer = a_2.a(_cursor, "clockOutBuffer");
          final int _cursorIndexOfClockRadius = a_2.a(_cursor, "clockRadius");
          final int _cursorIndexOfCompanyId = a_2.a(_cursor, "companyId");
          final int _cursorIndexOfCompanyName = a_2.a(_cursor, "companyName");
          final int _cursorIndexOfDescription = a_2.a(_cursor, "description");
          final int _cursorIndexOfDressCode = a_2.a(_cursor, "dressCode");
          final int _cursorIndexOfEndTime = a_2.a(_cursor, "endTime");
          final int _cursorIndexOfExpiresAt = a_2.a(_cursor, "expiresAt");
          final int _cursorIndexOfExternalId = a_2.a(_cursor, "externalId");
          final int _cursorIndexOfIsApplication = a_2.a(_cursor, "isApplication");
          final int _cursorIndexOfIsDrugScreen = a_2.a(_cursor, "isDrugScreen");
          final int _cursorIndexOfIsOnsite = a_2.a(_cursor, "isOnsite");
          final int _cursorIndexOfIsPhoneScreen = a_2.a(_cursor, "isPhoneScreen");
          final int _cursorIndexOfIsRecommended = a_2.a(_cursor, "isRecommended");
          final int _cursorIndexOfIsStandby = a_2.a(_cursor, "isStandby");
          final int _cursorIndexOfIsTerminal = a_2.a(_cursor, "isTerminal");
          final int _cursorIndexOfIsVIP = a_2.a(_cursor, "isVIP");
          final int _cursorIndexOfLogo = a_2.a(_cursor, "logo");
          final int _cursorIndexOfMinLunch = a_2.a(_cursor, "minLunch");
          final int _cursorIndexOfRequirements = a_2.a(_cursor, "requirements");
          final int _cursorIndexOfShifts = a_2.a(_cursor, "shifts");
          final int _cursorIndexOfStartTime = a_2.a(_cursor, "startTime");
          final int _cursorIndexOfSupervisor = a_2.a(_cursor, "supervisor");
          final int _cursorIndexOfSupervisorNumber = a_2.a(_cursor, "supervisorNumber");
          final int _cursorIndexOfTitle = a_2.a(_cursor, "title");
          final int _cursorIndexOfWage = a_2.a(_cursor, "wage");
          final int _cursorIndexOfCity = a_2.a(_cursor, "city");
          final int _cursorIndexOfLatitude = a_2.a(_cursor, "latitude");
          final int _cursorIndexOfLongitude = a_2.a(_cursor, "longitude");
          final int _cursorIndexOfState = a_2.a(_cursor, "state");
          final int _cursorIndexOfStreet = a_2.a(_cursor, "street");
          final int _cursorIndexOfStreet2 = a_2.a(_cursor, "street2");
          final int _cursorIndexOfZipcode = a_2.a(_cursor, "zipcode");
          final Job _result;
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
            // Same all-NULL address rule as in findJob.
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
            _result.setId(_cursor.getInt(_cursorIndexOfId));
          }  else  {
            _result = null;
          }
          // This is null when no row matched. Unlike findJob, nothing is thrown.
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

  /**
   * List form of observeJob, filtered on isRecommended like loadJobs. No matching rows gives an
   * empty list, not null.
   */
  @Override
  public f_2<List<Job>> observeJobs(final boolean isRecommended) {
    final String _sql = "SELECT * FROM job WHERE isRecommended = ?";
    final l _statement = l.a(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isRecommended ? 1 : 0;
    _statement.a(_argIndex, _tmp);
    return m.a(database, new String[]{"job"}, new Callable<List<Job>>() {
      @Override
      public List<Job> call() throws Exception {
        final Cursor _cursor = androidx.room.b.b.a(database, _statement, false);
        try {
          final int _cursorIndexOfId = a_2.a(_cursor, "id");
          final int _cursorIndexOfArrivalInstructions = a_2.a(_cursor, "arrivalInstructions");
          final int _cursorIndexOfClockInBuffer = a_2.a(_cursor, "clockInBuffer");
          final int _cursorIndexOfClockOutBuffer = a_2.a(_cursor, "clockOutBuffer");
          final int _cursorIndexOfClockRadius = a_2.a(_cursor, "clockRadius");
          final int _cursorIndexOfCompanyId = a_2.a(_cursor, "companyId");
          final int _cursorIndexOfCompanyName = a_2.a(_cursor, "companyName");
          final int _cursorIndexOfDescription = a_2.a(_cursor, "description");
          final int _cursorIndexOfDressCode = a_2.a(_cursor, "dressCode");
          final int _cursorIndexOfEndTime = a_2.a(_cursor, "endTime");
          final int _cursorIndexOfExpiresAt = a_2.a(_cursor, "expiresAt");
          final int _cursorIndexOfExternalId = a_2.a(_cursor, "externalId");
          final int _cursorIndexOfIsApplication = a_2.a(_cursor, "isApplication");
          final int _cursorIndexOfIsDrugScreen = a_2.a(_cursor, "isDrugScreen");
          final int _cursorIndexOfIsOnsite = a_2.a(_cursor, "isOnsite");
          final int _cursorIndexOfIsPhoneScreen = a_2.a(_cursor, "isPhoneScreen");
          final int _cursorIndexOfIsRecommended = a_2.a(_cursor, "isRecommended");
          final int _cursorIndexOfIsStandby = a_2.a(_cursor, "isStandby");
          final int _cursorIndexOfIsTerminal = a_2.a(_cursor, "isTerminal");
          final int _cursorIndexOfIsVIP = a_2.a(_cursor, "isVIP");
          final int _cursorIndexOfLogo = a_2.a(_cursor, "logo");
          final int _cursorIndexOfMinLunch = a_2.a(_cursor, "minLunch");
          final int _cursorIndexOfRequirements = a_2.a(_cursor, "requirements");
          final int _cursorIndexOfShifts = a_2.a(_cursor, "shifts");
          final int _cursorIndexOfStartTime = a_2.a(_cursor, "startTime");
          final int _cursorIndexOfSupervisor = a_2.a(_cursor, "supervisor");
          final int _cursorIndexOfSupervisorNumber = a_2.a(_cursor, "supervisorNumber");
          final int _cursorIndexOfTitle = a_2.a(_cursor, "title");
          final int _cursorIndexOfWage = a_2.a(_cursor, "wage");
          final int _cursorIndexOfCity = a_2.a(_cursor, "city");
          final int _cursorIndexOfLatitude = a_2.a(_cursor, "latitude");
          final int _cursorIndexOfLongitude = a_2.a(_cursor, "longitude");
          final int _cursorIndexOfState = a_2.a(_cursor, "state");
          final int _cursorIndexOfStreet = a_2.a(_cursor, "street");
          final int _cursorIndexOfStreet2 = a_2.a(_cursor, "street2");
          final int _cursorIndexOfZipcode = a_2.a(_cursor, "zipcode");
          final List<Job> _result = new ArrayList<Job>(_cursor.getCount());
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
            // Same all-NULL address rule as in findJob.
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
            _item.setId(_cursor.getInt(_cursorIndexOfId));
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
}
