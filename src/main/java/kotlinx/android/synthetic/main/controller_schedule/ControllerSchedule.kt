// Stands in for the view accessors that kotlin-android-extensions generated for layout/controller_schedule.xml.
package kotlinx.android.synthetic.main.controller_schedule.view

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.ScheduleView

val View.recyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)
val View.scheduleView get() = findViewById<ScheduleView>(R.id.scheduleView)
val View.toolbar get() = findViewById<Toolbar>(R.id.toolbar)
