/*
 * Robolectric tests of MainActivity's transcription poll, MainViewModel's history paging,
 * ChatAdapter's row matching and ResumableAudioUploader's chunk resume, run against a server whose
 * request log is read from target/stub/server.log. Each test starts the app through
 * TestSupport.startApp and logs in. Files are uploaded directly through Global.audioApi, and
 * MainActivity is handed a RecordActivity result carrying a chosen file ID, so the poll starts
 * without a real recording. Waits go through TestSupport.waitUntil because replies arrive off the
 * main thread.
 */
package com.evmetor.renx

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.evmetor.renx.home.ChatAdapter
import com.evmetor.renx.home.ChatMessage
import com.evmetor.renx.home.ChatMessage.Role.AI
import com.evmetor.renx.home.ChatMessage.Role.USER
import com.evmetor.renx.home.RecordActivity
import com.evmetor.renx.net.Global
import com.evmetor.renx.upload.ResumableAudioUploader
import com.evmetor.renx.upload.UploadCompletedEvent
import com.evmetor.renx.upload.UploadEvent
import com.evmetor.renx.upload.UploadProgressEvent
import com.jalvitix.basic.net.SuccessState
import java.io.File
import java.security.MessageDigest
import java.time.Duration
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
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

/** The rules the main screen's jobs rest on, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainRulesTest {

    @Before
    fun setUp() = TestSupport.startApp()

    @Test
    fun transcriptionPollEndsInFailureForAnUnreadableFileEachTimeAndForAFailedReply() {
        val main = loggedInMainThatMayRecord()
        val chat = main.binding.rvChat.adapter as ChatAdapter
        // Each round adds one row, so the list size equals the round number.
        for (n in 1..2) { // status 3, twice in a row
            // The text includes n, so the two files differ.
            main.recorded(upload(File.createTempFile("not-wav", ".m4a").apply { writeText("not a wav $n") }))
            // The row's content is replaced by the failure text, and the same text is toasted.
            TestSupport.waitUntil(what = "failure $n") { chat.currentList.size == n && chat.currentList.last().content == "转写失败" }
            assertEquals("转写失败", ShadowToast.getTextOfLatestToast())
        }
        main.recorded(999_999_999) // not this user's file: a "404" reply
        // The third row shows the server's own not-found message rather than the generic failure
        // text.
        TestSupport.waitUntil(what = "the failed reply") { chat.currentList.size == 3 && chat.currentList.last().content == "音频文件不存在" }
    }

    @Test
    fun aNewerRecordingStopsTheOlderPollWithNoErrorShown() {
        val main = loggedInMainThatMayRecord()
        val chat = main.binding.rvChat.adapter as ChatAdapter
        val older = upload(Wav.tones(seconds = 5))
        main.recorded(older)
        // The first 200 reply for the older file shows its poll is running before the newer
        // recording arrives.
        TestSupport.waitUntil(what = "the first poll") { serverLog().any { it.endsWith("GET /api/audio/files/$older -> 200") } }
        main.recorded(upload(Wav.tones(seconds = 5))) // while the older poll waits to ask again
        TestSupport.waitUntil(what = "the newer transcript") { chat.currentList.size == 3 }
        // No toast at all means the stopped poll reported nothing.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun hasMoreComparesThePagesCoveredWithTheTotal() {
        TestSupport.login()
        // Twenty conversations exist for this account before paging starts.
        runBlocking { repeat(20) { Global.audioApi.createConversation() } }
        val vm = MainViewModel()
        fun page(page: Int, size: Int): ConversationHistoryResult {
            // Pages after the first are requested as appends.
            vm.startFetchConversationHistory(page, size, page > 1)
            var result: ConversationHistoryResult? = null
            TestSupport.waitUntil(what = "page $page of $size") {
                // Only a success for this very page and append flag counts, so an earlier page's
                // state still in the flow is not taken.
                result = (vm.conversationHistoryState.value as? SuccessState)?.resp?.takeIf { it.page == page && it.isAppend == page > 1 }
                result != null
            }
            return result!!
        }
        // Page 1 of size 20 covers 20 of 20 conversations, so there are no more.
        assertEquals(listOf(20, false), page(1, 20).let { listOf(it.items.size, it.hasMore) })
        // Pages 1 and 2 of size 7 cover 14 of 20, so more remain.
        assertEquals(listOf(7, true), page(2, 7).let { listOf(it.items.size, it.hasMore) })
        // Three pages of 7 would cover 21 of 20: only the last 6 come back and no more remain.
        assertEquals(listOf(6, false), page(3, 7).let { listOf(it.items.size, it.hasMore) })
    }

    @Test
    fun chatAdapterMatchesByTimestampAndRole() {
        val chat = ChatAdapter()
        chat.addMessage(ChatMessage(USER, "q", timestamp = 1))
        chat.addMessage(ChatMessage(AI, "…", timestamp = 1))
        chat.addMessage(ChatMessage(USER, "voice", audioFilePath = "", timestamp = 2))
        chat.updateMessageContent(1, "answer") // the AI row, not the user row of the same time
        chat.updateMessageContent(2, "transcript", USER)
        // No row has timestamp 3, so nothing changes.
        chat.updateMessageContent(3, "nothing")
        chat.upsertMessage(ChatMessage(AI, "new", timestamp = 2)) // no AI row at 2: appended
        chat.upsertMessage(ChatMessage(USER, "q2", timestamp = 1)) // replaces the user row at 1
        // With no row at timestamp 3 there is nothing to replace, so the list stays at four rows.
        chat.replaceMessage(3, ChatMessage(AI, "nothing", timestamp = 3))
        // The "q" row became "q2", the "…" row became "answer", "voice" became "transcript", and
        // "new" was appended.
        val expected = listOf(USER to "q2", AI to "answer", USER to "transcript", AI to "new")
        // The list is read only after it reaches the expected size.
        TestSupport.waitUntil(3_000) { chat.currentList.size == 4 }
        assertEquals(expected, chat.currentList.map { it.role to it.content })
        chat.replaceMessage(2, ChatMessage(USER, "replaced", timestamp = 2)) // the first row at 2, whatever its role
        // Removes the "answer" row: the AI row at timestamp 1.
        chat.removeMessage(1, AI)
        // Removes "replaced", leaving "q2" and "new".
        chat.removeMessage(2) // the first row at 2
        TestSupport.waitUntil(3_000) { chat.currentList.size == 2 }
        assertEquals(listOf(USER to "q2", AI to "new"), chat.currentList.map { it.role to it.content })
    }

    @Test
    fun uploaderSendsTheChunksTheServerLacksAndReadsTheMergedFileId() {
        val audio = Wav.tones(seconds = 140) // 3 chunks
        // One uploader serves both accounts, so the draft it keeps after the broken-off attempt is
        // still there on the second upload.
        val uploader = ResumableAudioUploader(Global.audioApi)
        fun upload(): List<UploadEvent> = ArrayList<UploadEvent>().also { events ->
            runBlocking { uploader.uploadFile(audio, "tones.wav", 42L, 0L, 0L) { events += it } }
        }
        // One account on this phone breaks its upload off after the first chunk: the draft keeps chunk 0.
        TestSupport.login()
        runBlocking {
            launch {
                uploader.uploadFile(audio, "tones.wav", 42L, 0L, 0L) {
                    // cancel stops the launched coroutine once the first of three chunks is
                    // reported at 33%; runBlocking then returns.
                    if ((it as? UploadProgressEvent)?.progressMsg?.endsWith("33%") == true) cancel()
                }
            }
        }
        // Another account's server holds none of it: all chunks go again.
        TestSupport.login()
        // The last event of a finished upload carries the merged file's ID.
        val fileId = (upload().last() as UploadCompletedEvent).result.fileId
        // The merged file on the server keeps the name given to the upload.
        assertEquals("tones.wav", runBlocking { Global.audioApi.getFileDetail(fileId).data.fileName })

        // The server holds chunk 1 alone (sent from elsewhere): chunks 0 and 2 follow.
        val hash = MessageDigest.getInstance("SHA-256").digest(audio.readBytes()).joinToString("") { "%02x".format(it) }
        fun text(s: Any) = s.toString().toRequestBody()
        runBlocking {
            // Sends bytes 2 MiB to 4 MiB as chunk 1 of 3, with the hash, chunk number, total, file
            // name and file size as text parts.
            Global.audioApi.uploadAudioChunk(MultipartBody.Part.createFormData("file", "c1", audio.readBytes().copyOfRange(2 shl 20, 4 shl 20).toRequestBody()),
                text(hash), text(1), text(3), text("tones.wav"), text(audio.length()))
        }
        // Only requests logged after this point are counted.
        val logFrom = serverLog().size
        val events = upload()
        // The second event already reports 33% with the resume text, because one of the three
        // chunks is on the server.
        assertEquals("正在继续上传语音文件… 33%", (events[1] as UploadProgressEvent).progressMsg)
        // Exactly two chunks are posted: 0 and 2.
        assertEquals(2, serverLog().drop(logFrom).count { "POST /api/audio/upload-chunk" in it })
        assertTrue(events.last() is UploadCompletedEvent)
    }

    private fun loggedInMainThatMayRecord(): MainActivity {
        TestSupport.login()
        TestSupport.app().grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun upload(file: File): Int = runBlocking {
        // Uploads the whole file in one request and returns its fileId; the !! fails the test when
        // none comes back.
        Global.audioApi.uploadAudio(MultipartBody.Part.createFormData("file", file.name, file.asRequestBody())).data.fileId!!
    }

    /** RecordActivity, opened from the more sheet, returns the file it uploaded. */
    private fun MainActivity.recorded(fileId: Int) {
        // Runs 600 ms of pending main-thread work before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // With no text typed, the action button opens the more sheet.
        binding.btnAction.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_record_entry).performClick()
        // Robolectric records the started activity instead of launching it.
        val record = shadowOf(this).nextStartedActivityForResult
        assertEquals(RecordActivity::class.java.name, record.intent.component?.className)
        // Delivers RESULT_OK with the chosen file ID and a fixed path, as if RecordActivity had
        // finished.
        shadowOf(this).receiveResult(record.intent, Activity.RESULT_OK, Intent()
            .putExtra(RecordActivity.EXTRA_FILE_ID, fileId).putExtra(RecordActivity.EXTRA_AUDIO_PATH, "/x.m4a"))
    }

    /**
     * One line per request, e.g. "GET /api/audio/files/<id> -> 200".
     */
    private fun serverLog() = File("target/stub/server.log").readLines()
}
