package com.evmetor.renx

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import com.evmetor.renx.net.Global
import com.evmetor.renx.net.SendVerifyCodeReq
import com.evmetor.renx.net.VerifyCodeLoginReq
import com.jalvitix.basic.util.MMKVUtil
import java.io.File
import java.time.Duration
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication

/**
 * What the host does for the app under Robolectric, and waiting for the stub server's replies.
 */
object TestSupport {

    /** A device creates the manifest's InitializationProvider at start, which runs AppInitializer. */
    fun startApp() {
        // The authority must match the provider's in the merged manifest, or the provider is not
        // found.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.evmetor.renx.androidx-startup")
    }

    /** Runs the main looper, letting its clock move on, until [condition] holds. */
    fun waitUntil(timeoutMs: Long = 15_000, what: String = "condition", condition: () -> Boolean) {
        // Timed on the wall clock, not the looper's, because the stub server replies in real time.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // Real time must pass too, for background threads and the server to progress.
            Thread.sleep(20)
        }
    }

    /**
     * "13" plus 9 random digits is 11 digits, so each login is most likely a new user.
     */
    fun randomPhone(): String = "13" + (1..9).joinToString("") { Random.nextInt(10).toString() }

    /** The code the stub server printed for [phone] (it sends no SMS). */
    fun verifyCodeFor(phone: String): String =
        File("target/stub/server.log").readLines().last { it.startsWith("verify code for $phone: ") }
            .substringAfterLast(' ')

    /** Logs a new user in through the app's AuthApi and stores the token, as LoginActivity does. */
    fun login(phone: String = randomPhone()): String = runBlocking {
        Global.authApi.sendVerifyCode(SendVerifyCodeReq(phone, 1))
        val data = Global.authApi.verifyCodeLogin(VerifyCodeLoginReq(phone, verifyCodeFor(phone))).data
        // These are the keys the app reads: the splash checks access_token, and session_id is read
        // back for logout.
        MMKVUtil.put("access_token", data.token)
        MMKVUtil.put("session_id", data.sessionId)
        phone
    }

    /** The activity that [from] started, created and resumed as the system would. */
    fun <T : Activity> nextActivity(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started")
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun app(): ShadowApplication = shadowOf(RenxApp.instance)
}
