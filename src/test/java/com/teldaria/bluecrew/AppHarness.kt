package com.teldaria.bluecrew

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teldaria.bluecrew.data.enums.DeploymentEnvironment
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.domain.UserLoginHandler
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.ui.MainActivity
import com.squareup.picasso.PicassoProvider
import io.reactivex.Single
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StandInServer

/**
 * Test support and the start: the stand-in server, the app pointed at it by its own CUSTOM environment setting,
 * and MainActivity run by Robolectric, the app's host here.
 */
object AppHarness {
    val server: StandInServer by lazy { StandInServer.start() }

    /** The setting that points the app at this machine: SAVED_ENVIRONMENT = CUSTOM, with the server as the custom tier. */
    fun pointAtServer() {
        DeploymentEnvironment.customTier = server.baseUrl()
        prefs.putPrefs("SAVED_ENVIRONMENT" to DeploymentEnvironment.CUSTOM)
    }

    /** Signs in the way the login screens do: login, UserLoginHandler, then the session takes the user (as in J03). */
    fun logIn(email: String, password: String): User {
        val user = await(BlueCrewApi.login(email, password).flatMap(UserLoginHandler))
        SessionManager.updateUser(newUser = user)
        return user
    }

    /** Back to a fresh install; a test's activity stays alive, so it stops listening to the session first. */
    fun logOut() {
        SessionManager.listener = null
        if (SessionManager.currentUser != null) SessionManager.logout()
    }

    /** The result of [single], which may post to the main thread: the main looper runs while waiting. */
    fun <T> await(single: Single<T>, timeoutMs: Long = 10_000): T {
        var result: T? = null
        var error: Throwable? = null
        single.subscribe({ result = it }, { error = it })
        idleUntil(timeoutMs) { result != null || error != null }
        error?.let { throw it }
        return result ?: throw AssertionError("no result in $timeoutMs ms")
    }

    fun launch(): MainActivity {
        startProviders()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** A device creates the manifest's content providers when the app starts; Robolectric only when asked. */
    fun startProviders() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /** Runs the main looper while background work (Rx on IO threads, the server) goes on, until [done] holds. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** The texts a person sees on the screen: every shown TextView's text (or its hint when empty). */
    fun screenTexts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        val own = (view as? TextView)?.let { listOf((it.text?.takeIf { t -> t.isNotBlank() } ?: it.hint ?: "").toString()) }
            ?.filter { it.isNotBlank() } ?: emptyList()
        val group = view as? ViewGroup ?: return own
        return own + (0 until group.childCount).flatMap { screenTexts(group.getChildAt(it)) }
    }
}
