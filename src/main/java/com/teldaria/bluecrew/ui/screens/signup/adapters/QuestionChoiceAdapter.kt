package com.teldaria.bluecrew.ui.screens.signup.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.models.responses.QuestionResponse

/**
 * Shows a question's answer choices as checkable rows, in multi-select or single-select mode
 * chosen once at construction. It keeps each ChoiceItem's isSelected in step with its row's
 * checkbox and reports every change to a ChoiceSelectionListener. In single-select mode,
 * selectedHolder remembers the row last checked, so a tap on another row can uncheck it and clear
 * every other item first. onViewRecycled drops that reference when the row is reused. setChoices
 * swaps in a new list and rebinds every row.
 */
class QuestionChoiceAdapter(items: List<QuestionResponse.ChoiceItem>,
                            private val multiSelect: Boolean,
                            private val context: Context,
                            private val selectionListener: ChoiceSelectionListener): RecyclerView.Adapter<QuestionChoiceAdapter.ChoiceViewHolder>() {

    /**
     * Taps mutate isSelected on these ChoiceItem objects in place. setChoices copies the list but
     * not the items, so the caller's items see the selection too.
     */
    var choices: List<QuestionResponse.ChoiceItem> = items
        private set

    /**
     * Set when a selected item is bound and on each single-select tap; read only in single-select
     * mode to uncheck the previous row.
     */
    private var selectedHolder: ChoiceViewHolder? = null

    private var selectedPosition: Int = 0

    class ChoiceViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val titleView = view.findViewById(R.id.tvOptionTitle) as TextView
        val checkBox = view.findViewById(R.id.cbOptionSelect) as CheckBox
        val container = view.findViewById(R.id.clChoice) as ConstraintLayout
    }

    interface ChoiceSelectionListener {
        fun onChoiceSelected(position: Int, item: QuestionResponse.ChoiceItem)
        fun onChoiceDeselected(position: Int, item: QuestionResponse.ChoiceItem)
        fun onSelectionReset()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder {
        return if (multiSelect) {
            ChoiceViewHolder(LayoutInflater.from(context).inflate(R.layout.subitem_signup_choice_multi, parent, false))
        } else {
            ChoiceViewHolder(LayoutInflater.from(context).inflate(R.layout.subitem_signup_choice_single, parent, false))
        }
    }

    override fun getItemCount(): Int = choices.size

    override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
        holder.titleView.text = choices[position].answer
        // The checkbox ignores clicks of its own, so its state changes only through the container
        // handler below, which also updates isSelected and the listener.
        holder.checkBox.isClickable = false
        holder.checkBox.isChecked = choices[position].isSelected
        // Every bind of a selected item reports it again, so the listener can get onChoiceSelected
        // for the same position more than once, for example after setChoices or when a row scrolls
        // back into view.
        if (choices[position].isSelected) {
            selectedHolder = holder
            selectionListener.onChoiceSelected(position, choices[position])
        }
        holder.container.setOnClickListener {
            if (multiSelect) {
                holder.checkBox.isChecked = !holder.checkBox.isChecked
                choices[position].isSelected = holder.checkBox.isChecked
                if (holder.checkBox.isChecked) {
                    selectionListener.onChoiceSelected(position, choices[position])
                } else {
                    selectionListener.onChoiceDeselected(position, choices[position])
                }
            } else {
                // In single-select mode every tap starts with onSelectionReset, followed by
                // exactly one onChoiceSelected or onChoiceDeselected.
                selectionListener.onSelectionReset()
                // Example: choice 1 is selected and choice 3 is tapped. Row 1's box is unchecked,
                // every item's isSelected becomes false, then row 3 is checked, item 3 becomes
                // true and onChoiceSelected(3) fires.
                if (selectedHolder != holder) {
                    // Reset previously selected position
                    selectedHolder?.checkBox?.isChecked = false
                    choices.forEach { it.isSelected = false }
                    selectedHolder = holder
                    selectedPosition = position
                    holder.checkBox.isChecked = !holder.checkBox.isChecked
                    choices[position].isSelected = holder.checkBox.isChecked
                    if (holder.checkBox.isChecked) {
                        selectionListener.onChoiceSelected(position, choices[position])
                    } else {
                        selectionListener.onChoiceDeselected(position, choices[position])
                    }
                } else {
                    // Toggle current position
                    selectedHolder = holder
                    selectedPosition = position
                    // Tapping the already-selected row flips it, so a single-select question can
                    // end with no choice selected.
                    holder.checkBox.isChecked = !holder.checkBox.isChecked
                    choices[position].isSelected = holder.checkBox.isChecked
                    if (holder.checkBox.isChecked) {
                        selectionListener.onChoiceSelected(position, choices[position])
                    } else {
                        selectionListener.onChoiceDeselected(position, choices[position])
                    }
                }
            }
        }
    }

    // A recycled holder no longer shows the selected choice, so a later tap must not uncheck it.
    override fun onViewRecycled(holder: ChoiceViewHolder) {
        if (holder == selectedHolder) selectedHolder = null
    }

    fun setChoices(newList: List<QuestionResponse.ChoiceItem>) {
        choices = newList.toMutableList()
        notifyDataSetChanged()
    }
}
