/*
 * Lists past jobs as rows showing position, company, a duration label from the job_duration string
 * array and the year left. Tapping a row passes its index to a WorkHistoryEditListener. entries
 * backs the rows: setEntries replaces it with a copy, addEntry appends and removeEntry deletes one
 * equal job. Each of these then redraws every row.
 */
package com.teldaria.bluecrew.ui.screens.signup.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.chat.getStringArray
import com.teldaria.bluecrew.ui.screens.signup.prequestions.WorkHistoryClass

class WorkHistoryAdapter(items: MutableList<WorkHistoryClass>,
                         private val context: Context,
                         private val editListener: WorkHistoryEditListener): RecyclerView.Adapter<WorkHistoryAdapter.WorkHistoryViewHolder>() {

    /**
     * Starts as the caller's own list, so addEntry and removeEntry change that list until
     * setEntries swaps in a copy.
     */
    var entries: MutableList<WorkHistoryClass> = items
        private set

    class WorkHistoryViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val titleView = view.findViewById(R.id.tvWorkHistoryTitle) as TextView
        val companyView = view.findViewById(R.id.tvWorkHistoryCompany) as TextView
        val durationView = view.findViewById(R.id.tvWorkHistoryDuration) as TextView
        val yearView = view.findViewById(R.id.tvWorkHistoryYear) as TextView
        val container = view.findViewById(R.id.clWorkHistoryEntry) as ConstraintLayout
    }

    interface WorkHistoryEditListener {
        fun onEditRequested(index: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkHistoryViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.subitem_signup_work_history_entry, parent, false)
        return WorkHistoryViewHolder(view)
    }

    override fun getItemCount(): Int = entries.size

    override fun onBindViewHolder(holder: WorkHistoryViewHolder, position: Int) {
        holder.titleView.text = entries[position].positionName
        holder.companyView.text = entries[position].companyName
        val durationList = getStringArray(R.array.job_duration)
        // Turns the duration code into an index into job_duration, and any other value falls to 0.
        // Example: "1_2_YEARS" gives 4, so durationList[4] is shown.
        val duration = when (entries[position].jobDuration) {
            "LESS_3_MONTHS" -> 1
            "3_6_MONTHS" -> 2
            "6_12_MONTHS" -> 3
            "1_2_YEARS" -> 4
            "MORE_2_YEARS" -> 5
            else -> 0
        }
        // Needs job_duration to have at least six entries, indexes 0 through 5.
        holder.durationView.text = durationList[duration]
        // A missing year arrives as the text "null"
        if (entries[position].dateLeft != "null") {
            holder.yearView.text = entries[position].dateLeft
        } else {
            holder.yearView.text = ""
        }
        // The listener gets the position the row had when it was bound.
        holder.container.setOnClickListener { notifyEditRequested(position) }
    }

    fun notifyEditRequested(index: Int) = editListener.onEditRequested(index)

    fun setEntries(newList: List<WorkHistoryClass>) {
        entries = newList.toMutableList()
        notifyDataSetChanged()
    }

    fun addEntry(addedJob: WorkHistoryClass) {
        entries.add(addedJob)
        // Appends at the end, then rebinds every row rather than only the new one.
        notifyDataSetChanged()
    }

    fun removeEntry(deletedJob: WorkHistoryClass) {
        // Removes only the first entry equal to deletedJob under WorkHistoryClass's equals; if none
        // matches, nothing changes.
        entries.remove(deletedJob)
        notifyDataSetChanged()
    }
}
