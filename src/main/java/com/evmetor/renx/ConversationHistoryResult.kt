/*
 * Holds one page of conversation summaries, its page number and paging flags.
 */
package com.evmetor.renx

import com.evmetor.renx.net.ConversationSummary

data class ConversationHistoryResult(
    val items: List<ConversationSummary>,
    val page: Int,
    val hasMore: Boolean,
    val isAppend: Boolean
)
