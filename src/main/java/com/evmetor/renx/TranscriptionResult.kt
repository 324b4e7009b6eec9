package com.evmetor.renx

import com.evmetor.renx.home.SummarySegment

/**
 * 转文字结果数据
 */
data class TranscriptionResult(
    val content: String,
    val segments: List<SummarySegment>?,
    val pendingTimestamp: Long,
    val audioPath: String?,
    val audioDuration: Long,
    val recordTimestamp: Long,
    val audioFileId: Int
)
