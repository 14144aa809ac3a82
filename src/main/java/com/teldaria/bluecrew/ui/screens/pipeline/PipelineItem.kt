/*
 * Describes one pipeline card and fills its view: a nested list of detail rows, a map of the job
 * location, and accept and reject buttons. bind() may run many times on a recycled view, so the
 * nested adapter and divider are made once and later calls only swap the rows. The map and both
 * buttons get the same tag, viewType, so one shared click listener can tell which pipeline was
 * tapped.
 */
package com.teldaria.bluecrew.ui.screens.pipeline

import android.view.View
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.models.Coordinates
import com.teldaria.bluecrew.ui.base.extensions.dpToPxFloat
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.loadMap
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelativeSized
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import com.teldaria.bluecrew.ui.base.extensions.setupLinear
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemViewBinder
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemAdapter as RvAdapter
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem as RvItem
import com.teldaria.bluecrew.ui.base.widgets.decorations.LinearDividerDecoration
import kotlinx.android.synthetic.main.item_pipeline.view.*

data class PipelineItem(
    val coords: Coordinates?,
    val items: List<RvItem>,
    val pipelineId: String
) : ItemViewBinder {

    override val layoutRes = R.layout.item_pipeline
    // Derived from pipelineId, so each pipeline gets its own view type and the same value doubles
    // as the click tag; two ids with the same hash would share a type and a tag.
    override val viewType: Int = pipelineId.hashCode()

    override fun bind(view: View, listener: View.OnClickListener) {
        // A null adapter means this view has never been bound; otherwise the existing adapter is
        // reused, and the cast assumes it was created by this method.
        val adapter: RvAdapter<RvItem> = if (view.recyclerView.adapter == null) {
                RvAdapter<RvItem>(listener)
                    .also {
                        view.recyclerView.setupLinear(it)
                        // Added once together with the adapter, so rebinding doesn't stack dividers
                        view.recyclerView.addItemDecoration(LinearDividerDecoration(view.dpToPxFloat(56)))
                    }
            } else {
                view.recyclerView.adapter as RvAdapter<RvItem>
            }
        // Runs on every bind, so a recycled view always shows this pipeline's rows and not the
        // previous one's.
        adapter.setItems(items)

        view.pipelineMap.loadMap(coords)
        // Each tagged view passes the same listener, so the tap's source view, not the tag, tells
        // the listener whether it was the map, accept or reject.
        view.pipelineMap.setTaggedClickListener(viewType, listener)

        // Sets an accent-tinted start icon on the accept button on every bind, even when the view
        // is reused.
        view.bAccept.setDrawablesRelativeSized(R.drawable.ic_whatshot_24dp, tintColor = view.getColorCompat(R.color.accent))
        view.bAccept.setTaggedClickListener(viewType, listener)

        view.bReject.setTaggedClickListener(viewType, listener)
    }
}
