/*
 * Declares storage for MgrCrew records: a Flowable of all crews, single and bulk saves, deletion
 * by int id, and clearing.
 */
package com.teldaria.bluecrew.data.dao

import com.teldaria.bluecrew.data.models.MgrCrew

import io.reactivex.Flowable

interface MgrCrewStore {
    fun observeCrews(): Flowable<List<MgrCrew>>
    fun saveCrew(crew: MgrCrew)
    fun saveCrews(crews: List<MgrCrew>)
    fun deleteCrew(id: Int)
    fun clear()
}
