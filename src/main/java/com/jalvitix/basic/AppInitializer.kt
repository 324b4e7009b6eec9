/*
 * Runs at app startup through androidx.startup: create takes the application context and passes it
 * to the context manager, the log utility and MMKV, in that order, then returns true. An activity
 * lifecycle callback is also registered on the Application. The empty dependencies list means no
 * other initializer must run first.
 */
package com.jalvitix.basic

import android.app.Application
import android.content.Context

import androidx.startup.Initializer

import com.jalvitix.basic.lifecycle.ActivityLifeCycleCallbacksImpl
import com.jalvitix.basic.manager.ContextManager
import com.jalvitix.basic.util.LogUtil
import com.jalvitix.basic.util.MMKVUtil

class AppInitializer : Initializer<Boolean> {

    override fun create(context: Context): Boolean {
        val appContext = context.applicationContext
        this.initContext(appContext)
        this.initLog(appContext)
        this.initMMKV(appContext)
        return true
    }

    private fun initContext(appContext: Context) {
        ContextManager.getInstance().init(appContext)
        (appContext as Application).registerActivityLifecycleCallbacks(ActivityLifeCycleCallbacksImpl())
    }

    private fun initLog(appContext: Context) {
        LogUtil.getInstance().init(appContext, false)
    }

    private fun initMMKV(appContext: Context) {
        MMKVUtil.initialize(appContext)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return ArrayList()
    }
}
