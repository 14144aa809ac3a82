// Stands in for the view accessors that kotlin-android-extensions generated for layout/controller_pipeline.xml.
package kotlinx.android.synthetic.main.controller_pipeline.view

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.CircleIndicator

/**
 * circleIndicator, swipeRefresh and viewPager reuse the names of accessors in controller_onboard
 * and controller_detail, resolving the same app-wide ids; the import picks which file's types
 * apply.
 */
val View.circleIndicator get() = findViewById<CircleIndicator>(R.id.circleIndicator)
val View.swipeRefresh get() = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
val View.viewPager get() = findViewById<ViewPager>(R.id.viewPager)
