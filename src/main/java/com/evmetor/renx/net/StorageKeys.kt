package com.evmetor.renx.net

/**
 * SharedPreferences / DataStore 等本地存储 Key 统一管理。
 */
object StorageKeys {
    /** 会话 ID */
    const val SESSION_ID = "session_id"

    /** 访问令牌（Bearer Token） */
    const val ACCESS_TOKEN = "access_token"

    /** 全局登录须知是否已接受 */
    const val HAS_ACCEPTED_LOGIN_AGREEMENT = "has_accepted_login_agreement"

    /** 分段上传续传状态前缀 */
    const val RESUMABLE_UPLOAD_PREFIX = "resumable_upload"
}
