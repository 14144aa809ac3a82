// Stands in for the view accessors that kotlin-android-extensions generated for layout/view_placeholder_find.xml.
package kotlinx.android.synthetic.main.view_placeholder_find.view

import android.view.View
import android.widget.TextView
import com.teldaria.bluecrew.R

val View.bPipelineJobs get() = findViewById<TextView>(R.id.bPipelineJobs)
val View.tvPlaceholderPipelineJobs get() = findViewById<TextView>(R.id.tvPlaceholderPipelineJobs)
