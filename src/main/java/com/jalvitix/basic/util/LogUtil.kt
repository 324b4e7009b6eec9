/*
 * Lazily created singleton that drops log calls below a minimum LEVEL, using LEVEL's own ordering,
 * and sends the rest to the matching android.util.Log method.
 */
package com.jalvitix.basic.util

import android.content.Context
import android.util.Log

/**
 * Logcat output filtered by [LEVEL]: everything in debug builds, warnings and errors otherwise.
 */
class LogUtil private constructor() {

    companion object {
        private val holder: LogUtil by lazy { LogUtil() }

        @JvmStatic
        fun getInstance(): LogUtil = holder
    }

    /**
     * Until init runs, only W and E pass.
     */
    private var minLevel = LEVEL.W

    fun init(context: Context, debug: Boolean) {
        minLevel = if (debug) LEVEL.V else LEVEL.W
    }

    fun log(level: LEVEL, tag: String, msg: String) {
        // Lower levels return before any Log call, so their messages never reach Logcat.
        if (level < minLevel) return
        when (level) {
            LEVEL.V -> Log.v(tag, msg)
            LEVEL.D -> Log.d(tag, msg)
            LEVEL.I -> Log.i(tag, msg)
            LEVEL.W -> Log.w(tag, msg)
            LEVEL.E -> Log.e(tag, msg)
        }
    }

    fun e(tag: String, msg: String) = log(LEVEL.E, tag, msg)
}
