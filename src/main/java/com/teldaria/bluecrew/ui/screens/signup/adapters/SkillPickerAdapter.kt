/*
 * Shows skills as checkable rows with a text filter, and reports each check or uncheck to a
 * SkillListener with the skill's id and displayed name. allSkills holds the full set the filter
 * searches, and filteredSkills holds what is counted and displayed. skills follows the last
 * published filter result. The Filter builds a new list in performFiltering, and publishResults
 * swaps it in before redrawing. updateSkills replaces the full set and returns to the unfiltered
 * view.
 */
package com.teldaria.bluecrew.ui.screens.signup.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.R
import java.util.Locale

class SkillPickerAdapter(items: MutableList<SkillPicker>,
                         private val context: Context,
                         private val skillListener: SkillListener): RecyclerView.Adapter<SkillPickerAdapter.SkillViewHolder>(),
    Filterable {

    /**
     * All three fields start as the same list object passed in. Until updateSkills or a filter
     * result replaces one, a change through one of them is seen through the others.
     */
    var skills: MutableList<SkillPicker> = items
    var allSkills: MutableList<SkillPicker> = items
    var filteredSkills: MutableList<SkillPicker> = items


    class SkillViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val skillNameView = view.findViewById(R.id.tvSkillName) as TextView
        val checkBox = view.findViewById(R.id.cbSkill) as CheckBox
        val container = view.findViewById(R.id.clSkillPicker) as ConstraintLayout
    }

    interface SkillListener {
        fun onSkillChecked(id: Int, skill: String)
        fun onSkillUnchecked(id: Int, skill: String)
    }

    data class SkillPicker(val id: Int, val skillName: String?, var isChecked: Boolean)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkillViewHolder {
        return SkillViewHolder(LayoutInflater.from(context).inflate(R.layout.subitem_signup_skill_picker_2, parent, false))
    }

    /**
     * Counting filteredSkills makes every position an index into the filtered view, not into
     * allSkills.
     */
    override fun getItemCount(): Int = filteredSkills.size

    override fun onBindViewHolder(holder: SkillViewHolder, position: Int) {
        holder.skillNameView.text = filteredSkills[position].skillName
        // The item's isChecked only sets the box's starting state; the taps below report to
        // skillListener without writing it back.
        holder.checkBox.isChecked = filteredSkills[position].isChecked
        // A direct tap has already toggled the box when this runs, so the check reads the new
        // state.
        holder.checkBox.setOnClickListener {
            if (holder.checkBox.isChecked) {
                // The name sent is the text shown in the row, not skillName itself.
                notifyChecked(filteredSkills[position].id, holder.skillNameView.text.toString())
            } else if (!holder.checkBox.isChecked) {
                notifyUnchecked(filteredSkills[position].id, holder.skillNameView.text.toString())
            }
        }
        // A tap elsewhere in the row flips the box by hand, then reports exactly as a direct tap
        // would.
        holder.container.setOnClickListener {
            holder.checkBox.isChecked = !holder.checkBox.isChecked
            if (holder.checkBox.isChecked) {
                notifyChecked(filteredSkills[position].id, holder.skillNameView.text.toString())
            } else if (!holder.checkBox.isChecked) {
                notifyUnchecked(filteredSkills[position].id, holder.skillNameView.text.toString())
            }
        }
    }

    private fun notifyChecked(skillId: Int, skillName: String) = skillListener.onSkillChecked(skillId, skillName)

    private fun notifyUnchecked(skillId: Int, skillName: String) = skillListener.onSkillUnchecked(skillId, skillName)

    /**
     * clear() empties the old list object before the fields move on. All three fields then hold
     * the same new copy, so any active filter is dropped.
     */
    fun updateSkills(newList: List<SkillPicker>) {
        skills.clear()
        skills = newList.toMutableList()
        allSkills.clear()
        allSkills = skills
        filteredSkills = allSkills
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val charString = charSequence.toString()
                // Filtering runs off the UI thread, so it fills a list of its own; the list that
                // the UI thread reads is only replaced in publishResults.
                val filteredSkills: MutableList<SkillPicker>
                if (charString.isEmpty()) {
                    // An empty query shows a copy of the full set.
                    filteredSkills = allSkills.toMutableList()
                } else {
                    filteredSkills = mutableListOf()
                    for (skill in allSkills) {
                        // Matching is a case-insensitive substring test in the default locale. For
                        // example, "WELD" matches "Arc welding". A null skillName becomes the text
                        // "null", so the query "nul" matches it.
                        if (skill.skillName.toString().lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault()))) {
                            filteredSkills.add(skill)
                        }
                    }
                }
                val filtering = FilterResults()
                filtering.values = filteredSkills
                return filtering
            }
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // Only the displayed list and skills change; allSkills keeps the full set, so the
                // next query searches everything again.
                filteredSkills = filterResults?.values as MutableList<SkillPicker>
                skills = filteredSkills
                notifyDataSetChanged()
            }
        }
    }
}
