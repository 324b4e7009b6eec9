/*
 * Drives the profile screen for a logged-in user. It checks the shown nickname, masked phone and
 * default avatar, then edits the nickname through a dialog, changes the avatar from the gallery
 * and the camera, and logs out. newAvatar() opens the avatar sheet and answers the
 * started-for-result intent as the picker or camera app would. It waits for new user info in the
 * view model and checks that Glide was asked to load the returned URL.
 */
package com.evmetor.renx.profile

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.evmetor.renx.R
import com.evmetor.renx.TestSupport
import com.evmetor.renx.TestSupport.waitUntil
import com.evmetor.renx.login.LoginActivity
import com.evmetor.renx.net.UserInfoData
import com.jalvitix.basic.BasicFileProvider
import com.jalvitix.basic.net.DefaultState
import com.jalvitix.basic.net.SuccessState
import com.jalvitix.basic.util.MMKVUtil
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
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
class ProfileTest {

    @Before
    fun setUp() {
        TestSupport.startApp()
        // The camera path takes its output Uri from this provider, whose authority is checked
        // below.
        Robolectric.buildContentProvider(BasicFileProvider::class.java).create()
    }

    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    private fun positive() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks an avatar source in the sheet and plays the app that answers with [answer]. */
    private fun newAvatar(profile: ProfileActivity, source: Int, answer: (Intent) -> Intent?): String {
        val vm = ViewModelProvider(profile)[ProfileViewModel::class.java]
        pause()
        profile.binding.rowAvatar.performClick()
        pause()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(source).performClick()
        // Draining the intent from both lists keeps peekNextStartedActivity() empty, so the wait
        // after logout sees only the login screen.
        val started = shadowOf(profile).nextStartedActivityForResult
        shadowOf(profile).nextStartedActivity // the same intent, in the plain list
        // Taken before the result is delivered, so the wait ends on the reply that the new avatar
        // brings.
        val before = vm.userInfoState.value
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, answer(started.intent))
        waitUntil(what = "new avatar") { vm.userInfoState.value != before }
        val avatar = (vm.userInfoState.value as SuccessState<UserInfoData>).resp.avatar!!
        // Glide keeps its request as a tag on the view, and the request's text names the model,
        // here the avatar URL the server returned.
        val request = profile.binding.ivAvatar.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        assertTrue("$request", request.toString().contains("model=$avatar"))
        return avatar
    }

    @Test
    fun showsAndEditsTheProfileThenLogsOut() {
        val phone = TestSupport.login()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val b = profile.binding
        waitUntil(what = "user info") { b.tvNickname.text.isNotEmpty() }
        // A prefix plus substring(7) of an 11-digit phone, that is, its last four digits:
        // 13812345678 gives 用户5678.
        assertEquals("用户" + phone.substring(7), b.tvNickname.text.toString())
        assertEquals(phone.take(3) + "****" + phone.takeLast(4), b.tvPhone.text.toString())
        assertEquals(R.drawable.ic_default_avatar, shadowOf(b.ivAvatar.drawable).createdFromResId)

        val vm = ViewModelProvider(profile)[ProfileViewModel::class.java]
        pause()
        b.rowNickname.performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_nickname).setText("  ")
        positive()
        // There is no reply to wait for, so the test sleeps and idles; a state still at
        // DefaultState means no request was made for a blank name.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(vm.updateNicknameState.value is DefaultState)
        pause()
        b.rowNickname.performClick()
        // The surrounding spaces must be trimmed before the name is shown.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_nickname).setText(" 新名字 ")
        positive()
        waitUntil(what = "new nickname") { b.tvNickname.text.toString() == "新名字" }
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast())

        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10, 0)
        val picked = File(profile.cacheDir, "picked.png").apply { writeBytes(png) }
        val fromGallery = newAvatar(profile, R.id.btn_gallery) { Intent().setData(Uri.fromFile(picked)) }
        assertTrue(fromGallery, fromGallery.endsWith(".png"))

        TestSupport.app().grantPermissions(Manifest.permission.CAMERA)
        val fromCamera = newAvatar(profile, R.id.btn_camera) {
            val out = it.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            assertEquals("com.evmetor.renx.fileprovider", out.authority)
            // Writes the photo where the output Uri points and returns no data, so the app must
            // read the image from that file.
            File(profile.cacheDir, out.lastPathSegment!!).writeBytes(byteArrayOf(-1, -40, -1, -32, 0))
            null
        }
        assertTrue(fromCamera, fromCamera.endsWith(".jpg"))

        pause()
        b.btnLogout.performClick()
        positive()
        waitUntil(what = "login screen") { shadowOf(profile).peekNextStartedActivity() != null }
        val login = shadowOf(profile).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        // Equals "gone" only when access_token reads as its default, that is, it is missing, and
        // session_id reads as empty or missing.
        assertEquals("gone", MMKVUtil.decodeString("access_token", "gone") + MMKVUtil.decodeString("session_id", ""))
    }

    @Test
    fun phoneShownMasked() {
        // An 11-digit value keeps its first three and last four digits, and a phone of only spaces
        // gives way to the username. Seven characters are masked as well, five are shown as they
        // are, and two nulls give an empty string.
        val shown = { phone: String?, username: String? -> ProfileActivity.maskPhone(UserInfoData(phone = phone, username = username).displayPhone()) }
        assertEquals("138****5678", shown("13812345678", "x"))
        assertEquals("139****0000", shown(" ", "13900000000"))
        assertEquals("123****4567", shown(null, "1234567"))
        assertEquals("", shown("", "123456"))
        assertEquals("12345", shown("12345", null))
        assertEquals("", shown(null, null))
    }
}
