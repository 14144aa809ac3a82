/*
 * Gives demo fragments the database and user of the attached screen, casting screenView to
 * WorkerScreenContract.WorkerScreenView on each access.
 */
package com.teldaria.bluecrew.ui.base

import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.models.User

abstract class BaseDemoFragment : BaseScreenHelper(), WorkerScreenContract.WorkerViewProvider
{
    override val database get() = (screenView as WorkerScreenContract.WorkerScreenView).database
    val user get() = (screenView as WorkerScreenContract.WorkerScreenView).user
}
