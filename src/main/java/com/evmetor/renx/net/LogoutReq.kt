package com.evmetor.renx.net

import com.google.gson.annotations.SerializedName

/**
 * 退出登录 - 请求体
 */
data class LogoutReq(
    @SerializedName("session_id") val sessionId: String
)
