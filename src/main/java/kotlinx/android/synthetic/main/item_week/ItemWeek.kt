// Stands in for the view accessors that kotlin-android-extensions generated for layout/item_week.xml.
package kotlinx.android.synthetic.main.item_week.view

import android.view.View
import android.widget.TextView
import com.teldaria.bluecrew.R

/**
 * bgWeek1 to bgWeek4 are read as plain View, so only View members such as background and
 * visibility are available without a cast.
 */
val View.bgWeek1 get() = findViewById<View>(R.id.bgWeek1)
val View.bgWeek2 get() = findViewById<View>(R.id.bgWeek2)
val View.bgWeek3 get() = findViewById<View>(R.id.bgWeek3)
val View.bgWeek4 get() = findViewById<View>(R.id.bgWeek4)
/**
 * The day accessors are listed alphabetically, not in week order; each is a separate TextView
 * lookup, e.g. reading monday and sunday means two searches.
 */
val View.friday get() = findViewById<TextView>(R.id.friday)
val View.monday get() = findViewById<TextView>(R.id.monday)
val View.saturday get() = findViewById<TextView>(R.id.saturday)
val View.sunday get() = findViewById<TextView>(R.id.sunday)
val View.thursday get() = findViewById<TextView>(R.id.thursday)
val View.tuesday get() = findViewById<TextView>(R.id.tuesday)
val View.tvJobWeekDate get() = findViewById<TextView>(R.id.tvJobWeekDate)
val View.wednesday get() = findViewById<TextView>(R.id.wednesday)
