/*
 * Shows the splash screen and waits a fixed delay. It then opens the main screen if a stored token
 * is non-empty, or the login screen otherwise, and closes itself.
 */
package com.evmetor.renx

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.evmetor.renx.databinding.ActivitySplashBinding
import com.evmetor.renx.login.LoginActivity
import com.evmetor.renx.net.Global
import com.jalvitix.basic.base.BaseVBActivity
import com.jalvitix.basic.util.StatusBarUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 启动页
 * - 展示启动页面至少 3 秒
 * - 若存在 token 则进入主页面（MainActivity），否则进入登录页面（LoginActivity）
 */
class SplashActivity : BaseVBActivity<ActivitySplashBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 透明状态栏，设置为亮色模式（暗色图标）
        StatusBarUtil.transparencyBar(this)
        StatusBarUtil.setLightStatusBar(this, true)

        // The coroutine is tied to the activity's lifecycle, so if the activity is destroyed
        // during the delay it is cancelled and no navigation happens.
        lifecycleScope.launch {
            delay(SPLASH_DELAY_MS)
            val target = resolveNextTarget()
            navigateNext(target)
        }
    }

    private suspend fun resolveNextTarget(): Class<*> {
        // A null token and an empty token both lead to LoginActivity.
        return if (!Global.getToken().isNullOrEmpty()) {
            MainActivity::class.java
        } else {
            LoginActivity::class.java
        }
    }

    private fun navigateNext(target: Class<*>) {
        val intent = Intent(this, target)
        startActivity(intent)
        // Finishing removes the splash from the back stack, so pressing Back on the next screen
        // does not return here.
        finish()
    }

    companion object {
        private const val SPLASH_DELAY_MS = 3000L // 至少 3 秒
    }
}
