/*
 * Owns the app's single Room database and runs transactions and table clearing on an IO-scheduled
 * Completable. Both calls are fire-and-forget, so callers get no completion signal and failures
 * reach only the crash log.
 */
package com.teldaria.bluecrew.domain

import android.annotation.SuppressLint
import androidx.room.Room
import com.teldaria.bluecrew.appContext
import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.util.subscribeOnIo
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.crashlytics.android.Crashlytics
import io.reactivex.Completable

/**
 * Access point for operations on the local database.
 */
@SuppressLint("CheckResult")
object DatabaseHelper {

    /**
     * Built once, on first access of the object. The destructive fallback means a schema version
     * change without a migration drops and recreates all tables, losing the stored data.
     */
    val database = Room.databaseBuilder(appContext, AppDatabase::class.java, "BlueCrew")
            .fallbackToDestructiveMigration()
            .build()

    /**
     * Runs [f] in a database transaction on a background thread.
     */
    fun runTransaction(f: AppDatabase.() -> Unit) {
        Completable.fromAction { database.runInTransaction { f(database) } }
                .subscribeOnIo()
                .subscribe({}, { error ->
                    if (error.reportNonNetworkError()) {
                        Crashlytics.logException(error.fillInStackTrace())
                    }
                })
    }

    /**
     * Clears all tables.
     */
    fun clearAll() {
        Completable.fromAction { database.clearAllTables() }
                .subscribeOnIo()
                .subscribe({}, { error ->
                    if (error.reportNonNetworkError()) {
                        Crashlytics.logException(error.fillInStackTrace())
                    }
                })
    }
}
