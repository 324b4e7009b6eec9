/*
 * Keeps a process-wide reference to the application and registers the recording notification
 * channel when the process starts.
 */
package com.evmetor.renx

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

/**
 * 应用程序入口类
 */
class RenxApp : Application() {

    companion object {
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: RenxApp
            private set

        // 录音通知通道
        const val CHANNEL_RECORDING = "recording_channel"
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // 创建通知渠道
        createNotificationChannels()
    }

    /**
     * 创建通知渠道（Android 8.0+ 需要）
     */
    private fun createNotificationChannels() {
        // Notification channels exist only from API 26, so nothing is registered on older
        // versions, where notifications need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 录音通知通道
            val recordingChannel = NotificationChannel(
                CHANNEL_RECORDING,
                getString(R.string.notification_channel_recording),
                NotificationManager.IMPORTANCE_LOW
            )
            // Calling this on every launch with an existing channel id does not create a duplicate
            // channel.
            getSystemService(NotificationManager::class.java)
                .createNotificationChannel(recordingChannel)
        }
    }
}
