// Stands in for the view accessors that kotlin-android-extensions generated for layout/controller_login.xml.
package kotlinx.android.synthetic.main.controller_login.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.TextInput

/**
 * bManagerAppOption is read as a TextView while the other b-prefixed views are Buttons; the
 * getter's cast follows the declared class, not the name.
 */
val View.bForgotPW get() = findViewById<Button>(R.id.bForgotPW)
val View.bLearnMore get() = findViewById<Button>(R.id.bLearnMore)
val View.bLogin get() = findViewById<Button>(R.id.bLogin)
val View.bManagerAppOption get() = findViewById<TextView>(R.id.bManagerAppOption)
val View.bSignup get() = findViewById<Button>(R.id.bSignup)
/**
 * groupLogin and groupSignup are ConstraintLayout Groups, so changing one's visibility shows or
 * hides every view it references at once.
 */
val View.groupLogin get() = findViewById<Group>(R.id.groupLogin)
val View.groupSignup get() = findViewById<Group>(R.id.groupSignup)
/**
 * inputEmail, inputPassword, bLogin and bForgotPW share names with controller_login_landing's
 * accessors; the imported package decides which set is used.
 */
val View.inputEmail get() = findViewById<TextInput>(R.id.inputEmail)
val View.inputPassword get() = findViewById<TextInput>(R.id.inputPassword)
val View.inputPhone get() = findViewById<TextInput>(R.id.inputPhone)
val View.inputZipcode get() = findViewById<TextInput>(R.id.inputZipcode)
val View.tvTOS get() = findViewById<TextView>(R.id.tvTOS)
