/*
 * Keeps one observable state per account request (profile fetch, nickname change, avatar upload,
 * logout); each suspend method runs its call through executeReq and stores the returned BaseState
 * in its own flow, which observers read through a read-only view.
 */
package com.evmetor.renx.profile

import androidx.lifecycle.ViewModel
import com.evmetor.renx.net.Global
import com.evmetor.renx.net.LogoutReq
import com.evmetor.renx.net.UpdateNicknameReq
import com.evmetor.renx.net.UserInfoData
import com.jalvitix.basic.net.BaseState
import com.jalvitix.basic.net.DefaultState
import com.jalvitix.basic.net.executeReq
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.MultipartBody

class ProfileViewModel : ViewModel() {

    /**
     * Starts as DefaultState, so observers get a value before fetchUserInfo runs.
     */
    private val _userInfoState = MutableStateFlow<BaseState<UserInfoData>>(DefaultState())
    val userInfoState: StateFlow<BaseState<UserInfoData>> = _userInfoState

    private val _updateNicknameState = MutableStateFlow<BaseState<Any?>>(DefaultState())
    val updateNicknameState: StateFlow<BaseState<Any?>> = _updateNicknameState

    private val _updateAvatarState = MutableStateFlow<BaseState<Any?>>(DefaultState())
    val updateAvatarState: StateFlow<BaseState<Any?>> = _updateAvatarState

    private val _logoutState = MutableStateFlow<BaseState<Any?>>(DefaultState())
    val logoutState: StateFlow<BaseState<Any?>> = _logoutState

    /**
     * Callers must launch this from a coroutine; no in-progress state is set, so the flow changes
     * only once executeReq returns.
     */
    suspend fun fetchUserInfo() {
        _userInfoState.value = executeReq { Global.userApi.getUserInfo() }
    }

    suspend fun updateNickname(nickname: String) {
        _updateNicknameState.value = executeReq { Global.userApi.updateNickname(UpdateNicknameReq(nickname)) }
    }

    suspend fun updateAvatar(filePart: MultipartBody.Part) {
        _updateAvatarState.value = executeReq { Global.userApi.updateAvatar(filePart) }
    }

    suspend fun logout(sessionId: String) {
        // Only logoutState changes here; the other flows keep their last values.
        _logoutState.value = executeReq { Global.userApi.logout(LogoutReq(sessionId)) }
    }
}
