/*
 * Successful outcome carrying the payload and the response's emptiness flag.
 */
package com.jalvitix.basic.net

class SuccessState<T>(
    val isEmpty: Boolean,
    val resp: T
) : BaseState<T>()
