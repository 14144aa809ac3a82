// Stands in for the view accessors that kotlin-android-extensions generated for layout/controller_onboard.xml.
package kotlinx.android.synthetic.main.controller_onboard.view

import android.view.View
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.BlueCrewLogo
import com.teldaria.bluecrew.ui.base.widgets.CircleIndicator

/**
 * Each getter searches the receiver's tree on every read and gives null when the id is absent.
 */
val View.bGetStarted get() = findViewById<Button>(R.id.bGetStarted)
val View.blueCrewLogo get() = findViewById<BlueCrewLogo>(R.id.blueCrewLogo)
val View.circleIndicator get() = findViewById<CircleIndicator>(R.id.circleIndicator)
/**
 * viewPager shows no pages until an adapter is set; it is found by the same app-wide id as
 * controller_pipeline's viewPager.
 */
val View.viewPager get() = findViewById<ViewPager>(R.id.viewPager)
