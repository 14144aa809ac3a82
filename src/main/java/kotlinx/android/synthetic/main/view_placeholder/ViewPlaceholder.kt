// Stands in for the view accessors that kotlin-android-extensions generated for layout/view_placeholder.xml.
package kotlinx.android.synthetic.main.view_placeholder.view

import android.view.View
import android.widget.TextView
import com.teldaria.bluecrew.R

val View.tvEmptyState get() = findViewById<TextView>(R.id.tvEmptyState)
