/*
 * Bound service that owns at most one AudioRecordHelper and counts recorded time across pauses
 * with elapsedRealtime. startRecording creates the file under filesDir/recordings, starts the
 * helper, then starts itself and goes to the foreground, with the microphone type from Android Q.
 * pauseRecording and resumeRecording fold each running span into accumulatedMs. stopRecording and
 * cancelRecording both go through finish, which stops the helper, leaves the foreground and stops
 * the service. A null audioHelper means idle, and every control method returns early then.
 */
package com.evmetor.renx.home

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.evmetor.renx.R
import com.evmetor.renx.RenxApp
import java.io.File

/**
 * 录音服务：RecordActivity 绑定后控制开始、暂停、继续、保存与放弃；录音期间以前台服务运行。
 */
class RecordService : Service() {

    companion object {
        private const val NOTIFICATION_ID = 1001

        /** Recordings shorter than this are not kept. */
        const val MIN_DURATION_MS = 1000L
    }

    /**
     * Hands the bound client the service object itself, so its methods are called directly.
     */
    inner class RecordBinder : Binder() {
        val service: RecordService get() = this@RecordService
    }

    private val binder = RecordBinder()

    /**
     * Read-only for the client; null whenever no recording is running.
     */
    var audioHelper: AudioRecordHelper? = null
        private set

    private var outputFile: File? = null

    /** Recorded time before the current run; the current run began at runStartedAt. */
    private var accumulatedMs = 0L
    private var runStartedAt = 0L
    private var isPaused = false

    override fun onBind(intent: Intent): IBinder = binder

    fun startRecording(): Boolean {
        // A second start while recording is refused and leaves the running recording alone.
        if (audioHelper != null) return false
        val file = File(File(filesDir, "recordings"), "record_${System.currentTimeMillis()}.wav")
        val helper = AudioRecordHelper()
        // On failure no state changes and the service never enters the foreground.
        if (!helper.start(file)) return false
        audioHelper = helper
        outputFile = file
        accumulatedMs = 0L
        runStartedAt = SystemClock.elapsedRealtime()
        isPaused = false
        // The service becomes started as well as bound; finish's stopSelf ends the started state.
        startService(Intent(this, RecordService::class.java))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        } else {
            startForeground(NOTIFICATION_ID, buildNotification())
        }
        return true
    }

    fun pauseRecording() {
        val helper = audioHelper ?: return
        if (isPaused) return
        helper.pause()
        // Adds the span just ended, e.g. a run started at 10,000 ms and paused at 12,500 ms adds
        // 2,500.
        accumulatedMs += SystemClock.elapsedRealtime() - runStartedAt
        isPaused = true
    }

    fun resumeRecording() {
        val helper = audioHelper ?: return
        if (!isPaused) return
        helper.resume()
        // The new run starts now, so the paused gap is never counted.
        runStartedAt = SystemClock.elapsedRealtime()
        isPaused = false
    }

    /** Recorded time so far, pauses left out. */
    fun getDurationMs(): Long {
        // After finish, accumulatedMs holds the final duration, so the value can still be read.
        if (audioHelper == null) return accumulatedMs
        // While running, e.g. 2,500 ms accumulated, run started at 20,000 and now 21,000 gives
        // 3,500.
        return if (isPaused) accumulatedMs else accumulatedMs + SystemClock.elapsedRealtime() - runStartedAt
    }

    /** Ends the recording; null (and no file) when it is shorter than [MIN_DURATION_MS]. */
    fun stopRecording(): File? {
        if (audioHelper == null) return null
        // A recording of, say, 800 ms is below the 1,000 ms minimum, so its file is deleted and
        // null returned.
        val duration = getDurationMs()
        val file = finish()
        if (duration < MIN_DURATION_MS) {
            file?.delete()
            return null
        }
        return file
    }

    /** Ends the recording and drops its file. */
    fun cancelRecording() {
        // finish returns null when idle, so nothing is deleted then.
        finish()?.delete()
    }

    private fun finish(): File? {
        val helper = audioHelper ?: return null
        // Freezes the duration while the helper is still set; once audioHelper is null,
        // getDurationMs returns only accumulatedMs.
        accumulatedMs = getDurationMs()
        helper.stop()
        audioHelper = null
        @Suppress("DEPRECATION")
        stopForeground(true)
        stopSelf()
        // Hands out the file and clears the field, so a later finish cannot return it again.
        return outputFile.also { outputFile = null }
    }

    /**
     * Ongoing notification on RenxApp.CHANNEL_RECORDING, shown while the service is in the
     * foreground.
     */
    private fun buildNotification(): Notification =
        NotificationCompat.Builder(this, RenxApp.CHANNEL_RECORDING)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.notification_recording_title))
            .setContentText(getString(R.string.notification_recording_text))
            .setOngoing(true)
            .build()

    override fun onDestroy() {
        // Unbinding while recording drops the unfinished recording.
        cancelRecording()
        super.onDestroy()
    }
}
