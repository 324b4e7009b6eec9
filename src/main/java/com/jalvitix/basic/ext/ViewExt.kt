package com.jalvitix.basic.ext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.SystemClock
import android.view.View
import com.jalvitix.basic.R

/**
 *@Description Set the onClick listener for the View, clicking too fast will not trigger
 * @param interval Anti-shake period, default 500 milliseconds
 * @param isShareSingleClick Check click speed globally or locally, default is global
 * @param listener OnClick listener
 */
fun View.onSingleClick(
    interval: Int = 500,
    isShareSingleClick: Boolean = true,
    listener: (View) -> Unit
) {
    setOnClickListener {
        // Without an Activity window the view itself holds the timestamp, so the throttle is only
        // per view.
        var decorView = this
        if (isShareSingleClick) {
            val activity = getActivity(this)
            val window = activity?.window
            if (null != window) {
                decorView = window.decorView
            }
        }

        // The tag is shared by every view in the window when global, so one fast click on any view
        // blocks the others.
        val lastSingleClickMillis = decorView.getTag(R.id.single_click_tag_last_single_click_millis) as? Long ?: 0L
        val now = SystemClock.uptimeMillis()
        // Uptime clock avoids wall-clock jumps; a missing tag reads as 0, so the first click
        // always passes.
        if (now - lastSingleClickMillis >= interval) {
            decorView.setTag(R.id.single_click_tag_last_single_click_millis, now)
            listener(this)
        }
    }
}

/**
 * @Description Get the Activity context of the View
 * @param view View
 * @return {@code Activity | null}
 */
private fun getActivity(view: View): Activity? {
    var context: Context? = view.context
    // Wrappers are unwrapped until an Activity appears; an application context ends the loop with
    // null.
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}
