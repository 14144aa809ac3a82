// Stands in for the view accessors that kotlin-android-extensions generated for layout/controller_login_landing.xml.
package kotlinx.android.synthetic.main.controller_login_landing.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.TextInput

/**
 * Every getter searches the receiver and its descendants on each read, returning null when the id
 * is not in that tree.
 */
val View.bCancel get() = findViewById<Button>(R.id.bCancel)
val View.bForgotPW get() = findViewById<Button>(R.id.bForgotPW)
val View.bLogin get() = findViewById<Button>(R.id.bLogin)
/**
 * bLogin2 and bSignUp2 are ids separate from bLogin and bSignup; bSignUp2 capitalises the U while
 * bSignup does not, and each property name follows its id exactly.
 */
val View.bLogin2 get() = findViewById<Button>(R.id.bLogin2)
val View.bSignUp2 get() = findViewById<Button>(R.id.bSignUp2)
val View.bSignup get() = findViewById<Button>(R.id.bSignup)
val View.clLoginBottomSheet get() = findViewById<ConstraintLayout>(R.id.clLoginBottomSheet)
val View.inputEmail get() = findViewById<TextInput>(R.id.inputEmail)
val View.inputPassword get() = findViewById<TextInput>(R.id.inputPassword)
val View.tvLoginError get() = findViewById<TextView>(R.id.tvLoginError)
