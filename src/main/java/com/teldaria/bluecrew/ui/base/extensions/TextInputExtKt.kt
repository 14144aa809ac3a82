/*
 * Registers this one watcher on each given TextInput in argument order, so every input reports to
 * the same watcher instance.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.text.TextWatcher
import com.teldaria.bluecrew.ui.base.widgets.TextInput

fun TextWatcher.addWatchers(vararg views: TextInput) {
    views.forEach {
        it.addTextWatcher(this)
    }
}
