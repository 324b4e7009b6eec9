/*
 * Holds one chat entry. It counts as a voice message exactly when audioFilePath is set, and
 * timestamp defaults to its creation time.
 */
package com.evmetor.renx.home

data class ChatMessage(
    val role: Role,
    val content: String,
    val audioFilePath: String? = null,
    val audioDurationMs: Long = 0,
    val timestamp: Long = System.currentTimeMillis(),
    val recordTimestamp: Long = 0,
    val summarySegments: List<SummarySegment>? = null
) {
    enum class Role { USER, AI }

    val isVoiceMessage: Boolean get() = audioFilePath != null
}
