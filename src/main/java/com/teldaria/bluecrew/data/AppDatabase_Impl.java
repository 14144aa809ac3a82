/*
 * Defines a nine-table SQLite schema and hands out one data-access object per store interface,
 * each built on first request. createOpenHelper wraps a RoomOpenHelper delegate inside the
 * platform open helper. The delegate creates or drops every table, turns on foreign keys each time
 * the database opens, and after a migration checks each table's live shape against the expected
 * one. createInvalidationTracker lists the same nine tables so that observers hear about writes.
 * clearAllTables empties them all in one transaction, then checkpoints and vacuums. Each store
 * getter passes this database to the store it builds and caches the result in a volatile field.
 */
package com.teldaria.bluecrew.data;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.teldaria.bluecrew.data.dao.CrewDaoImpl;
import com.teldaria.bluecrew.data.dao.JobDaoImpl;
import com.teldaria.bluecrew.data.dao.JobDaoImpl2;
import com.teldaria.bluecrew.data.dao.JobStore;
import com.teldaria.bluecrew.data.dao.MgrCrewStore;
import com.teldaria.bluecrew.data.dao.MgrJobStore;
import com.teldaria.bluecrew.data.dao.MgrTimestampStore;
import com.teldaria.bluecrew.data.dao.MgrWorkerDaoImpl;
import com.teldaria.bluecrew.data.dao.MgrWorkerStore;
import com.teldaria.bluecrew.data.dao.MgrWorkshiftDaoImpl;
import com.teldaria.bluecrew.data.dao.MgrWorkshiftStore;
import com.teldaria.bluecrew.data.dao.PipelineDaoImpl;
import com.teldaria.bluecrew.data.dao.PipelineStore;
import com.teldaria.bluecrew.data.dao.ReviewDaoImpl;
import com.teldaria.bluecrew.data.dao.ReviewStore;
import com.teldaria.bluecrew.data.dao.TimestampDaoImpl;
import com.teldaria.bluecrew.data.dao.TimestampDaoImpl2;
import com.teldaria.bluecrew.data.dao.TimestampStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * A table added to or removed from the schema has to change in five places that are kept in step
 * by hand: createAllTables, dropAllTables, validateMigration, the table list in
 * createInvalidationTracker and the DELETE list in clearAllTables.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Cached store for the Job table side. It is null until jobStore() first runs and never reset
     * after that. volatile lets the unlocked read in the getter see an instance another thread
     * published.
     */
    private volatile JobStore jobDao;

    private volatile MgrCrewStore crewDao;

    private volatile MgrJobStore mgrJobDao;

    /**
     * Holds the MgrTimestampStore, built from TimestampDaoImpl, and is filled only by
     * mgrTimestampStore().
     */
    private volatile MgrTimestampStore timestampDao;

    private volatile MgrWorkerStore workerDao;

    private volatile MgrWorkshiftStore workshiftDao;

    private volatile PipelineStore pipelineDao;

    private volatile ReviewStore reviewDao;

    /**
     * Holds the TimestampStore, built from TimestampDaoImpl2, and is filled only by
     * timestampStore(). The field names and the store types are crossed relative to timestampDao,
     * so go by the type when wiring.
     */
    private volatile TimestampStore mgrTimestampDao;

    /**
     * Builds the open helper the base class uses for every connection. The delegate's version 14
     * and the two hash strings go to RoomOpenHelper, which decides from them whether to create,
     * migrate or accept the file on disk. The first hash string equals the value that
     * createAllTables writes into room_master_table.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The anonymous delegate holds no state of its own. It reaches the base class's mCallbacks
        // and mDatabase directly, so its callbacks run against this database instance.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(14) {
            // Runs only when the database file has no schema yet, or after dropAllTables during a
            // destructive rebuild. It issues one CREATE TABLE per entity plus the indexes each one
            // needs, in an order where Job exists before Review references it.
            @Override
            public void createAllTables(final SupportSQLiteDatabase _db) {
                // Job uses AUTOINCREMENT, so SQLite never reuses an id. If rows 1 to 5 exist and
                // row 5 is deleted, the next insert gets 6, not 5. Only expiresAt, logo and
                // street2 may be NULL. Every other column must be supplied on insert.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Job` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `arrivalInstructions` TEXT NOT NULL, `clockInBuffer` INTEGER NOT NULL, `clockOutBuffer` INTEGER NOT NULL, `clockRadius` REAL NOT NULL, `companyId` TEXT NOT NULL, `companyName` TEXT NOT NULL, `description` TEXT NOT NULL, `dressCode` TEXT NOT NULL, `endTime` INTEGER NOT NULL, `expiresAt` INTEGER, `externalId` TEXT NOT NULL, `isApplication` INTEGER NOT NULL, `isDrugScreen` INTEGER NOT NULL, `isOnsite` INTEGER NOT NULL, `isPhoneScreen` INTEGER NOT NULL, `isRecommended` INTEGER NOT NULL, `isStandby` INTEGER NOT NULL, `isTerminal` INTEGER NOT NULL, `isVIP` INTEGER NOT NULL, `logo` TEXT, `minLunch` INTEGER NOT NULL, `requirements` TEXT NOT NULL, `shifts` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `supervisor` TEXT NOT NULL, `supervisorNumber` TEXT NOT NULL, `title` TEXT NOT NULL, `wage` TEXT NOT NULL, `city` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `state` TEXT NOT NULL, `street` TEXT NOT NULL, `street2` TEXT, `zipcode` TEXT NOT NULL)");
                // This unique index is what makes externalId a valid parent key for the Review
                // foreign key. SQLite requires the referenced column to be a primary key or to
                // carry a unique index. A second Job row with the same externalId fails with a
                // constraint error.
                _db.execSQL("CREATE UNIQUE INDEX `index_Job_externalId` ON `Job` (`externalId`)");
                // Unlike Job, MgrCrew declares id as a plain primary key without AUTOINCREMENT.
                // workerIds is a single TEXT column, so any list it holds is stored in encoded
                // form by code outside this class.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MgrCrew` (`id` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `title` TEXT NOT NULL, `workerIds` TEXT NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MgrJob` (`id` INTEGER NOT NULL, `companyName` TEXT NOT NULL, `endDate` INTEGER NOT NULL, `externalId` TEXT NOT NULL, `jobTitle` TEXT NOT NULL, `minLunch` INTEGER NOT NULL, `startDate` INTEGER NOT NULL, `supervisor` TEXT NOT NULL, `workersNeeded` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // MgrTimestamp.jobId is INTEGER, while Timestamp.jobId further down is TEXT. The
                // two tables cannot be joined on jobId without a conversion.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MgrTimestamp` (`id` INTEGER NOT NULL, `date` INTEGER NOT NULL, `jobId` INTEGER NOT NULL, `isNoPhone` INTEGER NOT NULL, `shift` INTEGER NOT NULL, `type` TEXT NOT NULL, `workerId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Non-unique index: many timestamps may share one jobId. It speeds lookups by job
                // but does not limit them.
                _db.execSQL("CREATE  INDEX `index_MgrTimestamp_jobId` ON `MgrTimestamp` (`jobId`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MgrWorker` (`id` INTEGER NOT NULL, `externalId` TEXT NOT NULL, `favorite` INTEGER NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `phone` TEXT, `profileUrl` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MgrWorkshift` (`id` INTEGER NOT NULL, `day` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `jobId` INTEGER NOT NULL, `offsite` TEXT NOT NULL, `onsite` TEXT NOT NULL, `scheduled` TEXT NOT NULL, `shift` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `workerRatings` TEXT NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE  INDEX `index_MgrWorkshift_jobId` ON `MgrWorkshift` (`jobId`)");
                // Pipeline repeats Job's address columns (city through zipcode) and also uses
                // AUTOINCREMENT, so deleted ids are not handed out again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Pipeline` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `companyId` TEXT NOT NULL, `companyName` TEXT NOT NULL, `description` TEXT NOT NULL, `dressCode` TEXT NOT NULL, `externalId` TEXT NOT NULL, `hours` INTEGER NOT NULL, `isWeekend` INTEGER NOT NULL, `length` INTEGER NOT NULL, `logo` TEXT, `shiftType` INTEGER NOT NULL, `startType` INTEGER NOT NULL, `title` TEXT NOT NULL, `wage` TEXT NOT NULL, `city` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `state` TEXT NOT NULL, `street` TEXT NOT NULL, `street2` TEXT, `zipcode` TEXT NOT NULL)");
                // Unique on externalId, like Job, so each external id appears at most once in
                // Pipeline.
                _db.execSQL("CREATE UNIQUE INDEX `index_Pipeline_externalId` ON `Pipeline` (`externalId`)");
                // Each Review row points at a Job through Job.externalId, not Job.id. Deleting a
                // Job deletes its reviews by cascade, and updating externalId does nothing to
                // them. DEFERRABLE INITIALLY DEFERRED means a review whose jobId matches no job is
                // rejected only when the transaction commits. A review may therefore be inserted
                // before its job within one transaction.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Review` (`id` INTEGER NOT NULL, `jobId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `down` INTEGER NOT NULL, `feedback` TEXT NOT NULL, `myRating` INTEGER NOT NULL, `name` TEXT NOT NULL, `rating` REAL NOT NULL, `reason` TEXT, `up` INTEGER NOT NULL, `url` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`jobId`) REFERENCES `Job`(`externalId`) ON UPDATE NO ACTION ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED)");
                _db.execSQL("CREATE  INDEX `index_Review_jobId` ON `Review` (`jobId`)");
                // Timestamp keeps only date, jobId, shift and type, with an AUTOINCREMENT id. Its
                // jobId is TEXT with no foreign key, so nothing stops it from naming a job that
                // does not exist.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Timestamp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER NOT NULL, `jobId` TEXT NOT NULL, `shift` INTEGER NOT NULL, `type` TEXT NOT NULL)");
                _db.execSQL("CREATE  INDEX `index_Timestamp_jobId` ON `Timestamp` (`jobId`)");
                // Bookkeeping table that RoomOpenHelper reads on later opens to compare the stored
                // schema hash with the one this class passes in.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE at a fixed id keeps exactly one row, so calling this again
                // overwrites the stored hash instead of adding a second row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"66c37e8073be2868482a66433f9685b7\")");
            }

            // Drops every table for a destructive rebuild, with IF EXISTS so a partly built schema
            // does not make it fail. The indexes are not named here because dropping a table also
            // drops its indexes. room_master_table is left in place and is overwritten by the next
            // createAllTables.
            @Override
            public void dropAllTables(final SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `Job`");
                _db.execSQL("DROP TABLE IF EXISTS `MgrCrew`");
                _db.execSQL("DROP TABLE IF EXISTS `MgrJob`");
                _db.execSQL("DROP TABLE IF EXISTS `MgrTimestamp`");
                _db.execSQL("DROP TABLE IF EXISTS `MgrWorker`");
                _db.execSQL("DROP TABLE IF EXISTS `MgrWorkshift`");
                _db.execSQL("DROP TABLE IF EXISTS `Pipeline`");
                _db.execSQL("DROP TABLE IF EXISTS `Review`");
                _db.execSQL("DROP TABLE IF EXISTS `Timestamp`");
            }

            // Called once after createAllTables on a new database. It forwards to each registered
            // callback in list order. A null mCallbacks list, when no callbacks were added, is
            // skipped.
            @Override
            protected void onCreate(final SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Runs on every open, new or existing, before the database is handed to callers.
            @Override
            public void onOpen(final SupportSQLiteDatabase _db) {
                // Publishes the open connection to the base class first, so anything below that
                // goes through the base class sees this database.
                mDatabase = _db;
                // SQLite leaves foreign key enforcement off on each new connection. Without this
                // line, the Review to Job cascade and the reference check would silently not
                // apply. It runs before the callbacks so that their writes are enforced too.
                _db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up change tracking on this connection before any callback can write, so
                // writes made in onOpen callbacks are seen by observers.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Runs before any migration step. It removes the library's full-text sync triggers so
            // that migrations can alter tables freely. onPostMigrate below does nothing, and the
            // shadow-table map in createInvalidationTracker is empty.
            @Override
            public void onPreMigrate(final SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Runs after migrations. For each of the nine tables it builds the expected columns,
            // foreign keys and indexes, reads the live shape with TableInfo.read and compares
            // them. The first table that differs throws IllegalStateException, with both shapes in
            // the message, so a migration that leaves a mismatch stops the open instead of running
            // on a wrong schema.
            @Override
            protected void validateMigration(final SupportSQLiteDatabase _db) {
                // The map is sized for Job's 36 columns and keyed by column name. Comparing two
                // HashMaps ignores insertion order, so only names and properties must match, not
                // the order in which the columns were created.
                final HashMap<String, TableInfo.Column> _columnsJob = new HashMap<String, TableInfo.Column>(36);
                // The arguments are name, declared type, not-null flag and position in the primary
                // key. id is 1, the only key column, and every other column is 0. A nullable
                // column must be marked false here, as expiresAt is below, or validation fails.
                _columnsJob.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsJob.put("arrivalInstructions", new TableInfo.Column("arrivalInstructions", "TEXT", true, 0));
                _columnsJob.put("clockInBuffer", new TableInfo.Column("clockInBuffer", "INTEGER", true, 0));
                _columnsJob.put("clockOutBuffer", new TableInfo.Column("clockOutBuffer", "INTEGER", true, 0));
                _columnsJob.put("clockRadius", new TableInfo.Column("clockRadius", "REAL", true, 0));
                _columnsJob.put("companyId", new TableInfo.Column("companyId", "TEXT", true, 0));
                _columnsJob.put("companyName", new TableInfo.Column("companyName", "TEXT", true, 0));
                _columnsJob.put("description", new TableInfo.Column("description", "TEXT", true, 0));
                _columnsJob.put("dressCode", new TableInfo.Column("dressCode", "TEXT", true, 0));
                _columnsJob.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0));
                _columnsJob.put("expiresAt", new TableInfo.Column("expiresAt", "INTEGER", false, 0));
                _columnsJob.put("externalId", new TableInfo.Column("externalId", "TEXT", true, 0));
                _columnsJob.put("isApplication", new TableInfo.Column("isApplication", "INTEGER", true, 0));
                _columnsJob.put("isDrugScreen", new TableInfo.Column("isDrugScreen", "INTEGER", true, 0));
                _columnsJob.put("isOnsite", new TableInfo.Column("isOnsite", "INTEGER", true, 0));
                _columnsJob.put("isPhoneScreen", new TableInfo.Column("isPhoneScreen", "INTEGER", true, 0));
                _columnsJob.put("isRecommended", new TableInfo.Column("isRecommended", "INTEGER", true, 0));
                _columnsJob.put("isStandby", new TableInfo.Column("isStandby", "INTEGER", true, 0));
                _columnsJob.put("isTerminal", new TableInfo.Column("isTerminal", "INTEGER", true, 0));
                _columnsJob.put("isVIP", new TableInfo.Column("isVIP", "INTEGER", true, 0));
                _columnsJob.put("logo", new TableInfo.Column("logo", "TEXT", false, 0));
                _columnsJob.put("minLunch", new TableInfo.Column("minLunch", "INTEGER", true, 0));
                _columnsJob.put("requirements", new TableInfo.Column("requirements", "TEXT", true, 0));
                _columnsJob.put("shifts", new TableInfo.Column("shifts", "TEXT", true, 0));
                _columnsJob.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                _columnsJob.put("supervisor", new TableInfo.Column("supervisor", "TEXT", true, 0));
                _columnsJob.put("supervisorNumber", new TableInfo.Column("supervisorNumber", "TEXT", true, 0));
                _columnsJob.put("title", new TableInfo.Column("title", "TEXT", true, 0));
                _columnsJob.put("wage", new TableInfo.Column("wage", "TEXT", true, 0));
                _columnsJob.put("city", new TableInfo.Column("city", "TEXT", true, 0));
                _columnsJob.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
                _columnsJob.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
                _columnsJob.put("state", new TableInfo.Column("state", "TEXT", true, 0));
                _columnsJob.put("street", new TableInfo.Column("street", "TEXT", true, 0));
                _columnsJob.put("street2", new TableInfo.Column("street2", "TEXT", false, 0));
                _columnsJob.put("zipcode", new TableInfo.Column("zipcode", "TEXT", true, 0));
                // Job references no other table, so its expected foreign key set is empty. If the
                // live table gained a foreign key, the comparison would fail.
                final HashSet<TableInfo.ForeignKey> _foreignKeysJob = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesJob = new HashSet<TableInfo.Index>(1);
                // true marks the index as unique. An existing database whose index_Job_externalId
                // is not unique fails validation.
                _indicesJob.add(new TableInfo.Index("index_Job_externalId", true, Arrays.asList("externalId")));
                final TableInfo _infoJob = new TableInfo("Job", _columnsJob, _foreignKeysJob, _indicesJob);
                // Reads what the migrated file actually contains. The equals call below compares
                // it with the expected shape built above.
                final TableInfo _existingJob = TableInfo.read(_db, "Job");
                if (!_infoJob.equals(_existingJob)) {
                    throw new IllegalStateException("Migration didn't properly handle Job(com.teldaria.bluecrew.data.models.Job).\n"
                            + " Expected:\n" + _infoJob + "\n"
                            + " Found:\n" + _existingJob);
                }
                // MgrCrew expects four columns, no foreign keys and no indexes, matching its
                // CREATE TABLE statement.
                final HashMap<String, TableInfo.Column> _columnsMgrCrew = new HashMap<String, TableInfo.Column>(4);
                _columnsMgrCrew.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsMgrCrew.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
                _columnsMgrCrew.put("title", new TableInfo.Column("title", "TEXT", true, 0));
                _columnsMgrCrew.put("workerIds", new TableInfo.Column("workerIds", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMgrCrew = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMgrCrew = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMgrCrew = new TableInfo("MgrCrew", _columnsMgrCrew, _foreignKeysMgrCrew, _indicesMgrCrew);
                final TableInfo _existingMgrCrew = TableInfo.read(_db, "MgrCrew");
                if (!_infoMgrCrew.equals(_existingMgrCrew)) {
                    throw new IllegalStateException("Migration didn't properly handle MgrCrew(com.teldaria.bluecrew.data.models.MgrCrew).\n"
                            + " Expected:\n" + _infoMgrCrew + "\n"
                            + " Found:\n" + _existingMgrCrew);
                }
                // MgrJob's expected shape has nine columns and neither indexes nor foreign keys.
                final HashMap<String, TableInfo.Column> _columnsMgrJob = new HashMap<String, TableInfo.Column>(9);
                _columnsMgrJob.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsMgrJob.put("companyName", new TableInfo.Column("companyName", "TEXT", true, 0));
                _columnsMgrJob.put("endDate", new TableInfo.Column("endDate", "INTEGER", true, 0));
                _columnsMgrJob.put("externalId", new TableInfo.Column("externalId", "TEXT", true, 0));
                _columnsMgrJob.put("jobTitle", new TableInfo.Column("jobTitle", "TEXT", true, 0));
                _columnsMgrJob.put("minLunch", new TableInfo.Column("minLunch", "INTEGER", true, 0));
                _columnsMgrJob.put("startDate", new TableInfo.Column("startDate", "INTEGER", true, 0));
                _columnsMgrJob.put("supervisor", new TableInfo.Column("supervisor", "TEXT", true, 0));
                _columnsMgrJob.put("workersNeeded", new TableInfo.Column("workersNeeded", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMgrJob = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMgrJob = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMgrJob = new TableInfo("MgrJob", _columnsMgrJob, _foreignKeysMgrJob, _indicesMgrJob);
                final TableInfo _existingMgrJob = TableInfo.read(_db, "MgrJob");
                if (!_infoMgrJob.equals(_existingMgrJob)) {
                    throw new IllegalStateException("Migration didn't properly handle MgrJob(com.teldaria.bluecrew.data.models.MgrJob).\n"
                            + " Expected:\n" + _infoMgrJob + "\n"
                            + " Found:\n" + _existingMgrJob);
                }
                // Seven columns, and jobId is expected as INTEGER here, matching its CREATE TABLE.
                final HashMap<String, TableInfo.Column> _columnsMgrTimestamp = new HashMap<String, TableInfo.Column>(7);
                _columnsMgrTimestamp.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsMgrTimestamp.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
                _columnsMgrTimestamp.put("jobId", new TableInfo.Column("jobId", "INTEGER", true, 0));
                _columnsMgrTimestamp.put("isNoPhone", new TableInfo.Column("isNoPhone", "INTEGER", true, 0));
                _columnsMgrTimestamp.put("shift", new TableInfo.Column("shift", "INTEGER", true, 0));
                _columnsMgrTimestamp.put("type", new TableInfo.Column("type", "TEXT", true, 0));
                _columnsMgrTimestamp.put("workerId", new TableInfo.Column("workerId", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMgrTimestamp = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMgrTimestamp = new HashSet<TableInfo.Index>(1);
                // false marks the index as non-unique, matching the plain CREATE INDEX used for
                // MgrTimestamp.
                _indicesMgrTimestamp.add(new TableInfo.Index("index_MgrTimestamp_jobId", false, Arrays.asList("jobId")));
                final TableInfo _infoMgrTimestamp = new TableInfo("MgrTimestamp", _columnsMgrTimestamp, _foreignKeysMgrTimestamp, _indicesMgrTimestamp);
                final TableInfo _existingMgrTimestamp = TableInfo.read(_db, "MgrTimestamp");
                if (!_infoMgrTimestamp.equals(_existingMgrTimestamp)) {
                    throw new IllegalStateException("Migration didn't properly handle MgrTimestamp(com.teldaria.bluecrew.data.models.MgrTimestamp).\n"
                            + " Expected:\n" + _infoMgrTimestamp + "\n"
                            + " Found:\n" + _existingMgrTimestamp);
                }
                // Of MgrWorker's seven columns, only phone and profileUrl are nullable.
                final HashMap<String, TableInfo.Column> _columnsMgrWorker = new HashMap<String, TableInfo.Column>(7);
                _columnsMgrWorker.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsMgrWorker.put("externalId", new TableInfo.Column("externalId", "TEXT", true, 0));
                _columnsMgrWorker.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0));
                _columnsMgrWorker.put("firstName", new TableInfo.Column("firstName", "TEXT", true, 0));
                _columnsMgrWorker.put("lastName", new TableInfo.Column("lastName", "TEXT", true, 0));
                _columnsMgrWorker.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
                _columnsMgrWorker.put("profileUrl", new TableInfo.Column("profileUrl", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMgrWorker = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMgrWorker = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMgrWorker = new TableInfo("MgrWorker", _columnsMgrWorker, _foreignKeysMgrWorker, _indicesMgrWorker);
                final TableInfo _existingMgrWorker = TableInfo.read(_db, "MgrWorker");
                if (!_infoMgrWorker.equals(_existingMgrWorker)) {
                    throw new IllegalStateException("Migration didn't properly handle MgrWorker(com.teldaria.bluecrew.data.models.MgrWorker).\n"
                            + " Expected:\n" + _infoMgrWorker + "\n"
                            + " Found:\n" + _existingMgrWorker);
                }
                // Ten columns. offsite, onsite, scheduled and workerRatings are single TEXT
                // columns, so any structure in them is held in encoded form outside this class.
                final HashMap<String, TableInfo.Column> _columnsMgrWorkshift = new HashMap<String, TableInfo.Column>(10);
                _columnsMgrWorkshift.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsMgrWorkshift.put("day", new TableInfo.Column("day", "INTEGER", true, 0));
                _columnsMgrWorkshift.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0));
                _columnsMgrWorkshift.put("jobId", new TableInfo.Column("jobId", "INTEGER", true, 0));
                _columnsMgrWorkshift.put("offsite", new TableInfo.Column("offsite", "TEXT", true, 0));
                _columnsMgrWorkshift.put("onsite", new TableInfo.Column("onsite", "TEXT", true, 0));
                _columnsMgrWorkshift.put("scheduled", new TableInfo.Column("scheduled", "TEXT", true, 0));
                _columnsMgrWorkshift.put("shift", new TableInfo.Column("shift", "INTEGER", true, 0));
                _columnsMgrWorkshift.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
                _columnsMgrWorkshift.put("workerRatings", new TableInfo.Column("workerRatings", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMgrWorkshift = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMgrWorkshift = new HashSet<TableInfo.Index>(1);
                _indicesMgrWorkshift.add(new TableInfo.Index("index_MgrWorkshift_jobId", false, Arrays.asList("jobId")));
                final TableInfo _infoMgrWorkshift = new TableInfo("MgrWorkshift", _columnsMgrWorkshift, _foreignKeysMgrWorkshift, _indicesMgrWorkshift);
                final TableInfo _existingMgrWorkshift = TableInfo.read(_db, "MgrWorkshift");
                if (!_infoMgrWorkshift.equals(_existingMgrWorkshift)) {
                    throw new IllegalStateException("Migration didn't properly handle MgrWorkshift(com.teldaria.bluecrew.data.models.MgrWorkshift).\n"
                            + " Expected:\n" + _infoMgrWorkshift + "\n"
                            + " Found:\n" + _existingMgrWorkshift);
                }
                // Sized for Pipeline's 21 columns. logo and street2 are the only nullable ones,
                // exactly as in createAllTables.
                final HashMap<String, TableInfo.Column> _columnsPipeline = new HashMap<String, TableInfo.Column>(21);
                _columnsPipeline.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsPipeline.put("companyId", new TableInfo.Column("companyId", "TEXT", true, 0));
                _columnsPipeline.put("companyName", new TableInfo.Column("companyName", "TEXT", true, 0));
                _columnsPipeline.put("description", new TableInfo.Column("description", "TEXT", true, 0));
                _columnsPipeline.put("dressCode", new TableInfo.Column("dressCode", "TEXT", true, 0));
                _columnsPipeline.put("externalId", new TableInfo.Column("externalId", "TEXT", true, 0));
                _columnsPipeline.put("hours", new TableInfo.Column("hours", "INTEGER", true, 0));
                _columnsPipeline.put("isWeekend", new TableInfo.Column("isWeekend", "INTEGER", true, 0));
                _columnsPipeline.put("length", new TableInfo.Column("length", "INTEGER", true, 0));
                _columnsPipeline.put("logo", new TableInfo.Column("logo", "TEXT", false, 0));
                _columnsPipeline.put("shiftType", new TableInfo.Column("shiftType", "INTEGER", true, 0));
                _columnsPipeline.put("startType", new TableInfo.Column("startType", "INTEGER", true, 0));
                _columnsPipeline.put("title", new TableInfo.Column("title", "TEXT", true, 0));
                _columnsPipeline.put("wage", new TableInfo.Column("wage", "TEXT", true, 0));
                _columnsPipeline.put("city", new TableInfo.Column("city", "TEXT", true, 0));
                _columnsPipeline.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
                _columnsPipeline.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
                _columnsPipeline.put("state", new TableInfo.Column("state", "TEXT", true, 0));
                _columnsPipeline.put("street", new TableInfo.Column("street", "TEXT", true, 0));
                _columnsPipeline.put("street2", new TableInfo.Column("street2", "TEXT", false, 0));
                _columnsPipeline.put("zipcode", new TableInfo.Column("zipcode", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPipeline = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPipeline = new HashSet<TableInfo.Index>(1);
                _indicesPipeline.add(new TableInfo.Index("index_Pipeline_externalId", true, Arrays.asList("externalId")));
                final TableInfo _infoPipeline = new TableInfo("Pipeline", _columnsPipeline, _foreignKeysPipeline, _indicesPipeline);
                final TableInfo _existingPipeline = TableInfo.read(_db, "Pipeline");
                if (!_infoPipeline.equals(_existingPipeline)) {
                    throw new IllegalStateException("Migration didn't properly handle Pipeline(com.teldaria.bluecrew.data.models.Pipeline).\n"
                            + " Expected:\n" + _infoPipeline + "\n"
                            + " Found:\n" + _existingPipeline);
                }
                // Review is the one table whose expected shape includes a foreign key.
                final HashMap<String, TableInfo.Column> _columnsReview = new HashMap<String, TableInfo.Column>(11);
                _columnsReview.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsReview.put("jobId", new TableInfo.Column("jobId", "TEXT", true, 0));
                _columnsReview.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
                _columnsReview.put("down", new TableInfo.Column("down", "INTEGER", true, 0));
                _columnsReview.put("feedback", new TableInfo.Column("feedback", "TEXT", true, 0));
                _columnsReview.put("myRating", new TableInfo.Column("myRating", "INTEGER", true, 0));
                _columnsReview.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsReview.put("rating", new TableInfo.Column("rating", "REAL", true, 0));
                _columnsReview.put("reason", new TableInfo.Column("reason", "TEXT", false, 0));
                _columnsReview.put("up", new TableInfo.Column("up", "INTEGER", true, 0));
                _columnsReview.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysReview = new HashSet<TableInfo.ForeignKey>(1);
                // The arguments are parent table, on-delete action, on-update action, child
                // columns and parent columns. This matches the CREATE TABLE clause: jobId
                // references Job.externalId, CASCADE on delete and NO ACTION on update. A
                // migration that rebuilt Review with another delete action would fail here.
                _foreignKeysReview.add(new TableInfo.ForeignKey("Job", "CASCADE", "NO ACTION", Arrays.asList("jobId"), Arrays.asList("externalId")));
                final HashSet<TableInfo.Index> _indicesReview = new HashSet<TableInfo.Index>(1);
                _indicesReview.add(new TableInfo.Index("index_Review_jobId", false, Arrays.asList("jobId")));
                final TableInfo _infoReview = new TableInfo("Review", _columnsReview, _foreignKeysReview, _indicesReview);
                final TableInfo _existingReview = TableInfo.read(_db, "Review");
                if (!_infoReview.equals(_existingReview)) {
                    throw new IllegalStateException("Migration didn't properly handle Review(com.teldaria.bluecrew.data.models.Review).\n"
                            + " Expected:\n" + _infoReview + "\n"
                            + " Found:\n" + _existingReview);
                }
                // Timestamp's expected shape: five columns with TEXT jobId and a non-unique index
                // on it.
                final HashMap<String, TableInfo.Column> _columnsTimestamp = new HashMap<String, TableInfo.Column>(5);
                _columnsTimestamp.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsTimestamp.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
                _columnsTimestamp.put("jobId", new TableInfo.Column("jobId", "TEXT", true, 0));
                _columnsTimestamp.put("shift", new TableInfo.Column("shift", "INTEGER", true, 0));
                _columnsTimestamp.put("type", new TableInfo.Column("type", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTimestamp = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTimestamp = new HashSet<TableInfo.Index>(1);
                _indicesTimestamp.add(new TableInfo.Index("index_Timestamp_jobId", false, Arrays.asList("jobId")));
                final TableInfo _infoTimestamp = new TableInfo("Timestamp", _columnsTimestamp, _foreignKeysTimestamp, _indicesTimestamp);
                final TableInfo _existingTimestamp = TableInfo.read(_db, "Timestamp");
                if (!_infoTimestamp.equals(_existingTimestamp)) {
                    throw new IllegalStateException("Migration didn't properly handle Timestamp(com.teldaria.bluecrew.data.models.Timestamp).\n"
                            + " Expected:\n" + _infoTimestamp + "\n"
                            + " Found:\n" + _existingTimestamp);
                }
            }

            // Nothing runs after migration. Triggers removed in onPreMigrate are not restored
            // here.
            @Override
            public void onPostMigrate(final SupportSQLiteDatabase _db) {
            }
        }, "66c37e8073be2868482a66433f9685b7", "8bdc22ea47434a5c0455cbf8ce93e89e");
        // The platform open helper gets the configured file name and uses the RoomOpenHelper as
        // its callback, so create, upgrade and open events go through the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openHelper)
                .build();
        // The factory supplied in the configuration decides which SQLite implementation is used.
        // This method only hands it the settings.
        final SupportSQLiteOpenHelper _db = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _db;
    }

    /**
     * Tells change tracking which tables to watch. Observers registered on any of these names are
     * notified after writes to them.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because no table here has a full-text shadow table and no views are
        // declared.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // The nine names must match the CREATE TABLE names exactly. A table missing from this list
        // would never trigger observers, even though writes to it succeed.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Job","MgrCrew","MgrJob","MgrTimestamp","MgrWorker","MgrWorkshift","Pipeline","Review","Timestamp");
    }

    /**
     * Deletes every row from all nine tables but keeps the schema. It must not run on the main
     * thread, and it opens a writable connection.
     */
    @Override
    public void clearAllTables() {
        // The base-class check throws when called on the main thread, unless the database was
        // built to allow that, before any work starts.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // The branch is chosen by platform level. On 21 or later, foreign key checks are deferred
        // inside the transaction. Below 21, for example on level 19, enforcement is switched off
        // before the transaction and back on afterwards.
        final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        try {
            // SQLite ignores a change to foreign_keys made inside a transaction, so on older
            // platforms it has to be turned off before beginTransaction.
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }

            // All nine DELETEs share one transaction, so a failure part way rolls back every table
            // instead of leaving some emptied.
            super.beginTransaction();
            // Deferring moves the foreign key check to commit. By then every table is empty, so
            // the order of the DELETEs below cannot cause a violation.
            if (_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // Deleting Job also removes its Review rows through ON DELETE CASCADE. The later
            // DELETE on Review then clears any rows that remain.
            _db.execSQL("DELETE FROM `Job`");
            _db.execSQL("DELETE FROM `MgrCrew`");
            _db.execSQL("DELETE FROM `MgrJob`");
            _db.execSQL("DELETE FROM `MgrTimestamp`");
            _db.execSQL("DELETE FROM `MgrWorker`");
            _db.execSQL("DELETE FROM `MgrWorkshift`");
            _db.execSQL("DELETE FROM `Pipeline`");
            _db.execSQL("DELETE FROM `Review`");
            _db.execSQL("DELETE FROM `Timestamp`");
            // Only reached when all DELETEs succeed. Without it, endTransaction rolls everything
            // back.
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a DELETE threw, so the transaction is always closed, and it commits
            // or rolls back depending on whether setTransactionSuccessful was reached.
            super.endTransaction();
            // Restores enforcement on older platforms even after a failure, so later writes on
            // this connection are checked again.
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // Forces a full write-ahead-log checkpoint so the deleted pages reach the main file
            // before VACUUM. The cursor is closed at once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If the caller had opened an outer one,
            // the file is not compacted.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Returns the one Job store for this database. The first call creates a JobDaoImpl bound to
     * this instance, and later calls return the same object.
     */
    @Override
    public JobStore jobStore() {
        // Fast path without a lock once the field is set. It depends on the field being volatile
        // to see a fully built object.
        if (jobDao != null) {
            return jobDao;
        } else {
            // Locks on the database itself, which every store getter here also uses. Two threads
            // racing on first use therefore serialise, and the re-check below stops a second
            // instance from being made.
            synchronized(this) {
                if(jobDao == null) {
                    jobDao = new JobDaoImpl(this);
                }
                return jobDao;
            }
        }
    }

    /**
     * Same locked, create-once caching as jobStore, building a CrewDaoImpl and keeping it in
     * crewDao.
     */
    @Override
    public MgrCrewStore mgrCrewStore() {
        if (crewDao != null) {
            return crewDao;
        } else {
            synchronized(this) {
                if(crewDao == null) {
                    crewDao = new CrewDaoImpl(this);
                }
                return crewDao;
            }
        }
    }

    /**
     * Lazily builds a JobDaoImpl2 as the MgrJobStore. It is a different class from the JobDaoImpl
     * behind jobStore().
     */
    @Override
    public MgrJobStore mgrJobStore() {
        if (mgrJobDao != null) {
            return mgrJobDao;
        } else {
            synchronized(this) {
                if(mgrJobDao == null) {
                    mgrJobDao = new JobDaoImpl2(this);
                }
                return mgrJobDao;
            }
        }
    }

    /**
     * Caches the MgrTimestampStore in the field named timestampDao, created once as a
     * TimestampDaoImpl under the database lock.
     */
    @Override
    public MgrTimestampStore mgrTimestampStore() {
        if (timestampDao != null) {
            return timestampDao;
        } else {
            synchronized(this) {
                if(timestampDao == null) {
                    timestampDao = new TimestampDaoImpl(this);
                }
                return timestampDao;
            }
        }
    }

    /**
     * Same create-once pattern, building a MgrWorkerDaoImpl stored in workerDao.
     */
    @Override
    public MgrWorkerStore mgrWorkerStore() {
        if (workerDao != null) {
            return workerDao;
        } else {
            synchronized(this) {
                if(workerDao == null) {
                    workerDao = new MgrWorkerDaoImpl(this);
                }
                return workerDao;
            }
        }
    }

    /**
     * Same create-once pattern, building a MgrWorkshiftDaoImpl stored in workshiftDao.
     */
    @Override
    public MgrWorkshiftStore mgrWorkshiftStore() {
        if (workshiftDao != null) {
            return workshiftDao;
        } else {
            synchronized(this) {
                if(workshiftDao == null) {
                    workshiftDao = new MgrWorkshiftDaoImpl(this);
                }
                return workshiftDao;
            }
        }
    }

    /**
     * Same create-once pattern, building a PipelineDaoImpl stored in pipelineDao.
     */
    @Override
    public PipelineStore pipelineStore() {
        if (pipelineDao != null) {
            return pipelineDao;
        } else {
            synchronized(this) {
                if(pipelineDao == null) {
                    pipelineDao = new PipelineDaoImpl(this);
                }
                return pipelineDao;
            }
        }
    }

    /**
     * Same create-once pattern for the Review table's store. It builds a ReviewDaoImpl stored in
     * reviewDao.
     */
    @Override
    public ReviewStore reviewStore() {
        if (reviewDao != null) {
            return reviewDao;
        } else {
            synchronized(this) {
                if(reviewDao == null) {
                    reviewDao = new ReviewDaoImpl(this);
                }
                return reviewDao;
            }
        }
    }

    /**
     * Caches the TimestampStore in the field named mgrTimestampDao, created once as a
     * TimestampDaoImpl2. Go by the return type rather than the field name when tracing which store
     * is used.
     */
    @Override
    public TimestampStore timestampStore() {
        if (mgrTimestampDao != null) {
            return mgrTimestampDao;
        } else {
            synchronized(this) {
                if(mgrTimestampDao == null) {
                    mgrTimestampDao = new TimestampDaoImpl2(this);
                }
                return mgrTimestampDao;
            }
        }
    }
}
