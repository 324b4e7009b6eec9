/*
 * Describes one message in a conversation, whose content can be plain text or a linked audio,
 * image or file URL.
 */
package com.evmetor.renx.net

import com.google.gson.annotations.SerializedName

/**
 * Every field except id may be null, and role and contentType are free strings that nothing here
 * checks.
 */
data class ConversationMessage(
    val id: Int = 0,
    val role: String? = null,
    @SerializedName("content_type")
    val contentType: String? = null,
    val content: String? = null,
    @SerializedName("audio_url")
    val audioUrl: String? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("file_url")
    val fileUrl: String? = null,
    @SerializedName("create_time")
    val createTime: String? = null,
)
