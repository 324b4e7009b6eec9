/*
 * Snapshot of a chunked upload, saved per file hash, recording which chunk indices were already
 * sent.
 */
package com.evmetor.renx.upload

data class ResumableUploadDraft(
    val fileHash: String,
    val fileName: String,
    val sourceFilePath: String,
    val fileSize: Long,
    val totalChunks: Int,
    val uploadedChunks: List<Int>,
    val pendingTimestamp: Long,
    val audioDurationMs: Long,
    val recordTimestamp: Long
)
