/*
 * Declares the two sides of the crew edit screen: the view shows a title error, moves one worker
 * between the crew list and the other list, and fills both lists.
 */
package com.teldaria.bluecrew.ui.screens.mgrcrew.edit

import androidx.annotation.StringRes
import com.teldaria.bluecrew.ui.base.BaseViewCallbacks
import com.teldaria.bluecrew.ui.base.BaseViewState

interface MgrCrewEditContract {

    interface View2: BaseViewState {

        fun showTitleError(@StringRes messageRes: Int)
        fun addCrewMember(worker: MgrCrewWorkerItem)
        fun removeCrewMember(worker: MgrCrewWorkerItem)
        fun showMembers(crewWorkers: List<MgrCrewWorkerItem>, otherWorkers: List<MgrCrewWorkerItem>)
    }

    interface Presenter: BaseViewCallbacks
}
