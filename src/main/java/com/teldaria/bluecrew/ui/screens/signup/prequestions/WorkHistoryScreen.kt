/*
 * Runs the work-history step of signup, where the user builds a list of past jobs. Each job is
 * entered in an add-experience bottom sheet, with skills picked in a second sheet. bindView must
 * run first, because it caches the views and adapters that every later method reads through
 * lateinit fields. Skill picks flow from SkillPickerAdapter callbacks into selectedSkills, and the
 * Done button copies their names into selectedSkillNames. buildJobFromForm then validates the form
 * and fills pendingJob, or previousJobToEdit while editingJob is set. onJobSaved, onJobDeleted and
 * setJobs change the WorkHistoryAdapter and copy its entries back into jobs. After each such
 * change, the continue button is restyled as enabled only once two or more entries exist.
 */
package com.teldaria.bluecrew.ui.screens.signup.prequestions

import com.teldaria.bluecrew.domain.chat.getString as getString2
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.AppGlobals
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.data.models.Day
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getDrawable
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.getStringArray
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.domain.models.responses.GetWorkHistoryResponse
import com.teldaria.bluecrew.domain.models.responses.QuestionResponse
import com.teldaria.bluecrew.ui.base.extensions.getStringArray
import com.teldaria.bluecrew.ui.base.extensions.getText
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import com.teldaria.bluecrew.ui.base.extensions.setText
import com.teldaria.bluecrew.ui.base.widgets.StepProgressBar
import com.teldaria.bluecrew.ui.base.widgets.TextInput
import com.teldaria.bluecrew.ui.base.widgets.ValidationEntry
import com.teldaria.bluecrew.ui.base.widgets.ValidationError
import com.teldaria.bluecrew.ui.base.widgets.ValidationErrorPresenter
import com.teldaria.bluecrew.ui.screens.signup.adapters.SkillPickerAdapter
import com.teldaria.bluecrew.ui.screens.signup.adapters.SkillPickerAdapter.SkillPicker
import com.teldaria.bluecrew.ui.screens.signup.adapters.WorkHistoryAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * One signup question item that holds both the view wiring and the mutable form state for its
 * step. Its equality, hash and text form use only the constructor values, so two instances with
 * the same configuration compare equal whatever jobs or selections they hold.
 */
class WorkHistoryScreen(
    override val questionId: Int,
    private val screenTitle: String,
    private val screenPrompt: String,
    private val currentQuestionProgress: Int,
    private val totalQuestionProgress: Int,
    private val skillOptions: List<QuestionResponse.SkillItem>,
    private val isBackEnabled: Boolean
) : View.OnClickListener,
    SignupItem,
    WorkHistoryAdapter.WorkHistoryEditListener,
    SkillPickerAdapter.SkillListener {

    /**
     * Layout inflated for this item and later handed to bindView.
     */
    @LayoutRes
    override val layoutRes: Int = R.layout.item_signup_work_history
    /**
     * Built in bindView over the tvError view with an empty error list, then used to mark empty
     * fields and show validation errors.
     */
    private lateinit var validationErrorHandler: ValidationErrorPresenter

    /**
     * Set by startEditingJob to the job being edited. buildJobFromForm then replaces it with the
     * edited values while keeping the original id.
     */
    lateinit var previousJobToEdit: WorkHistoryClass
    /**
     * Chooses between creating a new job and updating previousJobToEdit in buildJobFromForm and
     * onJobSaved. It is cleared on cancel-edit, delete and save.
     */
    var editingJob = false
    /**
     * Within this class it is only cleared to false, at the end of onJobSaved.
     */
    var saveInProgress = false

    //***** List Views *****//
    var pendingJob: WorkHistoryClass? = null
        /**
         * Readable outside but written only by buildJobFromForm, which stores a new job with id -1
         * there when not editing.
         */
        private set
    /**
     * Row position reported by onEditRequested. The edit button uses it to pick the job from jobs.
     */
    private var selectedIndex = 0

    /**
     * Reassigned to workHistoryAdapter.entries after every add, edit, delete or load, so positions
     * reported by the adapter index the same list.
     */
    private var jobs = mutableListOf<WorkHistoryClass>()
    /**
     * Starts empty, and this screen receives the row edit callbacks.
     */
    private val workHistoryAdapter = WorkHistoryAdapter(mutableListOf(), AppGlobals.appContext, this)

    //***** Spinner / Dropdown Functionality *****//
    private var skillItems = mutableListOf<SkillPicker>()
    /**
     * Skills currently ticked in the skill sheet, kept by onSkillChecked and onSkillUnchecked.
     * Their ids become the job's skill array in buildJobFromForm.
     */
    private var selectedSkills = mutableListOf<QuestionResponse.SkillItem>()
    /**
     * Names copied from selectedSkills only when Done is pressed in the skill sheet.
     * updateAddEntryButton needs at least one of them.
     */
    private val selectedSkillNames = mutableListOf<String>()
    /**
     * Starts empty and is filled from skillOptions in bindView. It reports ticks back through
     * onSkillChecked and onSkillUnchecked.
     */
    private val skillAdapter = SkillPickerAdapter(mutableListOf(), AppGlobals.appContext, this)
    private val currentYear = Day().year
    /**
     * Holds a prompt at index 0 followed by the years, so spinner position n of 1 or more maps to
     * yearStrings[n - 1].
     */
    private val endYearOptions = mutableListOf<String>()
    /**
     * Twenty-one years counting down from the current one: for current year Y, index 0 is Y and
     * index 20 is Y - 20.
     */
    private val yearStrings: Array<String> =
        Array(21) { (currentYear - it).toString() }
    /**
     * Rebuilt on each validateInputs call. buildJobFromForm walks it afterwards for the per-field
     * checks.
     */
    private val validationInputs = mutableListOf<ValidationEntry>()
    /**
     * Keeps a repeated bindView from appending the prompt and years to endYearOptions a second
     * time.
     */
    private var yearOptionsAdded = false
    /**
     * Last spinner positions from the item listeners. Position 0 is the prompt entry, which
     * validateInputs treats as nothing chosen.
     */
    private var durationSelection = 0
    private var endYearSelection = 0

    //***** Initialization Function *****//

    override fun bindView(
        view: View,
        clickListener: View.OnClickListener?,
        @Suppress("UNUSED_PARAMETER") answerListener: AnswerListener,
        @Suppress("UNUSED_PARAMETER") getAnswer: (questionId: Int) -> Answer?
    ) = with(view) {
        // The three sheets (add experience, edit experience, add skill) are driven only through
        // these behaviours' states.
        bottomSheetBehaviorAddEntry = BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.clAddExperience))
        bottomSheetBehaviorEdit = BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.clEditExperience))
        bottomSheetBehaviorAddSkill = BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.clAddSkill))
        // The add-experience container is used for every checkbox lookup and for the window token
        // in hideKeyboard.
        viewAddWorkHistory = findViewById<View>(R.id.clAddExperience)
        prefs.putPrefs("SAVED_PHOTO_SETUP" to "NON")
        findViewById<TextView>(ViewIds.tvTitle).text = screenTitle
        findViewById<TextView>(ViewIds.tvPrompt).text = screenPrompt
        tvErrorText = findViewById(ViewIds.tvError)
        tvExperienceErrorMessage = findViewById(ViewIds.tvErrorExperienceRequired)
        // INVISIBLE rather than GONE keeps the back button's space in the layout.
        if (!isBackEnabled) findViewById<ImageButton>(ViewIds.bBack).visibility = View.INVISIBLE
        findViewById<StepProgressBar>(ViewIds.progressBar).currentProgress = currentQuestionProgress
        findViewById<StepProgressBar>(ViewIds.progressBar).totalProgress = totalQuestionProgress
        // Kept for hideKeyboard.
        imm =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // initialize view objects
        validationErrorHandler =
            ValidationErrorPresenter(findViewById(ViewIds.tvError), mutableListOf<ValidationError>())

        // endYearOptions is a field that outlives each bind, so the prompt and years are added
        // only once.
        if( !yearOptionsAdded ) {
            // add the year options first
            endYearOptions.add("What year did you leave this job?")
            for (year in yearStrings) {
                endYearOptions.add(year)
            }
            yearOptionsAdded = true
        }
        // These lookups fill the lateinit fields that validateInputs, buildJobFromForm, resetForm
        // and the spinner helpers rely on.
        etCompanyName = findViewById(ViewIds.inputCompanyName)
        etPositionName = findViewById(ViewIds.inputPositionName)
        etSkillSearch = findViewById(ViewIds.inputSkillSearch)
        spJobDurationSpinner = findViewById(ViewIds.spJobDuration)
        spJobEndDateSpinner = findViewById(ViewIds.spEndYearJob)
        etAddSkills = findViewById(ViewIds.inputWhatDidYouDoThere)
        btnAddEntry = findViewById(ViewIds.bAddEntry)
        bGetStarted = findViewById(ViewIds.bContinue)
        layoutAddExperience = findViewById(ViewIds.clAddExperience)
        innerLayout = findViewById(ViewIds.clInnerAddExperience)

        // Focus moving to the background, the add sheet or the skill sheet hides the soft
        // keyboard.
        findViewById<ConstraintLayout>(ViewIds.clWorkHistory).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus -> if (hasFocus) hideKeyboard() }

        // Tapping the background closes the edit sheet if it is open.
        findViewById<ConstraintLayout>(ViewIds.clWorkHistory).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                if (bottomSheetBehaviorEdit.state == BottomSheetBehavior.STATE_EXPANDED)
                    bottomSheetBehaviorEdit.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        })

        layoutAddExperience.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus -> if (hasFocus) hideKeyboard() }

        findViewById<ConstraintLayout>(ViewIds.clAddSkill).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus -> if (hasFocus) hideKeyboard() }

        // Each edit to the company or position text re-evaluates the add button colour.
        findViewById<TextInput>(ViewIds.inputCompanyName).addTextWatcher(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateAddEntryButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<TextInput>(ViewIds.inputPositionName).addTextWatcher(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateAddEntryButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Job rows come from workHistoryAdapter, in a vertical list.
        rvHistory = findViewById(ViewIds.rvWorkHistory)
        rvHistory.adapter = workHistoryAdapter
        rvHistory.layoutManager = LinearLayoutManager(context)

        rvSkill = findViewById(ViewIds.rvAddSkills)
        rvSkill.adapter = skillAdapter
        rvSkill.layoutManager = LinearLayoutManager(context)

        // Fill skills list
        for(skillItem:QuestionResponse.SkillItem in skillOptions)
        {
            // Skills are deduplicated by name, so the first id seen for a name wins. Because
            // skillItems outlives a bind, binding again adds nothing new: given options A(1),
            // B(2), A(3), the list holds A(1) and B(2), all unticked.
            if( !skillItems.isNullOrEmpty() ) {
                if (skillItems.find { it.skillName == skillItem.name } == null) {
                    skillItems.add(
                        SkillPicker(skillItem.id, skillItem.name, false)
                    )
                }
            } else {
                skillItems.add(
                    SkillPicker(skillItem.id, skillItem.name, false)
                )
            }
        }
        // The adapter is given the full list. Later tick changes are written into these same
        // SkillPicker objects.
        skillAdapter.updateSkills(skillItems)
        // Kept so the spinner helpers can build new ArrayAdapters after bindView returns.
        mContext = view.context
        // Positions in job_duration line up with job_duration_codes, which buildJobFromForm and
        // updateAddEntryButton index by the same spinner position.
        durationArrayAdapter =
            ArrayAdapter(context, R.layout.layout_text_input, getStringArray(R.array.job_duration))
        durationArrayAdapter.setDropDownViewResource(R.layout.widget_item_spinner_dropdown)
        val jobDurationSpinner = findViewById<Spinner>(ViewIds.spJobDuration)
        jobDurationSpinner.adapter = durationArrayAdapter
        // Stored in a field so refreshDurationSpinner can reattach it after swapping adapters.
        durationOnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                // Records the position for validateInputs and the refresh helpers, then restyles
                // the add button.
                durationSelection = position
                updateAddEntryButton()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        jobDurationSpinner.onItemSelectedListener = durationOnItemSelectedListener

        // the adapter gets its own copy of the year options
        val tmpEndYearOptions = ArrayList<String>(endYearOptions)
        // The adapter is given a copy of endYearOptions, as the refresh and error helpers also do.
        endArrayAdapter =
            ArrayAdapter(context, R.layout.layout_text_input, tmpEndYearOptions)
        endArrayAdapter.setDropDownViewResource(R.layout.widget_item_spinner_dropdown)
        findViewById<AppCompatSpinner>(ViewIds.spEndYearJob).adapter = endArrayAdapter
        // Stored so refreshEndYearSpinner can reattach it.
        endOnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                endYearSelection = position
                updateAddEntryButton()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        findViewById<AppCompatSpinner>(ViewIds.spEndYearJob).onItemSelectedListener =
            endOnItemSelectedListener

        //***** CheckBox Functionality *****//
        // no end year is needed while the job is current
        findViewById<CheckBox>(ViewIds.cbCurrentlyWorkHere).setOnCheckedChangeListener { _, isChecked ->
            findViewById<AppCompatSpinner>(ViewIds.spEndYearJob).isEnabled = !isChecked
        }

        // Click handling for this and the other tagged buttons goes to the shared clickListener.
        // The tag pairs questionId with a numeric code so that the listener can tell the buttons
        // apart.
        val addExperienceButton= findViewById<View>(ViewIds.bAddExperience)
        addExperienceButton.setTaggedClickListener(SignupRvIdentifier(questionId, 447), clickListener)

        // Cancelling collapses the add sheet, then clears the form and skill ticks through
        // cancelAddExperience.
        findViewById<Button>(ViewIds.bCancelAdd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                bottomSheetBehaviorAddEntry.state = BottomSheetBehavior.STATE_COLLAPSED
                cancelAddExperience()
                logEvent(
                    FirebaseEvent.CLICK,
                    FirebaseParam.CLICKED to "SIGNUP_ADDEXPERIENCE_CLICKCANCEL"
                )
            }
        })
        //Button to add experience
        val buttonAddEntry = findViewById<Button>(ViewIds.bAddEntry)
        // Adding an entry is handled by the shared listener. buildJobFromForm and onJobSaved are
        // public for that flow.
        buttonAddEntry.setTaggedClickListener(SignupRvIdentifier(questionId, 448), clickListener)

        // check for sliding behavior changes in edit experience sheet
        bottomSheetBehaviorEdit.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // A collapsed edit sheet drops focus from the whole item view.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) view.clearFocus()
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        //***** Edit Work History Sheet Funtionality  *****//
        findViewById<AppCompatButton>(ViewIds.bEditEntry).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Relies on onEditRequested having set selectedIndex to a row that still exists in
                // jobs.
                startEditingJob(jobs[selectedIndex])
            }
        })

        val buttonDeleteEntry = findViewById<AppCompatButton>(ViewIds.bDeleteEntry)
        // The delete action goes to the shared listener. jobToDelete was set in onEditRequested
        // for that use.
        buttonDeleteEntry.setTaggedClickListener(SignupRvIdentifier(questionId, 450), clickListener)

        findViewById<AppCompatButton>(ViewIds.bCancelEdit).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Leaving the edit sheet without editing clears the edit flag and every skill
                // tick.
                editingJob = false
                selectedSkills.clear()
                resetSkillSelection()
                bottomSheetBehaviorEdit.state = BottomSheetBehavior.STATE_COLLAPSED
            }

        })

        //***** Add Skill View Functionality *****//

        etAddSkills.setTaggedClickListener(SignupRvIdentifier(questionId, 444), clickListener)

        val buttonAddSkillsBack = findViewById<Button>(ViewIds.bAddSkillsBack)
        buttonAddSkillsBack.setTaggedClickListener(SignupRvIdentifier(questionId, 445), clickListener)

        // The ticked skills take effect for the form only here. Until Done is pressed,
        // selectedSkillNames keeps its older contents.
        findViewById<Button>(ViewIds.bAddSkillsDone).setOnClickListener {
            // keep the chosen skills and show them in the add experience form
            selectedSkillNames.clear()
            for (skill in selectedSkills) {
                selectedSkillNames.add(skill.name.toString())
            }
            // The hint shows the chosen names, for example "Welding, Framing". With none chosen it
            // falls back to the default prompt.
            etAddSkills.hint = if (selectedSkillNames.isNotEmpty())
                selectedSkillNames.joinToString(", ")
            else
                getString2(R.string.hint_what_did_you_do_there)
            updateAddEntryButton()
            collapseAddSkillSheet()
        }

        // dragging the sheet keeps it expanded
        bottomSheetBehaviorAddEntry.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // A drag is turned straight back into the expanded state, so these sheets close only
            // through code.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING)
                    bottomSheetBehaviorAddEntry.state = BottomSheetBehavior.STATE_EXPANDED
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        bottomSheetBehaviorAddSkill.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING)
                    bottomSheetBehaviorAddSkill.state = BottomSheetBehavior.STATE_EXPANDED
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        // Tapping the search field gives it focus.
        etSkillSearch.setOnClickListener { it.requestFocus() }

        etSkillSearch.addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke filters the skill list through the adapter's filter.
                skillAdapter.getFilter().filter(s)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        val buttonBack = findViewById<ImageButton>(ViewIds.bBack)
        buttonBack.setTaggedClickListener(SignupRvIdentifier(questionId, 448), clickListener)

        val buttonContinue = findViewById<AppCompatButton>(ViewIds.bContinue)
        buttonContinue.setTaggedClickListener(SignupRvIdentifier(questionId, 449), clickListener)


        // firebase
        logEvent(FirebaseEvent.SIGNUP_WORKHISTORY_LANDPAGE)
    }

    /**
     * Checks the text fields first, then the duration and end-year spinners, then the skill pick.
     * The first failing group sets tvErrorText, styles the missing fields and returns false.
     * Spinners are styled by swapping their adapter to an error layout, and the refresh helpers
     * swap back to the normal one.
     */
    private fun validateInputs(): Boolean {
        validationInputs.clear()
        validationInputs.add(
            ValidationEntry(
                etCompanyName,
                TextInput.InputType.WORKHISTORY,
                etCompanyName.getText()
            )
        )
        validationInputs.add(
            ValidationEntry(
                etPositionName,
                TextInput.InputType.WORKHISTORY,
                etPositionName.getText()
            )
        )

        // see if required fields are blank/valid
        if (validationErrorHandler.markEmptyFields(validationInputs)) {
            // When a text field is empty, the spinners and skills field are restyled as well, so
            // every missing field is marked on the same attempt.
            tvErrorText.text = getString2(R.string.error_setup_empty_fields)
            // reshow the spinners
            if( durationSelection == 0 ) {
                showDurationError()
            } else
                refreshDurationSpinner()
            if( endYearSelection == 0 ) {
                showEndYearError()
            } else
                refreshEndYearSpinner()
            // Skills are required only while the add sheet is expanded.
            if(  bottomSheetBehaviorAddEntry.state == BottomSheetBehavior.STATE_EXPANDED &&
                selectedSkills.size < 1 )
                etAddSkills.background= getDrawable(R.drawable.bg_text_input_error)
            else
                etAddSkills.background= getDrawable(R.drawable.bg_text_input)

            return false
        }
        // neither duration nor end year selected
        else if ((endYearSelection == 0) && (durationSelection == 0)) {
            // the checkbox indicates they are currently working here, they dont need to
            // check the end date
            if( !viewAddWorkHistory.findViewById<CheckBox>(ViewIds.cbCurrentlyWorkHere).isChecked) {
                // Neither spinner was set and the job is not marked current, so both are marked.
                tvErrorText.text = getString2(R.string.error_setup_empty_fields)
                showEndYearError()
                showDurationError()
                return false
            }
        }

        // a duration has to be selected
        if( durationSelection == 0 ) {
            // A duration is required even for a current job. Once it is present, the spinner
            // returns to its normal style.
            tvErrorText.text = getString2(R.string.error_setup_empty_fields)
            showDurationError()
            return false
        } else
            refreshDurationSpinner()
        if( durationSelection == 0 && viewAddWorkHistory.findViewById<CheckBox>(ViewIds.cbCurrentlyWorkHere).isChecked ) {
            tvErrorText.text = getString2(R.string.error_setup_empty_fields)
            showDurationError()
            refreshEndYearSpinner()
            return false
        }

        // check year spinner
        if( endYearSelection == 0 && !viewAddWorkHistory.findViewById<CheckBox>(ViewIds.cbCurrentlyWorkHere).isChecked ) {
            // The end year may stay at the prompt only when the current-job box is ticked.
            // Otherwise its absence fails validation.
            tvErrorText.text = getString2(R.string.error_setup_empty_fields)
            showEndYearError()
            return false
        } else
            refreshEndYearSpinner()

        // check skills
        if(  bottomSheetBehaviorAddEntry.state == BottomSheetBehavior.STATE_EXPANDED &&
            selectedSkills.size < 1 ) {
            // A success or failure event is logged for the skill pick on each pass that gets this
            // far.
            logEvent(FirebaseEvent.SIGNUP_SKILLS_FAIL)
            tvErrorText.text = getString2(R.string.error_setup_skills_select)
            etAddSkills.background = getDrawable(R.drawable.bg_text_input_error)
            return false
        } else {
            logEvent(FirebaseEvent.SIGNUP_SKILLS_SUCCESS)
            etAddSkills.background = getDrawable(R.drawable.bg_text_input)
        }

        return true
    }

    /**
     * Returns true once a job has been built into pendingJob, or into previousJobToEdit while
     * editingJob is set. It returns false when validateInputs fails or a text field fails its own
     * validate check, and in that case no job is built. A failed field check also restyles the
     * continue button as disabled.
     */
    fun buildJobFromForm(): Boolean {

        // The spinner's text is read before validation. For position 0 this is the prompt text,
        // but such a case fails validateInputs unless the job is current, and then the value is
        // replaced below.
        var selected_endYear: String? = spJobEndDateSpinner.selectedItem.toString()
        val valid: Boolean = validateInputs()

        if (!valid) return false

        // Goes beyond the emptiness check by running each TextInput's own rules. The first field
        // with errors that validationErrorHandler reports as shown stops the build.
        for (entry in validationInputs) {
            if (entry.view is TextInput) {
                if (entry.view.validate(entry.inputType, entry.text).isNotEmpty()) {
                    validationErrorHandler.setErrors(entry.view.validate(entry.inputType, entry.text).toMutableList())
                    if (validationErrorHandler.showErrors()) {
                        // A non-null error puts the field into its error state, while the message
                        // text itself appears in tvError.
                        entry.view.error = " "
                        bGetStarted.background = getDrawable(R.drawable.btn_continue_disabled)
                        return false
                    } else {
                        entry.view.error = null
                    }
                }
            }
        }

        // set the end year
        if( viewAddWorkHistory.findViewById<CheckBox>(ViewIds.cbCurrentlyWorkHere).isChecked )
            // For a current job, the end year is stored as the text "null". startEditingJob reads
            // that text back as the current-job case.
            selected_endYear = null
        val endYearValue: String = selected_endYear ?: "null"
        // We have valid values, create a new job or update the edited one
        if (!editingJob) {
            pendingJob = null
            // Id -1 marks a job not yet saved. The duration is stored as the code at the spinner's
            // position, not as the label.
            pendingJob = WorkHistoryClass(
                -1, etCompanyName.getText(),
                etPositionName.getText(),
                getStringArray(R.array.job_duration_codes)[spJobDurationSpinner.selectedItemPosition],
                endYearValue,
                viewAddWorkHistory.findViewById<CheckBox>(ViewIds.cbCurrentlyWorkHere).isChecked,
                Array(selectedSkills.size) { selectedSkills[it].id }
            )
        } else {
            // The original id is kept so onJobSaved can find and replace the matching adapter
            // entry.
            previousJobToEdit = WorkHistoryClass(
                previousJobToEdit.id,
                etCompanyName.getText(),
                etPositionName.getText(),
                getStringArray(R.array.job_duration_codes)[spJobDurationSpinner.selectedItemPosition],
                endYearValue,
                viewAddWorkHistory.findViewById<CheckBox>(ViewIds.cbCurrentlyWorkHere).isChecked,
                Array(selectedSkills.size) { selectedSkills[it].id }
            )
        }
        return true
    }

    /**
     * Returns the form to empty: blank text, both spinners at the prompt in their normal style,
     * the box unticked, no error text and no skill ticks.
     */
    private fun resetForm() {
        etCompanyName.setText("")
        etPositionName.setText("")
        etSkillSearch.setText("")
        etAddSkills.hint = getString2(R.string.hint_what_did_you_do_there)
        // The refresh puts back the normal style, and setSelection then moves the spinner to the
        // prompt.
        refreshDurationSpinner()
        spJobDurationSpinner.setSelection(0)
        refreshEndYearSpinner()
        spJobEndDateSpinner.setSelection(0)
        etAddSkills.background= getDrawable(R.drawable.bg_text_input)
        viewAddWorkHistory.findViewById<CheckBox>(ViewIds.cbCurrentlyWorkHere).isChecked = false
        tvErrorText.text= ""
        resetSkillSelection()
    }

    /**
     * Unticks every skill, pushes the list to the adapter, clears selectedSkills and restores the
     * default hint. selectedSkillNames is not touched here.
     */
    private fun resetSkillSelection() {
        for (item: SkillPicker in skillItems) {
            item.isChecked = false
        }
        skillAdapter.updateSkills(skillItems)
        selectedSkills.clear()
        if (selectedSkills.size == 0) {
            etAddSkills.hint = getString2(R.string.hint_what_did_you_do_there)
        }
    }

    /**
     * Unticks the skill list and closes the skill sheet without updating the form hint or
     * selectedSkillNames.
     */
    fun discardSkillSelection() {
        hideKeyboard()
        for (item: SkillPicker in skillItems) {
            item.isChecked = false
        }
        // The list is only redrawn here, not replaced as in resetSkillSelection.
        skillAdapter.notifyDataSetChanged()
        bottomSheetBehaviorAddSkill.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * The form is cleared along with the skill ticks, and the keyboard is hidden.
     */
    fun cancelAddExperience() {
        resetForm()
        resetSkillSelection()
        hideKeyboard()
    }

    fun collapseAddSkillSheet() {
        hideKeyboard()
        bottomSheetBehaviorAddSkill.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Only changes the add button's text colour, full or faded, and never blocks clicks. Full
     * colour needs both names, a duration code other than the first one, an end year (or the
     * current-job box ticked), and at least one skill committed by Done. For example, with every
     * field filled but skills ticked and Done not yet pressed, the button stays faded.
     */
    private fun updateAddEntryButton() {
        val selected_endYear = spJobEndDateSpinner.selectedItem.toString()
        if (etCompanyName.getText().isNotEmpty() && etPositionName.getText().isNotEmpty() &&
            (getStringArray(R.array.job_duration_codes)[0] !=
                    getStringArray(R.array.job_duration_codes)[spJobDurationSpinner.selectedItemPosition]) &&
            (selected_endYear != " " || viewAddWorkHistory.findViewById<CheckBox>(ViewIds.cbCurrentlyWorkHere).isChecked) &&
            selectedSkillNames.size >= 1
        ) {
            btnAddEntry.setTextColor(getColor(R.color.brand_blue_enable))
        } else {
            btnAddEntry.setTextColor(getColor(R.color.brand_blue_enable_a50))
        }
    }

    /**
     * Opens the add sheet and logs its landing event.
     */
    fun openAddExperience() {
        bottomSheetBehaviorAddEntry.setState(BottomSheetBehavior.STATE_EXPANDED)

        logEvent(FirebaseEvent.SIGNUP_ADDEXPERIENCE_LANDPAGE)
    }

    fun openAddSkill() {
        bottomSheetBehaviorAddSkill.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * The views and adapters below are assigned in bindView. jobToDelete is set in
     * onEditRequested. Reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewAddWorkHistory: View
    private lateinit var endArrayAdapter: ArrayAdapter<String>
    lateinit var tvErrorText: TextView
    lateinit var tvExperienceErrorMessage: TextView
    lateinit var bottomSheetBehaviorAddEntry: BottomSheetBehavior<ConstraintLayout>
    lateinit var bottomSheetBehaviorEdit: BottomSheetBehavior<ConstraintLayout>
    lateinit var bottomSheetBehaviorAddSkill: BottomSheetBehavior<ConstraintLayout>
    lateinit var rvHistory: RecyclerView
    lateinit var rvSkill: RecyclerView
    private lateinit var endOnItemSelectedListener: AdapterView.OnItemSelectedListener
    private lateinit var durationOnItemSelectedListener: AdapterView.OnItemSelectedListener
    lateinit var durationArrayAdapter: ArrayAdapter<String>
    private lateinit var mContext: Context
    lateinit var spJobDurationSpinner: Spinner
    lateinit var spJobEndDateSpinner: Spinner
    lateinit var etAddSkills: EditText
    lateinit var jobToDelete: WorkHistoryClass
    lateinit var imm: InputMethodManager
    lateinit var etPositionName: TextInput
    lateinit var etCompanyName: TextInput
    lateinit var btnAddEntry: Button
    private lateinit var layoutAddExperience: ConstraintLayout
    lateinit var etSkillSearch: TextInput
    lateinit var innerLayout: ConstraintLayout
    lateinit var bGetStarted: Button

    // spinner functions
    private fun refreshDurationSpinner() {
        // set the duration spinner
        spJobDurationSpinner.adapter = null
        // Rebuilds the duration adapter with the normal layout and restores the saved position
        // without animating.
        val tmpDurationOption = getStringArray(R.array.job_duration)
        durationArrayAdapter = ArrayAdapter(mContext, R.layout.layout_text_input, tmpDurationOption)
        durationArrayAdapter.setDropDownViewResource(R.layout.widget_item_spinner_dropdown)
        spJobDurationSpinner.adapter = durationArrayAdapter
        spJobDurationSpinner.setSelection(durationSelection, false)
        // The listener is cleared and set again so that the stored listener stays attached after
        // the adapter swap.
        spJobDurationSpinner.onItemSelectedListener = null
        spJobDurationSpinner.onItemSelectedListener = durationOnItemSelectedListener
    }

    /**
     * Does the same as refreshDurationSpinner for the end-year spinner, using a fresh copy of
     * endYearOptions and the saved endYearSelection.
     */
    private fun refreshEndYearSpinner() {
        // set the end year spinner
        spJobEndDateSpinner.adapter = null
        val tmpEndYearOptions = ArrayList<String>(endYearOptions)
        endArrayAdapter = ArrayAdapter(mContext, R.layout.layout_text_input, tmpEndYearOptions)
        endArrayAdapter.setDropDownViewResource(R.layout.widget_item_spinner_dropdown)
        spJobEndDateSpinner.adapter = endArrayAdapter
        spJobEndDateSpinner.setSelection(endYearSelection, false)
        spJobEndDateSpinner.onItemSelectedListener = null
        spJobEndDateSpinner.onItemSelectedListener = endOnItemSelectedListener
    }

    /**
     * Swaps the duration spinner to the error layout while keeping the current position. The item
     * listener is left attached.
     */
    private fun showDurationError() {
        // show error if nothing selected
        val tmpDurationOption = getStringArray(R.array.job_duration)
        durationArrayAdapter = ArrayAdapter(mContext, R.layout.layout_text_input_error, tmpDurationOption)
        durationArrayAdapter.setDropDownViewResource(R.layout.widget_item_spinner_dropdown)
        spJobDurationSpinner.adapter = durationArrayAdapter
        spJobDurationSpinner.setSelection(durationSelection)
        durationArrayAdapter.notifyDataSetChanged()
    }

    /**
     * Swaps the end-year spinner to the error layout with a fresh copy of the options, keeping the
     * current position.
     */
    private fun showEndYearError() {
        val tmpEndYearOptions = ArrayList<String>(endYearOptions)
        endArrayAdapter = ArrayAdapter(mContext, R.layout.layout_text_input_error, tmpEndYearOptions)
        endArrayAdapter.setDropDownViewResource(R.layout.widget_item_spinner_dropdown)
        spJobEndDateSpinner.adapter = endArrayAdapter
        spJobEndDateSpinner.setSelection(endYearSelection)
        endArrayAdapter.notifyDataSetChanged()
    }

    /**
     * Hides the soft keyboard through the add sheet's window token. Focus then moves to the inner
     * layout, so no text field keeps it.
     */
    fun hideKeyboard() {
        imm.hideSoftInputFromWindow(viewAddWorkHistory.windowToken, 0 /* flags */)
        innerLayout.requestFocus()
    }

    /**
     * Called from a job row: it records the row for the edit button and the job for deletion, then
     * opens the edit sheet.
     */
    override fun onEditRequested(index: Int) {
        selectedIndex = index
        jobToDelete = jobs[index]
        bottomSheetBehaviorEdit.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * A tick is added once per id and name pair. The matching SkillPicker is marked too, so the
     * tick survives later updateSkills calls.
     */
    override fun onSkillChecked(skillId: Int, name: String) {
        if (selectedSkills.find { it.id == skillId && it.name == name } == null) {
            selectedSkills.add(QuestionResponse.SkillItem(skillId, name))
            skillItems.find { it.id == skillId }?.isChecked = true
        }
    }

    /**
     * Unticking removes the matching pair, if present, and clears the SkillPicker flag. An unknown
     * pair is ignored.
     */
    override fun onSkillUnchecked(skillId: Int, name: String) {
        val item =
            selectedSkills.find { it.id == skillId && it.name == name }
        item?.let {
            selectedSkills.remove(item)
            skillItems.find { it.id == skillId }?.isChecked = false
        }
    }

    /**
     * Removes the job, clears the edit flag, resyncs jobs and closes the edit sheet. The continue
     * button is then restyled by count: deleting one of three leaves two and it stays enabled,
     * while deleting one of two leaves one and it is restyled as disabled.
     */
    fun onJobDeleted(deletedJob: WorkHistoryClass) {
        workHistoryAdapter.removeEntry(deletedJob)
        editingJob = false
        jobs = workHistoryAdapter.entries
        bottomSheetBehaviorEdit.state = BottomSheetBehavior.STATE_COLLAPSED
        if (workHistoryAdapter.entries.size >= 2) {
            tvExperienceErrorMessage.text = ""
            bGetStarted.background = getDrawable(R.drawable.btn_continue_enabled)
        } else {
            bGetStarted.background = getDrawable(R.drawable.btn_continue_disabled)
        }
    }

    /**
     * Builds the list from loaded work history. Skill names are turned into ids through
     * skillOptions, the duration and end year are stored as text, and the current-job flag is
     * always false. An empty result leaves the adapter as it was, but the continue button is
     * restyled either way.
     */
    fun setJobs(newList: List<GetWorkHistoryResponse>) {
        val jobs = mutableListOf<WorkHistoryClass>()
        val skillIds = mutableListOf<Int>()
        for (job: GetWorkHistoryResponse in newList) {
            // One buffer is reused for all jobs. This is possible because toTypedArray copies the
            // ids into a new array for each job.
            skillIds.clear()
            for (skill: String in job.skills) {
                // Matches by name, so a skill name absent from skillOptions is dropped from the
                // job.
                val skillId = if( skillOptions.firstOrNull {it.name == skill} != null )
                    skillOptions.firstOrNull {it.name == skill}?.id
                else
                    null
                skillId?.let { skillIds.add(it) }
            }
            val newJob = WorkHistoryClass(
                job.id,
                job.company_name,
                job.title,
                job.length.toString(),
                job.end_year.toString(),
                false,
                skillIds.toTypedArray()
            )
            // Duplicate jobs in the response are skipped, using WorkHistoryClass's equality.
            if (!jobs.contains(newJob)) {
                jobs.add(newJob)
            }
        }
        // jobs here is the local list, and this.jobs is the field that is resynced with the
        // adapter.
        if (jobs.isNotEmpty()) {
            workHistoryAdapter.setEntries(jobs)
            this.jobs = workHistoryAdapter.entries
        }
        if (workHistoryAdapter.entries.size >= 2) {
            tvExperienceErrorMessage.text = ""
            bGetStarted.background = getDrawable(R.drawable.btn_continue_enabled)
        } else {
            bGetStarted.background = getDrawable(R.drawable.btn_continue_disabled)
        }
    }

    /**
     * While editing, replaces the adapter entry with the same id. Otherwise it appends the job.
     * Either way it resyncs jobs, clears the form and ticks, collapses the add sheet, and restyles
     * the continue button by the two-entry rule.
     */
    fun onJobSaved(modifiedJob: WorkHistoryClass) {
        if (editingJob == true) {
            val currentJobs = workHistoryAdapter.entries
            val index = currentJobs.indexOfFirst { it.id == modifiedJob.id }
            // The edited job is expected to be in the adapter with the id kept from
            // previousJobToEdit.
            currentJobs[index] = modifiedJob
            editingJob = false
            workHistoryAdapter.notifyDataSetChanged()
        } else {
            workHistoryAdapter.addEntry(modifiedJob)
        }
        jobs = workHistoryAdapter.entries
        etAddSkills.hint = getString2(R.string.hint_what_did_you_do_there)
        selectedSkills.clear()
        resetForm()
        resetSkillSelection()
        tvErrorText.text = ""
        bottomSheetBehaviorAddEntry.state = BottomSheetBehavior.STATE_COLLAPSED
        if (workHistoryAdapter.entries.size >= 2) {
            tvExperienceErrorMessage.text = ""
            bGetStarted.background = getDrawable(R.drawable.btn_continue_enabled)
        } else {
            bGetStarted.background =
                getDrawable(R.drawable.btn_continue_disabled)
        }
        saveInProgress = false
    }

    /**
     * Loads a job into the add-experience form and switches to update mode. The edit sheet closes
     * and the add sheet opens, so that saving goes through buildJobFromForm and onJobSaved with
     * editingJob set.
     */
    private fun startEditingJob(job: WorkHistoryClass) {
        // firebase
        logEvent(FirebaseEvent.SIGNUP_WORKHISTORY_CLICKEDITEXPERIENCE)
        selectedSkills.clear()

        val currentView = viewAddWorkHistory

        currentView.findViewById<TextInput>(ViewIds.inputCompanyName).setText(job.companyName)
        currentView.findViewById<TextInput>(ViewIds.inputPositionName).setText(job.positionName)
        var length = 0
        // Maps each duration code to its spinner position, from 1 for LESS_3_MONTHS up to 5 for
        // MORE_2_YEARS. Any other code stays at 0, the prompt.
        when (job.jobDuration) {
            "3_6_MONTHS" -> length = 2
            "6_12_MONTHS" -> length = 3
            "1_2_YEARS" -> length = 4
            "MORE_2_YEARS" -> length = 5
            "LESS_3_MONTHS" -> length = 1
        }


        // These locals shadow the fields of the same name. The endYearSelection field is updated
        // only by the spinner listener.
        var endYearSelection = 0
        val selectedSkillNames = mutableListOf<String>()
        // leave blank for currently working if there's no end year specified
        val endYear = job.dateLeft
        // A missing end year, or the text "null" stored by buildJobFromForm for a current job,
        // ticks the current-job box.
        if( job.dateLeft== null || job.dateLeft == "null" )
            currentView.findViewById<CheckBox>(ViewIds.cbCurrentlyWorkHere).isChecked = true
        if( endYear != null && endYear != "null" ) {
            // The plus one skips the prompt: a year equal to yearStrings[2] selects position 3. A
            // year outside the list gives -1 + 1 = 0, the prompt.
            endYearSelection =  yearStrings.indexOf(endYear) + 1
        }
        currentView.findViewById<AppCompatSpinner>(ViewIds.spJobDuration).setSelection(length)
        currentView.findViewById<AppCompatSpinner>(ViewIds.spEndYearJob).setSelection(endYearSelection)

        // Every skill id on the job is expected to exist in skillItems. Each one is ticked, its
        // name collected once, and a SkillItem added to selectedSkills unless that id is already
        // there.
        for (skillId: Int in job.responsibilitiesList) {
            val skill = skillItems.find { it.id == skillId }
            skill?.isChecked = true
            if (!selectedSkillNames.contains(skill?.skillName)) {
                selectedSkillNames.add(skill?.skillName.toString())
            }
            val skillValue =
                QuestionResponse.SkillItem(skill?.id!!, skill!!.skillName.toString())
            if (selectedSkills.find { it.id == skillValue.id } == null) {
                selectedSkills.add(skillValue)
            }
        }
        skillAdapter.updateSkills(skillItems)
        if (selectedSkillNames.size > 0) {
            // Trims the brackets from the list's text form, so [Welding, Framing] becomes
            // "Welding, Framing".
            etAddSkills.hint = selectedSkillNames.toString().substring(
                1,
                selectedSkillNames.toString().length - 1
            )
        } else {
            etAddSkills.hint = getString2(R.string.hint_what_did_you_do_there)
        }
        // Setting the flag and the job makes the next buildJobFromForm update this job rather than
        // create a new one.
        editingJob = true
        previousJobToEdit = job
        bottomSheetBehaviorEdit.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetBehaviorAddEntry.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Compares only the constructor values, matching hashCode and toString.
     */
    override fun equals(other: Any?) = (other === this) || (other is WorkHistoryScreen &&
            other.questionId == questionId &&
            other.screenTitle == screenTitle &&
            other.screenPrompt == screenPrompt &&
            other.currentQuestionProgress == currentQuestionProgress &&
            other.totalQuestionProgress == totalQuestionProgress &&
            other.skillOptions == skillOptions &&
            other.isBackEnabled == isBackEnabled)

    /**
     * Combines the same fields as equals with the usual 31 multiplier, with the flag counted as 1
     * or 0.
     */
    override fun hashCode(): Int {
        var result = questionId
        result = 31*result + screenTitle.hashCode()
        result = 31*result + screenPrompt.hashCode()
        result = 31*result + currentQuestionProgress.hashCode()
        result = 31*result + totalQuestionProgress.hashCode()
        result = 31*result + skillOptions.hashCode()
        result = 31*result + if (isBackEnabled) 1 else 0
        return result
    }

    /**
     * Clicks are handled by the tagged listeners and the other listeners set in bindView, so this
     * does nothing.
     */
    override fun onClick(view: View?) {}

    /**
     * Lists the constructor values under the label PrequestionsWorkHistoryItem.
     */
    override fun toString(): String {
        return "PrequestionsWorkHistoryItem(questionId=$questionId, screenTitle=$screenTitle, " +
                "screenPrompt=$screenPrompt, currentQuestionProgress=$currentQuestionProgress, " +
                "totalQuestionProgress=$totalQuestionProgress, skillOptions=$skillOptions, " +
                "isBackEnabled=$isBackEnabled)"
    }
}
