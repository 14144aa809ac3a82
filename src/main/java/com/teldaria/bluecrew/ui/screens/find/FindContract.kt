/*
 * Sets out what the find-jobs screen exposes: a host role with no members of its own, and a view
 * that takes ready-built rows with the sort they follow.
 */
package com.teldaria.bluecrew.ui.screens.find

import com.teldaria.bluecrew.data.enums.JobSortType
import com.teldaria.bluecrew.ui.base.BaseContract
import com.teldaria.bluecrew.ui.base.WorkerScreenContract
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem

interface FindContract {
    //Presenter Methods
    interface Host : WorkerScreenContract.WorkerViewProvider {

    }

    //View Methods
    interface View2 : BaseContract.BaseView {
        /**
         * The sort type travels with the items so the view can mark the matching sort button.
         */
        fun showJobs(jobs: List<ListItem>, sortType: JobSortType)
    }
}
