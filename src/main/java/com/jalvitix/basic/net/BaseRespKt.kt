package com.jalvitix.basic.net

import kotlinx.coroutines.CancellationException

/**
 * Thrown exceptions other than cancellation become ErrorState, unsuccessful responses become
 * FailedState with the response code and message.
 */
suspend fun <T> executeReq(block: suspend () -> BaseResp<T>): BaseState<T> {
    return runCatching {
        block()
    }.fold(
        onSuccess = {
            if (it.isSuccess) {
                SuccessState(it.isEmpty(), it.getRespData())
            } else {
                FailedState(it.code, it.message)
            }
        },
        onFailure = {
            if (it is CancellationException) throw it
            ErrorState(it)
        }
    )
}
