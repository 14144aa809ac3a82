/*
 * Read-modify-write helpers for four stores. Each one loads a single record by its key and passes
 * it through f. It then hands the result to the store's matching save method. Errors go to that
 * record type's error logger, not to the caller. Each helper returns the Disposable from
 * subscribe, which the caller can keep in order to cancel the update.
 */
package com.teldaria.bluecrew.ui.base.extensions

import com.teldaria.bluecrew.data.dao.JobStore
import com.teldaria.bluecrew.data.dao.MgrWorkerStore
import com.teldaria.bluecrew.data.dao.MgrWorkshiftStore
import com.teldaria.bluecrew.data.dao.ReviewStore
import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.data.models.MgrWorker
import com.teldaria.bluecrew.data.models.MgrWorkshift
import com.teldaria.bluecrew.data.models.Review
import com.teldaria.bluecrew.data.util.subscribeOnIo

fun JobStore.updateJob(jobId: String, f: (Job) -> Job) = findJob(jobId)
  .subscribeOnIo()
  .subscribe({ saveJob(f(it)) }, JobErrorLogger)

fun MgrWorkerStore.updateWorker(workerId: Int, f: (MgrWorker) -> MgrWorker) = getWorker(workerId)
  .subscribeOnIo()
  .subscribe({ saveWorker(f(it)) }, WorkerErrorLogger)

fun MgrWorkshiftStore.updateWorkshift(jobId: Int, shift: Int, f: (MgrWorkshift) -> MgrWorkshift) =
  getWorkshift(jobId, shift)
    .subscribeOnIo()
    .subscribe({ saveWorkshift(f(it)) }, WorkshiftErrorLogger)

fun ReviewStore.updateReview(id: Int, f: (Review) -> Review) = getReview(id)
  .subscribeOnIo()
  .subscribe({ saveReview(f(it)) }, ReviewErrorLogger)
