/*
 * Checks the version row and the update check on the settings screen. check() writes the release
 * file the server reads, taps the row, and waits for a new dialog or a further toast; download()
 * taps the dialog's positive button. The same version gives a toast each time. A newer one gives a
 * dialog whose positive button opens the download URL. A forced one gives a dialog with no
 * negative button that back cannot close.
 */
package com.evmetor.renx.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evmetor.renx.TestSupport
import com.evmetor.renx.TestSupport.waitUntil
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun setUp() = TestSupport.startApp()

    /**
     * Read again on each update check, so rewriting it between checks changes the answer; the
     * finally block restores it.
     */
    private val release = File("target/stub/release.properties")

    /** Taps check update with [properties] as the latest release, and waits for the answer. */
    private fun check(settings: SettingsActivity, properties: String) {
        release.writeText(properties)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // The reset means the count below sees only toasts from this tap; one toast alone does not
        // yet count as the answer.
        ShadowToast.reset()
        settings.binding.rowCheckUpdate.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        waitUntil(what = "the answer") { ShadowDialog.getLatestDialog() != dialog || ShadowToast.shownToastCount() > 1 }
    }

    private fun download(): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun versionAndCheckUpdate() {
        val original = release.readText()
        try {
            TestSupport.login()
            val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            assertEquals("1.0.0（10000）", settings.binding.tvVersionValue.text.toString())

            repeat(2) { // the same answer again is shown again
                check(settings, "version_code=10000\nversion_name=1.0.0\n")
                assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())
            }

            // The Kotlin string writes a backslash followed by n into the file, and loading it as
            // properties turns that into a newline, so the message holds a, a newline, then b.
            check(settings, "version_code=10001\nversion_name=1.0.1\nupdate_content=a\\nb\ndownload_url=https://x.example/r.apk\n")
            var dialog = download()
            val text = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
            assertTrue(text, text.startsWith("最新版本：1.0.1\n\na\nb") && !text.contains("强制"))
            assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
            // The positive button opened the download URL with a VIEW intent.
            val view = shadowOf(settings).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals("https://x.example/r.apk", view.dataString)

            check(settings, "version_code=10002\nversion_name=2.0\nis_force=true\n")
            dialog = download()
            assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.endsWith("此版本为强制更新，请更新后继续使用。"))
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
            assertFalse("back does not close a forced update", shadowOf(dialog).isCancelable)
            // No download_url was set, so tapping download only shows this toast.
            assertEquals("暂无下载地址", ShadowToast.getTextOfLatestToast())
        } finally {
            release.writeText(original)
        }
    }
}
