/*
 * Renders one signup question as a list of choices and tracks which choice ids the user picks.
 * bindView must run first: it finds the title, step progress bar, prompt, buttons and error text
 * in the inflated view, attaches the adapter and pre-marks options whose ids are in choices. The
 * adapter then calls back into onChoiceSelected, onChoiceDeselected and onSelectionReset, which
 * keep selectedIds and the Continue button's background in step.
 */
package com.teldaria.bluecrew.ui.screens.signup.prequestions

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.appContext
import com.teldaria.bluecrew.domain.chat.getDrawable
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.domain.models.responses.QuestionResponse
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import com.teldaria.bluecrew.ui.base.widgets.StepProgressBar
import com.teldaria.bluecrew.ui.screens.signup.adapters.QuestionChoiceAdapter

data class SignupListItem(
    override val questionId: Int,
    private val screenTitle: String,
    private val currentQuestionProgress: Int,
    private val totalQuestionProgress: Int,
    private val isOptional : Boolean,
    private val isMultiChoice : Boolean,
    private val options : List<QuestionResponse.ChoiceItem>,
    private val choices : Array<Int>,
    private val isBackEnabled: Boolean
) : SignupItem, QuestionChoiceAdapter.ChoiceSelectionListener {

    @LayoutRes
    override val layoutRes: Int = R.layout.item_signup_list

    /**
     * Set in bindView; the choice callbacks read this and bNext, so a callback before bindView
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var tvErrorText : TextView
    private lateinit var rvChoices: RecyclerView
    private lateinit var bNext: Button

    /**
     * Built once per item with an empty list and this item as its listener; as a body property it
     * is left out of the data class equals and hashCode.
     */
    private val adapter = QuestionChoiceAdapter(arrayListOf(), isMultiChoice, appContext, this)

    /**
     * Chosen ids in pick order, without duplicates; it starts empty even when choices pre-marks
     * options, and changes only through the adapter callbacks.
     */
    val selectedIds = mutableListOf<Int>()

    override fun bindView(
        view: View,
        listener: View.OnClickListener?,
        answerListener: AnswerListener,
        getAnswer: (Int) -> Answer?
    ) {
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        tvTitle.text = screenTitle

        view.findViewById<StepProgressBar>(R.id.progressBar).also {
            it.currentProgress = currentQuestionProgress
            it.totalProgress = totalQuestionProgress
        }
        bNext = view.findViewById<AppCompatButton>(R.id.bContinue)
        tvErrorText = view.findViewById(R.id.tvError)


        rvChoices = view.findViewById<RecyclerView>(R.id.rvListSingle)
        rvChoices.adapter = adapter
        rvChoices.layoutManager = LinearLayoutManager(view.context)
        markSelected(choices, options)
        if(!isMultiChoice)  { view.findViewById<TextView>(R.id.tvPrompt).text = "Please choose one" }
        if(isMultiChoice)   { view.findViewById<TextView>(R.id.tvPrompt).text = "Select all that apply" }

        if(!isBackEnabled)  { view.findViewById<ImageButton>(R.id.bBack).visibility = View.INVISIBLE }

        // Net effect of these three lines: the skip button is shown only when the question is
        // optional.
        if(!isOptional)     { view.findViewById<AppCompatButton>(R.id.bSkipForNow).visibility = View.GONE }
        view.findViewById<AppCompatButton>(R.id.bSkipForNow).visibility = View.GONE
        if(isOptional)      { view.findViewById<AppCompatButton>(R.id.bSkipForNow).visibility = View.VISIBLE }
        // All three buttons get equal identifiers, the same questionId with 777, so the identifier
        // alone does not tell which button was clicked.
        view.findViewById<ImageButton>(R.id.bBack).setTaggedClickListener(SignupRvIdentifier(questionId, 777), listener)
        view.findViewById<AppCompatButton>(R.id.bContinue).setTaggedClickListener(SignupRvIdentifier(questionId, 777), listener)
        view.findViewById<AppCompatButton>(R.id.bSkipForNow).setTaggedClickListener(SignupRvIdentifier(questionId, 777), listener)
    }

    private fun markSelected(choices: Array<Int>, list: List<QuestionResponse.ChoiceItem>) {
        // newList is a shallow copy, so setting isSelected on items of list also marks them in
        // newList; choice ids with no matching option are ignored.
        val newList = list.toMutableList()
        choices.forEach { choice ->
            list.find { it.id == choice }?.let {
                it.isSelected = true
            }
        }
        adapter.setChoices(newList)
    }
    override fun onChoiceSelected(position: Int, option: QuestionResponse.ChoiceItem) {
        if(isMultiChoice){
            // The option is matched by its answer text, not its id, and the first equal answer
            // wins; if none matches, item!! throws NullPointerException. Both single and multi
            // choice append the id.
            val item = options.find { it.answer == option.answer }
            item!!.id.let {
                if(!selectedIds.contains(it)) { selectedIds.add(it) }
            }
            bNext.background = getDrawable(R.drawable.btn_continue_enabled)
        }else{
            val item = options.find { it.answer == option.answer }
            item!!.id.let {
                if(!selectedIds.contains(it)) selectedIds.add(it)
            }
        }

        // Continue gets the enabled background and the error text clears while any id is held; for
        // example, picking ids 3 then 5 leaves selectedIds as [3, 5].
        if(selectedIds.isNotEmpty()){
            bNext.background = getDrawable(R.drawable.btn_continue_enabled)
            tvErrorText.text = ""
        }else{
            bNext.background = getDrawable(R.drawable.btn_continue_disabled)
        }
        println("SELECTED OPTIONS : $selectedIds")
    }

    override fun onChoiceDeselected(position: Int, option: QuestionResponse.ChoiceItem) {
        // Removes by option.id directly; an id that was never selected leaves the list unchanged.
        val item = selectedIds.find { it == option.id }
        item?.let { selectedIds.remove(it) }
    }

    override fun onSelectionReset() {
        selectedIds.clear()
    }
}
