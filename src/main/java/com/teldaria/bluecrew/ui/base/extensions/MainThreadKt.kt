/*
 * Returns true only when the calling thread's looper is the main looper, so a thread with no
 * looper gets false.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.os.Looper

fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()
