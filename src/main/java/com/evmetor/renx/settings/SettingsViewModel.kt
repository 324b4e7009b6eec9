/*
 * Keeps the state of the update check in a state flow that starts in a default state and is
 * exposed read-only to the activity. Each call to checkUpdate runs one request and replaces the
 * state with its result.
 */
package com.evmetor.renx.settings

import androidx.lifecycle.ViewModel
import com.evmetor.renx.BuildConfig
import com.evmetor.renx.net.AppUpdateData
import com.evmetor.renx.net.CheckUpdateReq
import com.evmetor.renx.net.Global
import com.jalvitix.basic.net.BaseState
import com.jalvitix.basic.net.DefaultState
import com.jalvitix.basic.net.executeReq
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 设置页 ViewModel：仅保留“检查更新”请求状态。
 */
class SettingsViewModel : ViewModel() {

    /**
     * Only checkUpdate writes this, and observers see just the read-only view below.
     */
    private val _checkUpdateState = MutableStateFlow<BaseState<AppUpdateData>>(DefaultState())
    val checkUpdateState: StateFlow<BaseState<AppUpdateData>> = _checkUpdateState

    /** Settings 页“Check update”入口：请求后端版本信息。 */
    suspend fun checkUpdate() {
        // executeReq wraps the request, and its outcome replaces the previous state, so a second
        // check overwrites the first result.
        _checkUpdateState.value = executeReq {
            // The request sends the platform tag and the version code shown on the settings page.
            Global.audioApi.checkUpdate(
                CheckUpdateReq(
                    PLATFORM_ANDROID,
                    BuildConfig.VERSION_CODE
                )
            )
        }
    }

    companion object {
        private const val PLATFORM_ANDROID = "android"
    }
}
