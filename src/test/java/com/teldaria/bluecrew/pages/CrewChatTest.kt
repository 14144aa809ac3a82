package com.teldaria.bluecrew.pages

import com.applozic.mobicomkit.contact.AppContactService
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity
import com.google.android.material.navigation.NavigationView
import com.teldaria.bluecrew.AppHarness
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.AppHarness.server
import com.teldaria.bluecrew.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Crew chat: the contacts from the server go to the chat SDK, then its conversation screen opens. */
@RunWith(RobolectricTestRunner::class)
class CrewChatTest {
    @Test
    fun crewChatHandsTheServersContactsToTheChatSdk() {
        val activity = Pages.start()
        // lee takes a shift at company 1 (as from Find jobs), whose manager becomes a chat contact
        AppHarness.await(BlueCrewApi.acceptJob("job-4"))
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.nav_crewchat, 0)
        Pages.await(activity) {
            generateSequence { shadowOf(activity).nextStartedActivity }.any { it.component?.className == ConversationActivity::class.java.name }
        }
        assertTrue(server.requests().toString(), server.requests().contains("GET chat/wkr-3/contacts"))
        val contacts = AppContactService(activity).all
        assertEquals(listOf("mgr-1" to "Morgan Manager"), contacts.map { it.userId to it.displayName })
    }
}
