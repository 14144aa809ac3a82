/*
 * Declares a Room database as an abstract class exposing one accessor per store; a concrete
 * subclass provides every accessor, and callers reach each table's queries through these methods.
 */
package com.teldaria.bluecrew.data

import androidx.room.RoomDatabase

import com.teldaria.bluecrew.data.dao.JobStore
import com.teldaria.bluecrew.data.dao.MgrCrewStore
import com.teldaria.bluecrew.data.dao.MgrJobStore
import com.teldaria.bluecrew.data.dao.MgrTimestampStore
import com.teldaria.bluecrew.data.dao.MgrWorkerStore
import com.teldaria.bluecrew.data.dao.MgrWorkshiftStore
import com.teldaria.bluecrew.data.dao.PipelineStore
import com.teldaria.bluecrew.data.dao.ReviewStore
import com.teldaria.bluecrew.data.dao.TimestampStore

abstract class AppDatabase : RoomDatabase() {
    abstract fun jobStore(): JobStore

    abstract fun timestampStore(): TimestampStore

    abstract fun mgrWorkerStore(): MgrWorkerStore

    abstract fun reviewStore(): ReviewStore

    abstract fun mgrCrewStore(): MgrCrewStore

    /**
     * The Mgr-prefixed accessors are separate stores from their similarly named counterparts, such
     * as mgrJobStore beside jobStore, so callers must pick the matching one.
     */
    abstract fun mgrJobStore(): MgrJobStore

    abstract fun mgrTimestampStore(): MgrTimestampStore

    abstract fun pipelineStore(): PipelineStore

    abstract fun mgrWorkshiftStore(): MgrWorkshiftStore
}
