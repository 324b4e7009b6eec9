package com.jalvitix.basic.util

import android.app.Activity
import android.graphics.Color
import android.view.View

/**
 * Status bar helpers: content drawn under a transparent bar, and dark or light bar icons.
 */
object StatusBarUtil {

    /**
     * Lays the content out under a transparent status bar; screens pad their headers by the
     * system bar insets themselves.
     */
    @Suppress("DEPRECATION")
    fun transparencyBar(activity: Activity) {
        val window = activity.window
        // ORs into the existing flags so other flags survive; LAYOUT_STABLE keeps the insets
        // steady as the bars show and hide.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // The transparent colour only shows content beneath because of the fullscreen layout flag
        // above.
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * light = true gives dark icons for a light background.
     */
    @Suppress("DEPRECATION")
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = if (light) {
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Clears only the light-status-bar bit and leaves the rest.
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
