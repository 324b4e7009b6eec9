/*
 * Outcome with no payload, for which parseData invokes no callback.
 */
package com.jalvitix.basic.net

class DefaultState<T> : BaseState<T>()
