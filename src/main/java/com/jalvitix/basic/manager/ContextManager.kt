package com.jalvitix.basic.manager

import android.content.Context

/**
 * Holds the application context for code that has no Context of its own.
 */
class ContextManager private constructor() {

    companion object {
        private val holder: ContextManager by lazy { ContextManager() }

        @JvmStatic
        fun getInstance(): ContextManager = holder
    }

    /**
     * Reading before init throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
        private set

    fun init(context: Context) {
        // Keeps the application context, so no Activity is held.
        this.context = context.applicationContext
    }
}
