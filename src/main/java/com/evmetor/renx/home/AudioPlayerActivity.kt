/*
 * Plays one recorded audio file named by intent extras and shows its waveform, current position,
 * playback speed and a timestamped summary. onCreate reads the extras and then wires the player,
 * the controls, the waveform extraction and the static labels. The MediaPlayer prepares
 * asynchronously, and onPlayerReady turns on the four playback buttons. While audio plays,
 * progressRunnable polls the position on the main looper and pushes it to the waveform and the
 * time label; the isSeeking flag, set by the waveform drag listeners, pauses those writes. onPause
 * pauses playback, and onDestroy stops polling, releases the player and cancels the coroutine
 * scope.
 */
package com.evmetor.renx.home

import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.evmetor.renx.R
import com.evmetor.renx.databinding.ActivityAudioPlayerBinding
import com.jalvitix.basic.base.BaseVBActivity
import com.jalvitix.basic.ext.onSingleClick
import com.jalvitix.basic.util.StatusBarUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONArray

class AudioPlayerActivity : BaseVBActivity<ActivityAudioPlayerBinding>() {

    /**
     * Set to null in onDestroy after release; every user null-checks it, so late clicks or
     * callbacks do nothing.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Bound to the main looper so that progressRunnable updates views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs on the Main dispatcher with its own Job, so cancelling it in onDestroy also cancels a
     * waveform extraction that is still running.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    /**
     * True between a waveform drag and its completion, so the poller doesn't overwrite the time
     * the user is dragging to.
     */
    private var isSeeking = false

    private val speeds = floatArrayOf(0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f)
    /**
     * Starts at index 1, which is 1.0f, the normal rate.
     */
    private var speedIndex = 1

    /**
     * Re-posts itself every 50 ms with no end condition; only removeCallbacks stops it, which
     * happens on pause, completion, onPause and onDestroy.
     */
    private val progressRunnable = object : Runnable {
        override fun run() {
            if (!isSeeking) updateProgress()
            handler.postDelayed(this, 50)
        }
    }

    companion object {
        const val EXTRA_AUDIO_PATH = "audio_path"
        const val EXTRA_AUDIO_DURATION_MS = "audio_duration_ms"
        const val EXTRA_SUMMARY_TEXT = "summary_text"
        const val EXTRA_RECORD_TIMESTAMP = "record_timestamp"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.transparencyBar(this)
        StatusBarUtil.setLightStatusBar(this, true)

        // With no path the activity finishes and returns before any setup, so no player is
        // created.
        val audioPath =
            intent.getStringExtra(EXTRA_AUDIO_PATH) ?: return finish()
        // Defaults to 0 and only feeds the duration label; seeking and progress use the player's
        // own duration.
        val durationMs = intent.getLongExtra(EXTRA_AUDIO_DURATION_MS, 0L)
        val summaryText = intent.getStringExtra(EXTRA_SUMMARY_TEXT)
        val recordTimestamp =
            intent.getLongExtra(EXTRA_RECORD_TIMESTAMP, System.currentTimeMillis())

        setupToolbar()
        setupMediaPlayer(audioPath)
        setupControls()
        setupWaveform(audioPath)
        displayRecordInfo(recordTimestamp, durationMs)
        displaySummary(summaryText)
    }

    private fun setupToolbar() {
        binding.btnBack.onSingleClick { finish() }
    }

    private fun setupMediaPlayer(audioPath: String) {
        mediaPlayer = MediaPlayer().apply {
            setDataSource(audioPath)
            // prepareAsync below returns before the player is ready, so the controls are enabled
            // only once this callback fires.
            setOnPreparedListener {
                onPlayerReady()
            }
            setOnCompletionListener {
                handler.removeCallbacks(progressRunnable)
                binding.btnPlayPause.setImageResource(R.drawable.ic_play_circle)
                // One last refresh after polling stops, so the bar and label show the final
                // position.
                updateProgress()
            }
            prepareAsync()
        }
    }

    private fun onPlayerReady() {
        binding.btnPlayPause.isEnabled = true
        binding.btnRewind.isEnabled = true
        binding.btnForward.isEnabled = true
        binding.btnSpeed.isEnabled = true
    }

    private fun setupControls() {
        // Play/Pause
        binding.btnPlayPause.onSingleClick {
            val mp = mediaPlayer ?: return@onSingleClick
            if (mp.isPlaying) {
                mp.pause()
                handler.removeCallbacks(progressRunnable)
                binding.btnPlayPause.setImageResource(R.drawable.ic_play_circle)
            } else {
                mp.start()
                handler.post(progressRunnable)
                binding.btnPlayPause.setImageResource(R.drawable.ic_pause_circle)
            }
        }

        // Speed
        binding.btnSpeed.onSingleClick {
            // Wraps around: from index 5 (2.0f), (5 + 1) % 6 = 0 gives 0.75f.
            speedIndex = (speedIndex + 1) % speeds.size
            val newSpeed = speeds[speedIndex]
            binding.btnSpeed.text = formatSpeed(newSpeed)
            val mp = mediaPlayer ?: return@onSingleClick
            // Captured first because setting a non-zero speed on a paused player starts playback;
            // the pause below restores the paused state so it matches the play icon and the
            // stopped poller.
            val wasPlaying = mp.isPlaying
            mp.playbackParams = PlaybackParams().setSpeed(newSpeed)
            if (!wasPlaying) mp.pause()
        }

        // Rewind 10s
        binding.btnRewind.onSingleClick { skip(-10_000) }
        // Forward 10s
        binding.btnForward.onSingleClick { skip(10_000) }

        // Waveform seek
        binding.waveformView.onSeekListener = { progress ->
            isSeeking = true
            mediaPlayer?.let {
                // progress is a fraction of the duration; for example, 0.25 × 60000 ms = 15000,
                // shown as 00:00:15. Only the label changes while dragging, and the real seek
                // waits for the complete listener.
                val pos = (progress * it.duration).toInt()
                binding.tvCurrentTime.text = formatTime(pos)
            }
        }
        binding.waveformView.onSeekCompleteListener = { progress ->
            mediaPlayer?.let {
                val pos = (progress * it.duration).toInt()
                seekToCompat(it, pos)
            }
            isSeeking = false
        }
    }

    private fun setupWaveform(audioPath: String) {
        scope.launch {
            // Asks for 200 amplitude samples for the waveform view.
            val amplitudes = AudioWaveformExtractor.extract(audioPath, 200)
            binding.waveformView.amplitudes = amplitudes
        }
    }

    private fun displayRecordInfo(recordTimestamp: Long, durationMs: Long) {
        val dateFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
        binding.tvRecordDate.text = dateFormat.format(Date(recordTimestamp))
        // For example, 125000 ms → 125 s → "02:05". Minutes are not capped at 60, so long
        // recordings show values such as "75:00".
        val durSec = durationMs / 1000
        val m = durSec / 60
        val s = durSec % 60
        binding.tvRecordDuration.text = String.format("%02d:%02d", m, s)
    }

    private fun displaySummary(summaryJson: String?) {
        // Null or blank input adds no views to the summary card.
        if (summaryJson.isNullOrBlank()) return
        val segments = parseSummarySegments(summaryJson)
        val container = binding.layoutSummaryCard
        // 8 dp converted to pixels as the gap above each timestamp.
        val marginPx = (8 * resources.displayMetrics.density).toInt()

        for (segment in segments) {
            val timeView = TextView(this).apply {
                // The Long timestamp is narrowed to Int for formatTime.
                text = formatTime(segment.timestampMs.toInt())
                setTextAppearance(R.style.TextAppearance_Renx_Caption)
                setTextColor(getColor(R.color.palette_purple_500))
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = marginPx }
            }
            container.addView(timeView)

            val textView = TextView(this).apply {
                text = segment.text
                setTextAppearance(R.style.TextAppearance_Renx_Body)
                setLineSpacing(0f, 1.3f)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = (4 * resources.displayMetrics.density).toInt() }
            }
            container.addView(textView)
        }
    }

    private fun parseSummarySegments(json: String): List<SummarySegment> {
        val segments = mutableListOf<SummarySegment>()
        try {
            // Expects an array of objects, each with a timestampMs and a text field.
            val array = JSONArray(json)
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                segments.add(
                    SummarySegment(
                        timestampMs = obj.getLong("timestampMs"),
                        text = obj.getString("text")
                    )
                )
            }
        } catch (e: Exception) {
            // 非 JSON 格式，作为单条纯文本摘要显示
            segments.clear()
            // A segment at 0 ms, so its heading reads 00:00:00.
            segments.add(SummarySegment(0, json))
        }
        return segments
    }

    private fun skip(deltaMs: Int) {
        val mp = mediaPlayer ?: return
        // Clamped to the track: at 5000 ms, a rewind gives -5000, which is coerced to 0.
        val newPos = (mp.currentPosition + deltaMs).coerceIn(0, mp.duration)
        seekToCompat(mp, newPos)
        // Refreshes at once because the poller isn't running while paused.
        updateProgress()
    }

    private fun seekToCompat(mp: MediaPlayer, posMs: Int) {
        // API 26+ uses SEEK_CLOSEST for an exact position; older versions only have the
        // default-mode seekTo(int).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mp.seekTo(posMs.toLong(), MediaPlayer.SEEK_CLOSEST)
        } else {
            mp.seekTo(posMs)
        }
    }

    private fun updateProgress() {
        val mp = mediaPlayer ?: return
        // coerceAtLeast(1) avoids dividing by a zero or negative duration; 30000 / 60000 gives
        // 0.5.
        val progress = mp.currentPosition.toFloat() / mp.duration.coerceAtLeast(1)
        binding.waveformView.progress = progress
        binding.tvCurrentTime.text = formatTime(mp.currentPosition)
    }

    private fun formatTime(ms: Int): String {
        // For example, 3725000 ms → 3725 s → 1 h, 2 m, 5 s → "01:02:05".
        val totalSec = ms / 1000
        val h = totalSec / 3600
        val m = (totalSec % 3600) / 60
        val s = totalSec % 60
        return String.format("%02d:%02d:%02d", h, m, s)
    }

    private fun formatSpeed(speed: Float): String {
        return when {
            // Whole speeds print as "1.0x" or "2.0x"; others use the Float text, for example
            // "1.25x".
            speed == speed.toInt().toFloat() -> "${speed.toInt()}.0x"
            else -> "${speed}x"
        }
    }

    override fun onPause() {
        super.onPause()
        mediaPlayer?.let {
            // Pauses only if audio is playing; resuming is left to the play button.
            if (it.isPlaying) {
                it.pause()
                handler.removeCallbacks(progressRunnable)
                binding.btnPlayPause.setImageResource(R.drawable.ic_play_circle)
            }
        }
    }

    override fun onDestroy() {
        // Polling stops before the player is released and nulled, and the scope is cancelled
        // before super.onDestroy.
        handler.removeCallbacks(progressRunnable)
        mediaPlayer?.release()
        mediaPlayer = null
        scope.cancel()
        super.onDestroy()
    }
}
