package com.teldaria.bluecrew

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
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
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.picasso.PicassoProvider
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.network.BranchRemoteInterface
import io.reactivex.Single
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StandInServer
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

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
        startBranchAfresh()
        Branch.getInstance().setBranchRemoteInterface(BranchToServer)
    }

    /** On a device each test's app is a new process; Robolectric keeps a library's statics between the tests of a
     *  class, so Branch starts again as a new process starts it (App.onCreate's getAutoInstance). */
    private fun startBranchAfresh() {
        Branch::class.java.getDeclaredMethod("shutDown").apply { isAccessible = true }.invoke(null)
        Branch.getAutoInstance(RuntimeEnvironment.getApplication())
    }

    /** Branch's link service stands in on the server too: the SDK's requests go there unchanged, over plain HTTP. */
    private object BranchToServer : BranchRemoteInterface() {
        override fun doRestfulGet(url: String) = send(url, null)

        override fun doRestfulPost(url: String, payload: JSONObject) = send(url, payload)

        private fun send(url: String, payload: JSONObject?): BranchResponse = try {
            request(server.branchUrl() + url.substringAfter(".branch.io/"), payload?.toString()).let { (code, body) -> BranchResponse(body, code) }
        } catch (e: IOException) {
            throw BranchRemoteException(BranchError.ERR_BRANCH_NO_CONNECTIVITY)
        }
    }

    /** A request as a client sends it: [payload] posted as JSON, else a GET; the answer's code and body. */
    fun request(url: String, payload: String? = null): Pair<Int, String?> {
        val connection = URL(url).openConnection() as HttpURLConnection
        if (payload != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(payload.toByteArray()) }
        }
        val code = connection.responseCode
        return code to (if (code < 400) connection.inputStream else connection.errorStream)?.reader()?.readText()
    }

    /** Signs in the way the login screens do: login, UserLoginHandler, then the session takes the user. */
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

    /** The activity that [launch] opened last, as Robolectric drives it. */
    var opened: ActivityController<MainActivity>? = null
        private set

    fun launch(intent: Intent? = null): MainActivity {
        startProviders()
        opened = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return opened!!.get()
    }

    /** [link] tapped, or with none the launcher's icon: the app before goes to the background (Branch ends its
     *  session), and opens anew. */
    fun open(link: String? = null): MainActivity {
        opened?.pause()?.stop()?.destroy()
        return launch(link?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) })
    }

    /** A link made through Branch elsewhere (a friend's app, the company's job post), holding [data]. */
    fun link(vararg data: Pair<String, String>): String {
        val body = JsonObject().apply { add("data", JsonObject().apply { data.forEach { addProperty(it.first, it.second) } }) }
        return JsonParser().parse(request(server.branchUrl() + "v1/url", body.toString()).second).asJsonObject["url"].asString
    }

    /** A device creates the manifest's content providers when the app starts, and grants its normal permissions (the
     *  network) at install; Robolectric only when asked. */
    fun startProviders() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /** The link in the share chooser that [activity] opened, as the data Branch's stand-in keeps for it. */
    fun sharedLink(activity: Activity): JsonObject {
        var chooser: Intent? = null
        check(idleUntil { chooser = shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }; chooser != null }) { "no share chooser" }
        val text = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        return server.branchLink(text.substringAfterLast('\n')) ?: throw AssertionError("no link of the stand-in in '$text'")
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
