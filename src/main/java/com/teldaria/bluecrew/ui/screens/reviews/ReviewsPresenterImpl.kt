/*
 * Loads, votes on and refreshes reviews for one job. loadReviews watches the local review store,
 * maps each emission to rows and shows them on the main thread. Only that path calls showReviews,
 * so vote updates and refreshes reach the screen only as store emissions. rateReview updates the
 * stored counts at once and sends the vote to the API unless the user is a demo user. Every
 * subscription is added to the view's disposable. Errors go to Crashlytics only when
 * reportNonNetworkError returns true.
 */
package com.teldaria.bluecrew.ui.screens.reviews

import android.os.Handler
import android.os.Looper
import com.teldaria.bluecrew.data.models.Review
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileSingle
import com.teldaria.bluecrew.ui.base.extensions.updateReview
import com.teldaria.bluecrew.ui.base.items.ReviewItem
import com.crashlytics.android.Crashlytics
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class ReviewsPresenterImpl(controller: ReviewsController, private val jobId: String, private val companyId: String) : BaseDemoFragment(), ReviewsContract.ReviewsPresenter {

    val view: ReviewsContract.ReviewsView = controller
    override val screenView get() = view

    fun loadReviews() {
        database.reviewStore().observeReviews(jobId).map { reviews -> ReviewItemsMapper(view, reviews).toItems() }.observeOnMainThread().subscribe(
                { view.showReviews(it) },
                LoadErrorHandler
        ).addTo(view.disposable)
    }

    fun rateReview(item: ReviewItem, myRating: Int) {
        // Demo users skip the network call but still get the local count change below.
        if (!user.isDemo) {
            BlueCrewApi.rateReview(item.reviewId, myRating).subscribe(EmptyAction, RateErrorHandler).addTo(view.disposable)
        }
        // The deltas compare the old and new rating. For example, old 1 and new 0 give up -1 and
        // down 0; old -1 and new 1 give up +1 and down -1.
        val upvoteChange = if (item.myRating == 1 && myRating != 1) -1
        else if (item.myRating != 1 && myRating == 1) 1
        else 0
        val downvoteChange = if (item.myRating == -1 && myRating != -1) -1
        else if (item.myRating != -1 && myRating == -1) 1
        else 0
        // The new counts are built from the item's own values, not from the stored record, and
        // they are written whether or not the API call succeeds.
        database.reviewStore().updateReview(item.reviewId) {
            it.copy(down = item.downvotes + downvoteChange, myRating = myRating, up = item.upvotes + upvoteChange)
        }.addTo(view.disposable)
    }

    fun refresh() {
        // Demo mode shows the spinner for 150 ms and then hides it, without fetching anything.
        if (user.isDemo) {
            val layout = view.refreshLayout
            layout?.isRefreshing = true
            Handler(Looper.getMainLooper()).postDelayed(
                    object : Runnable {
                        override fun run() {
                            layout?.isRefreshing = false
                        }

                    },
                    150
            )
        } else {
            // The refresh layout is supplied through a lambda, so the current one is read when
            // refreshWhileSingle uses it.
            BlueCrewApi.getReviews(database, jobId, companyId).refreshWhileSingle { view.refreshLayout }.subscribe(
                    ReviewListConsumer,
                    RefreshErrorHandler
            ).addTo(view.disposable)
        }
    }

    /**
     * The error handlers are stateless singletons that ignore errors for which
     * reportNonNetworkError returns false.
     */
    private object LoadErrorHandler : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            if (t.reportNonNetworkError()) {
                Crashlytics.logException(t.fillInStackTrace())
            }
        }

    }

    /**
     * This handler serves the vote request only; a failure here does not undo the local count
     * update.
     */
    private object RateErrorHandler : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            if (t.reportNonNetworkError()) {
                Crashlytics.logException(t.fillInStackTrace())
            }
        }

    }

    private object RefreshErrorHandler : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            if (t.reportNonNetworkError()) {
                Crashlytics.logException(t.fillInStackTrace())
            }
        }

    }

    /**
     * The fetched list is discarded here, so showReviews is never called on the refresh path.
     */
    private object ReviewListConsumer : Consumer<List<Review>> {

        override fun accept(reviews: List<Review>) {

        }

    }

    /**
     * The vote request needs no handling on completion.
     */
    private object EmptyAction : Action {

        override fun run() {}

    }

}
