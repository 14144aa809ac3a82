// Stands in for the view accessors that kotlin-android-extensions generated for layout/bs_mgr_workforce_worker.xml.
package kotlinx.android.synthetic.main.bs_mgr_workforce_worker.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.google.android.flexbox.FlexboxLayout
import com.teldaria.bluecrew.R

/**
 * Each getter runs findViewById on the receiver and its descendants at every read, with no
 * caching, so callers that touch a view often can keep it in a local.
 */
val View.bBsCall get() = findViewById<TextView>(R.id.bBsCall)
val View.bBsFavorite get() = findViewById<TextView>(R.id.bBsFavorite)
val View.bBsMessage get() = findViewById<TextView>(R.id.bBsMessage)
val View.bBsNoShow get() = findViewById<TextView>(R.id.bBsNoShow)
val View.bBsReport get() = findViewById<TextView>(R.id.bBsReport)
val View.flexboxBsCrews get() = findViewById<FlexboxLayout>(R.id.flexboxBsCrews)
/**
 * groupCrews, groupScheduledHours and groupTimestamps are ConstraintLayout Groups: setting a
 * Group's visibility changes the views it references, which are listed in the layout rather than
 * held as children.
 */
val View.groupCrews get() = findViewById<Group>(R.id.groupCrews)
val View.groupScheduledHours get() = findViewById<Group>(R.id.groupScheduledHours)
val View.groupTimestamps get() = findViewById<Group>(R.id.groupTimestamps)
/**
 * Returns null, not a throw, when the receiver's tree has no view with this id.
 */
val View.ivBsWorker get() = findViewById<ImageView>(R.id.ivBsWorker)
val View.tvBsHoursTotal get() = findViewById<TextView>(R.id.tvBsHoursTotal)
val View.tvBsJobTitle get() = findViewById<TextView>(R.id.tvBsJobTitle)
val View.tvBsName get() = findViewById<TextView>(R.id.tvBsName)
val View.tvBsScheduledHours get() = findViewById<TextView>(R.id.tvBsScheduledHours)
val View.tvBsTimestampTimes get() = findViewById<TextView>(R.id.tvBsTimestampTimes)
val View.tvBsTimestampTypes get() = findViewById<TextView>(R.id.tvBsTimestampTypes)
