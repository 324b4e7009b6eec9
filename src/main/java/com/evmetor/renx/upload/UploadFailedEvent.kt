/*
 * Failure event that carries a progress message and a separate error reason.
 */
package com.evmetor.renx.upload

data class UploadFailedEvent(
    override val pendingTimestamp: Long,
    val progressMsg: String,
    val errorReason: String
) : UploadEvent
