/*
 * Robolectric tests that drive MainActivity through its views: streamed chat replies, paging
 * through the history drawer, chunked audio upload with resume, and the recording flow through to
 * the player. Helpers run 600 ms of main-looper work before each click, read the server's request
 * log, and draw frames so the drawer's slide completes. A reply counts as complete once it ends
 * with REPLY_END.
 */
package com.evmetor.renx

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import com.evmetor.renx.databinding.ItemHomeIntroBinding
import com.evmetor.renx.databinding.LayoutDrawerBinding
import com.evmetor.renx.home.AudioPlayerActivity
import com.evmetor.renx.home.RecordActivity
import com.evmetor.renx.home.ChatAdapter
import com.evmetor.renx.home.ChatMessage.Role.AI
import com.evmetor.renx.home.ChatMessage.Role.USER
import com.evmetor.renx.net.ConversationSendMessageReq
import com.evmetor.renx.net.Global
import com.evmetor.renx.net.LogoutReq
import com.jalvitix.basic.util.MMKVUtil
import java.io.File
import java.time.Duration
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONArray
import org.robolectric.shadows.ShadowDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen's jobs, driven through its views against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() = TestSupport.startApp()

    @Test
    fun chatStreamsTheReplyContinuesTheConversationAndShowsAFailure() {
        TestSupport.login()
        val main = startMain()
        val chat = main.binding.rvChat.adapter as ChatAdapter
        val thinking = main.getString(R.string.home_ai_thinking)
        main.send("你好。今天天气怎么样？")
        // One user row plus one AI row showing the thinking text.
        TestSupport.waitUntil { chat.currentList.size == 2 }
        assertEquals(listOf(USER to "你好。今天天气怎么样？", AI to thinking), chat.currentList.map { it.role to it.content })
        assertEquals("the intro card hides", View.GONE, main.binding.layoutCenter.visibility)
        // Keeps each distinct content of the last row in the order first seen.
        val seen = LinkedHashSet<String>()
        TestSupport.waitUntil(what = "the whole reply") {
            seen += chat.currentList.last().content
            seen.last().endsWith(REPLY_END)
        }
        // Streaming is shown by a value that is neither the placeholder nor the whole reply but is
        // a prefix of the whole reply.
        assertTrue("a part shows before the whole: $seen",
            seen.any { it != thinking && it != seen.last() && seen.last().startsWith(it) })

        main.send("再说一次")
        TestSupport.waitUntil(what = "the second reply") { chat.currentList.size == 4 && chat.currentList[3].content.endsWith(REPLY_END) }
        val list = runBlocking { Global.audioApi.getConversations(1, 20).data }
        // Both questions went into one conversation, whose messages alternate user and assistant.
        assertEquals(1, list.total)
        val messages = runBlocking { Global.audioApi.getConversationDetail(list.conversations[0].id).data.messages }
        assertEquals(listOf("user", "assistant", "user", "assistant"), messages.map { it.role })

        // A question sent while a reply streams stops that reply where it is, and no error shows.
        main.send("第一问")
        // Waits until the third reply has started streaming into row 5.
        TestSupport.waitUntil(what = "a part of the reply") { chat.currentList.size == 6 && chat.currentList[5].content != thinking }
        main.send("第二问")
        val second = LinkedHashSet<String>()
        TestSupport.waitUntil(what = "the reply to the second") {
            // Row 7 may not exist yet; a missing row reads as "".
            second += chat.currentList.getOrNull(7)?.content.orEmpty()
            second.last().endsWith(REPLY_END)
        }
        repeat(50) { // the first reply's pieces would have gone on arriving by now
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
            second += chat.currentList[7].content
        }
        // The interrupted reply never reached its end.
        assertFalse(chat.currentList[5].content, chat.currentList[5].content.endsWith(REPLY_END))
        // The second reply completed, and the network error text never appeared at any point.
        assertTrue("$second", second.last().endsWith(REPLY_END) && main.getString(R.string.home_ai_network_error) !in second)

        // The session ends on the server: the reply is an envelope, not a stream.
        runBlocking { Global.userApi.logout(LogoutReq(MMKVUtil.decodeString("session_id", "")!!)) }
        // With the session ended, this reply must end as the network error text in row 9.
        main.send("第三条")
        TestSupport.waitUntil(what = "the error text") {
            chat.currentList.size == 10 && chat.currentList[9].content == main.getString(R.string.home_ai_network_error)
        }
    }

    @Test
    fun historyPagesShowsEmptyAndOpensAConversationToContinueIt() {
        TestSupport.login()
        // A fresh account has no conversations, so the empty text shows.
        val empty = drawerOf(startMain())
        TestSupport.waitUntil(what = "the empty text") { empty.tvChatHistoryEmpty.visibility == View.VISIBLE }

        // The oldest of 21 conversations has messages; it lands on the second page.
        val first = runBlocking {
            val id = Global.audioApi.createConversation().data.id
            Global.audioApi.sendConversationMessage(id, ConversationSendMessageReq("第一个问题")).string()
            repeat(20) { Global.audioApi.createConversation() }
            id
        }
        val main = startMain()
        val drawer = drawerOf(main)
        val rows = drawer.rvChatHistory
        // The first page holds 20 of 21 conversations, so "view more" shows.
        TestSupport.waitUntil(what = "page 1") { rows.adapter!!.itemCount == 20 && drawer.btnViewMore.visibility == View.VISIBLE }
        assertEquals(View.GONE, drawer.tvChatHistoryEmpty.visibility)
        // The newest conversations have no messages and show the untitled text.
        assertEquals(main.getString(R.string.drawer_chat_history_untitled), (rows.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.tv_title)).text.toString())
        main.click(main.binding.btnMenu)
        // The drawer is checked only after frames let its slide finish.
        main.frames()
        assertTrue(main.binding.drawerLayout.isDrawerOpen(GravityCompat.START))
        main.click(drawer.btnViewMore)
        // The second page adds the one remaining row, and the button hides because nothing is
        // left.
        TestSupport.waitUntil(what = "page 2") { rows.adapter!!.itemCount == 21 }
        assertEquals(View.GONE, drawer.btnViewMore.visibility)

        // Scrolling and idling bind row 20, so its holder can be found.
        rows.scrollToPosition(20)
        shadowOf(Looper.getMainLooper()).idle()
        val row = rows.findViewHolderForAdapterPosition(20)!!.itemView
        // The oldest conversation's title matches its first message.
        assertEquals("第一个问题", row.findViewById<TextView>(R.id.tv_title).text.toString())
        main.click(row)
        val chat = main.binding.rvChat.adapter as ChatAdapter
        TestSupport.waitUntil(what = "its messages") { chat.currentList.size == 2 }
        main.frames()
        // Opening a conversation closes the drawer.
        assertFalse(main.binding.drawerLayout.isDrawerOpen(GravityCompat.START))
        assertEquals(USER to "第一个问题", chat.currentList[0].let { it.role to it.content })
        assertTrue(chat.currentList[1].role == AI && chat.currentList[1].content.endsWith(REPLY_END))

        main.send("接着问")
        TestSupport.waitUntil(what = "the reply") { chat.currentList.size == 4 && chat.currentList[3].content.endsWith(REPLY_END) }
        val messages = runBlocking { Global.audioApi.getConversationDetail(first).data.messages }
        // The follow-up was added to the opened conversation, not a new one.
        assertEquals(listOf("第一个问题", "接着问"), messages.filter { it.role == "user" }.map { it.content })
    }

    @Test
    fun uploadShowsProgressTranscriptAndAnswerAndResumesABrokenOffUpload() {
        TestSupport.login()
        val main = startMain()
        val chat = main.binding.rvChat.adapter as ChatAdapter
        val audio = Wav.tones(seconds = 640) // 20.5 MB: 10 chunks of 2 MB
        // Only requests logged from here on are counted.
        val logFrom = serverLog().size
        main.pickAudio(main.moreSheet(), audio)
        val seen = LinkedHashSet<String>()
        // Reads the last user row and records every value it takes.
        fun bubble() = chat.currentList.lastOrNull { it.role == USER }?.content.orEmpty().also { seen += it }
        fun chunksSent() = serverLog().drop(logFrom).count { "POST /api/audio/upload-chunk" in it }
        val sheet = main.moreSheet()
        // The second attempt starts only after at least two chunks have reached the server.
        TestSupport.waitUntil(what = "two chunks sent") { bubble(); chunksSent() >= 2 }
        main.pickAudio(sheet, audio) // picking the same file again breaks the first attempt off
        // Allows 60 s for the large upload; the first transcript line opens the bubble.
        TestSupport.waitUntil(60_000, "the transcript") { bubble().startsWith("第1段语音，0.00–1.00 秒") }
        // The resumed upload reused the first attempt's bubble instead of adding a second.
        assertEquals(1, chat.currentList.count { it.role == USER })
        assertTrue("$seen", seen.any { it.startsWith("正在上传语音文件… ") })
        // The resumed upload's progress did not restart at 0%.
        assertTrue("$seen", seen.any { it.startsWith("正在继续上传语音文件… ") && !it.endsWith(" 0%") })
        // One line per transcript segment.
        assertEquals(3, bubble().lines().size)
        assertTrue("chunks sent: ${chunksSent()}", chunksSent() <= 11) // at most the one in flight goes twice
        TestSupport.waitUntil(what = "the answer") { chat.currentList.size == 2 && chat.currentList[1].content.endsWith(REPLY_END) }
        // The answer names the three segments of the transcript.
        assertTrue(chat.currentList[1].content.contains("转写为 3 段"))
    }

    @Test
    fun aRecordingIsTranscribedAnsweredAndItsBubbleOpensThePlayer() {
        TestSupport.login()
        val audio = Wav.tones(seconds = 5)
        // Uploaded directly so the file ID exists on the server without a real recording.
        val fileId = runBlocking {
            Global.audioApi.uploadAudio(MultipartBody.Part.createFormData("file", audio.name, audio.asRequestBody())).data.fileId!!
        }
        val main = startMain()
        TestSupport.app().grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The intro card's record button starts RecordActivity for a result.
        main.click(ItemHomeIntroBinding.bind(main.binding.layoutCenter.getChildAt(0)).btnIntroRecord)
        val record = shadowOf(main).nextStartedActivityForResult
        assertEquals(RecordActivity::class.java.name, record.intent.component?.className)
        // Returns the file ID, path, 5,000 ms duration and record time as RecordActivity's result.
        shadowOf(main).receiveResult(record.intent, Activity.RESULT_OK, Intent()
            .putExtra(RecordActivity.EXTRA_FILE_ID, fileId).putExtra(RecordActivity.EXTRA_AUDIO_PATH, audio.path)
            .putExtra(RecordActivity.EXTRA_AUDIO_DURATION, 5_000L).putExtra(RecordActivity.EXTRA_RECORD_TIMESTAMP, 1_700_000_000_000L))
        val chat = main.binding.rvChat.adapter as ChatAdapter
        TestSupport.waitUntil { chat.currentList.size == 1 }
        // The bubble shows the transcribing placeholder until the transcript arrives.
        assertEquals(main.getString(R.string.home_transcribing_placeholder), chat.currentList[0].content)
        TestSupport.waitUntil(what = "the answer") { chat.currentList.size == 2 && chat.currentList[1].content.endsWith(REPLY_END) }
        val segments = runBlocking { Global.audioApi.getFileDetail(fileId).data.transcriptionResult!! }
        // The finished bubble shows the server's segments joined by newlines.
        assertEquals(segments.joinToString("\n") { it.text }, chat.currentList[0].content)

        // Clicking the voice bubble starts the player with the recording's extras.
        main.click(main.binding.rvChat.findViewHolderForAdapterPosition(0)!!.itemView)
        val player = shadowOf(main).nextStartedActivity
        assertEquals(AudioPlayerActivity::class.java.name, player.component?.className)
        assertEquals(audio.path, player.getStringExtra(AudioPlayerActivity.EXTRA_AUDIO_PATH))
        assertEquals(5_000L, player.getLongExtra(AudioPlayerActivity.EXTRA_AUDIO_DURATION_MS, 0))
        assertEquals(1_700_000_000_000L, player.getLongExtra(AudioPlayerActivity.EXTRA_RECORD_TIMESTAMP, 0))
        val json = JSONArray(player.getStringExtra(AudioPlayerActivity.EXTRA_SUMMARY_TEXT))
        // Each segment's start in seconds becomes milliseconds, e.g. 1.5 becomes 1500, paired with
        // its text.
        assertEquals(segments.map { (it.start * 1000).toLong() to it.text },
            (0 until json.length()).map { json.getJSONObject(it).let { o -> o.getLong("timestampMs") to o.getString("text") } })
    }

    private fun MainActivity.moreSheet(): Dialog {
        click(binding.btnAction) // with no text typed
        return ShadowDialog.getLatestDialog()
    }

    private fun MainActivity.pickAudio(sheet: Dialog, file: File) {
        // The upload button opens an ACTION_GET_CONTENT picker, which is answered with the file's
        // Uri.
        click(sheet.findViewById(R.id.btn_upload_audio))
        val picker = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun serverLog() = File("target/stub/server.log").readLines()

    /** Draws frames as a screen does, so the drawer's slide runs to its end. */
    private fun MainActivity.frames() = repeat(8) {
        // Eight steps of 100 ms each, each followed by a draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Draws the whole window into a bitmap of its size, as a screen frame would.
        window.decorView.run { draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))) }
    }

    private fun startMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun drawerOf(main: MainActivity) = LayoutDrawerBinding.bind(main.binding.drawerContainer.getChildAt(0))

    private fun MainActivity.click(view: View) {
        // Runs 600 ms of pending main-thread work first, so each click lands after earlier work
        // has settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.performClick()
    }

    private fun MainActivity.send(text: String) {
        // With text typed, the action button sends it.
        binding.etInput.setText(text)
        click(binding.btnAction)
    }

    private companion object {
        /**
         * The ending every complete reply from the server carries.
         */
        const val REPLY_END = "语言模型。）"
    }
}
