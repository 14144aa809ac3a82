/*
 * Hosts the onboarding pager as a Conductor controller and hands content and colours to a
 * presenter chosen by the onboarding type in its arguments. The presenter is built with the
 * controller. It pushes pages through setPages when the view is created, and it pushes colours
 * through updateColors on attach and again after each enter transition. The adapter and the circle
 * indicator are kept in step: setPages fills both, and selecting a page moves the indicator.
 * Leaving the screen clears the system UI flags, and destroying the view removes the pager
 * listeners.
 */
package com.teldaria.bluecrew.ui.screens.onboard

import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.OnboardType
import com.teldaria.bluecrew.ui.base.BaseController
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemPagerAdapter
import com.teldaria.bluecrew.ui.base.widgets.listeners.PageChangeListener
import com.teldaria.bluecrew.ui.screens.onboard.items.OnboardItem
import kotlinx.android.synthetic.main.controller_onboard.view.*

class OnboardController(args: Bundle? = null): BaseController(args), View.OnClickListener, PageChangeListener,
    OnboardContract.OnboardView {

    override val layoutRes = R.layout.controller_onboard

    override val isDrawerLocked = true

    // Lives as long as the controller, so each new view reattaches the same adapter, and loadPages
    // then replaces its items.
    private val pagerAdapter = ItemPagerAdapter<OnboardItem>(this)

    // Falls back to LOGIN when the bundle holds no valid type
    val presenter = OnboardPresenterImpl(this, args?.getString(BUNDLE_ONBOARD)?.let { typeString ->
        try {
            // valueOf throws for a name it does not know, so a bundle holding for example "FOO"
            // gives null here and then LOGIN.
            OnboardType.valueOf(typeString)
        } catch (ignored: IllegalArgumentException) {
            null
        }
    } ?: OnboardType.LOGIN)

    // Stores only the enum name, which the primary constructor parses back, so the type survives
    // Conductor rebuilding the controller from its args.
    constructor(onboard: OnboardType): this(bundleOf(BUNDLE_ONBOARD to onboard.name))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return super.onCreateView(inflater, container).apply {
            navigationBarColor = Color.TRANSPARENT
            with (viewPager) {
                adapter = pagerAdapter
                addOnPageChangeListener(this@OnboardController)
            }
            bGetStarted.setOnClickListener(this@OnboardController)
            // Runs while the view is still being built, so the controller's view is not set yet
            // and setPages cannot reach the indicator; onAttach fills in the count.
            presenter.loadPages(orientation == Configuration.ORIENTATION_PORTRAIT)
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        trackScreen("onboard", "OnboardController")
        // Copies the size the adapter received from loadPages in onCreateView.
        view.circleIndicator.count = pagerAdapter.count
        presenter.applyColors()
    }

    override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeStarted(changeHandler, changeType)
        // Clearing all flags on exit also drops the light status bar flag that updateColors may
        // have added.
        if (!changeType.isEnter) {
            systemUiVisibility = 0
        }
    }

    override fun onChangeEnded(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeEnded(changeHandler, changeType)
        if (changeType.isEnter) {
            // Colours are pushed again once the enter transition finishes, on top of the call in
            // onAttach.
            presenter.applyColors()
        }
    }

    override fun onDestroyView(view: View) {
        // Removed before super so the pager keeps no reference back to this controller once its
        // view is gone.
        view.viewPager.clearOnPageChangeListeners()
        super.onDestroyView(view)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bGetStarted -> {
                navigateBack()
            }
            R.id.tvMessage -> {
                // Acts only when the tag is exactly the string ACCEPTABLE_ID; a missing, different
                // or non-string tag does nothing.
                val uri = v.tag as? String?
                if (uri == "ACCEPTABLE_ID") {
                    openUrl("https://help.jobs.example/application-and-hiring-process/the-orientation-interview/acceptable-forms-of-identification-for-the-i9")
                }
            }
        }
    }

    override fun onPageSelected(position: Int) {
        view?.circleIndicator?.position = position
    }

    override fun setPages(vararg pages: OnboardItem) {
        pagerAdapter.items = pages.toList()
        view?.circleIndicator?.count = pages.size
    }

    override fun updateColors(backgroundRes: Int, contentBackground: Int, statusBarColor: Int, indicatorColor: Int, tintLogo: Boolean) {
        // Without a view there is nothing to colour, so the call does nothing.
        val view = view ?: return
        // Zero means no resource; otherwise the drawable goes on the root view of the activity's
        // container, behind the whole window and not just this controller.
        if (backgroundRes != 0) {
            mainActivity?.findViewById<ChangeHandlerFrameLayout>(R.id.container)?.rootView?.setBackgroundResource(backgroundRes)
        }
        // The default of Color.TRANSPARENT is 0, so it leaves the current content background
        // unchanged.
        if (contentBackground != 0) {
            this.contentBackground = contentBackground
        }
        if (statusBarColor != 0) {
            this.statusBarColor = statusBarColor
        }
        // Unlike the other values, the indicator colour is always applied, even when it is 0.
        view.circleIndicator.indicatorColor = indicatorColor
        if (tintLogo) {
            view.blueCrewLogo.setColors(view.getColorCompat(R.color.primary),
                view.getColorCompat(R.color.accent),
                view.getColorCompat(R.color.primary_800),
                view.getColorCompat(R.color.primary))
            // The light status bar flag exists only from API 23 (M); OR-ing it in keeps the flags
            // that are already set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    companion object {
        /**
         * The key under which the secondary constructor stores the onboarding type's name.
         */
        private const val BUNDLE_ONBOARD = "BUNDLE_ONBOARD"
    }
}
