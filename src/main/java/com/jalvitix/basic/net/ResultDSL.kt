/*
 * Callbacks for parseData, each a no-op by default, so callers set only those they need.
 */
package com.jalvitix.basic.net

class ResultDSL<T> {
    var onStart: () -> Unit = {}
    var onComplete: () -> Unit = {}
    var onSuccess: (empty: Boolean, data: T) -> Unit = { _, _ -> }
    var onError: (e: Throwable) -> Unit = {}
    var onFail: (errorCode: String?, errorMsg: String?) -> Unit = { _, _ -> }
}
