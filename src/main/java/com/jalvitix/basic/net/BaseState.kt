/*
 * Sealed, covariant root of request outcomes, which parseData dispatches on by subclass.
 */
package com.jalvitix.basic.net

sealed class BaseState<out T>
