/*
 * Bundles one conversation's id, optional title and its full message list.
 */
package com.evmetor.renx

import com.evmetor.renx.net.ConversationMessage

data class ConversationDetailResult(
    val conversationId: Int,
    val title: String?,
    val messages: List<ConversationMessage>
)
