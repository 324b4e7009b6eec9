/*
 * Sealed set of upload events; every implementation must expose pendingTimestamp.
 */
package com.evmetor.renx.upload

sealed interface UploadEvent {
    val pendingTimestamp: Long
}
