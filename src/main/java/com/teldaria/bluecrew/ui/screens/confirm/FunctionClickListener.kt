/*
 * Wraps a lambda as a View.OnClickListener and passes the clicked view to it.
 */
package com.teldaria.bluecrew.ui.screens.confirm

import android.view.View

internal class FunctionClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        callback.invoke(v)
    }
}
