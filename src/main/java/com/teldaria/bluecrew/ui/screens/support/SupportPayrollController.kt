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
import com.teldaria.bluecrew.ui.base.extensions.text
import com.teldaria.bluecrew.ui.base.widgets.listeners.TextWatcherListener
import kotlinx.android.synthetic.main.controller_support_payroll.view.*
import java.util.Calendar

class SupportPayrollController(bundle: Bundle? = null) : UserController(bundle), View.OnClickListener, SupportPayrollContracts.PayrollView {
    override val layoutRes = R.layout.controller_support_payroll
    private val presenter = SupportPresenter(this)

    override val isDrawerLocked = true
    override fun inflateView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {
        val view = super.inflateView(inflater, container)
        setNavigationBarColor(view.getColorCompat(R.color.primary_600))
        view.spinPayrollType.setItems(view.getStringArray(R.array.payroll_issue_type))
        // Show only the fields that belong to the selected issue type
        view.spinPayrollType.setSelectionCallback { _, position, _ ->
            view.inputPayrollExpectedPayDay.visibility = if (position == 1) View.VISIBLE else View.GONE
            view.cbPayrollDirectDeposit.visibility = if (position == 1) View.VISIBLE else View.GONE
            view.inputPayrollNetAmount.visibility = if (position == 1) View.VISIBLE else View.GONE
            view.inputPayrollAddress.visibility = if (position == 1) View.VISIBLE else View.GONE

            view.inputPayrollShiftDate.visibility = if (position == 2) View.VISIBLE else View.GONE
            view.inputPayrollCompany.visibility = if (position == 2) View.VISIBLE else View.GONE
            view.inputPayrollTimeIn.visibility = if (position == 2) View.VISIBLE else View.GONE
            view.inputPayrollTimeOut.visibility = if (position == 2) View.VISIBLE else View.GONE
            view.inputPayrollLunchDuration.visibility = if (position == 2) View.VISIBLE else View.GONE

            view.inputPayrollMissingAmount.visibility = if (position == 3) View.VISIBLE else View.GONE
            view.inputPayrollPaymentType.visibility = if (position == 3) View.VISIBLE else View.GONE

            view.inputPayrollInfo.visibility = if (position in 1..3) View.VISIBLE else View.GONE
            view.bPayrollSend.visibility = if (position in 1..3) View.VISIBLE else View.GONE
        }

        val fieldChange = { _: View, _: Calendar -> updateSendButton(view) }
        view.inputPayrollExpectedPayDay.setListener(fieldChange)
        view.inputPayrollShiftDate.setListener(fieldChange)
        view.inputPayrollTimeIn.setListener(fieldChange)
        view.inputPayrollTimeOut.setListener(fieldChange)

        view.bPayrollSend.setOnClickListener(this)

        val textWatcher = object: TextWatcherListener {
            override fun afterTextChanged(text: Editable?) {
                text?.toString()
                updateSendButton(view)
            }
        }
        addWatchers(
            textWatcher,
            view.inputPayrollNetAmount,
            view.inputPayrollAddress,
            view.inputPayrollCompany,
            view.inputPayrollLunchDuration,
            view.inputPayrollMissingAmount,
            view.inputPayrollPaymentType
        )
        updateSendButton(view)
        return view
    }


    override fun onViewBound(view: View) {
        super.onViewBound(view)
        trackScreen("supportPayroll", "SupportPayrollController")
    }

    override fun navigateBack() {
        goBack()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.bPayrollSend -> {
                router.backstack
                    .reversed()
                    .firstOrNull { it.controller() is SupportController }
                    ?.controller()
                    ?.args
                    ?.putString(
                        "BUNDLE_PAYROLL",
                        this.view?.let { buildPayrollMessage(it) }
                    )
                goBack()
                return
            }
        }
    }

    private fun updateSendButton(view: View) {
        view.bPayrollSend.isEnabled = isFormValid(view)
    }

    private fun isFormValid(view: View): Boolean {
        return when (view.spinPayrollType.selectedItemPosition) {
            1 -> {
                view.inputPayrollExpectedPayDay.text.isNotBlank() &&
                view.inputPayrollNetAmount.text.isNotBlank() &&
                view.inputPayrollAddress.text.isNotBlank()
            }
            2 -> {
                view.inputPayrollShiftDate.text.isNotBlank() &&
                view.inputPayrollCompany.text.isNotBlank() &&
                view.inputPayrollTimeIn.text.isNotBlank() &&
                view.inputPayrollTimeOut.text.isNotBlank() &&
                view.inputPayrollLunchDuration.text.isNotBlank()
            }
            3 -> {
                view.inputPayrollMissingAmount.text.isNotBlank() &&
                view.inputPayrollPaymentType.text.isNotBlank()
            }
            else -> false
        }
    }

    private fun buildPayrollMessage(view: View): String? {
        if (!isFormValid(view)) return null
        return when (view.spinPayrollType.selectedItemPosition) {
            1 -> { """
                    I have an issue with a MISSING PAYCHECK.
                    Pay Period End: ${view.inputPayrollExpectedPayDay.text}
                    Net Amount: $${view.inputPayrollNetAmount.text}
                    Address: ${view.inputPayrollAddress.text}
                    DD Linked: ${view.cbPayrollDirectDeposit.isChecked}
                    Other Info: ${view.inputPayrollInfo.text}
                    """.trimIndent()
            }
            2 -> { """
                    I have an issue with MISSING HOURS.
                    Shift Date: ${view.inputPayrollShiftDate.text}
                    Company: ${view.inputPayrollCompany.text}
                    Time In: ${view.inputPayrollTimeIn.text}
                    Time Out: ${view.inputPayrollTimeOut.text}
                    Lunch Duration: ${view.inputPayrollLunchDuration.text}
                    Other Info: ${view.inputPayrollInfo.text}
                    """.trimIndent()
            }
            3 -> { """
                    I have an issue with OTHER MISSING PAYMENT.
                    Missing Amount: $${view.inputPayrollMissingAmount.text}
                    Missing Payment Type: ${view.inputPayrollPaymentType.text}
                    Other Info: ${view.inputPayrollInfo.text}
                    """.trimIndent()
            }
            else -> null
        }
    }
}
