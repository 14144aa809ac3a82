// Stands in for the view accessors that kotlin-android-extensions generated for layout/item_signup_info.xml.
package kotlinx.android.synthetic.main.item_signup_info.view

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.StepProgressBar

/**
 * bBack is an ImageButton and bContinue a plain Button here, whereas item_signup_input and
 * item_signup_zipcode declare bContinue as AppCompatButton; the import picks which type callers
 * get.
 */
val View.bBack get() = findViewById<ImageButton>(R.id.bBack)
val View.bContinue get() = findViewById<Button>(R.id.bContinue)
val View.frameInfo get() = findViewById<FrameLayout>(R.id.frameInfo)
val View.ivInfo get() = findViewById<ImageView>(R.id.ivInfo)
val View.progressBar get() = findViewById<StepProgressBar>(R.id.progressBar)
val View.tvTitle get() = findViewById<TextView>(R.id.tvTitle)
/**
 * wvInfo is a WebView; JavaScript stays off in it unless its settings enable it.
 */
val View.wvInfo get() = findViewById<WebView>(R.id.wvInfo)
