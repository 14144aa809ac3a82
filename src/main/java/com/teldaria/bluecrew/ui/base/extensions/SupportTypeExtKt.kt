/*
 * Maps each SupportType to its title and message string resources. Both when expressions list
 * every shown constant and have no else branch, so adding a SupportType value stops compiling
 * until both mappings handle it.
 */
package com.teldaria.bluecrew.ui.base.extensions

import androidx.annotation.StringRes
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.SupportType

@StringRes
fun SupportType.titleRes() = when (this) {
  SupportType.RULES_FAQS -> R.string.support_faqs_title
  SupportType.PAST_CONVERSATIONS -> R.string.support_past_conversations_title
  SupportType.PAYROLL -> R.string.support_payroll_title
  SupportType.JOB_HELP -> R.string.support_job_help_title
  SupportType.HIRING_PROCESS -> R.string.support_hiring_process_title
  SupportType.INJURIES -> R.string.support_injuries_title
  SupportType.TIME_OFF -> R.string.support_time_off_title
}

@StringRes
fun SupportType.messageRes() = when (this) {
  SupportType.RULES_FAQS -> R.string.support_faqs_msg
  SupportType.PAST_CONVERSATIONS -> R.string.support_past_conversations_msg
  SupportType.PAYROLL -> R.string.support_payroll_msg
  SupportType.JOB_HELP -> R.string.support_job_help_msg
  SupportType.HIRING_PROCESS -> R.string.support_hiring_process_msg
  SupportType.INJURIES -> R.string.support_injuries_msg
  SupportType.TIME_OFF -> R.string.support_time_off_msg
}
