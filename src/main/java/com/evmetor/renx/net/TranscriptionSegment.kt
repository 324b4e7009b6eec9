package com.evmetor.renx.net

import com.google.gson.annotations.SerializedName

/**
 * 语音转写片段。
 */
data class TranscriptionSegment(
    val start: Double = 0.0,
    val end: Double = 0.0,
    val text: String = "",
    @SerializedName("speaker_id")
    val speakerId: String? = null
)
