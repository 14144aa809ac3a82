// Stands in for the view accessors that kotlin-android-extensions generated for layout/view_confirm_spot.xml.
package kotlinx.android.synthetic.main.view_confirm_spot.view

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.teldaria.bluecrew.R

val View.rbCarpool get() = findViewById<RadioButton>(R.id.rbCarpool)
val View.rbDrive get() = findViewById<RadioButton>(R.id.rbDrive)
val View.rbPublicTransit get() = findViewById<RadioButton>(R.id.rbPublicTransit)
val View.rbWalkBike get() = findViewById<RadioButton>(R.id.rbWalkBike)
/**
 * The four radio buttons are found one by one; rgConfirm.checkedRadioButtonId gives the checked
 * button's id, or -1 when none is checked, e.g. before any choice is made.
 */
val View.rgConfirm get() = findViewById<RadioGroup>(R.id.rgConfirm)
