/*
 * Short-toast shortcut, plus debug logging through LogUtil with the default tag "Basic"; debug
 * lines pass only when LogUtil was initialised with debug true.
 */
package com.jalvitix.basic.ext

import android.content.Context
import android.widget.Toast
import com.jalvitix.basic.util.LEVEL
import com.jalvitix.basic.util.LogUtil

fun Context.toast(text: CharSequence) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun logD(message: String, tag: String = "Basic") {
    LogUtil.getInstance().log(LEVEL.D, tag, message)
}
