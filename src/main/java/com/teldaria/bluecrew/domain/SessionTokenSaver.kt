/*
 * Calls deleteJob on the job store with the constructor's token; the second argument is unused.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase

class SessionTokenSaver(private val token: String) : (AppDatabase, String) -> Unit {
    override fun invoke(database: AppDatabase, _t: String) {
        database.jobStore().deleteJob((token))
    }
}
