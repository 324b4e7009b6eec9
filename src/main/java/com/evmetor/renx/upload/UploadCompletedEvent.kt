/*
 * Success event whose pendingTimestamp is read from the wrapped upload result.
 */
package com.evmetor.renx.upload

data class UploadCompletedEvent(
    val result: UploadResult
) : UploadEvent {
    override val pendingTimestamp: Long
        get() = result.pendingTimestamp
}
