package com.evmetor.renx.net

import com.google.gson.annotations.SerializedName

/**
 * 验证码登录 - 请求体
 */
data class VerifyCodeLoginReq(
    val username: String,
    @SerializedName("verify_code") val verifyCode: String,
    @SerializedName("device_type") val deviceType: Int = 1,
    @SerializedName("device_info") val deviceInfo: String? = null,
    @SerializedName("login_ip") val loginIp: String = "0.0.0.0"
)
