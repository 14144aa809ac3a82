// Stands in for the view accessors that kotlin-android-extensions generated for layout/controller_payroll.xml.
package kotlinx.android.synthetic.main.controller_payroll.view

import android.view.View
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.R

val View.swipeRefresh get() = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
val View.webView get() = findViewById<WebView>(R.id.webView)
