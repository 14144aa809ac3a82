package com.teldaria.bluecrew.ui.base.feedback

import android.app.Activity

/**
 * Implementations guard setObserverToNull on their own stored reference, so it fires only while
 * that reference is set.
 */
interface AlertRequest {
    /**
     * Shows the alert. The alert keeps its own reference to what it shows. [setObserverToNull] is invoked
     * when the shown alert goes away, so the observer can drop its reference to the alert.
     */
    fun show(activity: Activity, setObserverToNull: () -> Unit)

    /**
     * Dismisses the alert if it is being shown and drops the alert's own reference to it.
     */
    fun dismiss()
}
