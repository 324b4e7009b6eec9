/*
 * Runs AudioPlayerActivity under Robolectric on a generated WAV clip and checks its header labels,
 * summary rows, play, rewind, forward and speed buttons, and seeking by dragging on the waveform.
 * It then calls AudioWaveformExtractor directly. The clip's media info must be registered with
 * ShadowMediaPlayer, and the create listener set, before player() builds the activity. Otherwise
 * preparing fails, or the MediaPlayer whose positions the test asserts is never captured.
 */
package com.evmetor.renx

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import com.evmetor.renx.home.AudioPlayerActivity
import com.evmetor.renx.home.AudioWaveformExtractor
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    /**
     * Idling this main-looper shadow runs posted tasks and moves the looper's clock, which also
     * drives ShadowMediaPlayer's position.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() = TestSupport.startApp()

    /** A 16-bit mono 8 kHz WAV of [samples], with a LIST chunk before its data as many writers add. */
    private fun wav(name: String, samples: ShortArray): File {
        // The 56 header bytes are 12 for RIFF/WAVE, 24 for the fmt chunk, 12 for the LIST chunk
        // holding only "INFO", and 8 for the data chunk header. Each sample then adds 2 bytes.
        val b = ByteBuffer.allocate(56 + 2 * samples.size).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size is the file length minus 8 (56 − 8 = 48). The fmt fields are PCM 1, mono,
        // 8000 Hz, byte rate 16000 (8000 × 2), block align 2 and 16 bits. The LIST chunk declares
        // size 4, so a reader must skip it by that size to find "data".
        b.put("RIFF".toByteArray()).putInt(48 + 2 * samples.size).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("LIST".toByteArray()).putInt(4).put("INFO".toByteArray())
            .put("data".toByteArray()).putInt(2 * samples.size)
        // The buffer is little-endian, so each sample is written low byte first, as WAV requires.
        samples.forEach { b.putShort(it) }
        return File(RenxApp.instance.filesDir, name).apply { writeBytes(b.array()) }
    }

    private fun player(path: String, summary: String): AudioPlayerActivity {
        val at = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 9, 7) }.timeInMillis
        val intent = Intent(RenxApp.instance, AudioPlayerActivity::class.java)
            .putExtra(AudioPlayerActivity.EXTRA_AUDIO_PATH, path)
            .putExtra(AudioPlayerActivity.EXTRA_AUDIO_DURATION_MS, 25_000L)
            .putExtra(AudioPlayerActivity.EXTRA_RECORD_TIMESTAMP, at)
            .putExtra(AudioPlayerActivity.EXTRA_SUMMARY_TEXT, summary)
        return Robolectric.buildActivity(AudioPlayerActivity::class.java, intent).setup().get()
    }

    /**
     * Puts 600 ms of looper time before each click, then idles so the work the click posted runs
     * before the next assertion.
     */
    private fun click(view: View) {
        looper.idleFor(Duration.ofMillis(600))
        view.performClick()
        looper.idle()
    }

    /**
     * The x coordinate is a fraction of the view's width, so the touch points do not depend on
     * layout size. Down time is 0 and y is fixed at 10.
     */
    private fun touch(view: View, action: Int, fraction: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, view.width * fraction, 10f, 0))

    @Test
    fun playerShowsTheClipAndControlsPlayback() {
        // 200 000 samples at 8 kHz make 25 s, which matches the 25 000 ms passed in the intent.
        // Each sample is (i % 100) × 300, a sawtooth from 0 to 29 700.
        val clip = wav("clip.wav", ShortArray(200_000) { (it % 100 * 300).toShort() })
        // The media info gives a duration of 25 000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.path), ShadowMediaPlayer.MediaInfo(25_000, 0))
        lateinit var mp: MediaPlayer
        ShadowMediaPlayer.setCreateListener { created, _ -> mp = created }
        // The two segments become time/text pairs. 65 000 ms is 1 min 5 s, so it shows as
        // 00:01:05.
        val screen = player(clip.path, """[{"timestampMs":0,"text":"开场"},{"timestampMs":65000,"text":"正题"}]""")
        val b = screen.binding
        looper.idle()
        assertEquals("2024年03月05日 09:07", b.tvRecordDate.text)
        assertEquals("00:25", b.tvRecordDuration.text)
        assertEquals(listOf("00:00:00", "开场", "00:01:05", "正题"), b.layoutSummaryCard.children.map { (it as TextView).text.toString() }.toList())

        // createdFromResId tells which drawable resource the button currently shows.
        val icon = { shadowOf(b.btnPlayPause.drawable).createdFromResId }
        click(b.btnPlayPause)
        assertEquals(R.drawable.ic_pause_circle, icon())
        // The rewind comes about 600 ms into playback, so stepping back is held at 0 rather than
        // going negative.
        click(b.btnRewind)
        assertEquals(0, mp.currentPosition)
        click(b.btnPlayPause)
        assertEquals(R.drawable.ic_play_circle, icon())
        // Three forward steps from near the start overrun the clip and stop at its 25 000 ms end.
        // The rewind that follows lands 10 s back, at 15 000.
        repeat(3) { click(b.btnForward) }
        assertEquals(25_000, mp.currentPosition)
        click(b.btnRewind)
        assertEquals(15_000, mp.currentPosition)

        // Six clicks cycle the label from 1.0x upward, wrap from 2.0x to 0.75x, and end back at
        // 1.0x.
        val speeds = List(6) { click(b.btnSpeed); b.btnSpeed.text.toString() }
        assertEquals(listOf("1.25x", "1.5x", "1.75x", "2.0x", "0.75x", "1.0x"), speeds)

        TestSupport.waitUntil(what = "the waveform") { b.waveformView.amplitudes.isNotEmpty() }
        // While the drag is in progress, only the time label follows the finger. At 50% of 25 s,
        // 12.5 s shows as 00:00:12.
        touch(b.waveformView, MotionEvent.ACTION_DOWN, 0.1f)
        touch(b.waveformView, MotionEvent.ACTION_MOVE, 0.5f)
        assertEquals("00:00:12", b.tvCurrentTime.text)
        // Releasing the touch applies the seek at 0.5 × 25 000 = 12 500 ms.
        touch(b.waveformView, MotionEvent.ACTION_UP, 0.5f)
        looper.idle()
        assertEquals(12_500, mp.currentPosition)

        // A summary that is not a JSON segment list becomes one row at 00:00:00 holding the whole
        // text.
        val plain = player(clip.path, "一段没有分段的文字")
        assertEquals(listOf("00:00:00", "一段没有分段的文字"), plain.binding.layoutSummaryCard.children.map { (it as TextView).text.toString() }.toList())
    }

    @Test
    fun extractorGivesEachSpansPeakAndNothingForOtherFiles() {
        // With 4 spans of 2000 samples, the first two are silent. In the last two, −32 768 peaks
        // above 20 000, and its magnitude is reported as 32 767, within the positive Short range.
        val halfLoud = wav("half.wav", ShortArray(8000) { if (it < 4000) 0 else if (it % 2 == 0) 20_000 else -32_768 })
        assertEquals(listOf(0, 0, 32_767, 32_767), runBlocking { AudioWaveformExtractor.extract(halfLoud.path, 4) })
        // The 4000 bytes have no RIFF header, so the extractor returns an empty list instead of
        // throwing.
        val notWav = File(RenxApp.instance.filesDir, "a.mp3").apply { writeBytes(ByteArray(4000) { 7 }) }
        assertEquals(emptyList<Int>(), runBlocking { AudioWaveformExtractor.extract(notWav.path, 4) })
    }
}
