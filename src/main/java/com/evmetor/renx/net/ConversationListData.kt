/*
 * Holds one page of conversation summaries with the total count and paging values.
 */
package com.evmetor.renx.net

import com.google.gson.annotations.SerializedName

/**
 * Absent keys default to page 1 with 20 per page.
 */
data class ConversationListData(
    val total: Int = 0,
    val page: Int = 1,
    @SerializedName("page_size")
    val pageSize: Int = 20,
    val conversations: List<ConversationSummary> = emptyList(),
)
