// Stands in for the view accessors that kotlin-android-extensions generated for layout/item_signup_input.xml.
package kotlinx.android.synthetic.main.item_signup_input.view

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.StepProgressBar
import com.teldaria.bluecrew.ui.base.widgets.TextInput

/**
 * bBack, bContinue, progressBar and tvTitle share names with item_signup_info and
 * item_signup_zipcode; R.id is app-wide, so the ids found are the same and only declared types can
 * differ.
 */
val View.bBack get() = findViewById<ImageButton>(R.id.bBack)
val View.bContinue get() = findViewById<AppCompatButton>(R.id.bContinue)
val View.bSkipForNow get() = findViewById<AppCompatButton>(R.id.bSkipForNow)
val View.clInput get() = findViewById<ConstraintLayout>(R.id.clInput)
val View.progressBar get() = findViewById<StepProgressBar>(R.id.progressBar)
val View.textInput get() = findViewById<TextInput>(R.id.textInput)
/**
 * tvError and tvPrompt are plain TextViews, separate from textInput.
 */
val View.tvError get() = findViewById<TextView>(R.id.tvError)
val View.tvPrompt get() = findViewById<TextView>(R.id.tvPrompt)
val View.tvTitle get() = findViewById<TextView>(R.id.tvTitle)
