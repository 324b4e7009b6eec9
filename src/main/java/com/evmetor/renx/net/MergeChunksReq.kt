package com.evmetor.renx.net

import com.google.gson.annotations.SerializedName

/**
 * 合并分片 - 请求体
 */
data class MergeChunksReq(
    @SerializedName("file_hash")
    val fileHash: String,
    @SerializedName("file_name")
    val fileName: String,
    @SerializedName("total_chunks")
    val totalChunks: Int,
)
