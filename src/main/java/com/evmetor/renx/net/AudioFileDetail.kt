/*
 * Holds a file detail reply with transcription segments, summary and a numeric transcription
 * status; every field is nullable, so missing keys stay null.
 */
package com.evmetor.renx.net

import com.google.gson.annotations.SerializedName

data class AudioFileDetail(
    val id: Int? = null,
    @SerializedName("file_name")
    val fileName: String? = null,
    @SerializedName("transcription_status")
    val transcriptionStatus: Int? = null,
    @SerializedName("transcription_result")
    val transcriptionResult: List<TranscriptionSegment>? = null,
    val summary: String? = null,
)
