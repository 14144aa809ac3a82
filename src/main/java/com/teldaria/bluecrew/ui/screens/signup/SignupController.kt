/*
 * Runs the signup wizard as a ViewPager of SignupItem pages, with SignupPresenter deciding which
 * question comes next. The controller sets up the pager, adapter, error handler and screen width
 * in onCreateView, then picks the first screen in onAttach once the pager is laid out. The
 * presenter calls back into addQuestion, showError and the show/work-history callbacks. Every
 * button in every page comes back to onClick, which dispatches on the page's item type and the
 * clicked view id. Answers live in the presenter's answerCache keyed by question id, and some
 * progress is kept in prefs so the photo page and ZIP page can be rebuilt.
 */
package com.teldaria.bluecrew.ui.screens.signup

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.domain.SignupErrorHandler
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.exceptions.NetworkException
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.domain.models.responses.GetWorkHistoryResponse
import com.teldaria.bluecrew.domain.models.responses.ReferralSourceResponse
import com.teldaria.bluecrew.ui.base.BaseController
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemPagerAdapter
import com.teldaria.bluecrew.ui.base.widgets.listeners.PageChangeListener
import com.teldaria.bluecrew.ui.screens.login.LoginController
import com.teldaria.bluecrew.ui.screens.login2.Login2Controller
import com.teldaria.bluecrew.ui.screens.mgrschedule.MgrScheduleController
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.ui.screens.signup.prequestions.AnswerListener
import com.teldaria.bluecrew.ui.screens.signup.prequestions.SignupRvIdentifier as ItemTag
import com.teldaria.bluecrew.ui.screens.signup.prequestions.SignupListItem as MultipleChoiceItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsZipNotSupported as NotInAreaItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsPhoneItem as PhoneNumberItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PhotoQuestionItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsSetupItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.QuestionItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.FinishedItem as SetupCompleteItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.SignupItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.SignupInfoItem as SkippableItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.SignupInputItem as TextAnswerItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsVerificationItem as VerificationCodeItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.WorkHistoryClass as WorkHistoryEntry
import com.teldaria.bluecrew.ui.screens.signup.prequestions.WorkHistoryScreen as WorkHistoryItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsZipcodeItem as ZipCodeItem
import com.teldaria.bluecrew.ui.screens.tos.TosController
import com.crashlytics.android.Crashlytics
import org.json.JSONObject

/**
 * Controller for the whole signup flow; acts as the presenter's view, as the page click listener,
 * as the page-change listener and as the answer listener for every page.
 */
@Suppress("DEPRECATION"

)
class SignupController(bundle: Bundle? = null) : BaseController(bundle), View.OnClickListener, PageChangeListener, SignupContract.SignupView, AnswerListener {
    /**
     * Built with this controller as its view; it owns questionCache, answerCache and questionId,
     * which this class reads and writes directly.
     */
    val questionManager = SignupPresenter(this)
    /**
     * Created in onCreateView from the view's context; showError uses it, so error callbacks have
     * to arrive after the view has been created.
     */
    private lateinit var networkErrorHandler: SignupErrorHandler
    /**
     * Set only by the link-parameter callback in onCreateView; onAttach reads it once, so a
     * callback that has not run by then does not change which first screen is chosen.
     */
    private var referrerFound = false

    override val isDrawerLocked = true

    override val layoutRes: Int
        get() = R.layout.controller_signup2

    override val user get() = SessionManager.currentUser

    /**
     * Looked up from the current view on each access, so it is null whenever the view is gone or
     * the pager holds another adapter type; callers use ?. and then skip their work.
     */
    private val questionAdapter: QuestionPagerAdapter?
        get() = view?.findViewById<ViewPager>(R.id.viewPager)?.adapter as? QuestionPagerAdapter

    /**
     * Given to every page's bindView through the adapter, so a page can show the answer already
     * cached for its question id.
     */
    private fun getAnswer(questionId: Int): Answer? = questionManager.answerCache.get(questionId)

    /**
     * Pager width in dp, 0 until onCreateView runs; for example, 1080 px at density 2.75 gives
     * about 392.7. It is passed into the account setup item built in onAttach.
     */
    override var SCREEN_WIDTH_DP = 0F


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)

        navigationBarColor = view.getColorCompat(R.color.primary_600)
        contentBackground = view.getColorCompat(R.color.grey_100)


        // Pull-to-refresh asks the presenter to work out the current user's next screen, rather
        // than reloading the page that is shown.
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            questionManager.showNextScreenForCurrentUser()
        }


        // The adapter gets this controller as both click listener and answer listener, so page
        // buttons reach onClick and page answers reach onAnswer.
        view.findViewById<ViewPager>(R.id.viewPager).adapter = QuestionPagerAdapter(view.findViewById(R.id.viewPager), this, this, { getAnswer(it) })
        view.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)

        logEvent(FirebaseEvent.SIGNUP_START)

        networkErrorHandler = SignupErrorHandler(view.context)

        // Parameters without a referrerCode key are ignored. When that key is present, the flag is
        // set and the whole JSON object goes to the presenter.
        handleBranchParams { params: JSONObject ->
            if (params.has("referrerCode")) {
                referrerFound = true
                questionManager.setReferralParams(params)

            }
        }

        // Width in pixels divided by density gives dp; it must be set before onAttach builds the
        // account item that uses it.
        val metrics = view.context.resources.displayMetrics
        SCREEN_WIDTH_DP = metrics.widthPixels / metrics.density

        return view
    }

    /**
     * Returns "NON" when nothing is stored. "PHOTO" marks a photo page to restore in onAttach, and
     * Back on the photo page writes "NON" again.
     */
    fun getSavedPhotoSetup(): String {
        return prefs.getString("SAVED_PHOTO_SETUP", "NON") as String
    }


    /**
     * Choosing the first screen needs a measured pager. If it is already laid out with no pending
     * layout, the steps run at once; otherwise the same steps run from a one-shot layout listener.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        trackScreen("signup", "SignupController")
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The first question is shown once the pager has been laid out
        if (ViewCompat.isLaidOut(view.findViewById<ViewPager>(R.id.viewPager)) &&
                !view.findViewById<ViewPager>(R.id.viewPager).isLayoutRequested) {

            // Restore of a saved photo page: a stored id such as "104" (3 characters) passes the
            // length check. A missing key yields the "12345" default (5 characters), which fails
            // it, so nothing is restored.
            if (getSavedPhotoSetup() == "PHOTO") {
                val savedSetupId: String = prefs.getString("SAVED_PHOTO_SETUP_QUESTION_ID", "12345") as String
                if (savedSetupId.length < 4) {
                    // The id is read again with another default, but only after the stored value
                    // passed the check above, so that default is not used here.
                    val photoSetupId: Int = (prefs.getString("SAVED_PHOTO_SETUP_QUESTION_ID", "104") as String).toInt()
                    questionManager.questionId = photoSetupId

                    val photoSetupTitle: String = prefs.getString("SAVED_PHOTO_SETUP_TITLE", "Add a Profile Photo") as String
                    val photoSetupSubTitle: String = prefs.getString("SAVED_PHOTO_SETUP_PROMPT", "Upload a profile photo so employers know who you are when you come to work") as String
                    val profileUrl = user?.profileUrl
                    // The flag is stored as text; toBoolean gives true only for "true" in any
                    // letter case, so a missing key means no back button.
                    val showBackButton: Boolean = (prefs.getString("LAST_SCREEN_SAVED_SHOW_BACK", "false") as String).toBoolean()
                    val savedQuestion = PhotoQuestionItem(
                            photoSetupId,
                            photoSetupTitle,
                            photoSetupSubTitle,
                            profileUrl, 5, 7, showBackButton)
                    // Added before the routing below. Whatever page is added next replaces it,
                    // because addQuestion removes the first item before inserting.
                    addQuestion(savedQuestion)

                }
            }
            // Referral path: the account form is question 0. An empty Answer is cached under 0
            // first, so the form finds an entry when it binds and when Continue reads its
            // userCreate.
            if (referrerFound) {
                questionManager.questionId = 0
                questionManager.answerCache.put(0, Answer())
                val accountQuestion = QuestionItem(true, PrequestionsSetupItem(
                        0, "Create Your Account",
                        "Let's get you setup with an account. Please provide the details below.", null, true, SCREEN_WIDTH_DP, 5f), 1, 6, 0, null, "Create Your Account")
                questionManager.showQuestion(accountQuestion)
            } else {
                // Without a referrer, the presenter picks the first screen from the current
                // session user, which may be null.
                questionManager.showNextScreen(user)
            }
        } else {
            // The listener removes itself on the first layout pass, so the flow starts once even
            // though layouts keep happening.
            view.findViewById<ViewPager>(R.id.viewPager).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)

                    // Same photo restore and referral routing as the already-laid-out branch
                    // above.
                    if (getSavedPhotoSetup() == "PHOTO") {
                        val savedSetupId: String = prefs.getString("SAVED_PHOTO_SETUP_QUESTION_ID", "12345") as String
                        if (savedSetupId.length < 4) {
                            val photoSetupId: Int = (prefs.getString("SAVED_PHOTO_SETUP_QUESTION_ID", "104") as String).toInt()
                            questionManager.questionId = photoSetupId

                            val photoSetupTitle: String = prefs.getString("SAVED_PHOTO_SETUP_TITLE", "Add a Profile Photo") as String
                            val photoSetupSubTitle: String = prefs.getString("SAVED_PHOTO_SETUP_PROMPT", "Upload a profile photo so employers know who you are when you come to work") as String
                            val profileUrl = user?.profileUrl
                            val showBackButton: Boolean = (prefs.getString("LAST_SCREEN_SAVED_SHOW_BACK", "false") as String).toBoolean()
                            val savedQuestion = PhotoQuestionItem(
                                    photoSetupId,
                                    photoSetupTitle,
                                    photoSetupSubTitle,
                                    profileUrl, 5, 7, showBackButton)
                            addQuestion(savedQuestion)

                        }
                    }
                    if (referrerFound) {
                        questionManager.questionId = 0
                        questionManager.answerCache.put(0, Answer())
                        val accountQuestion = QuestionItem(true, PrequestionsSetupItem(
                                0, "Create Your Account",
                                "Let's get you setup with an account. Please provide the details below.", null, true, SCREEN_WIDTH_DP, 5f), 1, 6, 0, null, "Create Your Account")
                        questionManager.showQuestion(accountQuestion)
                    } else {
                        questionManager.showNextScreen(user)
                    }


                }
            })
        }
    }

    /**
     * Page listeners are cleared, and each RecyclerView page is passed to clearRecycler before the
     * base class tears the view down. Children of other types are left alone.
     */
    override fun onDestroyView(view: View) {
        view.findViewById<ViewPager>(R.id.viewPager).clearOnPageChangeListeners()
        for (i in 0 until (view.findViewById<ViewPager>(R.id.viewPager) as ViewGroup).childCount) {
            val recyclerView = (view.findViewById<ViewPager>(R.id.viewPager) as ViewGroup).getChildAt(i)
            if (recyclerView is RecyclerView) {
                clearRecycler(recyclerView)
            }
        }

        super.onDestroyView(view)
    }


    /**
     * While the pager exists, back is always consumed here. Only with no view does it go to the
     * base class.
     */
    override fun handleBack(): Boolean {
        if (view?.findViewById<ViewPager>(R.id.viewPager) != null) {
            // On the first page, an open sheet is closed first. If advanceSubStep returns false or
            // is never called (no adapter or no items), the expression is not true and the
            // presenter goes back a screen.
            if (view!!.findViewById<ViewPager>(R.id.viewPager).currentItem === 0) {
                if (questionAdapter?.items?.firstOrNull()?.let { advanceSubStep(it) } != true) {
                    questionManager.goBack()
                }
            } else {
                // On later pages, back only moves the pager one page left and makes no presenter
                // call.
                view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = view!!.findViewById<ViewPager>(R.id.viewPager).currentItem - 1
            }
            return true
        }

        return super.handleBack()
    }

    /**
     * Any scroll-state change, including the start of a drag, hides the keyboard so it does not
     * stay open across pages.
     */
    override fun onPageScrollStateChanged(state: Int) {
        hideKeyboard()
    }

    /**
     * Shows a page for the presenter or a restore path. The pager is kept to the new item: the
     * current first item is dropped, the new one inserted, and the pager moved to it after a short
     * delay.
     */
    override fun addQuestion(item: SignupItem, insertAfterQuestionId: Int) {
        questionAdapter?.let { adapter ->

            if (item is WorkHistoryItem) {
                activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                questionManager.loadWorkHistory(item)
            }

            // The setup form uses resize mode and asks the presenter for referral sources,
            // delivered through showReferralSources. Every other page type ends in pan mode.
            if (item is PrequestionsSetupItem) {
                activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                questionManager.loadReferralSources(item)
            } else {
                activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }

            // With an empty adapter nothing is removed. Otherwise the old first page goes, so in
            // the usual case the pager holds only the page being added.
            if (adapter.count > 0) {
                adapter.removeItem(adapter.items[0])
            }

            // If an item with the same question id is still present, it is replaced in place
            // instead of added again.
            adapter.insertItem(item, insertAfterQuestionId)

            // Runs 16 ms later on the main looper. The captured adapter is used even if the view
            // is gone by then, while the view lookups below simply skip when view is null.
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    // A trailing page with question id 0 is dropped only when it is not the only
                    // page. For example, [zip 18, account 0] becomes [zip 18], while a lone
                    // account page stays.
                    if (adapter.items.size > 1 && adapter.items.lastOrNull()?.questionId == 0) {
                        // A trailing item with question id 0 is dropped
                        adapter.removeItem(adapter.items.lastOrNull()!!)
                    }
                    // If the new item was the id-0 page just dropped, index is -1 and the pager is
                    // left alone. Otherwise re-setting the adapter makes the pager rebuild its
                    // pages from the current list before jumping to the item.
                    val index = adapter.items.indexOfFirst { it.questionId == item.questionId }
                    if (index !== -1) {
                        view?.findViewById<ViewPager>(R.id.viewPager)?.adapter = adapter
                        view?.findViewById<ViewPager>(R.id.viewPager)?.currentItem = index
                    }
                } catch (e: Exception) {
                    // Any exception in the delayed step is caught; it is sent to Crashlytics only
                    // when reportNonNetworkError returns true.
                    if (e.reportNonNetworkError())
                        Crashlytics.logException(e.fillInStackTrace())
                }
            }, 16)


        }
    }

    /**
     * Item-specific error state is updated first, then every error, for any item type, is shown by
     * networkErrorHandler.
     */
    override fun showError(item: SignupItem, throwable: Throwable) {
        when (item) {
            is WorkHistoryItem -> item.saveInProgress = false
            is PhoneNumberItem -> {
                // The "phone exists" hint appears only for a NetworkException with HTTP code 400
                // whose reason equals ER_DUP_PHONE's string. Any other error hides it.
                if ((throwable is NetworkException) && throwable.code() == 400 && (throwable.reason == SignupErrorHandler.ErrorCode.ER_DUP_PHONE.toString())) {
                    item.showPhoneExists()
                } else
                    item.hidePhoneExists()
            }
        }

        networkErrorHandler.showError(item, throwable)
    }

    // Closes an expanded sheet (state 3) of the item; returns false if none was open
    fun advanceSubStep(item: SignupItem): Boolean {
        // Photo page: one sheet is checked; it is set to state 4 when it is in state 3.
        if (item is PhotoQuestionItem) {
            return if (item.bottomSheetBehavior.state == 3) {
                item.bottomSheetBehavior.state = 4
                true
            } else
                false
        } else if (item is WorkHistoryItem) {
            // Work history page: the add-entry, add-skill and edit sheets are checked in that
            // order, and only the first open one is closed per press. The add-skill sheet closes
            // through collapseAddSkillSheet rather than a direct state change.
            return if (item.bottomSheetBehaviorAddEntry.state == 3) {
                item.bottomSheetBehaviorAddEntry.state = 4
                true
            } else if (item.bottomSheetBehaviorAddSkill.state == 3) {
                item.collapseAddSkillSheet()
                true
            } else if (item.bottomSheetBehaviorEdit.state == 3) {
                item.bottomSheetBehaviorEdit.state = 4
                true
            } else
                false
        }

        // Other page types have no sheets, so handleBack goes on to the presenter's goBack.
        return false
    }

    /**
     * Dispatches a page button by the item whose question id matches the view's tag, then by view
     * id. The checks are separate ifs, but one view has one id, so one action runs.
     */
    override fun onClick(view: View) {
        // Views whose tag is not an ItemTag, and tags whose question id matches no current page,
        // are ignored.
        val viewTag = view.tag
        if (viewTag is ItemTag) {
            val adapter = questionAdapter

            if (adapter != null) {
                val q = adapter.items.firstOrNull { it.questionId == viewTag.questionId }
                if (q != null) {
                    // Every matched click first records the page's question id in prefs, before
                    // the button's own action.
                    prefs.putPrefs("SAVED_CURRENT_SIGNUP_SCREEN" to q.questionId)
                    when (q) {
                        is PhoneNumberItem -> {
                            if (view.id == R.id.bBack) {
                                questionManager.goBack()
                            }
                            if (view.id == R.id.bToLogin) {
                                showLogin()
                            }
                            if (view.id == R.id.bContinue) {
                                // A 10-character number such as "5551234567" clears the error and
                                // goes to the presenter; 9 characters shows the invalid-phone
                                // message and stops.
                                if (q.phone.length != 10) {
                                    q.tvErrorText.text = getString(R.string.error_setup_invalid_phone)
                                } else {
                                    q.tvErrorText.text = ""
                                    questionManager.addPhoneNumber(q, q.phone)
                                }
                            }
                        }
                        is PhotoQuestionItem -> {
                            // Skip and Continue both call loadQuestion; only the logged event
                            // differs.
                            if (view.id == R.id.bSkipForNow) {
                                logEvent(FirebaseEvent.SIGNUP_PHOTO_CLICKSKIP)
                                questionManager.loadQuestion()
                            }
                            if (view.id == R.id.bTakePhoto) {
                                logEvent(FirebaseEvent.SIGNUP_PHOTO_CLICKTAKEPHOTO)
                                showCropCameraScreen()
                            }
                            if (view.id == R.id.bChoosePhoto) {
                                logEvent(FirebaseEvent.SIGNUP_PHOTO_CHOOSEPHOTO)
                                showCropGalleryScreen()
                            }
                            if (view.id == R.id.bContinue) {
                                logEvent(FirebaseEvent.SIGNUP_PHOTO_CLICKADDPHOTO)
                                questionManager.loadQuestion()
                            }
                            // Back first collapses an open sheet. Only when no sheet is open does
                            // it leave the page and reset the saved photo flag, so onAttach will
                            // not restore this page.
                            if (view.id == R.id.bBack) {
                                if (q.bottomSheetBehavior.state == 3) {
                                    q.bottomSheetBehavior.state = 4
                                } else {
                                    questionManager.goBack()
                                    prefs.putPrefs("SAVED_PHOTO_SETUP" to "NON")
                                    logEvent(FirebaseEvent.SIGNUP_PHOTO_CLICKBACK)
                                }
                            }
                        }
                        is SetupCompleteItem -> {
                            if (view.id == R.id.bContinue) {
                                // Continue on the finished page leaves signup for the schedule
                                // screen.
                                navSchedule(true)
                            }
                        }
                        is PrequestionsSetupItem -> {
                            if (view.id == R.id.bBack) {
                                logEvent(FirebaseEvent.AUTH_SIGNUP_CLICKBACK)
                                questionManager.goBack()
                            }
                            if (view.id == R.id.bContinue) {
                                // When validateFields returns false, nothing else runs here. When
                                // it passes, the form goes to the presenter with the cached
                                // Answer's userCreate for this question id, which may be null.
                                if (q.validateFields()) {
                                    q.tvErrorText.text = ""
                                    q.hideKeyboard()
                                    questionManager.createUserAccount(q, questionManager.answerCache.get(viewTag.questionId)?.userCreate)
                                }
                            }
                            // Before the terms screen opens, the form's values are stored: names,
                            // email, referral index and source in prefs, and the password only in
                            // the static savedPassword.
                            if (view.id == R.id.tvAgreement) {

                                prefs.putPrefs("SETUP_USER_CREATE_FN" to q.inputFN.getText())
                                prefs.putPrefs("SETUP_USER_CREATE_LN" to q.inputLN.getText())
                                prefs.putPrefs("SETUP_USER_CREATE_EMAIL" to q.inputEmailField.getText())
                                PrequestionsSetupItem.savedPassword = q.inputPasswordField.getText()

                                prefs.putPrefs("SETUP_USER_CREATE_REFERRAL" to q.selectedIndex.toString())
                                prefs.putPrefs("SETUP_USER_CREATE_SOURCE" to q.sourceValue)
                                logEvent(FirebaseEvent.AUTH_SIGNUP_CLICKTOS)
                                // Depending on these class checks, the router pops an existing
                                // TosController on top of the backstack, replaces the top
                                // controller with a new one, or pushes a new one.
                                val tos = TosController::class.java
                                if (tos != javaClass) {
                                    if (tos == Login2Controller::class.java ||
                                            tos == LoginController::class.java ||
                                            tos == SignupController::class.java ||
                                            tos == ScheduleController::class.java ||
                                            tos == MgrScheduleController::class.java) {
                                        val tosItem = router.backstack.lastOrNull()
                                        if (tosItem?.controller() is TosController) {
                                            router.popCurrentController()
                                        } else {
                                            router.replaceTopController(buildRouterTransaction(TosController()))
                                        }
                                    } else
                                        router.pushController(buildRouterTransaction(TosController()))
                                }
                            }
                        }
                        is VerificationCodeItem -> {
                            if (view.id == R.id.bContinue) {
                                // A 4-character code such as "1234" is sent for verification and
                                // the field is then cleared; "123" only shows the invalid-code
                                // message.
                                if (q.code.length != 4) {
                                    q.tvErrorText.text = getString(R.string.error_setup_invalid_code)
                                } else {
                                    questionManager.verifyPhoneCode(q, q.code)
                                    q.code = ""
                                }
                            }
                            // Resend asks the presenter to re-add the session user's phone
                            // silently, shows the resent message, disables the countdown view and
                            // restarts the countdown.
                            if (view.id == R.id.tvResendCode) {
                                logEvent(FirebaseEvent.SIGNUP_VERIFICATION_CLICKRESEND)
                                questionManager.addPhoneNumberSilently(q, user?.phone.toString())
                                q.tvErrorText.text = getString(R.string.error_setup_resent_code)
                                q.tvCountdown.isEnabled = false
                                q.startCountdown()
                            }
                            if (view.id == R.id.bBack) {
                                logEvent(FirebaseEvent.SIGNUP_VERIFICATION_CLICKBACK)
                                questionManager.goBack()
                            }
                        }
                        is WorkHistoryItem -> {
                            if (view.id == R.id.bAddExperience) {
                                logEvent(FirebaseEvent.SIGNUP_WORKHISTORY_CLICKADDEXPERIENCE)
                                q.openAddExperience()
                            }
                            // The form must build a job first. saveInProgress then blocks a second
                            // submit until the presenter answers, and showError clears it on
                            // failure. editingJob chooses between editing previousJobToEdit and
                            // adding pendingJob.
                            if (view.id == R.id.bAddEntry) {
                                if (q.buildJobFromForm()) {
                                    q.tvErrorText.text = ""
                                    if (!q.saveInProgress) {
                                        q.saveInProgress = true
                                        if (!q.editingJob) {
                                            questionManager.addWorkHistory(q, q.pendingJob!!)
                                        } else {
                                            questionManager.editWorkHistory(q, q.previousJobToEdit)
                                        }
                                    }
                                }
                            }
                            // Deletes jobToDelete through the presenter; the result returns
                            // through the addWorkHistory callback below.
                            if (view.id == R.id.bDeleteEntry) {
                                logEvent(FirebaseEvent.SIGNUP_WORKHISTORY_CLICKEDITEXPERIENCE)
                                questionManager.deleteWorkHistory(q, q.jobToDelete)
                            }
                            if (view.id == R.id.inputWhatDidYouDoThere) {
                                q.openAddSkill()
                            }
                            if (view.id == R.id.bAddSkillsBack) {
                                logEvent(FirebaseEvent.SIGNUP_SKILLS_CLICKBACK)
                                q.collapseAddSkillSheet()
                            }
                            if (view.id == R.id.bAddSkillsDone) {
                                q.collapseAddSkillSheet()
                            }

                            // Continue needs rvHistory to hold at least two child views.
                            // childCount counts the views currently attached to it, so one listed
                            // job shows the error message instead of moving on.
                            if (view.id == R.id.bContinue) {
                                if (q.rvHistory.childCount < 2) {
                                    logEvent(FirebaseEvent.SIGNUP_WORKHISTORY_FAIL)
                                    q.tvExperienceErrorMessage.text = "At least two work experiences required"
                                } else {
                                    logEvent(FirebaseEvent.SIGNUP_WORKHISTORY_CLICKDONE)
                                    questionManager.loadQuestion()
                                }
                            }
                            if (view.id == R.id.bBack) {
                                logEvent(FirebaseEvent.SIGNUP_WORKHISTORY_CLICKBACK)
                                questionManager.goBack()
                            }
                        }
                        is ZipCodeItem -> {
                            // Any click other than Back is treated as submit. A 5-character ZIP
                            // such as "94107" is sent; "9410" shows the invalid-ZIP message.
                            if (view.id == R.id.bBack) {
                                logEvent(FirebaseEvent.SIGNUP_ZIP_CLICKBACK)
                                questionManager.goBack()
                            } else {
                                if (q.zipCode.length != 5) {
                                    q.tvErrorText.text = getString(R.string.invalid_zipcode)
                                } else {
                                    q.tvErrorText.text = ""
                                    questionManager.submitZipcode(q, q.zipCode.toString())
                                }
                            }
                        }
                        is NotInAreaItem -> {
                            if (view.id == R.id.bBackToLogin) {
                                logEvent(FirebaseEvent.SIGNUP_NOTINYOURAREA_CLICKDONE)
                                showLogin()
                            }
                            if (view.id == R.id.bBackToZipcode) {
                                logEvent(FirebaseEvent.SIGNUP_NOTINYOURAREA_CLICKBACK)
                                // Rebuilds the ZIP page from the LAST_SCREEN_SAVED_* prefs. With
                                // none stored, this gives a ZipCodeItem with id 18, the default
                                // title and prompt, position 6 of 7 and no back button.
                                val photoSetupId: Int = (prefs.getString("LAST_SCREEN_SAVED_QUESTION_ID", "18") as String).toInt()
                                questionManager.questionId = photoSetupId

                                val photoSetupTitle: String = prefs.getString("LAST_SCREEN_SAVED_TITLE", "Enter Your ZIP code") as String
                                val photoSetupSubTitle: String = prefs.getString("LAST_SCREEN_SAVED_PROMPT", "Enter the ZIP code you're looking to work in.") as String
                                val currQuestion: Int = (prefs.getString("LAST_SCREEN_SAVED_CURRENT_QUESTION", "6") as String).toInt()
                                val totalQuestions: Int = (prefs.getString("LAST_SCREEN_SAVED_TOTAL_QUESTION", "7") as String).toInt()
                                val showBackButton: Boolean = (prefs.getString("LAST_SCREEN_SAVED_SHOW_BACK", "false") as String).toBoolean()
                                val savedQuestion = ZipCodeItem(
                                        photoSetupId,
                                        photoSetupTitle,
                                        photoSetupSubTitle,
                                        null, currQuestion, totalQuestions, showBackButton)
                                addQuestion(savedQuestion)
                            }
                        }
                        is SkippableItem -> {
                            // On info pages, Continue and Skip both call loadQuestion without
                            // saving an answer.
                            if (view.id == R.id.bBack) {
                                questionManager.goBack()
                            }

                            if (view.id == R.id.bContinue) {
                                questionManager.loadQuestion()
                            }

                            if (view.id == R.id.bSkipForNow) {
                                questionManager.loadQuestion()
                            }
                        }
                        is TextAnswerItem -> {
                            if (view.id == R.id.bBack) {
                                questionManager.goBack()
                            }

                            if (view.id == R.id.bContinue) {
                                // Continuing with empty text always shows the error: required
                                // items fail the first check and optional ones the second. The
                                // literal text "null" is also rejected, and anything else is saved
                                // as a "TEXT" answer.
                                if (!q.isOptional && q.typedText.isEmpty()) {
                                    q.tvErrorText.text = getString(R.string.error_setup_field_too_short)
                                } else if (q.typedText.isEmpty() || q.typedText == "null") {
                                    q.tvErrorText.text = getString(R.string.error_setup_field_too_short)
                                } else {
                                    questionManager.saveAnswer("TEXT", null, q.typedText)
                                }
                            }

                            if (view.id == R.id.bSkipForNow) {
                                // Skip saves an answer with an empty type and no values.
                                questionManager.saveAnswer("", null, null)
                            }
                        }
                        is MultipleChoiceItem -> {

                            if (view.id == R.id.bBack) {
                                questionManager.goBack()
                            }

                            if (view.id == R.id.bSkipForNow) {
                                questionManager.saveAnswer("", null, null)
                            }
                            // only Continue checks and posts the choices (Back and Skip did so too)
                            if (view.id != R.id.bContinue) return

                            // With nothing chosen, the error is shown. Otherwise the selected ids
                            // are saved as a "LIST" answer.
                            if (q.selectedIds.isEmpty()) {
                                q.tvErrorText.text = "Choose at least one option"
                            } else {
                                questionManager.saveAnswer("LIST", q.selectedIds.toTypedArray(), null)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the answered question in questionCache and stores the answer under its inner item's
     * question id. It returns without storing when the question is not cached or has no item.
     */
    override fun onAnswer(questionId: Int, answer: Answer?) {
        val q = questionManager.questionCache.get(questionId) as QuestionItem? ?: return
        val item = q.item ?: return

        saveAnswer(item, answer)
    }

    private fun saveAnswer(item: SignupItem, answer: Answer?) {
        // A null answer is stored as given, replacing any earlier answer for that id.
        questionManager.answerCache.put(item.questionId, answer)
    }

    /**
     * Presenter callback: referral sources, with the backup list, are passed only to a setup form;
     * other items are ignored.
     */
    override fun showReferralSources(item: SignupItem, sources: Array<ReferralSourceResponse>?, backupList: Array<String>) {
        when (item) {
            is PrequestionsSetupItem -> {
                item.updateReferralSources(sources, backupList)
            }
        }
    }


    /**
     * Presenter callback: the loaded jobs are given only to a work history page.
     */
    override fun showWorkHistory(item: SignupItem, previousJobsList: List<GetWorkHistoryResponse>) {
        when (item) {
            is WorkHistoryItem -> item.setJobs(previousJobsList)
        }
    }


    /**
     * Presenter callback: the job passed in goes to the work history page's onJobSaved.
     */
    override fun removeWorkHistory(item: SignupItem, modifiedJob: WorkHistoryEntry) {
        when (item) {
            is WorkHistoryItem -> item.onJobSaved(modifiedJob)
        }
    }


    /**
     * Presenter callback: the job passed in goes to the work history page's onJobDeleted.
     */
    override fun addWorkHistory(item: SignupItem, deletedJob: WorkHistoryEntry) {
        when (item) {
            is WorkHistoryItem -> item.onJobDeleted(deletedJob)
        }
    }

    /**
     * Pager adapter for the signup pages. Binding passes each item the shared click listener,
     * answer listener and answer lookup, and it keeps the pager so a shown page can be rebound.
     */
    class QuestionPagerAdapter(private val pager: ViewPager,
                               private val clickListener: View.OnClickListener,
                               private val answerListener: AnswerListener,
                               private val answerProvider: ((Int) -> Answer?)) : ItemPagerAdapter<SignupItem>(clickListener) {


        override fun bindItem(item: SignupItem, view: View) {
            item.bindView(view, clickListener, answerListener, answerProvider)
        }

        /**
         * Inserts into a copy of the list and assigns it back. An item whose question id is
         * already present replaces that entry in place.
         */
        fun insertItem(item: SignupItem, insertAfterQuestionId: Int) {
            val itemList = this.items.toMutableList()
            val index = itemList.indexOfFirst { it.questionId == item.questionId }

            if (index !== -1) {
                itemList[index] = item
            } else {
                if (insertAfterQuestionId != -1) {
                    // The value is passed to add as the list position; -1 appends. For example, 0
                    // puts the item first, and a value larger than the list size makes add throw.
                    itemList.add(insertAfterQuestionId, item)
                } else {
                    itemList.add(item)
                }
            }

            // No notifyDataSetChanged here; addQuestion's delayed step re-sets the adapter on the
            // pager.
            items = itemList
            refreshItemView(item)

        }

        /**
         * Rebinds the page view tagged with the item's viewType, if the pager has one. The tag is
         * set again after binding so later lookups by viewType still find the view.
         */
        fun refreshItemView(item: SignupItem) {
            pager.findViewWithTag<View>(item.viewType)?.let {
                item.bindView(it, clickListener, answerListener, answerProvider)
                it.tag = item.viewType
            }
        }

        /**
         * List minus removes the first entry equal to item; the pager is then told that its data
         * changed.
         */
        fun removeItem(item: SignupItem) {
            items = items - item
            notifyDataSetChanged()
        }
    }
}
