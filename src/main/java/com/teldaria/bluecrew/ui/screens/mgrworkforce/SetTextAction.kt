package com.teldaria.bluecrew.ui.screens.mgrworkforce

import android.view.View
import android.widget.TextView

/** Binds a crew name to its chip in the worker sheet. */
object SetTextAction : (View, Int, String) -> Unit {
    override fun invoke(view: View, position: Int, text: String) {
        (view as TextView).text = text
    }
}
