/*
 * Shows one full-screen confirmation or prompt, chosen by the ConfirmType stored in the arguments
 * bundle. onCreateView fills in the title, message, hint rows, any extra input layout and the two
 * buttons. onAttach then colours the background and navigation bar for that type. User actions go
 * to a ConfirmPresenterImpl built from the same bundle's job id and ping, which submits text,
 * sends ping responses or cancels the job, while the controller itself moves to the schedule, to
 * support or back. A missing or unknown type, or a ping without the fields its screen needs,
 * closes the screen at once.
 */
package com.teldaria.bluecrew.ui.screens.confirm

import com.teldaria.bluecrew.domain.chat.getString as getString2
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.view.WindowInsetsCompat
import androidx.core.os.bundleOf
import com.bluelinelabs.conductor.RouterTransaction
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.ConfirmType
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.enums.PingResponseType
import com.teldaria.bluecrew.data.enums.TransportType
import com.teldaria.bluecrew.data.util.formatDate
import com.teldaria.bluecrew.data.util.formatTime
import com.teldaria.bluecrew.data.util.isToday
import com.teldaria.bluecrew.data.util.isTomorrow
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getDrawable
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.removePrefs
import com.teldaria.bluecrew.domain.models.Ping
import com.teldaria.bluecrew.ui.base.UserController
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.teldaria.bluecrew.ui.base.extensions.inflateView
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelativeSized
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.google.android.material.button.MaterialButton
import kotlinx.android.synthetic.main.controller_confirm.view.*
import kotlinx.android.synthetic.main.item_confirm_hint.view.*
import kotlinx.android.synthetic.main.view_confirm_application.view.*
import kotlinx.android.synthetic.main.view_confirm_cancel.view.*
import kotlinx.android.synthetic.main.view_confirm_spot.view.*
import java.util.Date

/**
 * Every value read from args uses the BUNDLE_* keys that the secondary constructor writes, so a
 * bundle built elsewhere must use the same keys and value types: an enum name string, a job id
 * string, a Parcelable ping and a start time as epoch milliseconds.
 */
class ConfirmController(args: Bundle? = null) : UserController(args), ConfirmContract.ConfirmView {

    // Properties
    override val layoutRes = R.layout.controller_confirm
    val keepsBottomNav = true

    /**
     * Built at construction from the raw bundle, so both job id and ping may be null; the rest of
     * the class reads the ping back through presenter.ping rather than from args.
     */
    val presenter = ConfirmPresenterImpl(this, args?.getString("BUNDLE_JOB_ID"), args?.getParcelable("BUNDLE_PING"))

    /**
     * Parsed once, on first use, from the stored enum name. A null bundle, a missing key, or a
     * name matching no ConfirmType constant all give null. onCreateView turns null into an
     * immediate navigateBack, and onAttach gives it the teal colour pair.
     */
    private val confirmType by lazy {
        args?.getString("BUNDLE_CONFIRM")?.let {
            try { ConfirmType.valueOf(it) } catch (e: IllegalArgumentException) { null }
        }
    }

    // Constructors
    constructor(confirm: ConfirmType, jobId: String?, ping: Ping?, startTime: Date?)
            : this(bundleOf(
        "BUNDLE_CONFIRM" to confirm.name,
        "BUNDLE_JOB_ID" to jobId,
        "BUNDLE_PING" to ping,
        "BUNDLE_START_TIME" to startTime?.time)
    )

    // Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        // Pans the window instead of resizing it when the keyboard opens, keeping a focused field
        // such as inputApply or inputCancelJob in view.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        val ping = presenter.ping

        // Each branch sets the icon, title and message, appends hint rows or extra layouts to
        // llContainer in display order, and binds the buttons. A button that should not appear is
        // set to GONE, because styleButton always makes a button visible.
        when (confirmType) {
            null -> navigateBack()
            ConfirmType.ACCEPTED -> {
                view.featureIcon.setImageDrawable(getDrawable(
                    R.drawable.ic_check_circle_72dp, getColor(R.color.white)))
                // Interview users get their own title, message and hints here; the same check
                // picks titles, messages and button labels in the cancel and ping branches.
                if (user.isOnInterview) {
                    view.tvTitle.setText(R.string.confirm_accepted_interview_title)
                    view.tvMsgTop.setText(R.string.confirm_accepted_interview_msg_top)
                    addHintItem(view.llContainer, R.drawable.ic_accessibility_24dp, R.string.confirm_accepted_interview_hint0)
                    addHintItem(view.llContainer, R.drawable.ic_verified_user_24dp, R.string.confirm_accepted_interview_hint1)
                    addHintItem(view.llContainer, R.drawable.ic_assignment_ind_24dp, R.string.confirm_accepted_interview_hint2)
                } else {
                    view.tvTitle.setText(R.string.confirm_accepted_title)
                    view.tvMsgTop.setText(R.string.confirm_accepted_msg_top)
                    addHintItem(view.llContainer, R.drawable.ic_alarm_24dp, R.string.confirm_accepted_hint0)
                    addHintItem(view.llContainer, R.drawable.ic_accessibility_24dp, R.string.confirm_accepted_hint1)
                    addHintItem(view.llContainer, R.drawable.ic_cancel_24dp, R.string.confirm_accepted_hint2)
                }
                view.bNegative.visibility = View.GONE
                view.bPositive.styleButton(R.string.btn_ok) {
                    navSchedule()
                }
            }
            ConfirmType.APPLICATION -> {
                view.featureIcon.setImageDrawable(getDrawable(
                    R.drawable.ic_move_to_inbox_72dp, getColor(R.color.white)))
                view.tvTitle.setText(R.string.confirm_application_title)
                view.tvMsgTop.setText(R.string.confirm_application_msg_top)
                addHintItem(view.llContainer, R.drawable.ic_camera_alt_24dp, R.string.confirm_application_hint0)
                addHintItem(view.llContainer, R.drawable.ic_assignment_24dp, R.string.confirm_application_hint1)
                addHintItem(view.llContainer, R.drawable.ic_create_24dp, R.string.confirm_application_hint2)
                // Attached directly into llContainer after the three hints, so the input field
                // sits below them; the click handler then reads inputApply through view.
                inflater.inflate(R.layout.view_confirm_application, view.llContainer, true)
                view.bNegative.visibility = View.GONE
                view.bPositive.styleButton(R.string.btn_apply) {
                    val input = view.inputApply.getText()
                    // Blank text is not submitted and the user simply goes to the schedule; any
                    // other text goes to the presenter.
                    if (input.isBlank()) {
                        navSchedule()
                    } else {
                        presenter.submitText(input)
                    }
                }
            }
            ConfirmType.CANCEL -> {
                view.featureIcon.setImageDrawable(getDrawable(
                    R.drawable.ic_cancel_72dp, getColor(R.color.white)))
                view.tvTitle.setText(if (user.isOnInterview) {
                    R.string.confirm_cancel_title_interview
                } else {
                    R.string.confirm_cancel_title
                })
                // Uses the start time passed in the bundle, falling back to the ping's start and
                // then to 0 when neither exists; 0 means unknown and is excluded from the late
                // check.
                val cancelTime = args.getLong("BUNDLE_START_TIME", ping?.start?.time ?: 0L)
                // Cancelling less than 16 hours before the start counts as late
                val isLate = cancelTime != 0L && cancelTime - System.currentTimeMillis() < 16 * 60 * 60 * 1000L
                // The interview message is checked first, so interview users never see the late
                // warning.
                val cancelWarning = when {
                    user.isOnInterview -> R.string.confirm_cancel_msg_top_interview
                    isLate -> R.string.confirm_cancel_late_msg_top
                    else -> R.string.confirm_cancel_msg_top
                }
                view.tvMsgTop.setText(cancelWarning)
                inflater.inflate(R.layout.view_confirm_cancel, view.llContainer, true)
                view.bNegative.styleButton(R.string.btn_back) {
                    navigateBack()
                }
                view.bPositive.styleButton(if (user.isOnInterview) {
                    R.string.btn_cancel_interview
                } else {
                    R.string.btn_cancel_job
                }) {
                    // The click is logged before any presenter call is made.
                    logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "CANCEL_JOB")
                    // The reason text and checkbox belong to view_confirm_cancel, inflated above;
                    // the checkbox state becomes cancelJob's showMessage argument.
                    declineAndCancel(view.inputCancelJob.getText(), view.cbNotifiedManager.isChecked)
                }
            }
            ConfirmType.OVERLAP -> {
                view.featureIcon.setImageDrawable(getDrawable(
                    R.drawable.ic_report_72dp, getColor(R.color.white)))
                view.tvTitle.setText(R.string.confirm_overlap_title)
                view.tvMsgTop.setText(R.string.confirm_overlap_msg_top)
                addHintItem(view.llContainer, R.drawable.ic_notifications_active_24dp, R.string.confirm_overlap_hint0)
                view.bNegative.styleButton(R.string.btn_help) {
                    showSupportScreen()
                }
                view.bPositive.styleButton(R.string.btn_ok) {
                    navSchedule()
                }
            }
            ConfirmType.OVERLAP_BUFFER -> {
                view.featureIcon.setImageDrawable(getDrawable(
                    R.drawable.ic_report_72dp, getColor(R.color.white)))
                view.tvTitle.setText(R.string.confirm_overlap_buffer_title)
                view.tvMsgTop.setText(R.string.confirm_overlap_buffer_msg_top)
                addHintItem(view.llContainer, R.drawable.ic_notifications_active_24dp, R.string.confirm_overlap_hint0)
                view.bNegative.styleButton(R.string.btn_help) {
                    showSupportScreen()
                }
                view.bPositive.styleButton(R.string.btn_ok) {
                    navSchedule()
                }
            }
            ConfirmType.PING_ALERT -> {
                // An alert has nothing to show without a message, so the screen closes instead.
                if (ping?.message == null) {
                    navigateBack()
                } else {
                    view.featureIcon.setImageDrawable(getDrawable(
                        R.drawable.ic_check_circle_72dp, getColor(R.color.white)))
                    view.tvTitle.text = ping.title
                    view.tvMsgTop.text = ping.message
                    view.bNegative.visibility = View.GONE
                    view.bPositive.styleButton(R.string.btn_ok) {
                        navSchedule()
                    }
                }
            }
            ConfirmType.PING_APPLICATION -> {
                // Company and start are needed for the fallback message. Checking them here lets
                // the code below treat ping and ping.start as non-null.
                if (ping?.company == null || ping.start == null) {
                    navigateBack()
                } else {
                    view.featureIcon.setImageDrawable(getDrawable(
                        R.drawable.ic_check_circle_72dp, getColor(R.color.white)))
                    view.tvTitle.text = ping.title
                    // A message supplied with the ping wins. Otherwise the text is built from the
                    // company, a day label from formatDayLabel and the formatted start time.
                    view.tvMsgTop.text = ping.message ?: getString2(R.string.confirm_ping_application_msg,
                        ping.company, formatDayLabel(ping.start),
                        ping.start.formatTime())
                    addHintItem(view.llContainer, R.drawable.ic_cancel_24dp, R.string.confirm_ping_hint1)
                    view.bNegative.styleButton(R.string.btn_decline) {
                        presenter.sendPingResponse(PingResponseType.NEGATIVE)
                    }
                    view.bPositive.styleButton(R.string.btn_confirm) {
                        presenter.sendPingResponse(PingResponseType.POSITIVE)
                    }
                }
            }
            ConfirmType.PING_CONFIRM -> {
                if (ping?.company == null || ping.start == null) {
                    navigateBack()
                } else {
                    // Tints the confirm button text and icon green when a transport option is
                    // checked and grey when none is. The button still takes clicks either way and
                    // checks the selection itself.
                    val onCheckChange = { isActive: Boolean ->
                        val color = getColor(if (isActive) R.color.confirm_green_dark else R.color.black_t54)
                        view.bPositive.setTextColor(color)
                        view.bPositive.setDrawablesRelativeSized(R.drawable.ic_done_24dp, tintColor = color)
                    }
                    view.featureIcon.setImageDrawable(getDrawable(
                        R.drawable.ic_check_circle_72dp, getColor(R.color.white)))
                    view.tvTitle.text = ping.title
                    view.tvMsgTop.text = ping.message ?: getString2(R.string.confirm_ping_confirm_msg,
                        getString2(if (ping.isOnInterview) {
                            R.string.confirm_ping_confirm_interview
                        } else {
                            R.string.confirm_ping_confirm_shift
                        }),
                        ping.company, formatDayLabel(ping.start),
                        ping.start.formatTime())

                    // Adds the transport radio group with white icons. Every change in the checked
                    // button re-runs onCheckChange, where a checked id of -1 means nothing is
                    // selected.
                    view.llContainer.inflateView(R.layout.view_confirm_spot, true) { with(it) {
                        rbPublicTransit.setCompoundDrawablesWithIntrinsicBounds(getDrawable(
                            R.drawable.ic_directions_bus_24dp, getColor(R.color.white)), null, null, null)
                        rbDrive.setCompoundDrawablesWithIntrinsicBounds(getDrawable(
                            R.drawable.ic_directions_car_24dp, getColor(R.color.white)), null, null, null)
                        rbWalkBike.setCompoundDrawablesWithIntrinsicBounds(getDrawable(
                            R.drawable.ic_directions_bike_24dp, getColor(R.color.white)), null, null, null)
                        rbCarpool.setCompoundDrawablesWithIntrinsicBounds(getDrawable(
                            R.drawable.ic_local_taxi_24dp, getColor(R.color.white)), null, null, null)
                        rgConfirm.setOnCheckedChangeListener { _, rbId -> onCheckChange(rbId != -1) }
                    } }

                    view.bNegative.styleButton(if (user.isOnInterview) {
                        R.string.btn_cancel_interview
                    } else {
                        R.string.btn_cancel_job
                    }) {
                        // Opens a separate CANCEL screen instead of cancelling directly, so the
                        // user still sees the reason field, the notified-manager checkbox and the
                        // late warning.
                        postCancelRequest()
                    }
                    view.bPositive.styleButton(R.string.btn_confirm) {
                        // Maps the checked radio button id to a TransportType; no selection, or
                        // any other id, gives null.
                        val transportType = when (view.rgConfirm.checkedRadioButtonId) {
                            R.id.rbCarpool -> TransportType.CARPOOL
                            R.id.rbDrive -> TransportType.CAR
                            R.id.rbPublicTransit -> TransportType.BUS
                            R.id.rbWalkBike -> TransportType.BICYCLE
                            else -> null
                        }
                        // Confirming needs a transport choice. Without one, a snackbar asks for it
                        // and no response is sent.
                        if (transportType == null) {
                            showSheet(Snack(R.string.snack_confirm_transit_required))
                        } else {
                            presenter.sendPingResponse(PingResponseType.POSITIVE, transportType)
                        }
                    }
                    // Sets the starting tint, because the listener fires only on later changes; a
                    // group that already has a checked button shows green at once.
                    onCheckChange(view.rgConfirm.checkedRadioButtonId != -1)
                }
            }
            ConfirmType.PING_LEAVE_NOW -> {
                // Unlike the other ping types, only the ping itself is required here; a null title
                // or message just leaves that text empty.
                if (ping == null) {
                    navigateBack()
                } else {
                    view.featureIcon.setImageDrawable(getDrawable(
                        R.drawable.ic_directions_run_72dp, getColor(R.color.white)))
                    view.tvTitle.text = ping.title
                    view.tvMsgTop.text = ping.message
                    view.bNegative.styleButton(if (user.isOnInterview) {
                        R.string.btn_cancel_interview
                    } else {
                        R.string.btn_cancel_job
                    }) {
                        postCancelRequest()
                    }
                    view.bPositive.styleButton(R.string.btn_omw) {
                        presenter.sendPingResponse(PingResponseType.POSITIVE)
                    }
                }
            }
            ConfirmType.PING_STANDBY -> {
                if (ping?.company == null || ping.start == null) {
                    navigateBack()
                } else {
                    view.featureIcon.setImageDrawable(getDrawable(
                        R.drawable.ic_check_circle_72dp, getColor(R.color.white)))
                    view.tvTitle.text = ping.title
                    // The fallback text takes the company, day label and start time in the same
                    // order as the application and confirm messages, with a separate string for
                    // interview users.
                    view.tvMsgTop.text = ping.message ?: getString2(if (user.isOnInterview) {
                        R.string.confirm_ping_standby_msg_interview
                    } else {
                        R.string.confirm_ping_standby_msg
                    }, ping.company, formatDayLabel(ping.start),
                        ping.start.formatTime())
                    addHintItem(view.llContainer, R.drawable.ic_cancel_24dp,
                        if (user.isOnInterview) {
                            R.string.confirm_ping_standby_hint0_interview
                        } else {
                            R.string.confirm_ping_standby_hint0
                        })
                    view.bNegative.styleButton(R.string.btn_decline) {
                        presenter.sendPingResponse(PingResponseType.NEGATIVE)
                    }
                    view.bPositive.styleButton(R.string.btn_confirm) {
                        presenter.sendPingResponse(PingResponseType.POSITIVE)
                    }
                }
            }
            ConfirmType.STANDBY -> {
                view.featureIcon.setImageDrawable(getDrawable(
                    R.drawable.ic_history_72dp, getColor(R.color.white)))
                view.tvTitle.setText(R.string.confirm_standby_title)
                view.tvMsgTop.setText(R.string.confirm_standby_msg_top)
                addHintItem(view.llContainer, R.drawable.ic_notifications_active_24dp, R.string.confirm_standby_hint0)
                addHintItem(view.llContainer, R.drawable.ic_cancel_24dp, R.string.confirm_standby_hint1)
                view.bNegative.styleButton(R.string.btn_reject) {
                    // Rejecting a standby calls cancelJob with an empty reason and showMessage
                    // false. Unlike declineAndCancel, it does not send a ping response first.
                    presenter.cancelJob("", false)
                }
                view.bPositive.styleButton(R.string.btn_ok) {
                    navSchedule()
                }
            }
            else -> {
            }
        }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Clears the stored SAVED_PING on every attach, including re-attaches after the view is
        // restored.
        prefs.removePrefs("SAVED_PING")
        trackScreen("confirm", "ConfirmController")

        // Picks a background colour and a darker navigation bar colour per type. PING_ALERT,
        // PING_CONFIRM, PING_LEAVE_NOW and a null type all fall to teal. The let resolves both
        // resource ids to colour ints before the pair is destructured.
        val (bgColor, colorPrimaryDark) = when (confirmType) {
            ConfirmType.ACCEPTED -> R.color.confirm_green to R.color.confirm_green_dark
            ConfirmType.APPLICATION, ConfirmType.PING_APPLICATION -> R.color.confirm_orange to R.color.confirm_orange_dark
            ConfirmType.CANCEL -> R.color.confirm_red to R.color.confirm_red_dark
            ConfirmType.OVERLAP, ConfirmType.OVERLAP_BUFFER -> R.color.confirm_soft_red to R.color.confirm_soft_red_dark
            ConfirmType.PING_STANDBY, ConfirmType.STANDBY -> R.color.confirm_purple to R.color.confirm_purple_dark
            else -> R.color.confirm_teal to R.color.confirm_teal_dark
        }.let { (bgRes, darkColorRes) -> getColor(bgRes) to getColor(darkColorRes) }
        view.coordinatorLayout.setBackgroundColor(bgColor)
        navigationBarColor = colorPrimaryDark
    }

    override fun onDestroyView(view: View) {
        // Sets the grey content background back before the base class tears down the view.
        contentBackground = getColor(R.color.grey_50)
        super.onDestroyView(view)
    }

    override fun applyInsetsMargins(v: View, insets: WindowInsetsCompat) {
        // Only the top system inset is applied, as top padding on the coordinator layout; left,
        // right and bottom keep their current padding. The v argument is unused: the controller's
        // own view is looked up, and nothing happens while it is null.
        view?.coordinatorLayout?.let {
            it.setPadding(it.paddingLeft, insets.systemWindowInsetTop, it.paddingRight, it.paddingBottom)
        }
    }

    // Interface
    override fun handleBack() = when (confirmType) {
        // These types defer to the base back handling. Every other type, meaning the ping screens
        // other than PING_ALERT plus a null type, returns true, which marks the press as handled,
        // so back does not leave those screens.
        ConfirmType.ACCEPTED, ConfirmType.APPLICATION, ConfirmType.CANCEL, ConfirmType.OVERLAP,
            ConfirmType.OVERLAP_BUFFER, ConfirmType.PING_ALERT, ConfirmType.STANDBY -> super.handleBack()
        else -> true
    }

    // Methods
    private fun addHintItem(layout: LinearLayout, iconRes: Int, textRes: Int) {
        // Inflates one hint row and attaches it to the end of the layout, so rows appear in call
        // order. The icon is tinted white and sized by setDrawablesRelativeSized.
        layout.inflateView(R.layout.item_confirm_hint, true) { with(it) {
            tvHint.setDrawablesRelativeSized(iconRes, tintColor = getColor(R.color.white))
            tvHint.setText(textRes)
        } }
    }

    private fun declineAndCancel(reason: String, showMessage: Boolean) {
        // The negative ping response, sent with shouldOpenCose false, is issued before cancelJob
        // gets the reason and the showMessage flag.
        presenter.sendPingResponse(PingResponseType.NEGATIVE, shouldOpenCose = false)
        presenter.cancelJob(reason, showMessage)
    }

    private fun postCancelRequest() {
        // Nothing is pushed when the ping's own screen is already CANCEL. The start time is
        // forwarded only when non-zero, so a missing time stays null and the new screen can fall
        // back to the ping's start.
        if (presenter.ping?.screen != ConfirmType.CANCEL) {
            router.pushController(RouterTransaction.with(ConfirmController(ConfirmType.CANCEL, presenter.jobId, presenter.ping,
                args.getLong("BUNDLE_START_TIME").takeIf { it != 0L }?.let { Date(it) })))
        }
    }

    private fun formatDayLabel(date: Date): String {
        return when {
            // Today and tomorrow become the lowercased day words. Any other date is formatted and
            // wrapped in confirm_on_date, so the label reads naturally inside the message strings.
            date.isToday() -> getString(R.string.day_today).toLowerCase()
            date.isTomorrow() -> getString(R.string.day_tomorrow).toLowerCase()
            else -> getString2(R.string.confirm_on_date, date.formatDate())
        }
    }

    private fun MaterialButton.styleButton(textRes: Int, onClick: ((View) -> Unit)?) {
        // The colour is derived from the label: apply uses the accent colour, back uses dark grey,
        // cancel, decline and reject use red, and every other label, including ok, confirm, help
        // and omw, uses dark green.
        val color = getColor(when (textRes) {
            R.string.btn_apply -> R.color.accent_700
            R.string.btn_back -> R.color.black_t87
            R.string.btn_cancel_interview, R.string.btn_cancel_job,
            R.string.btn_decline, R.string.btn_reject -> R.color.confirm_red
            else -> R.color.confirm_green_dark
        })

        // Only apply, confirm and omw get the done icon, and only the two cancel labels get the
        // cancel icon; every other label passes 0.
        val iconRes = when (textRes) {
            R.string.btn_apply, R.string.btn_confirm, R.string.btn_omw -> R.drawable.ic_done_24dp
            R.string.btn_cancel_interview, R.string.btn_cancel_job -> R.drawable.ic_cancel_24dp
            else -> 0
        }

        visibility = View.VISIBLE
        setText(textRes)
        setTextColor(color)
        // The icon and ripple take the same colour as the text, so each button reads as one
        // colour.
        icon = getDrawable(iconRes, color, mutate = true)
        rippleColor = ColorStateList.valueOf(color)
        // A null onClick clears any earlier listener instead of leaving it in place.
        setOnClickListener(onClick?.let { View.OnClickListener(it) })
    }
}
