/*
 * Outcome of a request that threw, carrying the exception for onError.
 */
package com.jalvitix.basic.net

data class ErrorState<T>(
    val throwable: Throwable
) : BaseState<T>()
