// Stands in for the view accessors that kotlin-android-extensions generated for layout/controller_find.xml.
package kotlinx.android.synthetic.main.controller_find.view

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.R

/**
 * bSortDate to bSortTime are read as TextView; a click listener works on any View, so no Button
 * type is needed to handle taps.
 */
val View.bSortDate get() = findViewById<TextView>(R.id.bSortDate)
val View.bSortDistance get() = findViewById<TextView>(R.id.bSortDistance)
val View.bSortDuration get() = findViewById<TextView>(R.id.bSortDuration)
val View.bSortPay get() = findViewById<TextView>(R.id.bSortPay)
val View.bSortTime get() = findViewById<TextView>(R.id.bSortTime)
val View.rvFindJobs get() = findViewById<RecyclerView>(R.id.rvFindJobs)
/**
 * swipeRefresh and toolbar resolve the same app-wide ids as the same-named properties in other
 * layouts' packages; importing another package still compiles, and only the declared type changes.
 */
val View.swipeRefresh get() = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
val View.toolbar get() = findViewById<Toolbar>(R.id.toolbar)
