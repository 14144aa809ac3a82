// Stands in for the view accessors that kotlin-android-extensions generated for layout/view_placeholder_schedule_book_interview.xml.
package kotlinx.android.synthetic.main.view_placeholder_schedule_book_interview.view

import android.view.View
import android.widget.Button
import com.teldaria.bluecrew.R

val View.bFindInterviews get() = findViewById<Button>(R.id.bFindInterviews)
