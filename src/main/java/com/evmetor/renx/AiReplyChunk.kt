package com.evmetor.renx

/**
 * AI 回复片段（流式或整段）
 */
data class AiReplyChunk(
    val content: String,
    val aiMessageTimestamp: Long,
    val isFinish: Boolean,
    val conversationId: Int?
)
