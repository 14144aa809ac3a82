// Stands in for the view accessors that kotlin-android-extensions generated for layout/dialog_input_toggle.xml.
package kotlinx.android.synthetic.main.dialog_input_toggle.view

import android.view.View
import android.widget.CheckBox
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.TextInput

val View.input get() = findViewById<TextInput>(R.id.input)
val View.toggle get() = findViewById<CheckBox>(R.id.toggle)
