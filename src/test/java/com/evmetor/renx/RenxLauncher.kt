package com.evmetor.renx

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.evmetor.renx.login.LoginActivity
import com.evmetor.renx.databinding.ActivityLoginBinding
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a phone would: RenxApp, the start-up provider, then the launcher activity,
 * SplashActivity, and shows each screen it reaches (its texts, and a picture in target/screens).
 * With -Drenx.phone=<11 digits> it then logs in on the login screen with the code the stub server
 * printed, as a user would, and shows the main screen. Not a test: run it with
 * `-Dtest=RenxLauncher` (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RenxLauncher {

    @Test
    fun launch() {
        TestSupport.startApp()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show(splash)
        // The splash holds for 3 s before starting the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(splash).nextStartedActivity ?: return println("no screen after the splash")
        // The class comes from the started intent, so the cast is unchecked.
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
            .setup().get()
        show(screen)
        val phone = System.getProperty("renx.phone")
        if (screen is LoginActivity && !phone.isNullOrBlank()) {
            val b = screen.binding as ActivityLoginBinding
            b.etPhone.setText(phone)
            b.btnSendCode.performClick()
            // The countdown on the button starts once the stub server has issued the code.
            TestSupport.waitUntil(what = "the verify code") { b.btnSendCode.text.contains("60") }
            b.etCode.setText(TestSupport.verifyCodeFor(phone))
            b.cbAgreement.isChecked = true
            show(screen)
            // A second's pause before the login click, as a user would take.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            b.btnLogin.performClick()
            // Login replies come from the stub server asynchronously.
            TestSupport.waitUntil(what = "the main screen") { shadowOf(screen).peekNextStartedActivity() != null }
            val main = TestSupport.nextActivity(screen, MainActivity::class.java)
            // The nickname is filled in only after the user's profile is loaded.
            TestSupport.waitUntil(what = "the user's nickname") {
                main.findViewById<TextView>(R.id.tv_nickname).text.isNotEmpty()
            }
            show(main)
        }
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        println("==== ${activity.javaClass.simpleName}")
        printTexts(root)
        // The decor view must be measured and laid out at the picture's size before it can draw.
        // NATIVE graphics mode makes the drawing produce real pixels.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 2000)
        val bitmap = Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The counter prefix keeps the pictures in the order the screens were reached.
        val file = File("target/screens/${++count}-${activity.javaClass.simpleName}.png")
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("     picture: ${file.path}")
    }

    private fun printTexts(view: View) {
        // Invisible and gone subtrees are skipped whole.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && (view.text.isNotEmpty() || view is EditText)) {
            // Fields are shown even when empty, bracketed, falling back to their hint.
            val label = if (view is EditText) "[${view.text.ifEmpty { view.hint ?: "" }}]" else view.text
            val state = if (view.isEnabled) "" else " (disabled)"
            println("  ${view.javaClass.simpleName}: $label$state")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    private var count = 0
}
