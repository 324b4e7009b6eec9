/*
 * Tests recording end to end with a microphone that plays a tone. Covered are record, pause,
 * resume and save through to the transcript and answer in MainActivity's chat, back-press
 * confirmation, too-short and rejected uploads, and the service's own duration rules. setUp logs a
 * fresh user in, installs the mic, and registers the created RecordService's binder, so activities
 * bind to this same instance and tests can query it directly. The mic blocks in real time, so
 * record() advances the looper and real time together.
 */
package com.evmetor.renx

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evmetor.renx.home.RecordActivity
import com.evmetor.renx.home.RecordService
import com.evmetor.renx.net.Global
import com.evmetor.renx.net.LogoutReq
import com.jalvitix.basic.util.MMKVUtil
import java.io.File
import java.time.Duration
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RecordTest {

    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Created in setUp with only onCreate run; every activity in a test binds to this instance.
     */
    private lateinit var service: RecordService

    /** A microphone hearing a tone: each read blocks for the buffer's duration (16 kHz, 16-bit mono). */
    private val mic = object : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(b: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
            for (i in 0 until size / 2) {
                // Amplitude 8000 keeps each sample inside 16 bits. The low byte is stored first,
                // then the high byte via shr 8.
                val s = (8000 * sin(i * 0.3)).toInt()
                b[offset + 2 * i] = s.toByte()
                b[offset + 2 * i + 1] = (s shr 8).toByte()
            }
            // At 16 kHz and 2 bytes per sample, 32 bytes make 1 ms, so a 3200-byte read sleeps 100
            // ms.
            Thread.sleep(size / 32L)
            return size
        }
    }

    @Before
    fun setUp() {
        TestSupport.startApp()
        TestSupport.login()
        TestSupport.app().grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(mic)
        ShadowChoreographer.setPaused(true) // drawing a frame takes no time off the clock, as on a device
        service = Robolectric.buildService(RecordService::class.java).create().get()
        // This makes bindService for RecordService hand back the binder of the service created
        // above.
        TestSupport.app().setComponentNameAndServiceForBindService(
            ComponentName(RenxApp.instance, RecordService::class.java), service.onBind(Intent())
        )
    }

    private fun recordScreen(intent: Intent? = null) =
        Robolectric.buildActivity(RecordActivity::class.java, intent).setup().get()

    /** A user's click, a moment after the previous one. */
    private fun click(view: View) {
        // There is no idle after the click, so the next step's idling runs whatever the click
        // posted.
        looper.idleFor(Duration.ofMillis(600))
        view.performClick()
    }

    /** Lets [ms] of recording pass, at about the pace of a real clock. */
    private fun record(ms: Long) = repeat((ms / 20).toInt()) {
        looper.idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }

    /**
     * listFiles returns null when the directory does not exist, and orEmpty turns that into an
     * empty list.
     */
    private fun recordings() = File(RenxApp.instance.filesDir, "recordings").listFiles().orEmpty().toList()

    /**
     * Collects text depth-first from every TextView, buttons included, under the view.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun recordPauseResumeSaveThenMainShowsTranscriptAndAnswer() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity's intro button starts RecordActivity for a result, and the test builds that
        // screen from the same request so the result can be delivered back.
        click(main.findViewById(R.id.btn_intro_record))
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val screen = recordScreen(request)
        val b = screen.binding
        click(b.btnRecord)
        record(1200)
        // 1.2 s shows as whole seconds, 00:00:01.
        assertEquals("00:00:01", b.tvDuration.text)
        click(b.btnRecord)
        assertEquals(screen.getString(R.string.record_resume), b.btnRecord.contentDescription)
        // Time while paused is not counted toward the duration.
        looper.idleFor(Duration.ofSeconds(5))
        click(b.btnRecord)
        record(400)
        click(b.btnSave)
        TestSupport.waitUntil(what = "the upload") { screen.isFinishing }

        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(result.getIntExtra(RecordActivity.EXTRA_FILE_ID, 0) > 0)
        assertEquals(recordings().single().absolutePath, result.getStringExtra(RecordActivity.EXTRA_AUDIO_PATH))
        // Recorded time is 1200, plus 600 before the pause click, plus 400 after resuming, plus
        // 600 before the save click, which gives 2800 ms. The 600 ms before the resume click falls
        // inside the pause.
        assertEquals(2800L, result.getLongExtra(RecordActivity.EXTRA_AUDIO_DURATION, 0))
        assertTrue(System.currentTimeMillis() - result.getLongExtra(RecordActivity.EXTRA_RECORD_TIMESTAMP, 0) < 60_000)

        // Handing the result to MainActivity starts transcription. The transcript line, and then
        // the answer quoting it, appear in the chat.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result)
        val chat = main.findViewById<View>(R.id.rv_chat)
        TestSupport.waitUntil(30_000, "the transcript") { texts(chat).any { it.startsWith("第1段语音，0.00–") } }
        TestSupport.waitUntil(what = "the answer") { texts(chat).any { it.contains("你说：「第1段语音") } }
    }

    @Test
    fun backWhileRecordingAsksToContinueOrDiscard() {
        val screen = recordScreen()
        click(screen.binding.btnRecord)
        screen.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button keeps recording, so exactly 200 ms of looper time are counted.
        record(200)
        assertFalse(screen.isFinishing)
        assertEquals(200L, service.getDurationMs())

        screen.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button discards the recording. After this idle, the screen finishes, the
        // service has released audioHelper, and no file remains.
        looper.idleFor(Duration.ofMillis(100))
        assertTrue(screen.isFinishing)
        assertNull(service.audioHelper)
        assertEquals(emptyList<File>(), recordings())
    }

    @Test
    fun tooShortAndFailedUploadReturnToIdle() {
        val screen = recordScreen()
        val b = screen.binding
        click(b.btnRecord)
        // The click waits 600 ms before saving, which is under one second, so a toast appears and
        // the screen returns to idle with save hidden.
        click(b.btnSave)
        assertEquals("录音太短", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, b.btnSave.visibility)

        // The session ends elsewhere: the stand-in answers the upload with code "401".
        runBlocking { Global.userApi.logout(LogoutReq(MMKVUtil.decodeString("session_id", "")!!)) }
        repeat(2) { // a second failure, equal to the first, must return to idle too
            click(b.btnRecord)
            record(1000)
            click(b.btnSave)
            // The record button being enabled again marks the end of the failed upload's handling.
            TestSupport.waitUntil(what = "the failed upload") { b.btnRecord.isEnabled }
            assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast())
            assertEquals(screen.getString(R.string.record_start), b.btnRecord.contentDescription)
            assertFalse(screen.isFinishing)
        }
    }

    @Test
    fun serviceLeavesPausesOutAndDropsRecordingsUnderOneSecond() {
        assertTrue(service.startRecording())
        assertEquals("正在录音", shadowOf(service).lastForegroundNotification.extras.getString("android.title"))
        // 400 ms are recorded before the first pause.
        looper.idleFor(Duration.ofMillis(400))
        service.pauseRecording()
        looper.idleFor(Duration.ofSeconds(3))
        // A second pause while already paused leaves the duration unchanged.
        service.pauseRecording()
        service.resumeRecording()
        // 400 + 599 = 999 ms, one short of a second, so stopRecording returns null and keeps no
        // file.
        looper.idleFor(Duration.ofMillis(599))
        assertEquals(999L, service.getDurationMs())
        assertNull(service.stopRecording())
        assertEquals(emptyList<File>(), recordings())

        assertTrue(service.startRecording())
        looper.idleFor(Duration.ofMillis(1000))
        // recordings() is read before stopping, so the file already exists during recording. With
        // exactly 1000 ms, stopRecording returns that same file and leaves the foreground state.
        assertEquals(recordings().single(), service.stopRecording())
        assertTrue(shadowOf(service).isForegroundStopped)
    }
}
