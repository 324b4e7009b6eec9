/*
 * Logs each Activity lifecycle step with the activity's simple class name. It also keeps
 * ActivityManager's collection in step with the running activities, adding each activity on create
 * and removing it on destroy. Callbacks arrive only after this object is registered with the
 * Application.
 */
package com.jalvitix.basic.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.jalvitix.basic.ext.logD
import com.jalvitix.basic.manager.ActivityManager

/**
 *@Description Activity lifecycle callback implementation
 */
class ActivityLifeCycleCallbacksImpl : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {
        logD(activity.javaClass.simpleName + "->onPause")
    }

    override fun onActivityStarted(activity: Activity) {
        logD(activity.javaClass.simpleName + "->onStart")
    }

    override fun onActivityDestroyed(activity: Activity) {
        logD(activity.javaClass.simpleName + "->onDestroy")
        // Pairs with the addActivity call in onActivityCreated, so destroyed activities stop being
        // tracked by the manager.
        ActivityManager.instance.removeActivity(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        logD(activity.javaClass.simpleName + "->onSaveInstance")
    }

    override fun onActivityStopped(activity: Activity) {
        logD(activity.javaClass.simpleName + "->onStop")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        logD(activity.javaClass.simpleName + "->onCreate")
        // Registers the activity at creation, before any of its start or resume callbacks.
        ActivityManager.instance.addActivity(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        logD(activity.javaClass.simpleName + "->onResume")
    }

    companion object {
        private const val TAG = "ActivityManagerLifeCycleCallbacksImpl"
    }
}
