/*
 * Routes a BaseState to the matching ResultDSL callback; the lambda overload builds a fresh
 * ResultDSL, lets the block set its callbacks, then delegates.
 */
package com.jalvitix.basic.net

fun <T> BaseState<T>.parseData(resultCallback: ResultDSL<T>.() -> Unit) {
    val resultDSL = ResultDSL<T>()
    resultDSL.resultCallback()
    parseData(resultDSL)
}

fun <T> BaseState<T>.parseData(resultDSL: ResultDSL<T>) {
    when (this) {
        is SuccessState -> resultDSL.onSuccess.invoke(isEmpty, resp)
        is FailedState -> resultDSL.onFail.invoke(errorCode, errorMsg)
        is DefaultState -> {}
        is ErrorState -> resultDSL.onError.invoke(throwable)
    }
}
