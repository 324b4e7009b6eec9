/*
 * Tests the verification-code login screen and its view model. A bad phone is refused in the view
 * model with a null error code, and the server log shows no request for it. A six-character code
 * for a phone that was sent no code gets the server's 400. The full flow sends a code and follows
 * the 60-second resend countdown. It then fails once with a wrong code through the agreement
 * dialog, and finally logs in, storing the token and session id and moving to MainActivity.
 */
package com.evmetor.renx.login

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.evmetor.renx.MainActivity
import com.evmetor.renx.R
import com.evmetor.renx.TestSupport
import com.evmetor.renx.TestSupport.waitUntil
import com.jalvitix.basic.ext.stateFlowLaunch
import com.jalvitix.basic.net.FailedState
import com.jalvitix.basic.util.MMKVUtil
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() = TestSupport.startApp()

    private val login = lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    @Test
    fun wrongPhoneKeepsButtonsOffAndSendsNothing() {
        val b = login.value.binding
        b.etPhone.setText("2381234567")
        b.etCode.setText("123456")
        assertFalse(b.btnSendCode.isEnabled || b.btnLogin.isEnabled)
        // Counts lines of target/stub/server.log that end with the phone-format refusal; an
        // unchanged count shows that no request went out.
        val refusals = { File("target/stub/server.log").readLines().count { it.endsWith("手机号格式不正确") } }
        val before = refusals()
        val vm = ViewModelProvider(login.value)[LoginViewModel::class.java]
        // Calls the view model directly, since the disabled button cannot send anything.
        login.value.stateFlowLaunch({ vm.sendVerifyCode("2381234567") })
        waitUntil { ShadowToast.getTextOfLatestToast() == "请输入正确的手机号" }
        // A null error code marks a refusal made in the app; a server reply would carry its own
        // code.
        assertEquals(null, (vm.sendCodeState.value as FailedState).errorCode)
        assertEquals(before, refusals())
    }

    /**
     * Formats a FailedState as code and message, so a refusal in the app reads "null …" and a
     * server refusal reads "400 …".
     */
    private fun failure(state: Any) = (state as FailedState<*>).let { "${it.errorCode} ${it.errorMsg}" }

    @Test
    fun phoneAndCodeRules() = runBlocking {
        // Wrong first digit, ten digits, twelve digits and a letter: each must be refused before
        // any request.
        for (phone in listOf("23812345678", "1381234567", "138123456789", "1381234567a")) {
            val vm = LoginViewModel()
            vm.sendVerifyCode(phone)
            vm.login(phone, "123456")
            assertEquals(phone, "null 请输入正确的手机号", failure(vm.sendCodeState.value))
            assertEquals(phone, "null 请输入正确的手机号和验证码", failure(vm.loginState.value))
        }
        val vm = LoginViewModel()
        val phone = TestSupport.randomPhone()
        vm.login(phone, "12345")
        assertEquals("null 请输入正确的手机号和验证码", failure(vm.loginState.value))
        // Six characters (not only digits) are enough to ask the server, which has sent no code yet.
        vm.login(phone, "12345x")
        assertEquals("400 请先获取验证码", failure(vm.loginState.value))
    }

    @Test
    fun sendCodeThenLoginThroughTheAgreementDialog() {
        val activity = login.value
        val b = activity.binding
        val phone = TestSupport.randomPhone()
        b.etPhone.setText(phone)
        pause()
        b.btnSendCode.performClick()
        waitUntil(what = "code sent") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.login_code_sent) }
        // Right after sending, the button shows 60 and is disabled. After 1 s it shows 59, after
        // 58 s in all it is still counting, and after 62 s it is back to the send label and
        // enabled.
        assertEquals("60 秒后重发", b.btnSendCode.text.toString())
        assertFalse(b.btnSendCode.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("59 秒后重发", b.btnSendCode.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(57))
        assertTrue(b.btnSendCode.text.endsWith("秒后重发") && !b.btnSendCode.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(activity.getString(R.string.login_send_code), b.btnSendCode.text.toString())
        assertTrue(b.btnSendCode.isEnabled)
        val code = TestSupport.verifyCodeFor(phone)

        // A wrong code, with the agreement not yet accepted: the dialog's positive button accepts it and logs in.
        b.etCode.setText(if (code == "000000") "000001" else "000000")
        pause()
        b.btnLogin.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the dialog's click posted before the checkbox is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(b.cbAgreement.isChecked)
        waitUntil(what = "the server's message") { ShadowToast.getTextOfLatestToast() == "验证码错误" }

        b.etCode.setText(code)
        pause()
        b.btnLogin.performClick()
        waitUntil(what = "main") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // The successful login stored the token and session id under these keys, at the lengths
        // the server issues them.
        assertEquals(64, MMKVUtil.decodeString("access_token", "")!!.length)
        assertEquals(32, MMKVUtil.decodeString("session_id", "")!!.length)
        assertTrue(activity.isFinishing)
    }
}
