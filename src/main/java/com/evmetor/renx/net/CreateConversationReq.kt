package com.evmetor.renx.net

/**
 * 创建会话 - 请求体；标题可省略，由首条消息决定
 */
data class CreateConversationReq(
    val title: String? = null,
)
