package com.teldaria.bluecrew.signup

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.textfield.TextInputLayout
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.MainActivity
import com.teldaria.bluecrew.ui.screens.crop.CropController
import com.teldaria.bluecrew.ui.screens.login2.Login2Controller
import com.teldaria.bluecrew.ui.screens.signup.SignupController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.time.Duration

/** A new user at the sign-up screen, reached from the login landing, and its pages as a person uses them. */
class SignupUi {
    val activity: MainActivity
    val server get() = AppHarness.server

    init {
        AppHarness.logOut()
        AppHarness.pointAtServer()
        activity = AppHarness.launch()
        await { top() is Login2Controller }
        top()!!.view!!.findViewById<View>(R.id.bSignUp2).performClick()
        await { page()?.findViewById<Spinner>(R.id.spSource)?.adapter?.count ?: 0 > 1 }
    }

    fun top() = activity.router.backstack.lastOrNull()?.controller()
    val questionId get() = (top() as? SignupController)?.questionManager?.questionId

    /** The page of the current question. */
    fun page(): View? = (top() as? SignupController)?.view?.findViewById<ViewPager>(R.id.viewPager)?.findViewWithTag(questionId)

    fun await(done: () -> Boolean) {
        if (!AppHarness.idleUntil(done = done)) throw AssertionError("at ${top()} question $questionId: ${texts()}")
    }
    /** Lets the clock run as it does between a person's taps (the pager re-binds its page 16 ms after a question arrives). */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    /** Waits for question [id] to be shown. */
    fun at(id: Int) = await { settle(); questionId == id && page() != null }

    fun texts() = AppHarness.screenTexts(activity.window.decorView)
    fun type(id: Int, text: String) = page()!!.findViewById<TextInputLayout>(id).editText!!.setText(text)
    fun click(id: Int) { page()!!.findViewById<View>(id).performClick(); AppHarness.idleUntil(300); settle() }
    fun error(id: Int = R.id.tvError) = page()!!.findViewById<TextView>(id).text.toString()
    fun select(id: Int, text: String) {
        val sp = page()!!.findViewById<Spinner>(id)
        sp.setSelection((0 until sp.adapter.count).first { sp.adapter.getItem(it) == text })
        AppHarness.idleUntil(100)
    }
    /** Taps the rows of a list (choices, skills, entries) that show [texts]. */
    fun tapRows(listId: Int, vararg texts: String) {
        val list = page()!!.findViewById<RecyclerView>(listId)
        val row = { t: String -> (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { AppHarness.screenTexts(it).contains(t) } }
        for (t in texts) { await { row(t) != null }; row(t)!!.performClick() }
        AppHarness.idleUntil(100)
    }
    private fun boxes(ids: List<Int>, text: String) = text.forEachIndexed { i, c -> type(ids[i], c.toString()) }

    // region - the pages, in the stand-in server's order (seed.json questions 1-10)
    fun createAccount(email: String, password: String = "secret99", source: String = "Online ad") {
        type(R.id.inputFirstName, "Nina"); type(R.id.inputLastName, "New")
        type(R.id.inputEmail, email); type(R.id.inputPassword, password)
        select(R.id.spSource, source)
        click(R.id.bContinue)
    }
    fun info() { at(1); click(R.id.bContinue) }
    fun text(text: String) { at(2); type(R.id.textInput, text); click(R.id.bContinue) }
    fun choose(id: Int, vararg options: String) { at(id); tapRows(R.id.rvListSingle, *options); click(R.id.bContinue) }
    fun phone(phone: String) { type(R.id.inputPhone, phone); click(R.id.bContinue) }
    fun code(code: String) = boxes(listOf(R.id.inputVerification1, R.id.inputVerification2, R.id.inputVerification3, R.id.inputVerification4), code).also { click(R.id.bContinue) }
    fun typeZip(zip: String) = boxes(listOf(R.id.inputZip1, R.id.inputZip2, R.id.inputZip3, R.id.inputZip4, R.id.inputZip5), zip)
    fun zip(zip: String) = typeZip(zip).also { click(R.id.bContinue) }
    fun job(company: String, position: String, skill: String) {
        click(R.id.bAddExperience)
        type(R.id.inputCompanyName, company); type(R.id.inputPositionName, position)
        select(R.id.spJobDuration, "1 to 2 years"); select(R.id.spEndYearJob, "2023")
        click(R.id.inputWhatDidYouDoThere); tapRows(R.id.rvAddSkills, skill); click(R.id.bAddSkillsDone)
        click(R.id.bAddEntry)
    }

    /** A new account [email], its questions answered up to question [id]. */
    fun walkTo(email: String, id: Int) {
        createAccount(email)
        val steps = listOf<() -> Unit>({ info() }, { text("Warehouse work") }, { choose(3, "Yes") }, { choose(4, "Mornings", "Weekends") },
            { phone("7735550" + (100 + server.requests().size % 900)) }, { code(server.lastSmsCode()) }, { zip("60601") },
            { job("Acme", "Packer", "Packing"); job("Globex", "Driver", "Forklift"); click(R.id.bContinue) })
        for (step in 1 until id) { at(step); steps[step - 1]() }
        at(id)
    }
    // endregion

    // region - the device around the app: a gallery and a camera app, and the picture they hand back
    fun jpeg(width: Int = 300, height: Int = 200): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** The person grants [permissions] and the device has an app for [intent]. */
    fun device(intent: Intent, vararg permissions: String) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*permissions)
        shadowOf(app.packageManager).addResolveInfoForIntent(intent,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.pictures"; name = "Pictures" } })
    }

    /** Photo page → Gallery: the gallery hands back [picture]; the crop screen shows it. */
    fun pickFromGallery(picture: ByteArray): CropController {
        val uri = Uri.parse("content://com.example.pictures/1.jpg")
        device(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { picture.inputStream() }
        click(R.id.bAddPhoto); click(R.id.bChoosePhoto)
        await { top() is CropController }
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, Intent().setData(uri))
        AppHarness.idleUntil(300)
        return top() as CropController
    }
    // endregion
}
