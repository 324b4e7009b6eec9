/*
 * Response contract whose success and emptiness flags executeReq maps to BaseState outcomes.
 */
package com.jalvitix.basic.net

interface BaseResp<T> {
    val code: String?
    val message: String?
    fun getRespData(): T

    fun isEmpty(): Boolean
    val isSuccess: Boolean
}
