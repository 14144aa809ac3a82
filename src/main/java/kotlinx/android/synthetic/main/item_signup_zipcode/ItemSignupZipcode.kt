// Stands in for the view accessors that kotlin-android-extensions generated for layout/item_signup_zipcode.xml.
package kotlinx.android.synthetic.main.item_signup_zipcode.view

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.StepProgressBar
import com.teldaria.bluecrew.ui.base.widgets.TextInput

/**
 * Each getter searches from the receiver down on every read, returning null when the id is not in
 * that tree, so the receiver must be an item_signup_zipcode view or an ancestor.
 */
val View.bBack get() = findViewById<ImageButton>(R.id.bBack)
val View.bContinue get() = findViewById<AppCompatButton>(R.id.bContinue)
val View.clZipcode get() = findViewById<ConstraintLayout>(R.id.clZipcode)
/**
 * inputZip1 to inputZip5 are five separate TextInput accessors; nothing here ties them together,
 * so any order or joining of their values is up to the caller.
 */
val View.inputZip1 get() = findViewById<TextInput>(R.id.inputZip1)
val View.inputZip2 get() = findViewById<TextInput>(R.id.inputZip2)
val View.inputZip3 get() = findViewById<TextInput>(R.id.inputZip3)
val View.inputZip4 get() = findViewById<TextInput>(R.id.inputZip4)
val View.inputZip5 get() = findViewById<TextInput>(R.id.inputZip5)
val View.progressBar get() = findViewById<StepProgressBar>(R.id.progressBar)
val View.tvError get() = findViewById<TextView>(R.id.tvError)
val View.tvPrompt get() = findViewById<TextView>(R.id.tvPrompt)
val View.tvTitle get() = findViewById<TextView>(R.id.tvTitle)
