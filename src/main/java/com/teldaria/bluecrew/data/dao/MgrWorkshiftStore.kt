/*
 * Declares storage for MgrWorkshift records: a Flowable over a Date range, a one-shot Single
 * lookup that needs both the workshift id and the worker id, saves, and deletion by Long ids.
 */
package com.teldaria.bluecrew.data.dao

import com.teldaria.bluecrew.data.models.MgrWorkshift

import io.reactivex.Flowable
import io.reactivex.Single

import java.util.Date

interface MgrWorkshiftStore {
    fun observeWorkshifts(start: Date, end: Date): Flowable<List<MgrWorkshift>>
    fun getWorkshift(workshiftId: Int, workerId: Int): Single<MgrWorkshift>
    fun saveWorkshifts(workshifts: List<MgrWorkshift>)
    fun saveWorkshift(workshift: MgrWorkshift)
    fun deleteWorkshifts(ids: List<Long>)
    fun clear()
}
