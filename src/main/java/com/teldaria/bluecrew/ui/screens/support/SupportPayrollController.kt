/*
 * Collects a payroll complaint in a form whose visible fields depend on the chosen issue type, and
 * hands the composed text back to a support screen lower in the backstack. Changing the spinner
 * selection switches field groups. Each date, time or text change re-runs isFormValid to enable or
 * disable the send button. On send, buildPayrollMessage formats the fields into one text block,
 * which is stored in the nearest SupportController's args under BUNDLE_PAYROLL before this
 * controller pops itself.
 */
package com.teldaria.bluecrew.ui.screens.support

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.UserController
import com.teldaria.bluecrew.ui.base.extensions.addWatchers
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.getStringArray
import com.teldaria.bluecrew.ui.base.extensions.setItems
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.teldaria.bluecrew.ui.base.widgets.listeners.TextWatcherListener
import kotlinx.android.synthetic.main.controller_support_payroll.view.*
import java.util.Calendar

class SupportPayrollController(bundle: Bundle? = null) : UserController(bundle), View.OnClickListener, SupportPayrollContracts.PayrollView {
    override val layoutRes = R.layout.controller_support_payroll
    private val presenter = SupportPresenter(this)

    override val isDrawerLocked = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {
        val view = super.onCreateView(inflater, container)
        navigationBarColor = view.getColorCompat(R.color.primary_600)
        view.spinPayrollType.setItems(view.getStringArray(R.array.payroll_issue_type))
        // Show only the fields that belong to the selected issue type
        view.spinPayrollType.setSelectionCallback { _, position, _ ->
            view.inputPayrollExpectedPayDay.visibility = if (position == 1) View.VISIBLE else View.GONE
            // Position 1 also shows the direct-deposit checkbox, which is reported in the message
            // but never required by isFormValid.
            view.cbPayrollDirectDeposit.visibility = if (position == 1) View.VISIBLE else View.GONE
            view.inputPayrollNetAmount.visibility = if (position == 1) View.VISIBLE else View.GONE
            view.inputPayrollAddress.visibility = if (position == 1) View.VISIBLE else View.GONE

            // Each group is shown only for its own position, so switching types hides the previous
            // group without clearing the values typed into it.
            view.inputPayrollShiftDate.visibility = if (position == 2) View.VISIBLE else View.GONE
            view.inputPayrollCompany.visibility = if (position == 2) View.VISIBLE else View.GONE
            view.inputPayrollTimeIn.visibility = if (position == 2) View.VISIBLE else View.GONE
            view.inputPayrollTimeOut.visibility = if (position == 2) View.VISIBLE else View.GONE
            view.inputPayrollLunchDuration.visibility = if (position == 2) View.VISIBLE else View.GONE

            view.inputPayrollMissingAmount.visibility = if (position == 3) View.VISIBLE else View.GONE
            view.inputPayrollPaymentType.visibility = if (position == 3) View.VISIBLE else View.GONE

            // Positions 1 to 3 share the free-text info field and the send button; for position 0
            // or any other index every field and the button are hidden.
            view.inputPayrollInfo.visibility = if (position in 1..3) View.VISIBLE else View.GONE
            view.bPayrollSend.visibility = if (position in 1..3) View.VISIBLE else View.GONE
        }

        // Date and time pickers report through a (View, Calendar) listener rather than a text
        // watcher; the Calendar is ignored and isFormValid re-reads the field text.
        val fieldChange = { _: View, _: Calendar -> updateSendButton(view) }
        view.inputPayrollExpectedPayDay.setListener(fieldChange)
        view.inputPayrollShiftDate.setListener(fieldChange)
        view.inputPayrollTimeIn.setListener(fieldChange)
        view.inputPayrollTimeOut.setListener(fieldChange)

        view.bPayrollSend.setOnClickListener(this)

        // Watches only the typed fields that isFormValid requires; the optional info field is not
        // watched, so editing it never changes the button.
        val textWatcher = object: TextWatcherListener {
            override fun afterTextChanged(text: Editable?) {
                text?.toString()
                updateSendButton(view)
            }
        }
        textWatcher.addWatchers(
            view.inputPayrollNetAmount,
            view.inputPayrollAddress,
            view.inputPayrollCompany,
            view.inputPayrollLunchDuration,
            view.inputPayrollMissingAmount,
            view.inputPayrollPaymentType
        )
        // Sets the button state once before any input, so it starts disabled unless the initial
        // selection already passes isFormValid.
        updateSendButton(view)
        return view
    }


    override fun onAttach(view: View) {
        super.onAttach(view)
        trackScreen("supportPayroll", "SupportPayrollController")
    }

    override fun navigateBack() {
        // Leaves without writing anything into the support screen's args.
        router.popCurrentController()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.bPayrollSend -> {
                // Walks the backstack from the top down to the nearest SupportController and
                // writes the message into its args. If there is none, the chain stops at null and
                // nothing is stored, but the pop still runs. A null value is stored when the root
                // view is gone or the form is invalid.
                router.backstack
                    .reversed()
                    .firstOrNull { it.controller() is SupportController }
                    ?.controller()
                    ?.args
                    ?.putString(
                        "BUNDLE_PAYROLL",
                        this.view?.let { buildPayrollMessage(it) }
                    )
                router.popCurrentController()
                return
            }
        }
    }

    private fun updateSendButton(view: View) {
        view.bPayrollSend.isEnabled = isFormValid(view)
    }

    /**
     * Requires every field shown for the selected group to be non-blank; the checkbox and info
     * field are optional, and any position outside 1 to 3 is invalid.
     */
    private fun isFormValid(view: View): Boolean {
        return when (view.spinPayrollType.selectedItemPosition) {
            1 -> {
                view.inputPayrollExpectedPayDay.getText().isNotBlank() &&
                view.inputPayrollNetAmount.getText().isNotBlank() &&
                view.inputPayrollAddress.getText().isNotBlank()
            }
            2 -> {
                view.inputPayrollShiftDate.getText().isNotBlank() &&
                view.inputPayrollCompany.getText().isNotBlank() &&
                view.inputPayrollTimeIn.getText().isNotBlank() &&
                view.inputPayrollTimeOut.getText().isNotBlank() &&
                view.inputPayrollLunchDuration.getText().isNotBlank()
            }
            3 -> {
                view.inputPayrollMissingAmount.getText().isNotBlank() &&
                view.inputPayrollPaymentType.getText().isNotBlank()
            }
            else -> false
        }
    }

    private fun buildPayrollMessage(view: View): String? {
        // Re-checks validity so an invalid form yields null instead of a message with blank
        // fields.
        if (!isFormValid(view)) return null
        return when (view.spinPayrollType.selectedItemPosition) {
            // In these raw strings the first $ of $$ prints as a literal dollar sign, so a net
            // amount of 250 becomes "Net Amount: $250". trimIndent strips the shared indentation
            // and the blank first and last lines.
            1 -> { """
                    I have an issue with a MISSING PAYCHECK.
                    Pay Period End: ${view.inputPayrollExpectedPayDay.getText()}
                    Net Amount: $${view.inputPayrollNetAmount.getText()}
                    Address: ${view.inputPayrollAddress.getText()}
                    DD Linked: ${view.cbPayrollDirectDeposit.isChecked}
                    Other Info: ${view.inputPayrollInfo.getText()}
                    """.trimIndent()
            }
            // Dates and times are copied as the text the fields display, not as Calendar values.
            2 -> { """
                    I have an issue with MISSING HOURS.
                    Shift Date: ${view.inputPayrollShiftDate.getText()}
                    Company: ${view.inputPayrollCompany.getText()}
                    Time In: ${view.inputPayrollTimeIn.getText()}
                    Time Out: ${view.inputPayrollTimeOut.getText()}
                    Lunch Duration: ${view.inputPayrollLunchDuration.getText()}
                    Other Info: ${view.inputPayrollInfo.getText()}
                    """.trimIndent()
            }
            3 -> { """
                    I have an issue with OTHER MISSING PAYMENT.
                    Missing Amount: $${view.inputPayrollMissingAmount.getText()}
                    Missing Payment Type: ${view.inputPayrollPaymentType.getText()}
                    Other Info: ${view.inputPayrollInfo.getText()}
                    """.trimIndent()
            }
            else -> null
        }
    }
}
