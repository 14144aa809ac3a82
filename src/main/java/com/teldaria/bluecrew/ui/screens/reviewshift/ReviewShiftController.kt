/*
 * Runs the screen where a worker rates a finished shift. Moving the star bar sets the prompt text
 * and switches the category toggles between positive and negative wording. Tapping a toggle
 * reveals the free-text review and the send button. Sending collects the checked categories and
 * passes them to the presenter with the job id, rating and text. Toggle states go through the
 * saved instance state, and a global layout listener added in setupDrawer and removed in onDetach
 * resizes the send button.
 */
package com.teldaria.bluecrew.ui.screens.reviewshift

import com.teldaria.bluecrew.ui.base.feedback.Snack as SnackbarMessage
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ToggleButton

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.ui.base.WorkerController
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.getString
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.teldaria.bluecrew.ui.base.extensions.setClickListenerOnAll
import com.teldaria.bluecrew.ui.base.extensions.setErrorState
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.teldaria.bluecrew.ui.screens.reviewshift.ReviewShiftContract.ReviewShiftContractView
import com.teldaria.bluecrew.ui.base.widgets.listeners.TextWatcherListener
import com.crashlytics.android.Crashlytics
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.android.synthetic.main.controller_review_shift.view.*

class ReviewShiftController(
    args: Bundle? = null
) : WorkerController(args),
    View.OnClickListener,
    ViewTreeObserver.OnGlobalLayoutListener,
    ReviewShiftContractView {

    @LayoutRes
    override val layoutRes: Int = R.layout.controller_review_shift
    override val isDrawerLocked: Boolean = true

    // Created eagerly with this controller as its view, so it exists before any view is inflated.
    val presenter: ReviewShiftPresenter = ReviewShiftPresenter(this)

    // Stores both values in the args bundle under the keys read back in onCreateView and when
    // sending.
    constructor(jobId: String, companyName: String) : this(
        bundleOf("BUNDLE_JOB_ID" to jobId, "BUNDLE_COMPANY_NAME" to companyName)
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup) =
        super.onCreateView(inflater, container).apply {
            navigationBarColor = getColorCompat(R.color.primary_600)
            setClickListenerOnAll(
                bCoworkers,
                bEnvironment,
                bManager,
                bSafety,
                bWage,
                fabSend
            )

            // Falls back to an empty name if the bundle lacks it, so the prompt strings are still
            // formatted.
            val companyName = args.getString("BUNDLE_COMPANY_NAME") ?: ""
            ratingBar.setOnRatingBarChangeListener { ratingBar, rating, _ ->

                if (rating < 1F) ratingBar.rating = 1F

                val category = tvCategoryPrompt
                // Only exact whole values match, so a value such as 3.5 leaves the previous prompt
                // text in place.
                category.text = when (rating) {
                    1F, 2F -> getString(R.string.rate_company_1_2, companyName)
                    3F -> getString(R.string.rate_company_3, companyName)
                    4F -> getString(R.string.rate_company_4, companyName)
                    5F -> getString(R.string.rate_company_5, companyName)
                    else -> category.text
                }

                // Only 4 and 5 count as good, so 3 stars gets the negative labels.
                val isGood = rating > 3F
                bCoworkers.setToggleLabel(if (isGood) R.string.good_co_workers else R.string.bad_co_workers)
                bEnvironment.setToggleLabel(if (isGood) R.string.good_environment else R.string.bad_environment)
                bManager.setToggleLabel(if (isGood) R.string.good_manager else R.string.bad_manager)
                bWage.setToggleLabel(if (isGood) R.string.good_wage else R.string.bad_wage)
                bSafety.apply {
                    visibility = if (isGood) View.GONE else View.VISIBLE
                    // Safety is hidden for good ratings and also unchecked, so a toggle the user
                    // can't see is never sent as a category.
                    if (isGood) isChecked = false
                }

                // Runs only while the prompt is still invisible, so the reveal happens once, with
                // the two button rows staggered 150 and 300 ms after the prompt.
                if (category.visibility == View.INVISIBLE) {
                    category.fadeIn()
                    buttonBar1.fadeIn(150L)
                    buttonBar2.fadeIn(300L)
                }
            }

            inputReview.isCounterEnabled = true
            inputReview.counterMaxLength = 1000
            inputReview.editText?.addTextChangedListener(object : TextWatcherListener {
                override fun afterTextChanged(s: Editable?) {
                    val review = s?.toString() ?: ""

                    // scroll down when the content has grown past the visible area
                    val vsBottom = linearLayoutContent.bottom - (nestedScrollView.height + nestedScrollView.scrollY)
                    if (vsBottom > 0) nestedScrollView.smoothScrollTo(0, linearLayoutContent.bottom)

                    // Blank text clears the error, and non-blank text under 100 characters shows
                    // it. Sending still accepts anything from 50 characters.
                    val errorState = review.isNotBlank() && review.length < 100
                    inputReview.setErrorState(errorState, R.string.error_review_too_short)
                }
            })
        }

    override fun setupDrawer(view: View) {
        super.setupDrawer(view)
        trackScreen("review_shift", "ReviewShiftController")
        view.run {
            // Registered each time the drawer is set up and removed in onDetach, so the listener
            // does not outlive the view.
            coordinatorLayout.viewTreeObserver.addOnGlobalLayoutListener(this@ReviewShiftController)

            // Covers toggles that are already checked, as after a restore: prompt and input are
            // shown again without taking focus.
            if (bCoworkers.isChecked || bEnvironment.isChecked || bManager.isChecked ||
                bSafety.isChecked || bWage.isChecked
            ) {
                tvReviewPrompt.fadeIn()
                inputReview.fadeIn(200L)
                // The send button appears 250 ms after the fades start. A failure in show is
                // caught and only reported when reportNonNetworkError returns true.
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        fabSend.show()
                    } catch (ex: Exception) {
                        if (ex.reportNonNetworkError()) {
                            Crashlytics.logException(ex.fillInStackTrace())
                        }
                    }
                }, 250L)
            }
        }
    }

    override fun onDetach(view: View) {
        view.coordinatorLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        super.onDetach(view)
    }

    // Skipped when there is no view. The keys must match those read in onRestoreInstanceState.
    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            view?.run {
                putBoolean("COWORKERS", bCoworkers.isChecked)
                putBoolean("ENVIRONMENT", bEnvironment.isChecked)
                putBoolean("MANAGER", bManager.isChecked)
                putBoolean("SAFETY", bSafety.isChecked)
                putBoolean("WAGE", bWage.isChecked)
            }
        }
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {

        savedInstanceState.run {

            view?.run {
                // A missing key reads as false, leaving that toggle unchecked.
                bCoworkers.isChecked = getBoolean("COWORKERS")
                bEnvironment.isChecked = getBoolean("ENVIRONMENT")
                bManager.isChecked = getBoolean("MANAGER")
                bSafety.isChecked = getBoolean("SAFETY")
                bWage.isChecked = getBoolean("WAGE")
            }
        }
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Any toggle tap reveals the review prompt, unchecking included.
            R.id.bCoworkers, R.id.bEnvironment, R.id.bManager, R.id.bSafety, R.id.bWage -> {
                revealReviewPrompt()
            }
            R.id.fabSend ->
                view?.run {
                    hideKeyboard()
                    // Fixed English names in a fixed order, joined with commas and no spaces. For
                    // example, Manager and Wage checked give "Manager,Wage", and none checked
                    // gives an empty string.
                    val pros = mutableListOf<String>()
                    if (bCoworkers.isChecked) pros.add("Co-workers")
                    if (bEnvironment.isChecked) pros.add("Environment")
                    if (bManager.isChecked) pros.add("Manager")
                    if (bSafety.isChecked) pros.add("Safety")
                    if (bWage.isChecked) pros.add("Wage")
                    val categoryRating = pros.joinToString(",")

                    showSheet(SnackbarMessage(R.string.snack_review_sending))
                    // The rating is truncated to Int. Trimmed text under 50 characters is sent as
                    // empty, and the final flag is true only for a 5-star rating.
                    presenter.submitReview(
                        args.getString("BUNDLE_JOB_ID") ?: "",
                        ratingBar.rating.toInt(),
                        categoryRating,
                        inputReview.getText().trim().run { if (length < 50) "" else this },
                        ratingBar.rating.toInt() > 4
                    )
                }
        }
    }

    // shrinks the send button while the keyboard covers a large part of the screen
    override fun onGlobalLayout() {
        // heightDiff is the root height minus the bottom of the visible window frame. For example,
        // root 2000 and visible bottom 1400 give 600, which is above 300 (15%), so the button
        // becomes mini.
        view?.run {
            val rootHeight = coordinatorLayout.rootView.height
            val heightDiff = rootHeight -
                Rect().apply {
                    coordinatorLayout.getWindowVisibleDisplayFrame(this)
                }.bottom
            fabSend.setSize(if (heightDiff > rootHeight * 0.15) FloatingActionButton.SIZE_MINI else FloatingActionButton.SIZE_NORMAL)
        }
    }

    // Does nothing for a view that is already visible at full alpha. Otherwise it starts from
    // transparent so that both GONE and INVISIBLE views fade in over 250 ms after the delay.
    private fun View.fadeIn(delay: Long = 0L) {
        if (visibility != View.VISIBLE || alpha != 1F) {
            alpha = 0F
            visibility = View.VISIBLE
            ViewCompat.animate(this)
                .alpha(1F)
                .setStartDelay(delay)
                .setDuration(250L)
                .start()
        }
    }

    // Sets the checked and unchecked text to the same string, so the label does not change when
    // the toggle flips.
    private fun ToggleButton.setToggleLabel(@StringRes str: Int) {
        text = getString(str).also {
            textOn = it
            textOff = it
        }
    }

    private fun revealReviewPrompt() {
        view?.run {
            // The invisible prompt acts as a one-time guard: later toggle taps do not refocus the
            // input or show the button again.
            if (tvReviewPrompt.visibility == View.INVISIBLE) {
                tvReviewPrompt.fadeIn()
                val wasGone = inputReview.visibility == View.GONE
                inputReview.fadeIn(200L)
                inputReview.requestFocus()
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        fabSend.show()
                    } catch (ex: Exception) {
                        if (ex.reportNonNetworkError()) {
                            Crashlytics.logException(ex.fillInStackTrace())
                        }
                    }
                }, 250L)
            }
        }
    }

    companion object
}
