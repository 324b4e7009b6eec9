/*
 * Runs suspend requests in a LifecycleOwner's lifecycleScope as short flows, calling start and
 * completion hooks around each run. apiFlowLaunch emits the request's BaseState and passes it to
 * parseData with the caller's ResultDSL. vmObserver collects an existing state flow only while the
 * owner is in a given state or above.
 */
package com.jalvitix.basic.ext

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.jalvitix.basic.net.BaseState
import com.jalvitix.basic.net.DefaultState
import com.jalvitix.basic.net.ResultDSL
import com.jalvitix.basic.net.parseData
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * Flow协程api请求扩展
 */
/**
 *
 * @param requestBlock 请求API代码块
 * @param showLoading 请求前置代码块
 * @param dismissLoading 请求完成代码块
 * @receiver LifecycleOwner
 */
fun LifecycleOwner.stateFlowLaunch(
    requestBlock: suspend () -> Unit,
    showLoading: (() -> Unit)? = {},
    dismissLoading: (() -> Unit)? = {}
){
    // onCompletion runs even when requestBlock throws or the scope is cancelled, so dismissLoading
    // still follows showLoading.
    lifecycleScope.launch {
        flow {
            requestBlock.invoke()
            emit(Unit)
        }
            .onStart {
                showLoading?.invoke()
            }
            .onCompletion {
                dismissLoading?.invoke()
            }
            .collect()
    }
}
/**
 *
 * Flow协程请求网络 DSL作用域
 * @param T 结果数据类型
 * @param requestBlock 请求API代码块
 * @param resultCallback 回调结果
 * @receiver LifecycleOwner
 */
fun <T> LifecycleOwner.apiFlowLaunch(
    requestBlock: suspend () -> BaseState<T>,
    resultCallback: ResultDSL<T>.() -> Unit = {},
){
    val resultDSL = ResultDSL<T>()
    // The DSL is filled in before launching, so its hooks are set before the flow starts.
    resultCallback.invoke(resultDSL)
    lifecycleScope.launch {
        // Each time the owner returns to STARTED the request runs again with its hooks, and a
        // running request is cancelled when it drops below STARTED.
        repeatOnLifecycle(Lifecycle.State.STARTED){
            flow {
                emit(requestBlock.invoke())
            }
                .onStart {
                    resultDSL.onStart.invoke()
                }
                .onCompletion {
                    resultDSL.onComplete.invoke()
                }
                .collect {entity ->
                    entity.parseData(resultDSL)
                }
        }

    }
}

/**
 * 按生命周期收集状态流，跳过DefaultState并分发结果
 */
fun <T> Flow<BaseState<T>>.vmObserver(
    lifecycleOwner: LifecycleOwner,
    minActiveState:Lifecycle.State = Lifecycle.State.CREATED,
    resultCallback: ResultDSL<T>.() -> Unit
) : Job {
    return lifecycleOwner.lifecycleScope.launch {
        // With the default CREATED, collection lasts until the owner is destroyed; the returned
        // Job lets callers stop it sooner.
        flowWithLifecycle(lifecycleOwner.lifecycle, minActiveState).collect {
            // Flows that begin with DefaultState as a placeholder pass that value to no callback.
            if(it !is DefaultState){
                it.parseData(resultCallback)
            }
        }
    }
}
