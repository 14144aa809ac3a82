// Stands in for the view accessors that kotlin-android-extensions generated for layout/view_confirm_cancel.xml.
package kotlinx.android.synthetic.main.view_confirm_cancel.view

import android.view.View
import android.widget.CheckBox
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.TextInput

val View.cbNotifiedManager get() = findViewById<CheckBox>(R.id.cbNotifiedManager)
val View.inputCancelJob get() = findViewById<TextInput>(R.id.inputCancelJob)
