// Stands in for the view accessors that kotlin-android-extensions generated for layout/item_mgr_workforce.xml.
package kotlinx.android.synthetic.main.item_mgr_workforce.view

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.flexbox.FlexboxLayout
import com.teldaria.bluecrew.R

/**
 * bDetails is read as a TextView though its name starts with b; the getter's cast follows the
 * declared type, not the name.
 */
val View.bDetails get() = findViewById<TextView>(R.id.bDetails)
/**
 * cbWorker.isChecked is the selection state exposed here; setting it in code also fires any
 * OnCheckedChangeListener attached to it.
 */
val View.cbWorker get() = findViewById<CheckBox>(R.id.cbWorker)
val View.constraintMgrWorkforce get() = findViewById<ConstraintLayout>(R.id.constraintMgrWorkforce)
val View.flexbox get() = findViewById<FlexboxLayout>(R.id.flexbox)
val View.tvHours get() = findViewById<TextView>(R.id.tvHours)
val View.tvHoursTotal get() = findViewById<TextView>(R.id.tvHoursTotal)
val View.tvJobTitle get() = findViewById<TextView>(R.id.tvJobTitle)
val View.tvName get() = findViewById<TextView>(R.id.tvName)
/**
 * workerImage is an ImageView; the getter gives null when the receiver is not an
 * item_mgr_workforce tree or its ancestor.
 */
val View.workerImage get() = findViewById<ImageView>(R.id.workerImage)
