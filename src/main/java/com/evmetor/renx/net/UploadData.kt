package com.evmetor.renx.net

import com.google.gson.annotations.SerializedName

/**
 * 上传结果数据。
 */
data class UploadData(
    @SerializedName("file_id")
    val fileId: Int? = null,
    @SerializedName("file_name")
    val fileName: String? = null,
    @SerializedName("oss_url")
    val ossUrl: String? = null,
    @SerializedName("file_size")
    val fileSize: Long? = null,
    val status: String? = null
)
