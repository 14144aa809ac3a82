// Stands in for the view accessors that kotlin-android-extensions generated for layout/controller_review_shift.xml.
package kotlinx.android.synthetic.main.controller_review_shift.view

import android.view.View
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.TextInput

/**
 * The five category toggles bCoworkers to bWage are separate ToggleButtons; isChecked gives each
 * one's state alone, so reading the chosen categories means checking all five.
 */
val View.bCoworkers get() = findViewById<ToggleButton>(R.id.bCoworkers)
val View.bEnvironment get() = findViewById<ToggleButton>(R.id.bEnvironment)
val View.bManager get() = findViewById<ToggleButton>(R.id.bManager)
val View.bSafety get() = findViewById<ToggleButton>(R.id.bSafety)
val View.bWage get() = findViewById<ToggleButton>(R.id.bWage)
/**
 * buttonBar1 and buttonBar2 are LinearLayouts; their children are fixed by the layout, not by
 * these accessors.
 */
val View.buttonBar1 get() = findViewById<LinearLayout>(R.id.buttonBar1)
val View.buttonBar2 get() = findViewById<LinearLayout>(R.id.buttonBar2)
val View.coordinatorLayout get() = findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
val View.fabSend get() = findViewById<FloatingActionButton>(R.id.fabSend)
val View.inputReview get() = findViewById<TextInput>(R.id.inputReview)
val View.linearLayoutContent get() = findViewById<LinearLayout>(R.id.linearLayoutContent)
/**
 * nestedScrollView and coordinatorLayout are containers found the same way; each read walks the
 * receiver's tree again.
 */
val View.nestedScrollView get() = findViewById<NestedScrollView>(R.id.nestedScrollView)
/**
 * ratingBar.rating is a Float; with RatingBar's default step size of 0.5 a rating can land on half
 * stars, e.g. 3.5, unless the layout sets another step.
 */
val View.ratingBar get() = findViewById<RatingBar>(R.id.ratingBar)
val View.tvCategoryPrompt get() = findViewById<TextView>(R.id.tvCategoryPrompt)
val View.tvReviewPrompt get() = findViewById<TextView>(R.id.tvReviewPrompt)
