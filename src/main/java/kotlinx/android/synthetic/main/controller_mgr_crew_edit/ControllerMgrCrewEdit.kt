// Stands in for the view accessors that kotlin-android-extensions generated for layout/controller_mgr_crew_edit.xml.
package kotlinx.android.synthetic.main.controller_mgr_crew_edit.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.TextInput

/**
 * inputCrewTitle is a TextInput; each accessor here looks its view up again on every read rather
 * than holding it.
 */
val View.inputCrewTitle get() = findViewById<TextInput>(R.id.inputCrewTitle)
/**
 * rvAddCrew and rvCrewMembers are separate RecyclerViews, each needing its own adapter and
 * LayoutManager.
 */
val View.rvAddCrew get() = findViewById<RecyclerView>(R.id.rvAddCrew)
val View.rvCrewMembers get() = findViewById<RecyclerView>(R.id.rvCrewMembers)
val View.tvMembers get() = findViewById<TextView>(R.id.tvMembers)
