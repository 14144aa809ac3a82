// Stands in for the view accessors that kotlin-android-extensions generated for layout/item_confirm_hint.xml.
package kotlinx.android.synthetic.main.item_confirm_hint.view

import android.view.View
import android.widget.TextView
import com.teldaria.bluecrew.R

val View.tvHint get() = findViewById<TextView>(R.id.tvHint)
