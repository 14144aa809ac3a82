/*
 * Declares the reviews screen roles: the view takes mapped ReviewItem rows to display, and the
 * presenter adds nothing beyond providing the worker view.
 */
package com.teldaria.bluecrew.ui.screens.reviews

import com.teldaria.bluecrew.ui.base.BaseContract
import com.teldaria.bluecrew.ui.base.WorkerScreenContract
import com.teldaria.bluecrew.ui.base.items.ReviewItem

interface ReviewsContract {

    interface ReviewsPresenter : WorkerScreenContract.WorkerViewProvider

    interface ReviewsView : BaseContract.BaseView {

        fun showReviews(reviews: List<ReviewItem>)

    }

}
