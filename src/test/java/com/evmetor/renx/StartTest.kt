/*
 * Checks SplashActivity's routing. It starts nothing before 3 s have passed, then opens
 * LoginActivity when no access token is stored and MainActivity once one is stored in MMKV under
 * "access_token".
 */
package com.evmetor.renx

import android.os.Looper
import com.evmetor.renx.login.LoginActivity
import com.jalvitix.basic.util.MMKVUtil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() = TestSupport.startApp()

    @Test
    fun splashOpensLoginWithoutTokenAndMainWithOne() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // 2900 ms and then 200 more straddle the 3 s delay, which pins the moment the next screen
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull("the splash stays for 3 s", shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)

        // Storing a token before the second splash is all that switches its route to MainActivity.
        MMKVUtil.put("access_token", "stored-token")
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
    }
}
