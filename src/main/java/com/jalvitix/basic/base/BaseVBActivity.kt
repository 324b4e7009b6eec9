/*
 * Activity base that inflates its view binding from the generic type argument in onCreate and sets
 * its root as content, so subclasses can use binding only after super.onCreate. On each touch-down
 * it checks whether a focused EditText was touched outside, on nothing clickable, and hides the
 * soft keyboard if so. An exception thrown while dispatching a touch is logged, and the event is
 * reported as unhandled.
 */
package com.jalvitix.basic.base

import android.os.Bundle
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.viewbinding.ViewBinding

import com.jalvitix.basic.util.LogUtil
import com.jalvitix.basic.viewbinding.inflateWithGeneric

abstract class BaseVBActivity<VB : ViewBinding> : BaseActivity() {

    /**
     * Reading this before onCreate runs throws UninitializedPropertyAccessException.
     */
    lateinit var binding: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = this.inflateWithGeneric(layoutInflater)
        setContentView(binding.root)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 处理点击输入框外部隐藏键盘的逻辑
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val focusView = currentFocus
            if (this.isShouldHideKeyboard(focusView, ev)) {
                // focusView cannot be null here, because isShouldHideKeyboard returns true only
                // for a non-null EditText.
                hideKeyboard(focusView!!.windowToken)
            }
        }
        // 分发异常时记录日志并忽略该事件
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            LogUtil.getInstance().e("BaseVBActivity", "dispatchTouchEvent: ${e.message}")
            false
        }
    }

    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val location = intArrayOf(0, 0)
            v.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + v.height
            val right = left + v.width
            // 如果点击在输入框内部，则不隐藏键盘
            if (event.x > left && event.x < right && event.y > top && event.y < bottom) {
                return false
            }
            // 检查是否点击了其他可处理点击事件的视图
            val decorView = window.decorView
            // rawX and rawY are screen coordinates, matching findViewAtPosition, which places
            // children with getLocationOnScreen.
            val touchedView = findViewAtPosition(decorView, event.rawX, event.rawY)
            // 如果找到可处理点击的视图，则不隐藏键盘
            return if (touchedView != null && (touchedView !is EditText && touchedView.isClickable)) {
                false
            } else true
        }
        // With no focused EditText there is nothing to hide.
        return false
    }

    /**
     * 查找布局中指定屏幕位置的视图
     *
     * @param parent 根视图
     * @param x      x 坐标 屏幕坐标系
     * @param y      y 坐标 屏幕坐标系
     * @return 该位置上最深层的可见视图
     */
    private fun findViewAtPosition(parent: View, x: Float, y: Float): View? {
        if (parent is ViewGroup) {
            // 遍历 ViewGroup 的子视图
            for (i in parent.childCount - 1 downTo 0) {
                val child = parent.getChildAt(i)
                if (child.visibility == View.VISIBLE) {
                    val location = intArrayOf(0, 0)
                    // 获取子视图在屏幕中的位置
                    child.getLocationOnScreen(location)
                    val childLeft = location[0]
                    if (x >= childLeft && x <= childLeft + child.width) {
                        val childTop = location[1]
                        if (y >= childTop && y <= childTop + child.height) {
                            // 递归查找子视图
                            val touchedView = findViewAtPosition(child, x, y)
                            return touchedView ?: child
                        }
                    }
                }
            }
        }
        return null
    }


    private fun hideKeyboard(token: IBinder?) {
        // A null token means there is no window to hide the keyboard from, so nothing happens.
        if (token != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

}
