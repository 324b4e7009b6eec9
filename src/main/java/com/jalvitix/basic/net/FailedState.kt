/*
 * Outcome of a response that arrived but was unsuccessful, passed to onFail.
 */
package com.jalvitix.basic.net

class FailedState<T>(
    val errorCode: String?,
    val errorMsg: String?
) : BaseState<T>()
