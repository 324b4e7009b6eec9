/*
 * Checks that each legal link opens the in-app web page with the right address and title. The two
 * clickable spans in the login agreement text and the two settings rows each start
 * WebViewPreviewActivity. opened() advances the main looper and takes that started activity. It
 * then checks the URL both in the intent extra and as the WebView's last load, and returns the
 * shown title.
 */
package com.evmetor.renx.common

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import com.evmetor.renx.R
import com.evmetor.renx.TestSupport
import com.evmetor.renx.login.LoginActivity
import com.evmetor.renx.settings.SettingsActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LegalPagesTest {

    @Before
    fun setUp() = TestSupport.startApp()

    /** Opens the page [from] started and returns its title, after checking the URL it was given. */
    private fun opened(from: Activity, url: String): String {
        // Runs main-looper work due within 600 ms, so the click has started the page before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val page = TestSupport.nextActivity(from, WebViewPreviewActivity::class.java)
        assertEquals(url, page.intent.getStringExtra(WebViewPreviewActivity.EXTRA_URL))
        assertEquals(url, shadowOf(page.binding.webView).lastLoadedUrl)
        return page.binding.tvTitle.text.toString()
    }

    @Test
    fun agreementLinksAndSettingsRowsOpenThePages() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val text = login.binding.tvAgreement.text as Spanned
        // The spans come back in text order: index 0 opens the user agreement and index 1 the
        // privacy policy, as the URLs below show.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals(2, links.size)
        links[0].onClick(login.binding.tvAgreement)
        assertEquals("《用户协议》", opened(login, "https://www.example-company.example:888/user_agreement.html"))
        links[1].onClick(login.binding.tvAgreement)
        assertEquals("《隐私政策》", opened(login, "https://www.example-company.example:888/privacy_policy.html"))

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.binding.rowUserAgreement.performClick()
        assertEquals("用户协议", opened(settings, "https://www.app-legal.example:888/user_agreement.html"))
        settings.binding.rowPrivacyPolicy.performClick()
        assertEquals("隐私政策", opened(settings, "https://www.app-legal.example:888/privacy_policy.html"))

        // Only a URL is given, with no title, so the page must fall back to the default title
        // string.
        val untitled = Intent(settings, WebViewPreviewActivity::class.java).putExtra(WebViewPreviewActivity.EXTRA_URL, "https://x.example/")
        val page = Robolectric.buildActivity(WebViewPreviewActivity::class.java, untitled).setup().get()
        assertEquals(settings.getString(R.string.web_preview_title_default), page.binding.tvTitle.text.toString())
    }
}
