/*
 * Exercises single questionnaire pages with SignupUi on a fixed 360 by 740 dp screen. Each test
 * reaches its page with walkTo or createAccount, then checks that page's error texts and what the
 * harness server stored or received. The pages covered are: skipping and going back; a changed
 * choice surviving rebinding; phone confirmation by texted code; a zip outside the served area;
 * work-history editing; and a camera photo cropped before upload.
 */
package com.teldaria.bluecrew.signup

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.isseiaoki.simplecropview.CropImageView
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.screens.crop.CropController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.util.Base64

/** The questionnaire's pages, each with its mistakes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
class SignupStepsTest {
    @Test
    fun theQuestionnaireSkipsAndGoesBack() {
        val ui = SignupUi()
        ui.createAccount("steps@example.com")
        ui.info()
        ui.at(2)
        ui.type(R.id.textInput, "Warehouse work")
        // Emptying the field after typing leaves nothing, so Continue reports it as too short.
        ui.type(R.id.textInput, "")
        ui.click(R.id.bContinue)
        assertEquals("Too short", ui.error())
        // Skip moves on without an answer; the check at the end shows what was stored for it.
        ui.click(R.id.bSkipForNow)
        ui.at(3)
        ui.click(R.id.bContinue)
        // The single-choice page needs one option picked before Continue.
        assertEquals("Choose at least one option", ui.error())
        ui.tapRows(R.id.rvListSingle, "No")
        // The request count is taken before Back, so only the requests caused by going back are
        // checked.
        val before = ui.server.requests().size
        ui.click(R.id.bBack)
        ui.at(2)
        val requests = ui.server.requests().drop(before)
        // Going back posts to the question's previous endpoint and does not send the picked
        // answer.
        assertTrue(requests.contains("POST question/3/previous") && !requests.contains("POST question/3/answer"))
        // The skipped question is stored as an empty object.
        assertEquals("{}", ui.server.user("steps@example.com").getAsJsonObject("answers").get("2").toString())
    }

    @Test
    fun aChoiceChangedOnReturnStaysChangedWhenItsRowsAreBoundAgain() {
        val ui = SignupUi()
        ui.walkTo("choice@example.com", 4)
        ui.click(R.id.bBack)
        ui.at(3)
        // "Yes" was answered before and comes back selected; the person picks "No" instead.
        ui.tapRows(R.id.rvListSingle, "No")
        // The rows are bound again, as they are when the list scrolls.
        val list = ui.page()!!.findViewById<RecyclerView>(R.id.rvListSingle)
        // notifyDataSetChanged rebinds every row from the adapter's data, so a choice held only in
        // the checkbox views would be lost here.
        list.adapter!!.notifyDataSetChanged()
        ui.settle()
        // Two rows, Yes then No: after the rebind only the second row is checked.
        assertEquals(listOf(false, true), (0 until list.childCount).map { list.getChildAt(it).findViewById<CheckBox>(R.id.cbOptionSelect).isChecked })
        ui.click(R.id.bContinue)
        ui.at(4)
        // Continue sends the changed choice, id 32, as the whole answer.
        assertEquals("[32]", ui.server.user("choice@example.com").getAsJsonObject("answers").getAsJsonObject("3").get("choicesArr").toString())
    }

    @Test
    fun thePhoneIsConfirmedByTheTextedCode() {
        val ui = SignupUi()
        ui.walkTo("phone@example.com", 5)
        ui.phone("773555012")
        // Nine digits are rejected at once, with no wait.
        assertEquals("Invalid phone number", ui.error())
        ui.phone("7735550124")
        ui.at(6)
        ui.code("0000")
        // The wrong code needs a wait, since its rejection comes back from the server.
        ui.await { ui.error() == "Incorrect code" }
        // The server keeps the last code it texted, so the test can enter the real one.
        ui.code(ui.server.lastSmsCode())
        ui.at(7)
        assertEquals("7735550124", ui.server.user("phone@example.com").get("phone_number").asString)
    }

    @Test
    fun aZipOutsideTheServedAreaLeadsBackToTheZip() {
        val ui = SignupUi()
        ui.walkTo("zip@example.com", 7)
        ui.typeZip("60601")
        // The first digit is taken back, so what the boxes hold is no longer a zip code.
        ui.type(R.id.inputZip1, "")
        ui.click(R.id.bContinue)
        assertEquals("Invalid zip code", ui.error())
        ui.type(R.id.inputZip5, "")
        // Four digits typed as a whole are rejected the same way.
        ui.zip("6060")
        assertEquals("Invalid zip code", ui.error())
        ui.zip("90210")
        // A well-formed zip outside the served area leads to page 999 rather than the next
        // question.
        ui.at(999)
        assertTrue(ui.texts().contains("We're not in your area yet"))
        ui.click(R.id.bBackToZipcode)
        ui.at(7)
        // A served zip then moves on to question 8 and is stored.
        ui.zip("60602")
        ui.at(8)
        assertEquals("60602", ui.server.user("zip@example.com").get("zipcode").asString)
    }

    @Test
    fun workHistoryEntriesAreAddedEditedAndDeleted() {
        val ui = SignupUi()
        ui.walkTo("jobs@example.com", 8)
        ui.click(R.id.bAddExperience)
        // Adding an empty entry reports the missing field; Cancel closes the form.
        ui.click(R.id.bAddEntry)
        assertEquals("Please fill in this field", ui.error())
        ui.click(R.id.bCancelAdd)
        ui.job("Acme", "Packer", "Packing")
        ui.click(R.id.bContinue)
        // One entry is not enough; this error has its own text view.
        assertEquals("At least two work experiences required", ui.error(R.id.tvErrorExperienceRequired))
        ui.job("Globex", "Driver", "Forklift")
        ui.job("Initech", "Clerk", "Cleaning")
        // Tapping a row selects it for Delete or Edit.
        ui.tapRows(R.id.rvWorkHistory, "Globex")
        ui.click(R.id.bDeleteEntry)
        ui.tapRows(R.id.rvWorkHistory, "Initech")
        ui.click(R.id.bEditEntry)
        ui.type(R.id.inputPositionName, "Head clerk")
        ui.click(R.id.bAddEntry)
        val id = ui.server.user("jobs@example.com").get("internal_id").asInt
        assertEquals(listOf("Acme Packer", "Initech Head clerk"),
            ui.server.records("workHistory").filter { it.get("userId").asInt == id }.map { it.get("company_name").asString + " " + it.get("title").asString })
        val shown = AppHarness.screenTexts(ui.page()!!.findViewById(R.id.rvWorkHistory))
        assertTrue(shown.contains("Head clerk") && !shown.contains("Globex"))
        ui.click(R.id.bContinue)
        ui.at(9)
    }

    @Test
    fun aPhotoFromTheCameraIsCroppedToTheFrameAndUploaded() {
        val ui = SignupUi()
        ui.walkTo("photo@example.com", 9)
        // a device's shared storage: the public Pictures folder lies in it (Robolectric keeps the two apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // Creates the Pictures folder in that storage before the camera is asked for a photo.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs()
        ui.device(Intent(MediaStore.ACTION_IMAGE_CAPTURE), Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ui.click(R.id.bAddPhoto)
        ui.click(R.id.bTakePhoto)
        ui.await { ui.top() is CropController }
        // the camera app writes its photo where the app's FileProvider uri points
        val camera = shadowOf(ui.activity).peekNextStartedActivityForResult().intent
        val out = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Reads of that uri get a 300 by 200 JPEG, as if the camera had written it there.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(out) { ui.jpeg(300, 200).inputStream() }
        shadowOf(ui.activity).receiveResult(camera, Activity.RESULT_OK, null)
        // Gives the crop screen time to load the image before its drawable is checked.
        AppHarness.idleUntil(300)
        val crop = ui.top()!!.view!!
        assertTrue(crop.findViewById<CropImageView>(R.id.cropImageView).drawable != null)
        crop.findViewById<View>(R.id.fab).performClick()
        ui.at(9)
        assertTrue(ui.texts().contains("Change Photo"))
        val picture = Base64.getDecoder().decode(ui.server.user("photo@example.com").get("picture").asString)
        val uploaded = BitmapFactory.decodeByteArray(picture, 0, picture.size)
        // The 300 by 200 photo is cropped to a square on its shorter side, so 200 by 200 is
        // uploaded.
        assertEquals(200 to 200, uploaded.width to uploaded.height)
        // The picture is stored with the user record, not posted as an answer to question 9.
        assertFalse(ui.server.requests().contains("POST question/9/answer"))
    }
}
