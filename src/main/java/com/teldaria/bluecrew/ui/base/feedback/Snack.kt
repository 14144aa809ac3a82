/*
 * Shows a Snackbar from literal text or a string resource on the current screen. It prefers a
 * CoordinatorLayout inside the main container and anchors the bar to the top controller's spacer.
 * The snackbar is kept in a field. Its dismissal callback tells the observer only while that field
 * is set, so dismiss(), which clears the field, keeps the observer from being told.
 */
package com.teldaria.bluecrew.ui.base.feedback

import android.app.Activity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.ui.MainActivity
import com.teldaria.bluecrew.ui.base.BaseController
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.google.android.material.snackbar.Snackbar

data class Snack(
    private val text: CharSequence?,
    val textId: Int,
    private val duration: Int,
    private val init: (Snackbar.() -> Unit)?
) : AlertRequest {
    /**
     * A duration of 0 is Snackbar.LENGTH_LONG, while LENGTH_SHORT is -1.
     */
    constructor(text: CharSequence, duration: Int = 0, action: (Snackbar.() -> Unit)? = null) : this(
        text,
        0,
        duration,
        action
    )

    constructor(textId: Int, duration: Int = 0, action: (Snackbar.() -> Unit)? = null) : this(
        null,
        textId,
        duration,
        action
    )
    private var snackbar: Snackbar? = null

    override fun show(activity: Activity, setObserverToNull: () -> Unit) {
        val container =
            activity.findViewById<ChangeHandlerFrameLayout>(ViewIds.container).findViewById<CoordinatorLayout?>(R.id.coordinatorLayout)
                ?: activity.findViewById<ChangeHandlerFrameLayout>(ViewIds.container)

        // The activity must be a MainActivity, or the cast below throws.
        snackbar = Snackbar.make(container, text ?: activity.getString(textId), duration).apply {
            // Anchored to the current controller's spacer, or to nothing when there is none.
            setAnchorView(
                ((activity as MainActivity).router?.backstack?.lastOrNull()?.controller() as? BaseController)?.insetSpacer
            )
            // This runs after the anchor is set, so init can replace the anchor or add actions.
            init?.invoke(this)
            addCallback(object : Snackbar.Callback() {
                override fun onShown(sb: Snackbar?) {
                }

                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    snackbar?.let {
                        setObserverToNull()
                    }
                }
            })
            show()
        }
    }

    override fun dismiss() {
        snackbar?.dismiss()
        snackbar = null
    }
}
