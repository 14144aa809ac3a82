// Stands in for the view accessors that kotlin-android-extensions generated for layout/controller_confirm.xml.
package kotlinx.android.synthetic.main.controller_confirm.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.button.MaterialButton
import com.teldaria.bluecrew.R

/**
 * Lookups start at the receiver and go down, so it must be the inflated controller_confirm root or
 * an ancestor of it, else these getters return null.
 */
val View.bNegative get() = findViewById<MaterialButton>(R.id.bNegative)
val View.bPositive get() = findViewById<MaterialButton>(R.id.bPositive)
/**
 * R.id.coordinatorLayout is one app-wide id, so this finds the same view any same-named accessor
 * would; only the declared type belongs to this file.
 */
val View.coordinatorLayout get() = findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
val View.featureIcon get() = findViewById<ImageView>(R.id.featureIcon)
val View.llContainer get() = findViewById<LinearLayout>(R.id.llContainer)
val View.tvMsgTop get() = findViewById<TextView>(R.id.tvMsgTop)
val View.tvTitle get() = findViewById<TextView>(R.id.tvTitle)
