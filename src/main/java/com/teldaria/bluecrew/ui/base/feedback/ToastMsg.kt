/*
 * Shows a short Toast from a string or a resource id. After a fixed delay it tells the observer
 * the toast has gone, unless dismiss() cleared it first.
 */
package com.teldaria.bluecrew.ui.base.feedback

import android.app.Activity
import android.os.Handler
import android.widget.Toast

data class ToastMsg(
    private val msg: String?,
    private val msgId: Int,
    private val duration: Int
) : AlertRequest {
    constructor(msg: String, duration: Int = 0) : this(msg, 0, duration)
    constructor(msgId: Int, duration: Int = 0) : this(null, msgId, duration)

    private var toast: Toast? = null

    override fun show(activity: Activity, setObserverToNull: () -> Unit) {
        toast = Toast.makeText(
            activity,
            msg ?: activity.getString(msgId),
            Toast.LENGTH_SHORT /* The stored duration is not used here. */
        )

        // The toast is always LENGTH_SHORT here, so this resolves to 4000 ms.
        val showDurationMillis = toast?.duration?.let {
            when (it) {
                Toast.LENGTH_SHORT -> 4000L
                Toast.LENGTH_LONG -> 7000L
                else -> toast!!.duration.toLong()
            }
        }

        // Handler() uses the calling thread's Looper, so show() must run on a thread that has one,
        // such as the main thread.
        Handler().postDelayed({
            toast?.let {
                setObserverToNull()
            }
        }, showDurationMillis!!)

        toast!!.show()
    }

    override fun dismiss() {
        toast?.cancel()
        toast = null
    }
}
