/*
 * Shows a photo from the camera or the gallery in a CropImageView and uploads the cropped bitmap
 * through CropPresenter when the FAB is pressed. On attach, the screen first uses the photo URI
 * held in memory, then one saved in args. If neither exists, it launches the camera or gallery
 * picker once, guarded by the BUNDLE_SKIP flag. Picker results return to onActivityResult with
 * request code 1 (camera) or 2 (gallery). onDestroyView writes photoUri back to args as JSON so
 * the photo survives view recreation. After an upload, onPhotoUploaded stores the URL on the
 * session user and clears the saved URI.
 */
package com.teldaria.bluecrew.ui.screens.crop

import com.teldaria.bluecrew.ui.base.feedback.Alert as AlertEvent
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.enums.FirebaseParam
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.gson
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.permissions.Permission
import com.teldaria.bluecrew.ui.base.BaseController
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.extensions.requestPermissions
import com.crashlytics.android.Crashlytics
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.isseiaoki.simplecropview.CropImageView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CropController constructor(
    args: Bundle? = null
) : BaseController(args = args), CropContract.View2 {

    /**
     * This is the image being cropped. For the camera it is set before launch to the FileProvider
     * URI the camera writes to. For the gallery it comes from the result intent.
     */
    private var photoUri: Uri? = null

    override val layoutRes = R.layout.controller_crop

    override val isDrawerLocked = true

    /**
     * The presenter is built with this controller as its view, so it can call back into
     * onPhotoUploaded and contentResolver.
     */
    val presenter = CropPresenter(this)

    /**
     * The flag stored here is read in onAttach to choose camera or gallery, and again at upload
     * time as isFromCamera.
     */
    constructor(fromCamera: Boolean) : this(
        bundleOf(
            "BUNDLE_FROM_CAMERA" to fromCamera
        )
    )

    /**
     * Null whenever the controller has no attached activity.
     */
    override val contentResolver: ContentResolver?
        get() = mainActivity?.contentResolver

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {
        val rootView = super.onCreateView(inflater, container)

        navigationBarColor = getColor(R.color.primary_600)

        // The listener keeps the root view so it can look up the crop view when the FAB is
        // clicked, not when it is created.
        rootView.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(
            CropController.CropClickListener(rootView, this@CropController)
        )

        logEvent(FirebaseEvent.SIGNUP_CROP_LANDPAGE)

        return rootView
    }

    /**
     * Returning true always consumes back. The screen closes only if the user picks discard in the
     * sheet.
     */
    override fun handleBack(): Boolean {
        logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "SIGNUP_CROP_CLICKBACK")
        showSheet(AlertEvent(R.string.alert_discard_photo_changes) {
            setNegativeAction()
            setPositiveAction(R.string.btn_discard) { navigateBack() }
        })
        return true
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        trackScreen("crop", "CropController")

        prefs.putPrefs("SAVED_PHOTO_SETUP" to "PHOTO")

        // The in-memory URI wins over the saved one. If the saved JSON fails to parse, its entry
        // is removed so later attaches don't try it again.
        val restorePhotoUri =
            photoUri ?: try {
                gson.fromJson(
                    args.getString("uri"),
                    Uri::class.java
                )
            } catch (ex: Exception) {
                args.remove("uri")
                null
            }

        photoUri = restorePhotoUri

        // A restored photo loads directly. Otherwise a picker starts only if BUNDLE_SKIP is not
        // yet set, which happens on the first attach.
        if (photoUri != null) {
            loadSelectedImage()
        } else if (!args.getBoolean("BUNDLE_SKIP", false)) {
            if (args.getBoolean("BUNDLE_FROM_CAMERA")) {
                launchCamera()
            } else {
                pickFromGallery()
            }
        }

        // The flag is set after the branch, so re-attaching (for example, after the camera app
        // returns) does not launch the picker a second time.
        args.putBoolean("BUNDLE_SKIP", true)
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)

        // Saving here lets onAttach restore the photo after the view is destroyed and rebuilt.
        args.putString("uri", gson.toJson(photoUri))
    }

    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // The field is copied into a local so the null check below can smart-cast it.
        val photoUri = photoUri

        // request code 1 is the camera, 2 the gallery
        val photo = (if (resultCode == Activity.RESULT_CANCELED) {
            null
        } else if (requestCode == 1 && photoUri != null) {
            presenter.loadBitmap(photoUri)
        } else if (requestCode == 2 && data != null) {
            // The gallery URI is stored in the field so onDestroyView persists it.
            this.photoUri = data.data
            // If the result has data but no URI, the method returns without loading a photo or
            // navigating back.
            presenter.loadBitmap(this.photoUri ?: return)
        } else {
            null
        }) ?: run {
            return navigateBack()
        }

        // If the view is already detached, the bitmap is simply not shown.
        view?.findViewById<CropImageView>(R.id.cropImageView)?.setImageBitmap(photo)
    }

    private fun loadSelectedImage() {
        // This restore path treats a missing URI and a failed load the same way: the screen
        // closes.
        val photo = photoUri?.let { presenter.loadBitmap(it) } ?: run {
            return navigateBack()
        }

        view?.findViewById<CropImageView>(R.id.cropImageView)?.setImageBitmap(photo)
    }

    private fun launchCamera() {
        // Storage permission is requested with the camera permission because the photo file is
        // created in the public Pictures directory.
        requestPermissions(Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE) {
            if (!it) {
                Throwable("User denied camera permission").let {
                    if (it.reportNonNetworkError()) {
                        Crashlytics.logException(it.fillInStackTrace())
                    }
                    showError(R.string.alert_fail_permission, error = it) {
                        navigateBack()
                    }
                }
            } else {
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .also { intent ->
                        intent.resolveActivity(mainActivity?.packageManager ?: return@requestPermissions)
                            ?: Throwable("Camera not available").let { throwable ->
                                if (throwable.reportNonNetworkError()) {
                                    Crashlytics.logException(throwable.fillInStackTrace())
                                }
                                return@requestPermissions showError(
                                    R.string.alert_fail_camera_unavailable,
                                    error = throwable
                                ) {
                                    navigateBack()
                                }
                            }

                        mainActivity?.let {
                            val mainActivity = it

                            // Locale.US keeps the digits ASCII. The prefix looks like JPEG_<8
                            // digits>_<6 digits>_, and createTempFile adds its own unique part
                            // plus ".jpg".
                            val simpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                            val date = simpleDateFormat.format(Date())

                            val imagePath = "JPEG_" + date + "_"

                            val storageDir = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES
                            )

                            val image = File.createTempFile(
                                imagePath,
                                ".jpg",
                                storageDir
                            )

                            // The authority, package name plus ".provider", has to match a
                            // FileProvider declared under that name, or this call throws.
                            val contentUri = FileProvider.getUriForFile(
                                mainActivity,
                                mainActivity.applicationContext.packageName + ".provider",
                                image
                            )

                            // Set before launch so the request-code-1 branch of onActivityResult
                            // can load the captured image, and so onDestroyView saves it while the
                            // camera is open.
                            photoUri = contentUri

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)

                            val resInfoList =
                                mainActivity.packageManager.queryIntentActivities(
                                    intent,
                                    PackageManager.MATCH_DEFAULT_ONLY
                                )

                            // Each app that can handle the capture intent gets read and write
                            // access to the content URI, so whichever camera runs can write the
                            // photo.
                            for (resolveInfo in resInfoList) {
                                mainActivity.grantUriPermission(
                                    resolveInfo.activityInfo.packageName,
                                    contentUri,
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )
                            }

                            // Request code 1 selects the camera branch in onActivityResult.
                            startActivityForResult(intent, 1)
                        }
                    }
            }
        }
    }

    private fun pickFromGallery() {
        // The gallery path asks only for storage permission, and denial follows the same
        // report-and-close path as the camera.
        requestPermissions(Permission.WRITE_EXTERNAL_STORAGE) { granted ->
            if (!granted) {
                Throwable("User denied gallery permission").let {
                    if (it.reportNonNetworkError()) {
                        Crashlytics.logException(it.fillInStackTrace())
                    }
                    showError(R.string.alert_fail_permission, error = it) {
                        navigateBack()
                    }
                }
            } else {
                val intent =
                    Intent()
                        .setType("image/*")
                        .setAction(Intent.ACTION_GET_CONTENT)
                        .also {
                            it.resolveActivity(mainActivity?.packageManager ?: return@requestPermissions)
                                ?: Throwable("Gallery not available").let { throwable ->
                                    if (throwable.reportNonNetworkError()) {
                                        Crashlytics.logException(throwable.fillInStackTrace())
                                    }
                                    return@requestPermissions showError(
                                        R.string.alert_fail_no_gallery,
                                        error = throwable
                                    ) { navigateBack() }
                                }
                        }

                // Request code 2 selects the gallery branch in onActivityResult.
                startActivityForResult(intent, 2)
            }
        }
    }

    override fun onPhotoUploaded(url: String?) {
        // Without a current user, no profile update happens, but the cleanup below still runs.
        SessionManager.currentUser?.let {
            SessionManager.updateUser(newUser = it.copy(profileUrl = url))
        }

        // Clearing both the field and the saved "uri" means a later attach will not reload the
        // uploaded photo.
        photoUri = null

        prefs.putPrefs("SAVED_PHOTO_SETUP" to "PHOTO")
        args.remove("uri")
    }

    // The screen closes past its own back guard (the discard alert) once the photo is uploaded
    override fun reloadScreen() = navigateBack()

    /**
     * The listener reaches the controller only through the reference passed in, using its
     * presenter, args and navigation.
     */
    private class CropClickListener(
        private val rootView: View,
        private val controller: CropController
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            logEvent(FirebaseEvent.CLICK, FirebaseParam.CLICKED to "SIGNUP_CROP_CLICKCROP")

            // Demo users cannot upload. Their alert only offers leaving the screen.
            if (SessionManager.currentUser?.isDemo == true) {
                controller.showSheet(AlertEvent(R.string.alert_crop_demo) {
                    setPositiveAction {
                        controller.navigateBack()
                    }
                })
            } else {
                val cropView: CropImageView = rootView.findViewById(R.id.cropImageView)

                // If the crop view yields no bitmap, the screen closes without uploading.
                if (null == cropView.croppedBitmap) {
                    controller.navigateBack()
                } else {
                    // The upload receives the same camera flag that chose the picker in onAttach.
                    controller.presenter.uploadCompressedImage(
                        bitmap = cropView.croppedBitmap!!,
                            isFromCamera = controller.args.getBoolean("BUNDLE_FROM_CAMERA")
                    )
                }
            }
        }
    }

    companion object
}
