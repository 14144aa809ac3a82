// Stands in for the view accessors that kotlin-android-extensions generated for layout/dialog_input.xml.
package kotlinx.android.synthetic.main.dialog_input.view

import android.view.View
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.TextInput

val View.dialogTextInput get() = findViewById<TextInput>(R.id.dialogTextInput)
