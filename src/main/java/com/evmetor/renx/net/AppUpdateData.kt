/*
 * Holds the check-update reply, mapping snake_case JSON keys to Kotlin fields; because every
 * parameter has a default, absent keys fall back to false or null.
 */
package com.evmetor.renx.net

import com.google.gson.annotations.SerializedName

data class AppUpdateData(
    @SerializedName("has_update")
    val hasUpdate: Boolean = false,
    @SerializedName("is_force")
    val isForce: Boolean = false,
    @SerializedName("version_name")
    val versionName: String? = null,
    @SerializedName("version_code")
    val versionCode: Int? = null,
    @SerializedName("update_content")
    val updateContent: String? = null,
    @SerializedName("download_url")
    val downloadUrl: String? = null,
)
