// Stands in for the view accessors that kotlin-android-extensions generated for layout/item_mgr_crews_edit_member.xml.
package kotlinx.android.synthetic.main.item_mgr_crews_edit_member.view

import android.view.View
import com.google.android.material.chip.Chip
import com.teldaria.bluecrew.R

val View.chip get() = findViewById<Chip>(R.id.chip)
