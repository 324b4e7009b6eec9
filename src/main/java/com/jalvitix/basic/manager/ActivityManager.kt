/*
 * Keeps a process-wide, lazily created list of activities in registration order, so the last entry
 * counts as the top and the first as the oldest. The finish methods copy the list under its lock,
 * call finish outside the lock, then prune the list.
 */
package com.jalvitix.basic.manager

import android.app.Activity
import java.util.Collections
import java.util.LinkedList

class ActivityManager private constructor() {
    companion object {

        /**
         * The holder object delays building the single instance until instance is first read, and
         * JVM class initialization builds it once.
         */
        private object ActivityManagerHolder {
            val holder = ActivityManager()
        }

        val instance: ActivityManager
            get() = ActivityManagerHolder.holder

    }

    // 创建一个线程安全的 Activity 列表
    private val activities: MutableList<Activity> = Collections.synchronizedList(LinkedList())

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity?) {
        activities.remove(activity)
    }

    fun getTopActivity(): Activity? {
        // Locking keeps the empty check and last() together, so a concurrent removal cannot make
        // last() throw.
        synchronized(activities) {
            if (activities.isEmpty()) {
                return null
            }
            return activities.last()
        }
    }

    fun getFirstActivity(): Activity? {
        synchronized(activities) {
            return activities.firstOrNull()
        }
    }

    fun finishAllActivitiesExceptTop() {
        val topActivity = getTopActivity()
        val list = synchronized(activities) {
            activities.toList()
        }
        for (activity in list) {
            if (activity != topActivity) {
                activity.finish()
            }
        }
        activities.removeAll { it != topActivity }
    }

    fun finishAllActivities() {
        val list = synchronized(activities) {
            activities.toList()
        }
        for (activity in list) {
            activity.finish()
        }
        activities.clear()
    }

}
