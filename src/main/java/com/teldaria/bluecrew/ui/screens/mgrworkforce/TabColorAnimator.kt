/*
 * Recolors the workforce screen when the bottom-nav section changes, acting as a view-property
 * animation listener. On start it fades the app bar and status bar from the previous section's
 * colors to the new section's colors. After a short delay it refreshes the controller and retints
 * the title, icons, tabs and profile header, using dark text for ratings and white text elsewhere.
 * lastTabId carries the previous section from one start to the next, and controller.loading stays
 * true from start until end.
 */
package com.teldaria.bluecrew.ui.screens.mgrworkforce

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.getTintedDrawable
import com.crashlytics.android.Crashlytics
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

class TabColorAnimator(private val rootView: View, private val controller: MgrWorkforceController)
    : ViewPropertyAnimatorListenerAdapter() {

    /**
     * Holds the section whose colors the next fade starts from; it begins as the selection at
     * construction and is updated on every start.
     */
    private var lastTabId = controller.selectedBottomNavId

    // Bar color for a bottom nav item; `pressed` picks the darker shade
    fun tabColorFor(tabId: Int, pressed: Boolean = false): Int = when (tabId) {
        // Crews use the accent pair and ratings the light grey pair. Every other id, hours and
        // timeclock included, uses the primary pair.
        R.id.bn_crews -> rootView.getColorCompat(if (pressed) R.color.accent_700 else R.color.accent)
        R.id.bn_ratings -> rootView.getColorCompat(if (pressed) R.color.grey_400 else R.color.grey_100)
        else -> rootView.getColorCompat(if (pressed) R.color.primary_dark else R.color.primary)
    }

    override fun onAnimationStart(animation: View) {
        controller.loading = true
        // All four colors are read before lastTabId is overwritten, so the old section supplies
        // the start of each fade.
        val primaryColorPressed = tabColorFor(lastTabId, true)
        val primaryColorUnPressed = tabColorFor(lastTabId)
        val colorTabPressed = tabColorFor(controller.selectedBottomNavId, true)
        val colorTabUnpressed = tabColorFor(controller.selectedBottomNavId)
        lastTabId = controller.selectedBottomNavId

        // Both fades wait 180 ms and run for 70 ms, so the bars settle at about 250 ms.
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), primaryColorUnPressed, colorTabUnpressed).apply {
            startDelay = 180L
            duration = 70L
            addUpdateListener { animator -> rootView.findViewById<AppBarLayout>(ViewIds.appBar).setBackgroundColor((animator.animatedValue as Int)) }
        }
        colorAnimation.start()

        val animatorAOS = ValueAnimator.ofObject(ArgbEvaluator(), primaryColorPressed, colorTabPressed).apply {
            startDelay = 180L
            duration = 70L
            // Status-bar updates are dropped while the controller is not attached.
            addUpdateListener { animator -> if (controller.isAttached)
                controller.statusBarColor = animator.animatedValue as Int
            }
        }
        animatorAOS.start()
        // The retint runs at 215 ms, inside the fades' 180 to 250 ms window. Any exception it
        // throws is caught here, and only those that reportNonNetworkError accepts are sent to
        // Crashlytics.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                // Ratings has the light grey bar, so it alone gets black text and an accent tab
                // indicator.
                val showBlackText = controller.selectedBottomNavId == R.id.bn_ratings
                val textColor = if (showBlackText) rootView.getColorCompat(R.color.black_t87) else rootView.getColorCompat(R.color.white)
                controller.onRefresh()
                controller.mainActivity?.findViewById<LinearLayout>(R.id.profile)?.setBackgroundColor(colorTabUnpressed)
                controller.mainActivity?.findViewById<TextView>(R.id.tvUserName)?.setTextColor(textColor)
                rootView.apply {
                    findViewById<Toolbar>(ViewIds.toolbar).title = controller.formatTitle(textColor)
                    findViewById<Toolbar>(ViewIds.toolbar).navigationIcon =
                            rootView.getTintedDrawable(io.intercom.android.sdk.fcm.R.drawable.intercom_back, textColor)
                    findViewById<TabLayout>(ViewIds.tabLayout).setTabTextColors(
                            if (showBlackText) rootView.getColorCompat(R.color.black_t87)
                            else rootView.getColorCompat(R.color.white),
                            textColor)
                    findViewById<TabLayout>(ViewIds.tabLayout).setSelectedTabIndicatorColor(
                            rootView.getColorCompat(if (showBlackText) R.color.accent_500 else R.color.white))
                    findViewById<ImageButton>(ViewIds.bSelectAll).setColorFilter(textColor)
                    // The tab container is hidden when the section has no tabs, as with hours.
                    findViewById<LinearLayout>(ViewIds.llTabContainer).visibility =
                            if (findViewById<TabLayout>(ViewIds.tabLayout).tabCount > 0) View.VISIBLE else View.GONE
                }
            } catch (e: Exception) {
                if (e.reportNonNetworkError()) {
                    Crashlytics.logException(e.fillInStackTrace())
                }
            }
        }, 215L)
    }

    override fun onAnimationEnd(animation: View) {
        // Loading is cleared first. A list stored on controller.workforce is then shown and the
        // field nulled, so a later end shows a list only if a new one has been stored.
        controller.loading = false
        val localList = controller.workforce
        if (localList != null) {
            controller.showWorkers(localList)
            controller.workforce = null
        }
    }

}
