package com.jalvitix.basic.net

/**
 * Thrown exceptions become ErrorState, unsuccessful responses become FailedState with the response
 * code and message.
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
            ErrorState(it)
        }
    )
        ?: DefaultState<T>()
}
