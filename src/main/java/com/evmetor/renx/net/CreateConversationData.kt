package com.evmetor.renx.net

/**
 * 创建会话 - 返回数据
 */
data class CreateConversationData(
    val id: Int
)
