/*
 * Request body that sends one audio id under the audio_id key.
 */
package com.evmetor.renx.net

import com.google.gson.annotations.SerializedName

data class AudioIdReq(
    @SerializedName("audio_id")
    val audioId: Int,
)
