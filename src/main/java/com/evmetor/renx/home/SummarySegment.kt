package com.evmetor.renx.home

/**
 * 转写片段：起始时间（毫秒）与文字。
 */
data class SummarySegment(
    val timestampMs: Long,
    val text: String
)
