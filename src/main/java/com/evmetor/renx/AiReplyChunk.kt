package com.evmetor.renx

/**
 * AI 回复片段（流式或整段）
 */
data class AiReplyChunk(
    val text: String,
    val timestamp: Long,
    val isComplete: Boolean,
    val conversationId: Int?
)
