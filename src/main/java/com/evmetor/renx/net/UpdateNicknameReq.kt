package com.evmetor.renx.net

/**
 * 修改昵称 - 请求体
 * PUT /api/auth/user/nickname
 */
data class UpdateNicknameReq(
    val nickname: String
)
