/*
 * Holds one conversation's details as parsed by Gson, with snake_case JSON keys mapped to
 * camelCase fields through @SerializedName.
 */
package com.evmetor.renx.net

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so missing keys leave zero counts, null text and an empty message
 * list.
 */
data class ConversationDetailData(
    val id: Int = 0,
    val title: String? = null,
    val summary: String? = null,
    @SerializedName("audio_file_id")
    val audioFileId: Int? = null,
    @SerializedName("message_count")
    val messageCount: Int = 0,
    @SerializedName("create_time")
    val createTime: String? = null,
    val messages: List<ConversationMessage> = emptyList(),
)
