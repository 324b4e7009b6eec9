package com.evmetor.renx.net

import com.google.gson.annotations.SerializedName

/**
 * 用户信息。
 * - user_id: 用户ID
 * - username: 账号
 * - nickname: 昵称
 * - avatar: 头像
 * - phone: 手机号（为空时由 username 推断用于展示）
 */
data class UserInfoData(
    @SerializedName("user_id") val userId: Int? = null,
    val username: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    val phone: String? = null
) {
    /** 用于展示的手机号：优先 phone，否则用长度不小于 7 的 username */
    fun displayPhone(): String? = when {
        // Blank phone counts as absent, so the username fallback applies to it too.
        !phone.isNullOrBlank() -> phone
        // Usernames under 7 characters are not shown as a phone number; a 6-character username
        // yields null.
        !username.isNullOrBlank() && username.length >= 7 -> username
        else -> null
    }
}
