package com.evmetor.renx.net

import com.google.gson.annotations.SerializedName

/**
 * 验证码登录 - 返回数据
 */
data class LoginData(
    val token: String? = null,
    @SerializedName("session_id") val sessionId: String? = null
)
