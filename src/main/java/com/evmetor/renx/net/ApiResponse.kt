/*
 * Wraps each JSON reply in one generic envelope, so callers read success, emptiness and payload
 * through BaseResp.
 */
package com.evmetor.renx.net

import com.jalvitix.basic.net.BaseResp
import java.io.Serializable

/**
 * API 统一响应: { code, message, data, traceId }
 * 成功判断: code = "200"
 */
data class ApiResponse<T>(
    val data: T,
    override val code: String? = null,
    override val message: String? = null,
    val traceId: String? = null
) : BaseResp<T>, Serializable {

    override val isSuccess: Boolean get() = code == "200"

    /**
     * Gson can leave the non-null data field null when the reply omits it.
     */
    override fun isEmpty(): Boolean = data == null

    override fun getRespData(): T = data
}
