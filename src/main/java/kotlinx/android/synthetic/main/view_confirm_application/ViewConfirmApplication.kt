// Stands in for the view accessors that kotlin-android-extensions generated for layout/view_confirm_application.xml.
package kotlinx.android.synthetic.main.view_confirm_application.view

import android.view.View
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.TextInput

val View.inputApply get() = findViewById<TextInput>(R.id.inputApply)
