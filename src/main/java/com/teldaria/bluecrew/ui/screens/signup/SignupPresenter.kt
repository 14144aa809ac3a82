/*
 * Runs a step-by-step signup flow. It shows a locally built account-creation step when there is no
 * user, and otherwise fetches backend questions, posts each answer and walks back through earlier
 * steps. The fields questionId, currentAnswer, questionCache and answerCache carry the flow
 * between calls; all are keyed by or tied to the id of the last question shown. saveAnswer must
 * store currentAnswer before loadQuestion posts it. Account creation, phone entry, verification
 * and an eligible ZIP code each finish by calling loadQuestion to advance. Every request delivers
 * its result on the main thread and is added to the view's disposable container; most failures
 * with a 500 NetworkException show a generic message, and other failures are shown against the
 * signup item.
 */
package com.teldaria.bluecrew.ui.screens.signup

import com.teldaria.bluecrew.ui.base.feedback.Alert as AlertEvent
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.collections.IndexedArraySet
import com.teldaria.bluecrew.data.enums.AccountStatus
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.domain.chat.getStringArray
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.exceptions.NetworkException
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.ui.base.BaseScreenHelper
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileCompleting
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileObserving
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileSingle
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsSetupItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsZipNotSupported
import com.teldaria.bluecrew.ui.screens.signup.prequestions.QuestionItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.SignupItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsVerificationItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.WorkHistoryClass
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsZipcodeItem
import com.crashlytics.android.Crashlytics
import io.reactivex.functions.Consumer
import org.json.JSONObject

class SignupPresenter(controller: SignupController) : SignupContract.SignupNavigator, BaseScreenHelper() {

    /**
     * The controller passed in must also implement SignupView, or this cast throws when the
     * presenter is constructed.
     */
    override val screenView = controller as SignupContract.SignupView

    // Empty/default fields for creating user
    var userCreate: Answer.UserCreate? = null
        /**
         * Only this class can assign it; it is handed to SignupQuestionMapper when answering and
         * when going back.
         */
        private set

    // Start signup at ID 0
    var questionId = 0
    /**
     * Posted by loadQuestion with a force-unwrap, so it must be non-null whenever a non-zero
     * question is answered; saveAnswer replaces it before each post.
     */
    private var currentAnswer: Answer? = Answer()
    /**
     * Keyed by question id; showQuestion stores only the first item seen for an id.
     */
    val questionCache = IndexedArraySet<QuestionItem>()
    /**
     * Keyed by question id; showQuestion fills an empty Answer on first show, and goBack
     * overwrites it with the prefilled answer from the backend.
     */
    val answerCache = IndexedArraySet<Answer>()

    // Referral fields
    private var referrerCode: String? = null
    private var referredFrom: String? = null
    private var referralParamsJson: String? = null

    /**
     * optString returns "" for a missing key, except referredFrom, which falls back to "REFERRAL"
     * when "~feature" is absent; the whole object is also kept as JSON text.
     */
    fun setReferralParams(params: JSONObject) {
        this.referrerCode = params.optString("referrerCode")
        this.referredFrom = params.optString("~feature", "REFERRAL")
        this.referralParamsJson = params.toString()

        println("REFERRER CODE IS $referrerCode")
        println("REFERRED FROM $referredFrom")
        println("PARAMS : $params")
    }

    /**
     * On success the returned user becomes the session user, the stored setup fields and saved
     * password are overwritten, and loadQuestion moves the flow on; referrerCode comes from
     * setReferralParams while referredFrom comes from create.
     */
    fun createUserAccount(item: SignupItem, create: Answer.UserCreate?) {
        BlueCrewApi.createUser(

                create?.firstName.toString(),
                create?.lastName.toString(),
                create?.email.toString(),
                create?.password.toString(),
                referrerCode,
                create?.referredFrom
        ).observeOnMainThread().subscribe({
            logEvent(FirebaseEvent.AUTH_SIGNUP_SUCCESS)
            SessionManager.updateUser(newUser = it)

            prefs.putPrefs("SETUP_USER_CREATE_FN" to "")
            prefs.putPrefs("SETUP_USER_CREATE_LN" to "")
            prefs.putPrefs("SETUP_USER_CREATE_EMAIL" to "")
            prefs.putPrefs("SETUP_USER_CREATE_PASSWORD" to "")
            PrequestionsSetupItem.savedPassword = ""
            prefs.putPrefs("SETUP_USER_CREATE_REFERRAL" to "0")
            prefs.putPrefs("SETUP_USER_CREATE_SOURCE" to "")

            loadQuestion()
        }, {
            logEvent(FirebaseEvent.AUTH_SIGNUP_FAIL)
            // Only errors that reportNonNetworkError accepts are sent to Crashlytics; every
            // failure still reaches the UI below.
            if (it.reportNonNetworkError()) {
                Crashlytics.logException(it.fillInStackTrace())
            }

            // A server 500 gets the generic message; any other error is shown on the item so the
            // form can display it.
            if (it is NetworkException && it.code() == 500) {
                showGenericError()
            } else {
                screenView.showError(item, it)
            }
        }).addTo(screenView.disposable)
    }

    /**
     * A null user gets answer slot 0 and the account-creation step with question id 0, built
     * without any network call; an existing user gets the first question from getQuestion.
     */
    fun showNextScreen(user: User?) {
        if (user == null) {
            answerCache.put(0, Answer())
            showQuestion(QuestionItem(true, PrequestionsSetupItem(0, "Create Your Account", "Let's get you setup with an account. Please provide the details below.", null,
                false, screenView.SCREEN_WIDTH_DP, 5.0f)
            , 1, 6, 0, null, "Create Your Account"))
        } else {
            // The two branches differ only in the userCreate given to the mapper: null for a user
            // whose status is STARTED_SIGN_UP, or the userCreate of a fresh Answer for any other
            // status.
            if (user.status == AccountStatus.STARTED_SIGN_UP) {
                BlueCrewApi.getQuestion()
                        .map { SignupQuestionMapper(response = it, userCreate = null, user = user).toQuestionScreen() }
                        .observeOnMainThread()
                        .subscribe({ question ->
                            // Show the first question if the backend sent us one, otherwise show a generic error
                            showQuestionOrError(question, question.screenName)
                        }, {
                            showGenericError()
                        }).addTo(screenView.disposable)
            } else {
                BlueCrewApi.getQuestion()
                        .map { SignupQuestionMapper(response = it, userCreate = Answer().userCreate ,user = user).toQuestionScreen() }
                        .observeOnMainThread()
                        .subscribe({ question ->
                            // Show the first question if the backend sent us one, otherwise show a generic error
                            showQuestionOrError(question, question.screenName)
                        }, {
                            showGenericError()
                        }).addTo(screenView.disposable)
            }

        }
    }

    /**
     * Read from the view on every call, so each check sees whichever user the view holds at that
     * moment.
     */
    fun getUser(): User? {
        return screenView.user
    }

    /**
     * The default argument reads the field at call time. With no user the account step is shown;
     * with a user, questionId 0 fetches the first question, and for example questionId 5 posts
     * currentAnswer for question 5 and maps the reply into the next question.
     */
    fun loadQuestion(questionId: Int = this.questionId) {
        if (getUser() == null) {
            showNextScreen(null)
        } else {
            if (questionId == 0) {
                showNextScreen(getUser())
            } else {
                BlueCrewApi.answerQuestion(questionId, currentAnswer!!)
                        .refreshWhileSingle(screenView::refreshLayout)
                        .map { SignupQuestionMapper(it, this.userCreate, getUser()).toQuestionScreen() }
                        .observeOnMainThread()
                        .subscribe({
                            showQuestionOrError(it, it.screenName)
                        }, {
                            if (it.reportNonNetworkError()) {
                                Crashlytics.logException(it.fillInStackTrace())
                            }

                            // A failed answer post leaves questionId unchanged, so the same
                            // question can be answered again.
                            screenView.showMessage("Something went wrong. Please fix this so that I can continue using the BlueCrew app.")
                        }).addTo(screenView.disposable)

            }
        }
    }

    /**
     * Picks one of three paths: a discard prompt when there is no user or the id is 1 or less; a
     * ZIP-screen restore from prefs after the out-of-area screen; otherwise a fetch of the
     * previous question.
     */
    fun goBack() {

        println("CURRENT QUESTION ID : $questionId")


        if (getUser() == null || questionId <= 1) {
            showDiscardDialog()
        } else {
            if (questionId == 999) {
                logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "SIGNUP_NOTINYOURAREA_CLICKBACK")
                // The id is stored as a string and parsed, so a non-numeric saved value throws
                // NumberFormatException; "18" is used when nothing was saved.
                questionId = (prefs.getString("LAST_SCREEN_SAVED_QUESTION_ID", "18") as String).toInt()
                // Added straight to the view rather than through showQuestion, so neither cache
                // changes; questionId was already set on the line above.
                screenView.addQuestion(PrequestionsZipcodeItem(questionId,
                    prefs.getString("LAST_SCREEN_SAVED_TITLE", "Enter Your ZIP code") as String,
                    prefs.getString("LAST_SCREEN_SAVED_PROMPT", "Enter the ZIP code you're looking to work in.") as String,
                    userCreate = null,
                    currentQuestionProgress = (prefs.getString("LAST_SCREEN_SAVED_CURRENT_QUESTION", "6") as String).toInt(),
                    totalQuestionProgress = (prefs.getString("LAST_SCREEN_SAVED_TOTAL_QUESTION", "7") as String).toInt(),
                    isBackEnabled = true))
            } else {
                BlueCrewApi.getPreviousQuestion(questionId)
                    .refreshWhileObserving(screenView::refreshLayout)
                    .map {
                        // One mapper instance yields both the previous question and its prefilled
                        // answer from the same response.
                        val lastQuestion = SignupQuestionMapper(it, userCreate, getUser())
                        Pair(lastQuestion.toQuestionScreen(), lastQuestion.toAnswer())
                    }
                    .observeOnMainThread()
                    .subscribe({
                        val question = it.first
                        val answer = it.second

                        // The answer is cached before showQuestion runs, so showQuestion's
                        // empty-answer placeholder does not replace it.
                        if (question.item != null) {
                            // Save last answer
                            answerCache.put(question.item.questionId, answer)

                            // Preserve existing cached question item
                            showQuestion(question, 0)
                        } else {
                            screenView.showMessage("Something went wrong. Please fix this so that I can continue using the BlueCrew app.")
                        }
                    }, {
                        // Any failure here, including a parse failure inside map, falls back to
                        // offering to discard progress.
                        if (it.reportNonNetworkError()) {
                            Crashlytics.logException(it.fillInStackTrace())
                        }

                        // No more questions to back on or unable to parse
                        showDiscardDialog()
                    }, {
                        // No more questions to back on
                        showDiscardDialog()
                    })
                    .addTo(screenView.disposable)
            }

        }



    }

    /**
     * Shows out of area with back guard
     */
    private fun showOutOfArea() {
        // Uses id 999, which goBack checks in order to restore the saved ZIP screen when the user
        // backs out.
        showQuestion(QuestionItem(true, PrequestionsZipNotSupported(999, "We're not in your area yet", "Looks like you're a bit early for the worm. We'll let you know when we launch in your area. To try a different ZIP code, go back."), 5, 6, 100, null, "We're not in your area yet"))
    }

    /**
     * Shows the next screen for the current user
     */
    fun showNextScreenForCurrentUser() {
        showNextScreen(getUser())
    }

    /**
     * Shows a question item and marks it as the current question ID
     */
    fun showQuestion(question: QuestionItem, speed: Int = 0) {
        // A QuestionItem whose item is null is ignored entirely: nothing is cached, questionId
        // keeps its value and nothing is shown.
        question.item?.let {
            if (!questionCache.containsKey(it.questionId)) {
                // Save question to cache if it has not been cached
                questionCache.put(it.questionId, question)
            }

            // Mark this question shown for back guard
            questionId = it.questionId

            // An existing cached answer, such as one restored by goBack, is kept; only a missing
            // slot gets an empty Answer.
            if (answerCache.get(it.questionId) == null) {
                answerCache.put(it.questionId, Answer())
            }

            screenView.addQuestion(it, speed)
        }
    }

    /**
     * Shows the question we just got back, or an error message if it has no item.
     */
    private fun showQuestionOrError(question: QuestionItem, screenName: String) {
        // questionId here is still the previous id, because showQuestion has not run, so the
        // logged message names the question that was answered.
        if (question.item == null) {
            val error = IllegalArgumentException("Unable to parse signup question after " + questionId)

            if (error.reportNonNetworkError()) {
                Crashlytics.logException(error.fillInStackTrace())
            }

            screenView.showMessage("Something went wrong on $screenName. Please fix this so that I can continue using the BlueCrew app.")
        } else {
            showQuestion(question)
        }
    }

    private fun showDiscardDialog() {
        // Yes logs the user out; no only dismisses the sheet.
        screenView.showSheet(AlertEvent(R.string.alert_discard_progress) {
            setNegativeAction(R.string.btn_no)
            setPositiveAction(R.string.btn_yes) { screenView.logout() }
        })
    }

    private fun showGenericError() {
        screenView.showMessage("Something went wrong. Please fix this so that I can continue using the BlueCrew app")
    }

    /**
     * Builds the answer from type and posts it for the current question. For example
     * saveAnswer("LIST", arrayOf(2, 4), null) posts choicesArr [2, 4]; any type other than "TEXT"
     * or "LIST" posts an empty Answer.
     */
    fun saveAnswer(type: String, intAnswers: Array<Int>?, textAnswer: String?) {
        currentAnswer = null

        when (type) {
            "TEXT" -> {
                currentAnswer = Answer(text = textAnswer)
                loadQuestion(questionId)
            }
            "LIST" -> {
                currentAnswer = Answer(choicesArr = intAnswers)
                loadQuestion(questionId)
            }
            else -> {
                currentAnswer = Answer()
                loadQuestion(questionId)
            }
        }
    }

    /**
     * The session copy gets the new phone only when a session user exists, and getUser() is then
     * force-unwrapped; on success the flow advances.
     */
    fun addPhoneNumber(item: SignupItem, number: String) {
        BlueCrewApi.addPhone(number)
                .refreshWhileCompleting(screenView::refreshLayout)
                .observeOnMainThread()
                .subscribe({
                    logEvent(FirebaseEvent.SIGNUP_PHONE_SUCCESS)
                    if (SessionManager.currentUser != null) {
                        SessionManager.updateUser(newUser = getUser()!!.copy(phone = number))
                    }
                    loadQuestion()
                }, {
                    logEvent(FirebaseEvent.SIGNUP_PHONE_FAIL)
                    if (it is NetworkException && it.code() == 500) {
                        showGenericError()
                    } else {
                        screenView.showError(item, it)
                    }
                }).addTo(screenView.disposable)
    }

    fun addWorkHistory(item: SignupItem, previousJob: WorkHistoryClass) {
        println("PREVIOUS JOB : $previousJob")


        // Force-unwraps getUser(), so it must only be called once a user exists.
        BlueCrewApi.addWorkHistory(getUser()!!.internal_id, previousJob)
                .observeOnMainThread()
                .subscribe({
                    logEvent(FirebaseEvent.SIGNUP_ADDEXPERIENCE_SUCCESS)
                    // The server's insertId is copied onto the job, so later delete and edit calls
                    // send this id.
                    previousJob.id = it.insertId
                    screenView.removeWorkHistory(item, previousJob)
                }, {
                    logEvent(FirebaseEvent.SIGNUP_ADDEXPERIENCE_FAIL)
                    if (it is NetworkException && it.code() == 500) {
                        showGenericError()
                    } else {
                        screenView.showError(item, it)
                    }
                }).addTo(screenView.disposable)
    }

    fun deleteWorkHistory(item: SignupItem, job: WorkHistoryClass) {
        // On success the view's addWorkHistory receives the deleted job; failures are dropped
        // without any message.
        BlueCrewApi.deleteWorkHistory(getUser()!!.internal_id, job.id)
                .observeOnMainThread()
                .subscribe({
                    screenView.addWorkHistory(item, job)
                }, DiscardErrorHandler).addTo(screenView.disposable)
    }

    fun editWorkHistory(item: SignupItem, editedJob: WorkHistoryClass) {
        BlueCrewApi.editWorkHistory(getUser()!!.internal_id, editedJob)
                .observeOnMainThread()
                .subscribe({
                    logEvent(FirebaseEvent.SIGNUP_ADDEXPERIENCE_SUCCESS)
                    screenView.removeWorkHistory(item, editedJob)
                }, {
                    logEvent(FirebaseEvent.SIGNUP_ADDEXPERIENCE_FAIL)
                    if (it is NetworkException && it.code() == 500) {
                        showGenericError()
                    } else {
                        screenView.showError(item, it)
                    }
                }).addTo(screenView.disposable)
    }

    fun loadWorkHistory(item: SignupItem) {
        // The array result is handed to the view as a list; failures are only logged when they are
        // not network errors.
        BlueCrewApi.getWorkHistory(getUser()!!.internal_id)
                .observeOnMainThread()
                .subscribe({
                    screenView.showWorkHistory(item, it.asList())
                }, CrashLoggingErrorHandler).addTo(screenView.disposable)
    }

    fun loadReferralSources(item: SignupItem) {
        // Both outcomes show the local referred_from string array; a failure passes null in place
        // of the server sources.
        BlueCrewApi.getReferralSources()
                .observeOnMainThread()
                .subscribe({
                    screenView.showReferralSources(item, it, getStringArray(R.array.referred_from))
                }, {
                    screenView.showReferralSources(item, null, getStringArray(R.array.referred_from))
                }).addTo(screenView.disposable)
    }

    /**
     * Saves the phone number without moving on to the next question
     */
    fun addPhoneNumberSilently(item: SignupItem, number: String) {
        // Same request and error handling as addPhoneNumber, but it logs no events and does not
        // call loadQuestion, so the current question stays on screen.
        BlueCrewApi.addPhone(number)
                .refreshWhileCompleting(screenView::refreshLayout)
                .observeOnMainThread()
                .subscribe({
                    if (SessionManager.currentUser != null) {
                        SessionManager.updateUser(newUser = getUser()!!.copy(phone = number))
                    }
                }, {
                    if (it is NetworkException && it.code() == 500) {
                        showGenericError()
                    } else {
                        screenView.showError(item, it)
                    }
                }).addTo(screenView.disposable)
    }

    /**
     * A wrong or failed code clears the inputs, but only when the item is a
     * PrequestionsVerificationItem; a success advances the flow.
     */
    fun verifyPhoneCode(item: SignupItem, code: String) {
        BlueCrewApi.verifyPhone(code)
                .refreshWhileCompleting(screenView::refreshLayout)
                .observeOnMainThread()
                .subscribe({
                    logEvent(FirebaseEvent.SIGNUP_VERIFICATION_SUCCESS)
                    loadQuestion()
                }, {
                    logEvent(FirebaseEvent.SIGNUP_VERIFICATION_FAIL)
                    (item as? PrequestionsVerificationItem)?.clearInputs()

                    if (it is NetworkException && it.code() == 500) {
                        showGenericError()
                    } else {
                        screenView.showError(item, it)
                    }
                }).addTo(screenView.disposable)
    }

    /**
     * An eligible ZIP updates the session user's address (when a session user exists) and
     * advances; an ineligible one shows the out-of-area screen that goBack recognises by id 999.
     */
    fun submitZipcode(item: SignupItem, zipcode: String) {
        BlueCrewApi.updateZipcode(zipcode)
                .refreshWhileSingle(screenView::refreshLayout)
                .observeOnMainThread()
                .subscribe({
                    logEvent(FirebaseEvent.SIGNUP_ZIP_SUCCESS)
                    if (it.zipcode_eligible) {
                        if (SessionManager.currentUser != null) {
                            SessionManager.updateUser(newUser = getUser()!!.copy(address = getUser()!!.address.copy(zipcode = zipcode)))
                        }
                        loadQuestion()
                    }
                    // Exactly one of the two branches runs for any response, since they test
                    // opposite values of the same flag.
                    if (!it.zipcode_eligible) {
                        showOutOfArea()
                    }
                }, {
                    logEvent(FirebaseEvent.SIGNUP_ZIP_FAIL)
                    if (it is NetworkException && it.code() == 500) {
                        showGenericError()
                    } else {
                        screenView.showError(item, it)
                    }
                }).addTo(screenView.disposable)
    }

    /**
     * Accepts and drops every error.
     */
    private object DiscardErrorHandler : Consumer<Throwable> {
        override fun accept(p0: Throwable?) {}
    }

    /**
     * Sends only errors that reportNonNetworkError accepts to Crashlytics; a null error is
     * ignored.
     */
    private object CrashLoggingErrorHandler : Consumer<Throwable> {
        override fun accept(error: Throwable?) {

            if (error != null && error.reportNonNetworkError()) {
                Crashlytics.logException(error.fillInStackTrace())
            }
        }
    }

    /**
     * Accepts every error and does nothing with it.
     */
    private object SilentErrorHandler : Consumer<Throwable> {
        override fun accept(error: Throwable?) {
            //Ignore
        }
    }

    /**
     * Accepts every error and does nothing with it.
     */
    private object IgnoreErrorHandler : Consumer<Throwable> {
        override fun accept(error: Throwable?) {
            //Ignore
        }
    }
}
