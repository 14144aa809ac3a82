/*
 * Loads a picked image from a content Uri into a bitmap sized for the screen and turned upright by
 * its EXIF orientation, then uploads a square JPEG of it as the profile picture. loadBitmap runs
 * synchronously and reopens the Uri for each pass: EXIF read, bounds-only decode, then sampled
 * decode. It reports IO failures through the view, and rotateBitmap replaces the decoded bitmap
 * and recycles it. uploadCompressedImage builds an Rx chain that compresses off the main thread,
 * uploads, then notifies the view and reloads on the main thread, with its subscription added to
 * view.disposable.
 */
package com.teldaria.bluecrew.ui.screens.crop

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64

import androidx.core.graphics.rotationMatrix
import androidx.exifinterface.media.ExifInterface

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.data.util.subscribeOnComputation
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.chat.getDimensionPixelSize
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.ui.base.BaseScreenContract
import com.teldaria.bluecrew.ui.base.BaseScreenHelper
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileSingle
import com.crashlytics.android.Crashlytics

import io.reactivex.Single

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

class CropPresenter(controller: CropController) : BaseScreenHelper(), CropContract.Presenter {
    /**
     * The controller acts as the view, and screenView hands the same object to the base helper.
     */
    val view: CropContract.View2 = controller

    override val screenView: BaseScreenContract.ScreenView get() = view

    fun loadBitmap(uri: Uri): Bitmap? {
        var bitmap: Bitmap? = null
        var stream: InputStream? = null
        try {
            // Returns null without showing an error when there is no content resolver or the Uri
            // gives no stream; the finally block still runs.
            stream = view.contentResolver?.openInputStream(uri) ?: return null
            val exifInterface = ExifInterface(stream)
            // A missing tag gives 0, which rotateBitmap treats as no rotation.
            val orientation = exifInterface.getAttributeInt("Orientation", 0)
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            stream.close()
            // The EXIF pass consumed the first stream, so a fresh one is opened for the
            // bounds-only decode, which fills outWidth and outHeight without allocating pixels.
            stream = view.contentResolver?.openInputStream(uri) ?: return null
            BitmapFactory.decodeStream(stream, null, options)
            stream.close()
            // The EXIF dimensions take priority; the decoded bounds are used only when those tags
            // are absent.
            val width = exifInterface.getAttributeInt("ImageWidth", options.outWidth)
            val height = exifInterface.getAttributeInt("ImageLength", options.outHeight)
            // The margin is taken on both sides, so a 16 px dimen on a 1080x1920 screen gives a
            // 1048x1888 target.
            val margin = getDimensionPixelSize(R.dimen.crop_image_margin) * 2
            val screenSize = view.screenSize
            val targetWidth = screenSize.width - margin
            val targetHeight = screenSize.height - margin
            // Double the sample size until the image no longer covers the target area
            var sampleSize = 1
            // For example, a 4000x3000 image against that target moves to sampleSize 2 and becomes
            // 2000x1500; 1500 is below 1888, so the loop stops at 2.
            while (width / sampleSize >= targetWidth && height / sampleSize >= targetHeight) {
                sampleSize *= 2
            }
            options.inSampleSize = sampleSize
            options.inJustDecodeBounds = false
            stream = view.contentResolver?.openInputStream(uri)
            val decoded = BitmapFactory.decodeStream(stream, null, options)
            Crashlytics.log("Crop image, size: $targetWidth x $targetHeight, target size: $targetWidth x $targetHeight")
            val runtime = Runtime.getRuntime()
            Crashlytics.log("Crop image, bitmap size: ${decoded?.byteCount}, freeMemory: ${runtime.freeMemory()}, maxMemory: ${runtime.maxMemory()}")
            // A null decode is turned into an IOException so it takes the same error-dialog path
            // below.
            if (decoded == null) {
                throw IOException("BitmapFactory decodeStream returned a null bitmap")
            }
            bitmap = rotateBitmap(decoded, orientation)
        } catch (e: IOException) {
            if (e.reportNonNetworkError()) {
                Crashlytics.logException(e.fillInStackTrace())
            }
            // On any IOException the method returns null, and dismissing the dialog reloads the
            // screen.
            view.showErrorWithTitle(
                getString(R.string.alert_fail_io_error, e.message ?: ""),
                error = e,
                onDismiss = { view.reloadScreen() })
        } finally {
            stream?.close()
        }
        return bitmap
    }

    fun uploadCompressedImage(bitmap: Bitmap, isFromCamera: Boolean) {
        // A call made while isRefreshing() is true is dropped, not queued.
        if (isRefreshing()) {
            return
        }
        // The longest side is capped at 400, so 1080x720 gives 400 and 300x200 gives 300; the
        // output is always a square of that size.
        val scaledSize = Math.max(bitmap.width, bitmap.height).coerceAtMost(400)
        Single.create<String> { emitter ->
            val stream = ByteArrayOutputStream()
            try {
                Bitmap.createScaledBitmap(bitmap, scaledSize, scaledSize, true)
                    .compress(Bitmap.CompressFormat.JPEG, 90, stream)
                // NO_WRAP keeps the Base64 text on a single line.
                emitter.onSuccess(Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP))
            } catch (e: Error) {
                // Errors such as OutOfMemoryError are handed to onError explicitly instead of
                // being thrown out of the emitter.
                emitter.onError(e)
            } finally {
                stream.close()
            }
        }
            .subscribeOnComputation()
            .flatMap { BlueCrewApi.uploadProfilePicture(it) }
            .observeOnMainThread()
            .refreshWhileSingle { view.refreshLayout }
            .doOnSuccess { response ->
                view.onPhotoUploaded(response.url)
                // doOnSuccess runs before the subscriber, so the view gets the URL and the event
                // is logged before the reload.
                logEvent(if (isFromCamera) FirebaseEvent.CROP_PHOTO_FROM_CAMERA else FirebaseEvent.CROP_PHOTO_FROM_GALLERY)
            }
            .subscribe({ view.reloadScreen() }, { error ->
                if (error.reportNonNetworkError()) {
                    Crashlytics.log("uploadCompressedImage, original size: ${bitmap.width},${bitmap.height}, scaled size: $scaledSize")
                    Crashlytics.logException(error.fillInStackTrace())
                }
                view.showError(
                    R.string.alert_fail_update_pic,
                    error = error,
                    onRetry = { uploadCompressedImage(bitmap, isFromCamera) })
            })
            .addTo(view.disposable)
    }

    /**
     * Maps EXIF orientations 3, 6 and 8 to 180, 90 and 270 degrees; any other value, including the
     * mirrored ones, returns source untouched.
     */
    private fun rotateBitmap(source: Bitmap, orientation: Int): Bitmap {
        val degrees = when (orientation) {
            3 -> 180.0f
            6 -> 90.0f
            8 -> 270.0f
            else -> return source
        }
        // The source is recycled after the copy, so callers must use only the returned bitmap.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, rotationMatrix(degrees), true)
            .also { source.recycle() }
    }
}
