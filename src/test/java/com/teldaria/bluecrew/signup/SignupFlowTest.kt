/*
 * Walks a new user through the whole questionnaire with SignupUi on a fixed 360 by 740 dp screen,
 * then checks what the server stored. walkTo reaches question 9, the photo page. A gallery JPEG
 * confirmed on the crop screen returns to question 9, now offering Change Photo. Continue then
 * reaches question 10, whose cached item must be a FinishedItem. The stored user is checked for
 * status, zip code, phone, picture, work history and two answers. The last Continue must lead to
 * the schedule.
 */
package com.teldaria.bluecrew.signup

import android.view.View
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.screens.schedule.ScheduleController
import com.teldaria.bluecrew.ui.screens.signup.SignupController
import com.teldaria.bluecrew.ui.screens.signup.prequestions.FinishedItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A new user signs up from the login landing through the whole questionnaire to the end screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
class SignupFlowTest {
    @Test
    fun aNewUserSignsUpFromTheLandingToTheEndScreen() {
        val ui = SignupUi()
        ui.walkTo("flow@example.com", 9)
        ui.pickFromGallery(ui.jpeg()).view!!.findViewById<View>(R.id.fab).performClick()
        ui.at(9)
        assertTrue(ui.texts().contains("Change Photo"))
        ui.click(R.id.bContinue)
        ui.at(10)
        assertTrue((ui.top() as SignupController).questionManager.questionCache.get(10)?.item is FinishedItem)

        val user = ui.server.user("flow@example.com")
        assertEquals("PENDING", user.get("status").asString)
        assertEquals("60601", user.get("zipcode").asString)
        assertTrue(user.get("phoneVerified").asBoolean && user.has("picture"))
        assertEquals(listOf("Acme", "Globex"), ui.server.records("workHistory").filter { it.get("userId").asInt == user.get("internal_id").asInt }.map { it.get("company_name").asString })
        assertEquals("Warehouse work", user.getAsJsonObject("answers").getAsJsonObject("2").get("text").asString)
        // Choice answers are stored as a JSON array of the chosen option ids.
        assertEquals("[41,44]", user.getAsJsonObject("answers").getAsJsonObject("4").get("choicesArr").toString())

        ui.click(R.id.bContinue)
        ui.await { ui.top() is ScheduleController }
    }
}
