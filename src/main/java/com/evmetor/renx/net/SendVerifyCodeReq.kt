package com.evmetor.renx.net

/**
 * 发送验证码 - 请求体；type 1 为登录验证码
 */
data class SendVerifyCodeReq(
    val phone: String,
    val type: Int
)
