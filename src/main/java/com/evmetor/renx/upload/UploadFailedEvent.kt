package com.evmetor.renx.upload

/**
 * Carries both stored content and a separate message meant for a toast.
 */
data class UploadFailedEvent(
    override val pendingTimestamp: Long,
    val content: String,
    val toastMessage: String
) : UploadEvent
