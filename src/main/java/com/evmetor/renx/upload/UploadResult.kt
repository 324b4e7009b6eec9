/*
 * Outcome of a finished upload; audioPath may be null, unlike the draft's file paths.
 */
package com.evmetor.renx.upload

data class UploadResult(
    val fileId: Int,
    val pendingTimestamp: Long,
    val audioPath: String?,
    val audioDurationMs: Long,
    val recordTimestamp: Long
)
