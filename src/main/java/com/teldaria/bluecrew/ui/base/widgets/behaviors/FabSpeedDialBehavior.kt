package com.teldaria.bluecrew.ui.base.widgets.behaviors

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.ui.base.widgets.BottomNav
import com.teldaria.bluecrew.ui.base.widgets.FabSpeedDial
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

class FabSpeedDialBehavior(context: Context? = null, attrs: AttributeSet? = null) : CoordinatorLayout.Behavior<View>(context, attrs) {
    private var bottomNavY: Float = Float.MAX_VALUE
    private var snackbarY: Float = Float.MAX_VALUE

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean = dependency is BottomNav || dependency is Snackbar.SnackbarLayout

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: View, dependency: View) {
        when (dependency) {
            is Snackbar.SnackbarLayout -> {
                // Once the snackbar is gone, its position is reset and the bottom nav alone
                // decides the offset again.
                snackbarY = Float.MAX_VALUE
                // The buttons are moved again for the positions now known. The parent is neither a
                // snackbar nor the bottom nav, so no position is read from it.
                onDependentViewChanged(parent, child, parent)
            }
        }
    }

    /**
     * Only FabSpeedDial children are moved. Returning false for any other child reports no change.
     */
    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        if (child is FabSpeedDial) {
            if (dependency is Snackbar.SnackbarLayout) snackbarY = dependency.y
            if (dependency is BottomNav) bottomNavY = dependency.y

            // move the buttons up when the snackbar or bottom nav would cover them
            val translationValue = (minOf(snackbarY, bottomNavY) - child.bottom).coerceAtMost(0f)
            // A snackbar top at 1800 with a child bottom at 1900 gives -100. The value is capped
            // at 0, so the buttons never move down.
            val fab = child.findViewById<FloatingActionButton>(ViewIds.fab)
            fab.translationY = translationValue

            // The menu gets the same translation so it stays aligned with the fab.
            val menu = child.findViewById<LinearLayout>(ViewIds.menuItemsLayout)
            menu.translationY = translationValue

            return true
        }

        return false
    }
}
