// Stands in for the view accessors that kotlin-android-extensions generated for layout/controller_mgr_workforce.xml.
package kotlinx.android.synthetic.main.controller_mgr_workforce.view

import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.BottomNav
import com.teldaria.bluecrew.ui.base.widgets.FabSpeedDial

/**
 * bSelectAll is read as an ImageButton; a view under that id of another class makes this getter's
 * cast fail.
 */
val View.bSelectAll get() = findViewById<ImageButton>(R.id.bSelectAll)
val View.bottomNav get() = findViewById<BottomNav>(R.id.bottomNav)
val View.fabSpeedDial get() = findViewById<FabSpeedDial>(R.id.fabSpeedDial)
/**
 * recyclerView and toolbar share names with properties in the controller_schedule and
 * item_pipeline packages; R.id is app-wide, so the import chosen only fixes the declared type.
 */
val View.recyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)
val View.tabLayout get() = findViewById<TabLayout>(R.id.tabLayout)
val View.toolbar get() = findViewById<Toolbar>(R.id.toolbar)
