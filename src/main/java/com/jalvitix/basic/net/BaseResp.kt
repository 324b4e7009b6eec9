package com.jalvitix.basic.net

/**
 * Contract a response body must meet so executeReq can map it to a BaseState.
 */
interface BaseResp<T> {
    fun getCode(): String
    fun getMessage(): String
    fun getRespData(): T

    fun isEmpty(): Boolean
    fun isSuccess(): Boolean
}
