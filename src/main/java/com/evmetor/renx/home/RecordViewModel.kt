/*
 * Uploads a recording as a multipart "file" part of type audio/wav in viewModelScope, then maps
 * the executeReq result onto uploadState. On success only the response's fileId is kept.
 * Collectors see DefaultState until the first upload finishes.
 */
package com.evmetor.renx.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evmetor.renx.net.Global
import com.jalvitix.basic.net.BaseState
import com.jalvitix.basic.net.DefaultState
import com.jalvitix.basic.net.ErrorState
import com.jalvitix.basic.net.FailedState
import com.jalvitix.basic.net.SuccessState
import com.jalvitix.basic.net.executeReq
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * 录音页 ViewModel：上传录音文件，uploadState 的数据为服务端返回的文件 ID。
 */
class RecordViewModel : ViewModel() {

    private val _uploadState = MutableStateFlow<BaseState<Int?>>(DefaultState())
    val uploadState: StateFlow<BaseState<Int?>> = _uploadState

    fun uploadRecording(file: File) {
        viewModelScope.launch {
            // asRequestBody reads the file only when OkHttp writes the request, so the file must
            // still exist then.
            val part = MultipartBody.Part.createFormData(
                "file",
                file.name,
                file.asRequestBody("audio/wav".toMediaType())
            )
            // Each state is rebuilt with an Int? payload: error codes, messages and throwables
            // pass through, and fileId may be null even on success.
            _uploadState.value = when (val state = executeReq { Global.audioApi.uploadAudio(part) }) {
                is SuccessState -> SuccessState(state.isEmpty, state.resp?.fileId)
                is FailedState -> FailedState(state.errorCode, state.errorMsg)
                is ErrorState -> ErrorState(state.throwable)
                is DefaultState -> DefaultState()
            }
        }
    }
}
