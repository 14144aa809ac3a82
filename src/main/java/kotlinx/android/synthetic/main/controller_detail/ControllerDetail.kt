// Stands in for the view accessors that kotlin-android-extensions generated for layout/controller_detail.xml.
package kotlinx.android.synthetic.main.controller_detail.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import com.teldaria.bluecrew.R

/**
 * Each getter searches the receiver's tree on every read; if two views in that tree share an id,
 * which one comes back depends on the search order.
 */
val View.bClock get() = findViewById<MaterialButton>(R.id.bClock)
val View.bLunchStart get() = findViewById<MaterialButton>(R.id.bLunchStart)
val View.cardAlert get() = findViewById<CardView>(R.id.cardAlert)
val View.cardHours get() = findViewById<CardView>(R.id.cardHours)
val View.cardOffline get() = findViewById<CardView>(R.id.cardOffline)
val View.cardProgress get() = findViewById<CardView>(R.id.cardProgress)
val View.coordinatorLayout get() = findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
val View.llClockButtonBar get() = findViewById<LinearLayout>(R.id.llClockButtonBar)
val View.map get() = findViewById<ImageView>(R.id.map)
/**
 * progressBar is a plain ProgressBar here, while the signup item layouts declare a property of the
 * same name as StepProgressBar; the import picks the type.
 */
val View.progressBar get() = findViewById<ProgressBar>(R.id.progressBar)
/**
 * rvHours and rvJob show nothing until a LayoutManager and an adapter are set on them.
 */
val View.rvHours get() = findViewById<RecyclerView>(R.id.rvHours)
val View.rvJob get() = findViewById<RecyclerView>(R.id.rvJob)
/**
 * SwipeRefreshLayout keeps its spinner showing until isRefreshing is set back to false.
 */
val View.swipeRefresh get() = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
val View.toolbar get() = findViewById<Toolbar>(R.id.toolbar)
val View.tvAlert get() = findViewById<TextView>(R.id.tvAlert)
val View.tvOffline get() = findViewById<TextView>(R.id.tvOffline)
val View.tvTotalTime get() = findViewById<TextView>(R.id.tvTotalTime)
