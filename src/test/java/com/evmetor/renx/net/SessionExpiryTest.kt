/*
 * Plants a token that matches no session and opens the profile screen, whose request gets a reply
 * with code 401. The app must then start LoginActivity as a new, cleared task and clear the stored
 * token.
 */
package com.evmetor.renx.net

import android.content.Intent
import com.evmetor.renx.TestSupport
import com.evmetor.renx.TestSupport.waitUntil
import com.evmetor.renx.login.LoginActivity
import com.evmetor.renx.profile.ProfileActivity
import com.jalvitix.basic.util.MMKVUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionExpiryTest {

    @Before
    fun setUp() = TestSupport.startApp()

    @Test
    fun aReplyWithCode401ClearsTheTokenAndOpensLogin() {
        MMKVUtil.put("access_token", "a-token-the-server-never-issued")
        Robolectric.buildActivity(ProfileActivity::class.java).setup()
        waitUntil(what = "login screen") { TestSupport.app().peekNextStartedActivity() != null }
        val intent = TestSupport.app().nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        // The non-empty default tells a token stored as empty apart from a removed key; the test
        // expects the first.
        assertEquals("", MMKVUtil.decodeString("access_token", "unchanged"))
    }
}
