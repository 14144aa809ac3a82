/*
 * Sets a Chip's icon from an image URL, showing a dot-ring placeholder while loading or when no
 * URL is given. Picasso loads the URL, crops the bitmap to a circle of the icon's pixel size, and
 * passes it to an anonymous Target that replaces the chip icon. The target stays in a file-level
 * set from onPrepareLoad until the load succeeds or fails, so the weakly held target survives the
 * load. Exceptions thrown while starting the request go to Crashlytics only when
 * reportNonNetworkError returns true.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.DimenRes
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.ui.base.widgets.drawing.DotRingRenderer
import com.crashlytics.android.Crashlytics
import com.google.android.material.chip.Chip
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.squareup.picasso.Transformation

// Picasso references targets weakly, so pending chip icon targets are kept here until they finish.
private val pendingChipTargets = mutableSetOf<Target>()

fun Chip.loadChipIcon(url: String?, @DimenRes iconSize: Int) {
    // The dimension resource is turned into pixels once, and both the placeholder ring and the
    // circle crop use that size.
    val size = getDimensionPixelSize(iconSize)
    val placeholder = DotRingRenderer.getRing(context, size, true)
    if (url == null) {
        chipIcon = placeholder
    } else {
        try {
            Picasso
                .get()
                .load(url)
                .placeholder(placeholder)
                .transform(object : Transformation {
                    // The key includes the pixel size, so circles cropped at different sizes get
                    // separate cache entries, for example "circle48" and "circle64".
                    override fun key() = "circle" + size
                    override fun transform(source: Bitmap?): Bitmap? {
                        return source?.toCircle(size)
                    }
                })
                .into(object : Target {
                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                        chipIcon = placeHolderDrawable
                        // The target is added only after Picasso starts the load, and each
                        // callback below removes it, so the set holds only loads still in flight.
                        pendingChipTargets.add(this)
                    }

                    // On failure the chip keeps the placeholder set in onPrepareLoad.
                    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                        //ignore
                        pendingChipTargets.remove(this)
                    }

                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        pendingChipTargets.remove(this)
                        // A null bitmap clears the icon rather than putting the placeholder back.
                        chipIcon = bitmap?.let { BitmapDrawable(resources, it) }
                    }
                })
        } catch (e: Exception) {
            // fillInStackTrace records the stack at this catch site before the exception is
            // logged.
            if (e.reportNonNetworkError()) Crashlytics.logException(e.fillInStackTrace())
        }
    }
}
