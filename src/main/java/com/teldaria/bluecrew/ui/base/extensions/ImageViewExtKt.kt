/*
 * Loads remote images into ImageViews with Picasso, including a static map image centred on a
 * coordinate pair. loadMap works out the map request size from the view's measured size, waiting
 * for the next layout if the view has no valid size yet. It then passes the built URL to
 * loadImageWithDrawable. Load failures are caught and reported instead of being thrown to the
 * caller.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.view.ViewCompat
import com.teldaria.bluecrew.data.models.Coordinates
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.chat.logDebug
import com.teldaria.bluecrew.ui.base.widgets.drawing.DotRingRenderer
import com.crashlytics.android.Crashlytics
import com.squareup.picasso.Picasso

/**
 * Null coordinates clear the image. An explicit width or height replaces the view's own dimension
 * only when it is non-zero.
 */
fun ImageView.loadMap(coordinates: Coordinates?, width: Int = 0, height: Int = 0) {
  if (coordinates == null) {
    setImageDrawable(null)
    return
  }
  // The current size is used only when the view has been laid out and no new layout is pending;
  // otherwise the listener below measures after the next layout.
  if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
    val innerW = if (width == 0) getWidth() else width
    val innerH = if (height == 0) getHeight() else height
    if (innerW == 0 || innerH == 0) {
      logDebug("loadMap has invalid size: $innerH, $innerW")
      return
    }
    // Size of the static map request, derived from the view size and screen density
    val maxDim = 640
    val density = resources.displayMetrics.density
    // Example: density 3.0 gives scale min(2.25, 2) = 2, so a 1080x600 view requests 540x300,
    // keeping the view's aspect ratio.
    val scale = (density * 0.75f).coerceAtMost(2f)
    var w = (innerW / scale).toInt().coerceAtMost(maxDim)
    var h = w * innerH / innerW
    // Example: a 600x1800 view at density 2 (scale 1.5) first gives 400x1200; because 1200 exceeds
    // 640, the size becomes 213x640.
    if (h > maxDim) { // if too tall, go off the height instead
      w = maxDim * innerW / innerH
      h = maxDim
    }
    val url = "https://maps.google.com/maps/api/staticmap?scale=2&format=jpg" +
      "&markers=${coordinates.latitude},${coordinates.longitude}&zoom=11&size=${w}x$h" +
      "&key=YOUR_MAPS_API_KEY"
    loadImageWithDrawable(url)
    return
  }
  // Wait for the next layout if the view has not been laid out yet
  addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
    override fun onLayoutChange(
      v: View,
      left: Int,
      top: Int,
      right: Int,
      bottom: Int,
      oldLeft: Int,
      oldTop: Int,
      oldRight: Int,
      oldBottom: Int
    ) {
      // Removed first so the map is requested once, not again on every later layout.
      v.removeOnLayoutChangeListener(this)
      val innerW = if (width == 0) getWidth() else width
      val innerH = if (height == 0) getHeight() else height
      if (innerW == 0 || innerH == 0) {
        this@loadMap.logDebug("loadMap has invalid size: $innerH, $innerW")
        return
      }
      // Size of the static map request, derived from the view size and screen density
      val maxDim = 640
      val density = resources.displayMetrics.density
      val scale = (density * 0.75f).coerceAtMost(2f)
      var w = (innerW / scale).toInt().coerceAtMost(maxDim)
      var h = w * innerH / innerW
      if (h > maxDim) { // if too tall, go off the height instead
        w = maxDim * innerW / innerH
        h = maxDim
      }
      val url = "https://maps.google.com/maps/api/staticmap?scale=2&format=jpg" +
        "&markers=${coordinates.latitude},${coordinates.longitude}&zoom=11&size=${w}x$h" +
        "&key=YOUR_MAPS_API_KEY"
      loadImageWithDrawable(url)
    }
  })
}

fun ImageView.loadImage(url: String?, @DimenRes sizeRes: Int, @DrawableRes placeholderRes: Int = 0) =
  loadImageWithDrawable(
    url = url,
    placeholder = DotRingRenderer.getRing(context, getDimensionPixelSize(sizeRes)),
    placeholderRes = placeholderRes
  )

/**
 * Picasso rejects an empty path but accepts null, so an empty URL just shows the placeholder.
 * Errors raised while building or starting the request are caught here.
 */
fun ImageView.loadImageWithDrawable(
  url: String?,
  placeholder: Drawable? = null,
  @DrawableRes placeholderRes: Int = 0
) {
  // an empty url is loaded as null
  val image = if (url.isNullOrEmpty()) null else url
  try {
    val picasso = Picasso.get()
      .load(image)
    placeholder?.let(picasso::placeholder)
    if (placeholderRes != 0) picasso.placeholder(placeholderRes)
    picasso.into(this)
  } catch (error: Exception) {
    if (error.reportNonNetworkError()) Crashlytics.logException(error.fillInStackTrace())
  }
}
