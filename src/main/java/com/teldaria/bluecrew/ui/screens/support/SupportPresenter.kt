/*
 * Routes a picked support type to its action: a help page, the Intercom messenger, the payroll
 * screen, or an Intercom message composer tagged with the type's category. The view supplies the
 * page opening and payroll navigation.
 */
package com.teldaria.bluecrew.ui.screens.support

import com.teldaria.bluecrew.data.enums.SupportType
import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes

class SupportPresenter(val controller: SupportPayrollContracts.PayrollView) : BaseDemoFragment(), SupportPayrollContracts.PayrollPresenter {

    override val screenView get() = controller

    //region SUPPORT ACTIONS

    fun onSupportTypeSelected(awsTimely: Any) {
        // Compares by equality, so any value that matches none of the listed types, including
        // objects that are not SupportType, does nothing.
        when {
            awsTimely == SupportType.RULES_FAQS -> {
                controller.openUrl("http://help.example/")
            }
            awsTimely == SupportType.PAST_CONVERSATIONS -> {
                Intercom.client().displayMessenger()
            }
            awsTimely == SupportType.PAYROLL -> {
                controller.showSupportPayroll()
            }
            awsTimely == SupportType.JOB_HELP -> {
                openMessageComposer(SupportType.JOB_HELP)
            }
            awsTimely == SupportType.HIRING_PROCESS -> {
                openMessageComposer(SupportType.HIRING_PROCESS)
            }
            awsTimely == SupportType.INJURIES -> {
                openMessageComposer(SupportType.INJURIES)
            }
            awsTimely == SupportType.TIME_OFF -> {
                openMessageComposer(SupportType.TIME_OFF)
            }
        }
    }

    fun openMessageComposer(type: SupportType, prefillMessage: String? = null) {
        val client = Intercom.client()
        // The user's supportCategory attribute is updated before the composer is shown;
        // prefillMessage defaults to null.
        val attributes = UserAttributes.Builder().withCustomAttribute("supportCategory", type.category).build()
        client.updateUser(attributes)
        client.displayMessageComposer(prefillMessage)
    }

    //endregion

}
