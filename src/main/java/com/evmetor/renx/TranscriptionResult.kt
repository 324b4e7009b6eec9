package com.evmetor.renx

import com.evmetor.renx.home.SummarySegment

/**
 * 转文字结果数据
 */
data class TranscriptionResult(
    val transcriptText: String,
    val segments: List<SummarySegment>?,
    val pendingTimestamp: Long,
    val audioPath: String?,
    val audioDurationMs: Long,
    val recordTimestamp: Long,
    val fileId: Int
)
