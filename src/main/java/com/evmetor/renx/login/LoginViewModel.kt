/*
 * Drives a phone-number login screen: it checks the number, requests a verification code, logs in
 * with phone and code, and runs a resend countdown. Each outcome goes into its own StateFlow for
 * the UI to observe. Input that fails the checks sets a FailedState and makes no request. Both
 * request functions suspend in the caller's scope, while the countdown runs in viewModelScope.
 */
package com.evmetor.renx.login

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evmetor.renx.net.Global
import com.evmetor.renx.net.LoginData
import com.evmetor.renx.net.SendVerifyCodeReq
import com.evmetor.renx.net.VerifyCodeLoginReq
import com.jalvitix.basic.net.BaseState
import com.jalvitix.basic.net.DefaultState
import com.jalvitix.basic.net.FailedState
import com.jalvitix.basic.net.executeReq
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {

    private val _sendCodeState = MutableStateFlow<BaseState<Any?>>(DefaultState())
    val sendCodeState: StateFlow<BaseState<Any?>> = _sendCodeState

    private val _loginState = MutableStateFlow<BaseState<LoginData>>(DefaultState())
    val loginState: StateFlow<BaseState<LoginData>> = _loginState

    private val _countdownSeconds = MutableStateFlow(0)
    val countdownSeconds: StateFlow<Int> = _countdownSeconds

    private var countdownJob: Job? = null

    suspend fun sendVerifyCode(phone: String) {
        // Accepts only exactly 11 characters, all digits, with a leading "1"; a 10-digit or
        // letter-containing value fails here.
        if (phone.length != 11 || !phone.startsWith("1") || !phone.all { it.isDigit() }) {
            _sendCodeState.value = FailedState(null, "请输入正确的手机号")
            return
        }
        _sendCodeState.value = executeReq {
            Global.authApi.sendVerifyCode(SendVerifyCodeReq(phone, 1))
        }
    }

    suspend fun login(phone: String, code: String) {
        if (phone.length != 11 || !phone.startsWith("1") || !phone.all { it.isDigit() }) {
            _loginState.value = FailedState(null, "请输入正确的手机号和验证码")
            return
        }
        // Rejects only codes shorter than 6 characters, so longer codes still reach the server.
        if (code.length < 6) {
            _loginState.value = FailedState(null, "请输入正确的手机号和验证码")
            return
        }
        // Manufacturer and model are joined with one space and sent with the login request.
        val deviceInfo = Build.MANUFACTURER + " " + Build.MODEL
        _loginState.value = executeReq {
            Global.authApi.verifyCodeLogin(
                VerifyCodeLoginReq(
                    phone,
                    code,
                    1,
                    deviceInfo
                )
            )
        }
    }

    fun startCountdown() {
        // Cancelling first makes a repeated call restart from 60 instead of running two loops that
        // overwrite the same value.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            // Emits 61 values, 60 down to 0, about one second apart, and skips the delay after 0.
            for (i in 60 downTo 0) {
                _countdownSeconds.value = i
                if (i > 0) delay(1000)
            }
        }
    }
}
