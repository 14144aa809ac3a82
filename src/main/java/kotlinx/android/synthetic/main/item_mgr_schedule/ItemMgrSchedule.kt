// Stands in for the view accessors that kotlin-android-extensions generated for layout/item_mgr_schedule.xml.
package kotlinx.android.synthetic.main.item_mgr_schedule.view

import android.view.View
import android.widget.TextView
import com.teldaria.bluecrew.R

/**
 * All eight accessors are TextViews, so everything these views show is set as text; each read
 * searches the receiver's tree again.
 */
val View.tvClockedIn get() = findViewById<TextView>(R.id.tvClockedIn)
val View.tvClockedOut get() = findViewById<TextView>(R.id.tvClockedOut)
val View.tvDayName get() = findViewById<TextView>(R.id.tvDayName)
val View.tvDayNumber get() = findViewById<TextView>(R.id.tvDayNumber)
val View.tvJobTime get() = findViewById<TextView>(R.id.tvJobTime)
/**
 * tvJobTitle resolves the same app-wide id as item_mgr_workforce's tvJobTitle, and both declare
 * TextView.
 */
val View.tvJobTitle get() = findViewById<TextView>(R.id.tvJobTitle)
val View.tvLunch get() = findViewById<TextView>(R.id.tvLunch)
val View.tvWorkerCount get() = findViewById<TextView>(R.id.tvWorkerCount)
