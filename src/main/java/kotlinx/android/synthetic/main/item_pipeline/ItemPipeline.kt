// Stands in for the view accessors that kotlin-android-extensions generated for layout/item_pipeline.xml.
package kotlinx.android.synthetic.main.item_pipeline.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teldaria.bluecrew.R

val View.bAccept get() = findViewById<TextView>(R.id.bAccept)
val View.bReject get() = findViewById<TextView>(R.id.bReject)
val View.pipelineMap get() = findViewById<ImageView>(R.id.pipelineMap)
val View.recyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)
