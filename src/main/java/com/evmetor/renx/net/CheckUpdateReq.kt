/*
 * Request body for checkUpdate that sends the platform and version_code.
 */
package com.evmetor.renx.net

import com.google.gson.annotations.SerializedName

data class CheckUpdateReq(
    val platform: String,
    @SerializedName("version_code")
    val versionCode: Int,
)
