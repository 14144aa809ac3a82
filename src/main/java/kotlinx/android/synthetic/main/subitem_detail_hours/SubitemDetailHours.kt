// Stands in for the view accessors that kotlin-android-extensions generated for layout/subitem_detail_hours.xml.
package kotlinx.android.synthetic.main.subitem_detail_hours.view

import android.view.View
import android.widget.TextView
import com.teldaria.bluecrew.R

/**
 * bEdit is a TextView; lineTop and lineBottom are plain Views, so only View members like
 * visibility apply to them without a cast.
 */
val View.bEdit get() = findViewById<TextView>(R.id.bEdit)
val View.lineBottom get() = findViewById<View>(R.id.lineBottom)
val View.lineTop get() = findViewById<View>(R.id.lineTop)
val View.tvClockType get() = findViewById<TextView>(R.id.tvClockType)
val View.tvTime get() = findViewById<TextView>(R.id.tvTime)
/**
 * tvWarning returns null outside a subitem_detail_hours tree.
 */
val View.tvWarning get() = findViewById<TextView>(R.id.tvWarning)
