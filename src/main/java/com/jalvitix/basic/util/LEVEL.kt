/*
 * Five constants, V through E, with ordinals 0 to 4 in that order.
 */
package com.jalvitix.basic.util

enum class LEVEL { V, D, I, W, E }
