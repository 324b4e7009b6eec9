/*
 * Builds the body for sending a message, with @SerializedName giving its fields snake_case JSON
 * keys.
 */
package com.evmetor.renx.net

import com.google.gson.annotations.SerializedName

/**
 * Only content is required; contentType defaults to "text", and the audio, image and file
 * references stay null unless set.
 */
data class ConversationSendMessageReq(
    val content: String,
    @SerializedName("content_type")
    val contentType: String = "text",
    @SerializedName("audio_file_id")
    val audioFileId: Int? = null,
    @SerializedName("audio_url")
    val audioUrl: String? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("file_url")
    val fileUrl: String? = null,
)
