// Stands in for the view accessors that kotlin-android-extensions generated for layout/activity_main.xml.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.drawerlayout.widget.DrawerLayout
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.google.android.material.navigation.NavigationView
import com.teldaria.bluecrew.R

/**
 * Activity.findViewById looks in the window's content, so these three give null until
 * setContentView has inflated a layout holding the ids; each read searches again.
 */
val Activity.container get() = findViewById<ChangeHandlerFrameLayout>(R.id.container)
val Activity.drawerLayout get() = findViewById<DrawerLayout>(R.id.drawerLayout)
val Activity.navigationView get() = findViewById<NavigationView>(R.id.navigationView)
