/*
 * Sets the view's tvEmptyState text to the no-matches string; a view without that child throws.
 */
package com.teldaria.bluecrew.ui.screens.mgrworkforce

import android.view.View
import android.widget.TextView
import com.teldaria.bluecrew.R

object ShowEmptyStateAction : (View) -> Unit {
    override fun invoke(view: View) {
        view.findViewById<TextView>(R.id.tvEmptyState).setText(R.string.placeholder_no_matches)
    }
}
