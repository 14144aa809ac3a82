// Stands in for the view accessors that kotlin-android-extensions generated for layout/controller_support_payroll.xml.
package kotlinx.android.synthetic.main.controller_support_payroll.view

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.Spinner
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.widgets.TextInput

/**
 * Each getter searches the receiver's tree on every read and returns null when the id is missing,
 * so a form that reads many fields pays one search per access.
 */
val View.bPayrollSend get() = findViewById<Button>(R.id.bPayrollSend)
val View.cbPayrollDirectDeposit get() = findViewById<CheckBox>(R.id.cbPayrollDirectDeposit)
val View.inputPayrollAddress get() = findViewById<TextInput>(R.id.inputPayrollAddress)
val View.inputPayrollCompany get() = findViewById<TextInput>(R.id.inputPayrollCompany)
/**
 * TextInput.setListener in the support package can make any of these fields picker-filled, with a
 * time picker only when its inputType variation is time and a date picker otherwise.
 */
val View.inputPayrollExpectedPayDay get() = findViewById<TextInput>(R.id.inputPayrollExpectedPayDay)
val View.inputPayrollInfo get() = findViewById<TextInput>(R.id.inputPayrollInfo)
val View.inputPayrollLunchDuration get() = findViewById<TextInput>(R.id.inputPayrollLunchDuration)
val View.inputPayrollMissingAmount get() = findViewById<TextInput>(R.id.inputPayrollMissingAmount)
val View.inputPayrollNetAmount get() = findViewById<TextInput>(R.id.inputPayrollNetAmount)
val View.inputPayrollPaymentType get() = findViewById<TextInput>(R.id.inputPayrollPaymentType)
val View.inputPayrollShiftDate get() = findViewById<TextInput>(R.id.inputPayrollShiftDate)
val View.inputPayrollTimeIn get() = findViewById<TextInput>(R.id.inputPayrollTimeIn)
val View.inputPayrollTimeOut get() = findViewById<TextInput>(R.id.inputPayrollTimeOut)
/**
 * setSelectionCallback in the support package replaces this Spinner's OnItemSelectedListener and
 * does nothing when the selection is cleared.
 */
val View.spinPayrollType get() = findViewById<Spinner>(R.id.spinPayrollType)
